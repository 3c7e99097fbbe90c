/*
 * Fetches a captcha off the UI thread: doInBackground opens a connection to the first URL
 * argument, takes the codekey header and decodes the body into a bitmap, then onPostExecute passes
 * the model to the callback on the UI thread. Any failure along the way reaches the callback as
 * null.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取图形验证码：GET 所给地址，应答体为验证码图片，应答头 codekey 为其标识。
 */
public class RequestVerifiCodeAsyncTask extends AsyncTask<String, Void, VerifyCodeDataModel> {
	private ICloudDataAccessCallBack callBack;

	public interface ICloudDataAccessCallBack {
		/** 失败时 model 为 null */
		void onDataLoaded(VerifyCodeDataModel model);
	}

	/**
	 * The context argument is not stored; only the callback is kept.
	 */
	public RequestVerifiCodeAsyncTask(Context context, ICloudDataAccessCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected VerifyCodeDataModel doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// A status other than 200 returns null before any header or body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			VerifyCodeDataModel model = new VerifyCodeDataModel();
			model.setCodekey(connection.getHeaderField("codekey"));
			InputStream in = connection.getInputStream();
			model.setVerifyCodeImg(BitmapFactory.decodeStream(in));
			in.close();
			// decodeStream returns null for a body that is not an image, so this case reaches the
			// callback as the same null as a failed request.
			return model.getVerifyCodeImg() == null ? null : model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(VerifyCodeDataModel model) {
		if (callBack != null) {
			callBack.onDataLoaded(model);
		}
	}
}
