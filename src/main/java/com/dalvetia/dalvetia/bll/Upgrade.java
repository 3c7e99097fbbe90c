/*
 * Checks a server for a newer app version, offers or forces an update through dialogs, downloads
 * the new package in the background with a progress notification, and opens the system installer
 * only if the downloaded archive matches this app's package name and signing certificates. start()
 * and isMustUpGrade() each read the installed versionName into packageInfo and fire an HttpTask.
 * Their listeners store the server's download path in down_new_version_app_url, which the shared
 * confirm-button listener later hands to DownNewVertionAppTask. A forced-update response code of 2
 * calls start(), so the optional-update flow can also begin from isMustUpGrade().
 */
package com.dalvetia.dalvetia.bll;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {

	private Context context;
	/**
	 * Filled by start() or isMustUpGrade() before their requests go out; checkVersionTaskLisener
	 * compares the server version against packageInfo.versionName, so one of those two calls must
	 * run first.
	 */
	PackageManager packageManager;
	PackageInfo packageInfo;
	/**
	 * When false, a check that finds no newer version finishes silently; when true, a "latest
	 * version" toast is shown.
	 */
	private boolean showToastWhenNoNewVersion=false;

	public Upgrade(Context context) {
		this.context = context;
	}
	
	/**
	 * Sends the installed versionName as a query parameter; the reply is handled later in
	 * checkVersionTaskLisener. A failed package lookup or request setup shows a toast instead.
	 */
	public void start(){
		try {
			packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			String version= packageInfo.versionName;
			HttpParam param=new HttpParam("http://api.demoapp.example/v2.1/app/upgrade?version="+version, false);
			HttpTask task=new HttpTask(context, checkVersionTaskLisener);
			task.execute(param);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toast(context, R.string.testString4);
		}
	}
	/**
	 * 如果是强制更新就不能取消，否则就是会做退出程序的处理或只做更新提醒
	 */
	public void isMustUpGrade(){
		// Same version lookup as start(), but the version goes in the path, the reply goes to
		// mustVersionUpgradeTaskLisener, and setup failures are only logged.
		try {
			packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			String version= packageInfo.versionName;
			HttpParam param=new HttpParam("http://api.demoapp.example/v2.1/app/mustupgrade/0/"+version, false);
			HttpTask task=new HttpTask(context, mustVersionUpgradeTaskLisener);
			task.execute(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isShowToastWhenNoNewVersion() {
		return showToastWhenNoNewVersion;
	}

	/**
	 * 当在没有最新版本时是否显示检查没有升级后的提示
	 * @param showToastWhenNoNewVersion 默认是false 不显示
	 */
	public void setShowToastWhenNoNewVersion(boolean showToastWhenNoNewVersion) {
		this.showToastWhenNoNewVersion = showToastWhenNoNewVersion;
	}

	/**
	 * Shared by both listeners and the confirm button; it stays null until a response supplies a
	 * path, and while it is null the confirm button does nothing.
	 */
	private String down_new_version_app_url=null;
	private HttpListener checkVersionTaskLisener=new HttpListener() {
		
		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
		}
		
		@Override
		public void onLoadFailed(HttpTask loader,HttpResult result) {
		}
		
		@Override
		public void onLoadFinish(HttpTask loader,HttpResult result) {
			JSONObject job = null;
			try {
				// Quotes are stripped only to test for emptiness, so a body of just "" counts as
				// no update; the JSON is parsed from the unmodified data.
				String returnStr = result == null || result.getData() == null ? "" : result.getData().replace("\"", "");
				if(result!=null && result.getStatus()==0 && !StringUtil.isEmpty(returnStr)){
					job = new JSONObject(result.getData());
					String version = job.getString("version");
					String path = job.getString("path");
					// The server marks line breaks as <br/>, which are turned into newlines for
					// the dialog text.
					String content = job.getString("content").replaceAll("<br/>", "\n");
					down_new_version_app_url = path;
					// Any difference in the version string triggers the prompt, not only a higher
					// one: server "2.0" against installed "2.1" still prompts.
					if(!version.equals(packageInfo.versionName))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.default_dialog_title);
						builder.setMessage("发现新版本，需要更新吗？\n" + content);
						builder.setPositiveButton(R.string.testString5, sureToDownNewVersionAppListener);
						builder.setNegativeButton(R.string.btn_cancel_text, null);
						builder.create().show();
					}else if(showToastWhenNoNewVersion){
						ToastUtil.toast(context, R.string.curr_is_latest_version);
					}
				}else{
					if(showToastWhenNoNewVersion){
						ToastUtil.toast(context, R.string.curr_is_latest_version);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(context, R.string.testString4);
			}
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}

		@Override
		public void noData(HttpTask loader, HttpResult result) {
		}
	};
	
	
	//检测是否需要强制更新
	private HttpListener mustVersionUpgradeTaskLisener = new HttpListener() {
		
		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
		}
		
		@Override
		public void onLoadFinish(HttpTask loader, HttpResult result) {
			// The download path is stored before the switch so the forced dialog's confirm button
			// already has a URL to use.
			try {
				JSONObject jsonObject = new JSONObject(result.getData());
				down_new_version_app_url = jsonObject.getString("path");
				// 1 shows the non-dismissable forced dialog, 2 issues a second request through
				// start() for an optional update, and any other value does nothing.
				switch (jsonObject.getInt("mustupgrade")) {
				case 1:
					mustUpgrade(jsonObject.getString("content"));
					break;
				case 2:
					start();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask loader, HttpResult result) {
		}
		
		@Override
		public void noNet(HttpTask httpTask) {
		}
		
		@Override
		public void noData(HttpTask loader, HttpResult result) {
		}
	};
	
	/**
	 * Used by both the optional and the forced dialog; each press starts a new download task.
	 */
	private DialogInterface.OnClickListener sureToDownNewVersionAppListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(down_new_version_app_url!=null){
				downNewVertionAppTask = new DownNewVertionAppTask();
				downNewVertionAppTask.execute(down_new_version_app_url);
			}
		}
	};
	/**
	 * One fixed ID lets every progress update replace the same notification and lets onPostExecute
	 * remove it.
	 */
	public static int NOTIFICATION_ID = 65534;
	private NotificationManager notificationManager = null;
	@SuppressWarnings("deprecation")
	private Notification notification = null;
	private DownNewVertionAppTask downNewVertionAppTask = null;
	/**
	 * Runs the download: onPreExecute posts the notification, doInBackground saves and verifies
	 * the file off the UI thread, onProgressUpdate redraws the percentage, and onPostExecute
	 * launches the installer or reports failure.
	 */
	@SuppressWarnings("deprecation")
	private class DownNewVertionAppTask extends AsyncTask<String, Integer, File>{
		
		private String fileName = "";
		private long fileLength = 0;
		private int lastPer = 0;
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Tapping the notification brings MainActivity forward; SINGLE_TOP reuses an instance
			// already at the top.
			Intent intent = new Intent(context, MainActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
			if(notificationManager == null)notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
			notification = new Notification();
			
			notification.icon = R.drawable.download_big;
			notification.tickerText = "下载新版本demoapp";
			// The ongoing flag keeps the user from swiping the notification away while the
			// download runs.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_content_layout);
			notification.contentIntent = pIntent;
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
		
		@Override
		protected File doInBackground(String... params) {
			InputStream in = null;
			OutputStream out = null;
			try {
				// The path may arrive wrapped in quotes. The file name is the text after the last
				// slash, so a URL ending in /files/app.apk is saved as app.apk in the public
				// Downloads folder, replacing any file of that name.
				String urlStr = params[0].replace("\"", "");
				fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
				String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath() + File.separator + fileName;
				URL url = new URL(urlStr);
	            URLConnection urlConn = url.openConnection();
	            in = new BufferedInputStream(urlConn.getInputStream());
	            // getContentLength gives -1 when the length is unknown; per is then negative,
	            // never rises by 1, and no progress is published.
	            fileLength = urlConn.getContentLength();
	            out = new BufferedOutputStream(new FileOutputStream(savePath));
	            byte[] buff = new byte[1024];
	            int readCount = 0;
	            long count = 0;
	            while((readCount = in.read(buff)) != -1){
	            	out.write(buff, 0, readCount);
	            	count += readCount;
	            	if(fileLength!=0){
	            		// Example: 512000 of 2048000 bytes gives 51200000/2048000 = 25. Progress
	            		// is published only when the percentage has risen by at least 1, which
	            		// caps updates at about 100.
	            		int per = (int)((count*100)/fileLength);
	            		if((per-lastPer)>=1){
		            		publishProgress(per);
		            		lastPer=per;
	            		}
	            	}
	            }
	            // The streams are closed before the signature check so the whole file is written
	            // to disk before it is parsed.
	            out.close();
	            in.close();
	            File apkFile = new File(savePath);
	            // An archive with a different package name or different certificates is deleted,
	            // and the null result leads to the failure toast.
	            if(!isSignedLikeThisApp(savePath)){
	            	apkFile.delete();
	            	return null;
	            }
	            return apkFile;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if(in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached only after a caught exception, which also yields the failure toast.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			notification.contentView.setTextViewText(R.id.tv_file_name, fileName);
			notification.contentView.setTextViewText(R.id.content_view_text1, values[0]+"%");
			notification.contentView.setProgressBar(R.id.content_view_progress, 100, values[0], false);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
		
		@Override
		protected void onPostExecute(File result) {
			try{
				// The progress notification is removed on both success and failure.
				notificationManager.cancel(NOTIFICATION_ID);
				if(result == null){
					ToastUtil.toast(context, "新版本下载失败");
					super.onPostExecute(result);
					return;
				}
				Intent intent = new Intent(); 
				// NEW_TASK lets the installer start from a Context that may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW); //Action 名称
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive"); //Data 与Type类型；
				context.startActivity(intent);
			} catch(Exception ex){
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Returns true only when the archive can be parsed, has the same package name as this app,
	 * both sides carry signatures, and the two signature sets are equal; comparing sets ignores
	 * order. Any exception yields false.
	 */
	private boolean isSignedLikeThisApp(String apkPath){
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0){
				return false;
			}
			if(!context.getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installedInfo.signatures == null || installedInfo.signatures.length == 0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 强制更新
	 */
	private void mustUpgrade(String result){
		// Builds the forced-update dialog: confirm starts the download, and cancel ends the app
		// through ExitApplication instead of just closing the dialog.
		String resultUpGrade = result.replaceAll("<br/>", "\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.default_dialog_title);
		builder.setMessage("此版本已经停止维护，请先更新到最新版本。" + "\n" + resultUpGrade);
		builder.setPositiveButton(R.string.testString5, sureToDownNewVersionAppListener);
		builder.setNegativeButton(R.string.btn_cancel_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					ExitApplication exit_app = ExitApplication.getInstance();
					exit_app.exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alert = builder.create();
		// Non-cancelable, so back presses and outside touches cannot dismiss it; the user must
		// either update or exit.
		alert.setCancelable(false);
		alert.show();
	}
}
