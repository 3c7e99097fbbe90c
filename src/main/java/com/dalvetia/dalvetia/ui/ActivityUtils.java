package com.dalvetia.dalvetia.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.FileInfo;
import com.android.cache.utility.NetworkHelpers;
import com.dalvetia.api.Error;
import com.dalvetia.api.RootData;
import com.dalvetia.dalvetia.R;

public class ActivityUtils implements IConstant {
	/**
	 * One timestamp shared by every caller and thread, with no synchronization.
	 */
	public static long mLastTime = 0;
	
	/**
	 * Toasts only when more than 5000 ms have passed since the previous call. The timestamp
	 * advances on every call, even suppressed ones or ones with a null context. Calls at 0 s, 4 s
	 * and 8 s therefore show only the first toast.
	 */
	public static void showErrorTip(Context context){
		long curTime = System.currentTimeMillis();
		if(curTime - mLastTime > 5000 && context != null)		
			Toast.makeText(context, R.string.no_net, Toast.LENGTH_LONG).show();
		mLastTime = curTime;
	}

	/**
	 * processing network data and make callback; 
	 * 
	 * @param context
	 *            a acitivty/service/frangment context to request network data;
	 * @param callback
	 *            the data callback when load successed;
	 * @param callbackId
	 *            the unique id for distinct caller in callback method; you can
	 *            use {@link android.view.View#getId() View#getId()};
	 * @param params
	 *            the data paramers of request;
	 * @return false if the data is missing or is error data, otherwise
	 *         whether the network is available;
	 */
	public static boolean prehandleNetworkData(Context context,
			CacheManager.Callback callback, int callbackId,
			CacheParams params, ICacheInfo data, boolean isShowErrorUI) {
		if (null == context) {
			return false;
		}
		IEncActivity abstractActivity = null;
		if (context instanceof Activity) {
			// only Activity can notify  dynamically;
			final Activity activity = ActivityUtils.getRootActivity((Activity) context);
			// If the root activity does not implement IEncActivity, the context itself must, or
			// the cast throws ClassCastException. Retry data is stored before the data is checked,
			// so the retry dialog reloads this request.
			if (activity instanceof IEncActivity) {
				abstractActivity = (IEncActivity) activity;
			} else {
				abstractActivity = (IEncActivity) context;
			}
			// prepare some data to respond network dialog retry Event;
			abstractActivity.notifyReloadByErrDlg(callbackId, params, callback);
		}
		// check network status at start
		final boolean isNetworkAvailable = NetworkHelpers.isNetworkAvailable(context, true, true);
		// Missing data gives code "400" when offline and "404" otherwise, and always offers retry.
		// errorData must run before showDialog because onPrepareDialog fills the dialog from the
		// stored error.
		if(data == null) {			
			if (isShowErrorUI && abstractActivity != null) {
				final NetworkPath path = params.getPath();
				final FileInfo fi = new FileInfo(null, path.getUrl(), path.getPostValues(), null);
				final Error error;
				if (!isNetworkAvailable) {
					error = new Error("400", context
							.getString(R.string.errmsg_nonetwork), fi);
				} else {
					error = new Error("404", context
							.getString(R.string.errmsg_network_error), fi);
				}
				abstractActivity.errorData(error);
				
				abstractActivity.showDialog(DLG_NETWORK_ERROR_RETRY);
			}
			return false;
		} 
		if (data.isErrorData()) {// error data;
			// convenience layout for data failed
			if (isShowErrorUI && abstractActivity != null) {
				final Error error;
				if(!isNetworkAvailable){
					final NetworkPath path = params.getPath();
					final FileInfo fi = new FileInfo(null, path.getUrl(), path.getPostValues(), "Network is not available");
					error = new Error("400", context.getString(R.string.errmsg_nonetwork), fi);
					error.setRetry(true);
				}else if (data.getData() instanceof RootData) {
					final RootData rootData = (RootData) data.getData();
					final String msg;
					if (TextUtils.isEmpty(rootData.getMsg())) {
						msg = context.getString(R.string.errmsg_network_error);
					} else {
						msg = rootData.getMsg();
					}
					// When there is no exception text but there is JSON, the JSON is copied into
					// the FileInfo's exception.
					if (TextUtils.isEmpty(rootData.getException())
							&& rootData.getJson() != null) {
						rootData.getFileInfo().setException(
								rootData.getJson().toString());
					}
					// A success of -1 maps to "400". Any other value is used as the code, so 500
					// becomes "500". Retry is offered only when the server sent no message.
					error = new Error(rootData.getSuccess()==-1?"400":String.valueOf(rootData.getSuccess()), msg, rootData.getFileInfo());
					if (TextUtils.isEmpty(rootData.getMsg())) {
						error.setRetry(true); // 客户端错误，提示允许重传
					}
				}  else {
					// Other error payloads get no FileInfo and no retry, so only the OK dialog
					// appears.
					final String code = "400";
					final String msg = context.getString(R.string.errmsg_network_error);
					error = new Error(code, msg, null);
				}
				
				abstractActivity.errorData(error);
				abstractActivity
						.showDialog(error.isRetry() ? DLG_NETWORK_ERROR_RETRY
								: DLG_NETWORK_ERROR);				
			}
			return false;
		}
		// Returns true only for present, non-error data with the network up. Valid data while
		// offline still returns false.
		return isNetworkAvailable;
	}

	/**
	 * Follows getParent up to the topmost activity. Returns the argument when it has no parent,
	 * and null for null.
	 */
	public static Activity getRootActivity(Activity activity) {
		if (activity == null)
			return null;
		Activity parent = activity.getParent();
		if (parent != null) {
			return getRootActivity(parent);
		}
		return activity;
	}

}
