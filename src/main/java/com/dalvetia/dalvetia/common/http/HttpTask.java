/*
 * Sends one GET or POST request through loopj's AsyncHttpClient and reports the outcome to an
 * HttpListener. In onStart the handler checks connectivity and can show a progress dialog.
 * onSuccess or onFailure then sets a status on an HttpResult, and Result turns that status into a
 * listener callback. Status 2 also clears the stored token and opens the login screen. Each
 * handler stays in the static PENDING set, which HttpTaskPM shares, from hold until its onFinish.
 */
package com.dalvetia.dalvetia.common.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvetia.dalvetia.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvetia.dalvetia.common.util.NetUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.ui.setting.activity.UserLoginActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class HttpTask {
	private String mMessage;
	AsyncHttpClient client1;
	private Context context;
	private HttpListener listener;
	/**
	 * There is one dialog per task, reused across that task's callbacks; it is null except while a
	 * request's dialog is up.
	 */
	private CustomProgressDialog loadDataProgDialog = null;
	// 是否显示进度条
	private boolean isShowProgressDialog = false;

	// 是否显示进度条
	public boolean isShowProgressDialog() {
		return isShowProgressDialog;
	}

	// 设置是否显示进度条，默认为不显示
	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}

	// loopj 1.4.4 keeps a finished request's handler only through a weak reference, so an answer could be
	// collected before the main thread delivers it: each handler is held here until it has finished
	// (HttpTaskPM's too).
	static final java.util.Set<AsyncHttpResponseHandler> PENDING = java.util.Collections
			.synchronizedSet(new java.util.HashSet<AsyncHttpResponseHandler>());

	/**
	 * Returns its argument so the handler can be registered inline in the client call; the
	 * handler's onFinish takes it out again.
	 */
	static AsyncHttpResponseHandler hold(AsyncHttpResponseHandler handler) {
		PENDING.add(handler);
		return handler;
	}

	/**
	 * The token header is read from SPData only once, here, so a token saved later is sent only by
	 * a new HttpTask. The timeout is in milliseconds: 300000 is five minutes.
	 */
	public HttpTask(Context context, HttpListener listener) {
		this.context = context;
		this.listener = listener;
		client1 = new AsyncHttpClient();
		client1.setTimeout(300000);
		// 每次请求加登陆标识
		client1.addHeader("appkey", "YOUR_APP_KEY");
		client1.addHeader("token", SPData.getToken(context));

	}

	/**
	 * Cancels every request this client holds for the context and interrupts running ones,
	 * whatever the argument is.
	 */
	public void cancel(Boolean mayInterruptIfRunning) {
		client1.cancelRequests(context, true);
	}

	/**
	 * Only the POST path reads this text, and an empty message falls back to the default string.
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void execute(HttpParam param) {
		final HttpResult result = new HttpResult(HttpTask.this);
		if (param.isPost()) {
			StringEntity httpEntity = null;
			// If the entity cannot be built, the exception is printed and the POST is still sent
			// with a null entity.
			try {
				httpEntity = new StringEntity(param.getJsonParams(),
						"utf-8");
			} catch (Exception e) { // httpcore 4.4: UnsupportedCharsetException
				e.printStackTrace();
			}
			client1.post(context, param.getUrl(), httpEntity,
					"application/json", hold(new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// With no network, the toast and noNet happen only when a listener is
							// set, and the request is cancelled before any response.
							if (NetUtil.noNet(context)) {
								if (listener != null) {
									ToastUtil.toast(context, R.string.no_net);
									listener.noNet(HttpTask.this);
								}
								HttpTask.this.cancel(true);
							} else {
								// 在onStart开启进度条
								if (isShowProgressDialog) {
									if (loadDataProgDialog == null) {
										String msg = TextUtils
												.isEmpty(mMessage) ? context.getString(R.string.testString11) : mMessage;
										loadDataProgDialog = new CustomProgressDialog(
												context, msg);
									}
									loadDataProgDialog.show();
								}
							}
						}
						
						@Override
						public void onFinish() {
							// Dropping the reference taken by hold keeps the set from growing with
							// finished requests.
							PENDING.remove(this);
							super.onFinish();
							 // 结果返回后，停止进度条
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}
						}

						@Override
						public void onSuccess(int statusCode, String json) {
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}
							// The order of checks matters. A non-null body with 200 is data;
							// otherwise an empty body is "no data" whatever the code; a body with
							// 403 becomes status 2; anything else is an error. For example, 204
							// with an empty body goes to noData, and 403 with a body goes to the
							// logout path.
							if (json != null && HttpStatus.SC_OK == statusCode) {
								result.setData(json);
								Result(result);
							} else if (StringUtil.isEmpty(json)) {
								result.setNoData();
								Result(result);
							} else if(json != null && HttpStatus.SC_FORBIDDEN == statusCode){
								result.setStatus(2);
								Result(result);
							}else {
								result.setError();
								Result(result);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							String message = error.getMessage();
							// When the failure message contains "Forbidden", status 2 is set
							// before Result runs, so the failure takes the logout path.
							if(message != null && message.contains("Forbidden")){
								result.setStatus(2);
							}
							super.onFailure(error);
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}
							Result(result);
							result.setError();
						}
					}));
		} else {
			String url = param.getUrl();
			// The GET handler mirrors the POST one, except that its dialog always shows the
			// default text.
			client1.get(context, url, hold(new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					if (NetUtil.noNet(context)) {
						if (listener != null) {
							ToastUtil.toast(context, R.string.no_net);
							listener.noNet(HttpTask.this);
						}
						HttpTask.this.cancel(true);
					} else {
						// 在onStart开启进度条
						if (isShowProgressDialog) {
							if (loadDataProgDialog == null) {
								loadDataProgDialog = new CustomProgressDialog(
										context, R.string.testString11);
							}
							loadDataProgDialog.show();
						}
					}
				}

				@Override
				public void onSuccess(int statusCode, String json) {
					if (loadDataProgDialog != null) {
						loadDataProgDialog.dismiss();
						loadDataProgDialog = null;
					}
					if (json != null && HttpStatus.SC_OK == statusCode) {
						result.setData(json);
						Result(result);
					} else if (StringUtil.isEmpty(json)) {
						result.setNoData();
						Result(result);
					} else if(json != null && HttpStatus.SC_FORBIDDEN == statusCode){
						result.setStatus(2);
						Result(result);
					}else {
						result.setError();
						Result(result);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					String message = error.getMessage();
					if(message != null && message.contains("Forbidden")){
						result.setStatus(2);
					}
					if (loadDataProgDialog != null) {
						loadDataProgDialog.dismiss();
						loadDataProgDialog = null;
					}
					Result(result);
					result.setError();
				}
				@Override
				public void onFinish() {
					PENDING.remove(this);
					super.onFinish();
					if (loadDataProgDialog != null) {
						loadDataProgDialog.dismiss();
						loadDataProgDialog = null;
					}
				}
			}));
		}
	}

	/**
	 * Status -1 goes to onLoadFailed, 0 to onLoadFinish, 1 to noData, and 2 to logout followed by
	 * onTokenExpireOrForbidden; other values are dropped. With a null listener nothing happens,
	 * including the logout for status 2.
	 */
	private void Result(HttpResult result) {
		if (listener != null) {
			switch (result.getStatus()) {
			case -1:
				listener.onLoadFailed(HttpTask.this, result);
				break;
			case 0:
				listener.onLoadFinish(HttpTask.this, result);
				break;
			case 1:
				listener.noData(HttpTask.this, result);
				break;
			case 2:
				// token过期或无权限：清除token并跳转登录页
				SPData.setToken(context, "");
				try {
					// Errors while clearing the app's activities are printed and ignored, so the
					// login screen still opens.
					ExitApplication.getInstance().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(context,
						UserLoginActivity.class);
				// This flag lets the login screen start even when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// The listener hears of it only after the token is cleared and the login screen
				// has been launched.
				listener.onTokenExpireOrForbidden(HttpTask.this, result);
				break;
			default:
				break;
			}
		}
	}
}
