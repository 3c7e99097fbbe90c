/*
 * Does the same request and dispatch work as HttpTask, for HttpListenerPM callers, with three
 * differences. No appkey or token headers are sent, POST bodies are encoded as GBK, and no
 * response maps to status 2, so there is no logout path. Handlers go into HttpTask's shared
 * PENDING set through HttpTask.hold and leave it in onFinish.
 */
package com.dalvetia.dalvetia.common.http;

import android.content.Context;

import com.dalvetia.dalvetia.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvetia.dalvetia.common.util.NetUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class HttpTaskPM {
	AsyncHttpClient client1;
	private Context context;
	private HttpListenerPM listener;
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

	/**
	 * Unlike HttpTask, no headers are added; the timeout is 300000 ms.
	 */
	public HttpTaskPM(Context context, HttpListenerPM listener) {
		this.context = context;
		this.listener = listener;
		client1 = new AsyncHttpClient();
		client1.setTimeout(300000);
	}

	/**
	 * Cancels every request this client holds for the context and interrupts running ones; the
	 * argument is not read.
	 */
	public void cancel(Boolean mayInterruptIfRunning) {
		client1.cancelRequests(context, true);
	}

	public void execute(HttpParam param) {
		// One result object per execute call, filled in by whichever callback of this request
		// fires.
		final HttpResultPM result = new HttpResultPM(HttpTaskPM.this);
		if (param.isPost()) {
			StringEntity httpEntity = null;
			// GBK is used here where HttpTask uses UTF-8; if the entity cannot be built, the POST
			// goes out with a null entity.
			try {
				httpEntity = new StringEntity(param.getJsonParams(),
						"gbk");
			} catch (Exception e) { // httpcore 4.4: UnsupportedCharsetException
				e.printStackTrace();
			}
			client1.post(context, param.getUrl(), httpEntity,
					"application/json", HttpTask.hold(new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// With no network, the listener, if set, is told, and the request is
							// cancelled so no response arrives.
							if (NetUtil.noNet(context)) {
								if (listener != null) {
									ToastUtil.toast(context, R.string.no_net);
									listener.noNet(HttpTaskPM.this);
								}
								HttpTaskPM.this.cancel(true);
							} else {
								// 在onStart开启进度条
								if (isShowProgressDialog) {
									// The dialog is created lazily with the default text and
									// reused until a finishing callback sets it back to null.
									if (loadDataProgDialog == null) {
										loadDataProgDialog = new CustomProgressDialog(
												context,
												R.string.testString11);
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
							// Only a body with 200 is data, an empty body is "no data", and
							// anything else, 403 included, is an error. For example, status 201
							// with body "{}" reaches onLoadFailed.
							if (json != null && HttpStatus.SC_OK == statusCode) {
								result.setData(json);
								Result(result);
							} else if (StringUtil.isEmpty(json)) {
								result.setNoData();
								Result(result);
							} else {
								result.setError();
								Result(result);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							error.getMessage();
							super.onFailure(error);
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}
							Result(result);
							result.setError();
						}

						@Override
						public void onFinish() {
							// Releases the reference that HttpTask.hold placed in the shared set.
							HttpTask.PENDING.remove(this);
							super.onFinish();
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}
						}
					}));
		} else {
			String url = param.getUrl();
			// The GET handler mirrors the POST one.
			client1.get(context, url, HttpTask.hold(new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (NetUtil.noNet(context)) {
						if (listener != null) {
							ToastUtil.toast(context, R.string.no_net);
							listener.noNet(HttpTaskPM.this);
						}
						HttpTaskPM.this.cancel(true);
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
					} else {
						result.setError();
						Result(result);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					error.getMessage();
					if (loadDataProgDialog != null) {
						loadDataProgDialog.dismiss();
						loadDataProgDialog = null;
					}
					Result(result);
					result.setError();
				}

				@Override
				public void onFinish() {
					HttpTask.PENDING.remove(this);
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
	 * Statuses -1, 0 and 1 go to onLoadFailed, onLoadFinish and noData. Any other status, and any
	 * result when the listener is null, is dropped.
	 */
	private void Result(HttpResultPM result) {
		if (listener != null) {
			switch (result.getStatus()) {
			case -1:
				listener.onLoadFailed(HttpTaskPM.this, result);
				break;
			case 0:
				listener.onLoadFinish(HttpTaskPM.this, result);
				break;
			case 1:
				listener.noData(HttpTaskPM.this, result);
				break;
			default:
				break;
			}
		}
	}
}
