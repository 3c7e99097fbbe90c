/*
 * Fetches a verification code: each getVerifyCode call builds a new RequestVerifiCodeAsyncTask
 * from the stored context and the caller's listener, then executes it on a fixed endpoint.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

public class VerifyCodeDA {
	private Context context;
	public VerifyCodeDA(Context context) {
		this.context = context;
	}
	//request verification code from network
	public void getVerifyCode(RequestVerifiCodeAsyncTask.ICloudDataAccessCallBack listener){
		String url = "http://api.airmonitor.example/v2.0/Common/getcheckcode";
		RequestVerifiCodeAsyncTask task = new RequestVerifiCodeAsyncTask(context, listener);
		task.execute(url);
	}
}
