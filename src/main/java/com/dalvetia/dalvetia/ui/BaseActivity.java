/*
 * Base for the app's screens: it sets the layout a subclass names, wires the back button, and
 * builds the network-error and progress dialogs. ActivityUtils.prehandleNetworkData feeds it
 * through notifyReloadByErrDlg and errorData, storing the request and the Error before calling
 * showDialog. onPrepareDialog then copies that Error into the dialog, and the Retry button reloads
 * the stored request through the application's CacheManager. Temporary objects can be parked by
 * tag in a lazily created map.
 */
package com.dalvetia.dalvetia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.global.DalvetiaApplication;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity implements
		IConstant, IEncActivity {

	private CacheManager mCacheManager;
	private HashMap<String, Object> mTempDataMap;
	private com.dalvetia.api.Error mError;
	private View mErrorInfoView;
	protected int mCallbackId;
	private CacheParams mCacheParams;
	private CacheManager.Callback mCallback;

	/**
	 * Shared by both error dialogs. Negative closes the dialog and ends the activity when the
	 * stored error is not retryable; with no stored error the activity stays. Positive calls
	 * notifyView first so subclasses can reset their views, then repeats the load with the id,
	 * params and callback last saved by notifyReloadByErrDlg.
	 */
	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				if (mError != null && !mError.isRetry())
					finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:// retry
				mCacheManager = getCacheManager();
				notifyView(); // for detail updating
				mCacheManager.load(mCallbackId, mCacheParams, mCallback);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that keeps the default -1 gets no layout and no back-button wiring, and must
		// set its own content.
		final int id = getContentView();
		if (id != -1) {
			setContentView(id);
			init();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void init() {
		final View v = findViewById(R.id.btn_back);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * Needs a TextView with id tv_title in the current layout; without one findViewById returns
	 * null and this throws.
	 */
	protected void setTitle(final String title) {
		final TextView v = (TextView) findViewById(R.id.tv_title);
		v.setText(title);
	}

	protected DalvetiaApplication getDalvetiaApplication() {
		return (DalvetiaApplication) getApplication();
	}

	/**
	 * Makes the footer view visible in both cases and always hides error_footer; show only decides
	 * whether the progress bar is visible.
	 */
	protected void showProgress(View v, boolean show) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			if (show) {
				v.findViewById(R.id.error_footer).setVisibility(View.GONE);
				v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

			} else {
				v.findViewById(R.id.error_footer).setVisibility(View.GONE);
				v.findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the dialog unshown and not cancelable; the caller must show it and later dismiss it.
	 */
	protected ProgressDialog showProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}

	protected int getContentView() {
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_error_info:
			if (mErrorInfoView != null) {
				mErrorInfoView.setVisibility(mErrorInfoView.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The plain error dialog has only an OK button, so choosing it can finish the activity
		// through mDialogListener.
		case DLG_NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = getLayoutInflater().inflate(R.layout.err_msg_panel, null);
			builder.setView(v);
			builder.setCancelable(false);
			builder.setTitle(R.string.title_error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			dialog = builder.create();
			((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE,
					getText(android.R.string.ok), mDialogListener);
			dialog.setOwnerActivity(this);
			return dialog;
		case DLG_DATA_LOADING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setProgressStyle(
					ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setIndeterminate(false);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setMessage(getString(R.string.data_loading));
			break;
		case DLG_DATA_SENDING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setProgressStyle(
					ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) dialog).setIndeterminate(false);
			((ProgressDialog) dialog).setCancelable(false);
			((ProgressDialog) dialog).setMessage(getString(R.string.send_loading));
			break;
		case DLG_NETWORK_ERROR_RETRY:
			AlertDialog.Builder builderEx = new AlertDialog.Builder(this);
			View v1 = getLayoutInflater().inflate(R.layout.err_msg_panel, null);
			builderEx.setView(v1);
			builderEx.setCancelable(false);
			builderEx.setTitle(R.string.title_error);
			builderEx.setIcon(android.R.drawable.ic_dialog_alert);
			dialog = builderEx.create();
			dialog.setOwnerActivity(this);
			((AlertDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE,
					getText(R.string.btn_retry), mDialogListener);
			((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE,
					getText(android.R.string.cancel), mDialogListener);
			return dialog;
		}
		return dialog;
	}

	/**
	 * dismissDialog throws when no dialog with this id was shown, so that exception is dropped
	 * here and such a call does nothing.
	 */
	protected void dismisDialog(int id) {
		try {
			dismissDialog(id);
		} catch (Exception e) {

		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_NETWORK_ERROR:
			// Both error dialogs are filled from mError each time they are shown, so errorData
			// must run before showDialog or the earlier text remains.
			dialog = setDialogError(dialog, mError);

			break;
		case DLG_NETWORK_ERROR_RETRY:
			dialog = setDialogError(dialog, mError);
			break;

		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * A null error leaves the dialog's previous text; otherwise err_msg_panel must contain
	 * errcode, errmsg and btn_error_info views, and the info button is always hidden.
	 */
	private Dialog setDialogError(Dialog dialog, com.dalvetia.api.Error error) {
		if (error != null) {
			TextView errCode = ((TextView) dialog.findViewById(R.id.errcode));
			TextView errMsg = ((TextView) dialog.findViewById(R.id.errmsg));
			errCode.setText(String.valueOf(error.getError_code()));
			errMsg.setText(error.getError_msg());
			final View v = dialog.findViewById(R.id.btn_error_info);
			v.setVisibility(View.GONE);
		}
		return dialog;
	}

	protected Activity getRootActivity(Activity activity) {
		return ActivityUtils.getRootActivity(activity);
	}

	/**
	 * With isRetain true the entry is removed and returned, so a second call gets null; with false
	 * it stays. The cast is unchecked, so a mismatched type fails at the caller.
	 */
	@Override
	public <T> T getTempData(String tag, boolean isRetain) {
		if (mTempDataMap == null)
			return null;
		if (isRetain)
			return (T) mTempDataMap.remove(tag);
		else
			return (T) mTempDataMap.get(tag);
	}

	@Override
	public void addTempData(String tag, Object data) {
		if (mTempDataMap == null)
			mTempDataMap = new HashMap<String, Object>();
		mTempDataMap.put(tag, data);
	}

	public CacheManager getCacheManager() {
		return getDalvetiaApplication().getCacheManager();
	}

	@Override
	public void errorData(com.dalvetia.api.Error e) {
		mError = e;
	}

	@Override
	public void notifyReloadByErrDlg(int id, CacheParams params, CacheManager.Callback callback) {
		mCallbackId = id;
		mCacheParams = params;
		mCallback = callback;
	}
	
	protected void notifyView(){};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCacheManager is assigned only when Retry is pressed, so the stored callback is
		// cancelled here only after at least one retry.
		if (mCacheManager != null)
			mCacheManager.cancel(mCallback);
	}

	@Override
	public DalvetiaApplication getAppliction() {
		return getDalvetiaApplication();
	}
}
