/*
 * Lets the user complete a profile with a nickname, a sex and a head icon, and then submits it in
 * one of two ways. With no "thirdMark" extra it posts nickname and sex to the modify-info
 * endpoint. With a "thirdMark" it posts a third-party login payload built from intent extras,
 * stores the returned key and tokens, and opens MainActivity. The head icon comes from the camera
 * or gallery, is cropped and uploaded, or for some third-party types is downloaded from the login
 * response, saved and uploaded through mHandler. A successful upload stores its "msg" in logo,
 * which only the third-party submit sends.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.MyImageUtil;
import com.dalvetia.dalvetia.common.util.NetUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.utility.EditUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class UserInfoFullEnter extends Activity implements
		View.OnClickListener {

	private RadioGroup sex_radio_group;
	private ImageView iv_back;
	private Button user_info_full_btn;
	private RadioButton male, female;
	/* 修改后的昵称 */
	private EditText et_nick_name;

	/**
	 * Fixed directory prefix for the downloaded third-party avatar, combined with fileName to give
	 * "/sdcard/welcome.png".
	 */
	private final static String SDCARD = "/sdcard/";

	private ImageView user_head_icon;
	private String[] getUserHeadIconSourceArray;
	/**
	 * Replaced in initView by a token-specific path, so this initial value only holds before
	 * onCreate runs.
	 */
	private String headIconFilePath = Constant.USER_HEAD_ICON_TEMP_PATH;

	/**
	 * Stays null until an upload listener sees result 1, so a third-party submit made before the
	 * upload finishes sends no logo value.
	 */
	private String logo;

	public static final int USERINFO_RESULTCODE = 201;
	/**
	 * Request codes for the camera, gallery and crop steps; onActivityResult tells the three
	 * returns apart by these values.
	 */
	public static final int PHOTOHRAPH = 1; // 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3; // 结果
	/**
	 * Compared with resultCode, where 0 is Activity.RESULT_CANCELED, so a cancelled camera,
	 * gallery or crop screen changes nothing.
	 */
	public static final int NONE = 0;
	/**
	 * Null means ordinary profile completion. "0", "2", "3" and "4" choose which response keys
	 * fill the nickname and whether an avatar is downloaded.
	 */
	private String thirdMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_full_enter);
		thirdMark = getIntent().getStringExtra("thirdMark");
		initView();
	}

	private void initView() {
		user_head_icon = (ImageView) findViewById(R.id.user_head_icon);
		user_head_icon.setOnClickListener(this);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		sex_radio_group = (RadioGroup) findViewById(R.id.sex_radio_group);
		sex_radio_group.setOnCheckedChangeListener(sexCheckedChangeListener);
		female = (RadioButton) findViewById(R.id.female);
		male = (RadioButton) findViewById(R.id.male);
		user_info_full_btn = (Button) findViewById(R.id.user_info_full_btn);
		user_info_full_btn.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back); // 返回按钮
		iv_back.setOnClickListener(this);
		getUserHeadIconSourceArray = new String[] { "拍照", "选择本地图片" };
		// The camera writes here and the crop result overwrites it. With token "abc" the path is
		// USER_HEAD_ICON_TEMP_PATH + "abc.png".
		headIconFilePath = Constant.USER_HEAD_ICON_TEMP_PATH + SPData.getToken(this) + ".png";
		
		
		//自定义工具类 为昵称输入框输入长度设置上限
		EditUtils.limitEditTextLength(et_nick_name, 14, null);

		try {
			String resq = getIntent().getStringExtra("response");
			if (resq != null) {
				// Type "4" takes the nickname straight from the "userName" extra and parses no
				// JSON.
				if (thirdMark.equals("4")) {
					et_nick_name.setText(getIntent().getStringExtra("userName"));
				} else {
					org.json.JSONObject jsonObj = new org.json.JSONObject(getIntent().getStringExtra("response"));
					et_nick_name.setTextColor(Color.BLACK);
					// Types "2" and "3" read the same "nickname" key but different avatar keys,
					// and start MyAsyncTask to download the avatar. Type "0" fills only
					// "user_nick" and downloads nothing.
					if (thirdMark.equals("2")) {
						et_nick_name.setText(jsonObj.getString("nickname"));
						new MyAsyncTask().execute(jsonObj.getString("headimgurl"));
					} else if (thirdMark.equals("3")) {
						et_nick_name.setText(jsonObj.getString("nickname"));
						new MyAsyncTask().execute(jsonObj.getString("figureurl_qq_2"));
					} else if (thirdMark.equals("0")) {
						et_nick_name.setText(jsonObj.getString("user_nick"));
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 将此Activity添加到退出
		ExitApplication.getInstance().addActivity(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.user_info_full_btn:
			// Every submit must pass the nickname check before either path runs.
			if (checkNickName()) {
				if (thirdMark == null) { // 注册后或资料不全时完善资料；第三方首次登录时带thirdMark
				
					// Only the ordinary path requires a sex choice. The third-party path sends "0"
					// whenever male is unchecked.
					if (male.isChecked() | female.isChecked()) {
						updateUserInfo();
					}else {
						ToastUtil.toast(this, "请选择性别!");
					}
					
				} else {
					// 第三方登陆完善资料
					updateThirdUserInfo();
				}
			}

			break;
		case R.id.user_head_icon:
			// Item index 0 is the camera and index 1 is the gallery, matching the cases in
			// getUserHeadIconSourceOnClickListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(getUserHeadIconSourceArray,
					getUserHeadIconSourceOnClickListener);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/** 完善第三方资料 */
	private void updateThirdUserInfo() {
		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject();
			jsonObject.put("ltype", "0");
			jsonObject.put("utype", getIntent().getStringExtra("thirdMark"));
			jsonObject.put("uid", getIntent().getStringExtra("uid"));
			jsonObject.put("eid", getIntent().getStringExtra("eid"));
			jsonObject.put("logo", logo);
			// Chooses the same source for the previous nickname that initView used for the field,
			// so the server receives both the original and the edited name.
			if (thirdMark.equals("0")) {
				jsonObject.put("oldnickname", (new org.json.JSONObject(getIntent().getStringExtra("response")).getString("user_nick")));
			}else if(thirdMark.equals("4")){
				jsonObject.put("oldnickname",getIntent().getStringExtra("userName"));
			}else {
				jsonObject.put("oldnickname",(new org.json.JSONObject(getIntent().getStringExtra("response")).getString("nickname")));
			}
			jsonObject.put("nickname", et_nick_name.getText().toString().trim());
			// Comma-separated device string: four empty fields, device id, channel, a fixed app
			// name, version name, then "0".
			jsonObject.put("phoneinfo", ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",Example.AirMonitor," + DeviceUtil.getVersionName(this) + ",0");
			// Sends an empty string rather than null when no city has been resolved.
			if (DalvetiaLocationManager.getInstance().getCityName() == null) {
				jsonObject.put("cityname", "");
			} else {
				jsonObject.put("cityname", DalvetiaLocationManager.getInstance().getCityName());
			}
			// 0:女 1:男
			jsonObject.put("sex", male.isChecked() ? "1" : "0");
			HttpTask thirdHttpTask = new HttpTask(this, thirdLoginHttpListener);
			HttpParam httpParam = new HttpParam(
					"https://api.airmonitor.example/v2.1/user/thridlogin", true);
			httpParam.setJsonParams(jsonObject.toString());
			thirdHttpTask.execute(httpParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 第三方登陆信息 */
	private HttpListener thirdLoginHttpListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask ower, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask ower, HttpResult result) {
			// Null or empty results are ignored, and the failure callbacks below are empty, so a
			// failed request leaves the screen unchanged.
			if (result != null && !StringUtil.isEmpty(result.getData())) {

				JSONObject jsonObject = JSON.parseObject(result.getData());
				final String uuid = jsonObject.getString("uid");
				// A non-numeric "version" makes parseInt throw, so the rest of this handler does
				// not run.
				if (!StringUtil.isEmpty(jsonObject.getString("version"))) {
					Integer.parseInt(jsonObject.getString("version"));
				}

				if (!StringUtil.isEmpty(uuid)) {
					String key = uuid;
					// Splits the combined token on commas. "t1,t2" gives "t1" and "t2". Both "t1"
					// and "t1," give a one-element array, because split drops trailing empty
					// strings, so the DS token becomes ",".
					String[] tokens = jsonObject.getString("token").split(",");

					String userToken = "";
					String userDSToken = "";
					if (tokens.length < 2) {
						userToken = tokens[0];
						userDSToken = ",";
					} else {
						userToken = tokens[0];
						userDSToken = tokens[1];
					}

					// 存储key，到共享参数中
					SPData.setString(UserInfoFullEnter.this, "key", key);
					// 存储token到共享参数中
					SPData.setToken(UserInfoFullEnter.this, userToken);
					// 存储dstoken到共享参数中
					SPData.setDSToken(UserInfoFullEnter.this, userDSToken);
					// Records the third-party type as the login type for later sessions.
					SPData.setLoginType(UserInfoFullEnter.this, thirdMark);

					SPData.setItype(UserInfoFullEnter.this, "0");

					SPData.setUid(UserInfoFullEnter.this, getIntent().getStringExtra("uid"));
					SPData.setEid(UserInfoFullEnter.this, getIntent().getStringExtra("eid"));
					// sensor列表管理器
					SensorsListApi sensorsListApi = new SensorsListApi(
							UserInfoFullEnter.this);
					// Asks for the sensor list for the returned version. Both callbacks are empty,
					// so the result is not acted on here.
					sensorsListApi.setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {

						@Override
						public void success(int allNum, List<? extends BaseModle> data2) {
							
						}

						@Override
						public void failed(int code) {

						}
					}).sensoridManager(String.valueOf(jsonObject.getString("version"))); // 传递当前获取到的sensor的版本号

					// Unlike the ordinary path, this screen is not finished after MainActivity
					// starts.
					Intent intent = new Intent(UserInfoFullEnter.this,
							MainActivity.class);// 登录成功后跳转到主界面
					intent.putExtra("intentId", "1");
					intent.putExtra("versionId", jsonObject.getString("version"));
					startActivity(intent);
				} else {
					// Parses the body a second time only to show the server's "msg" when no uid is
					// returned.
					ToastUtil.toast(UserInfoFullEnter.this,
							JSON.parseObject(result.getData()).getString("msg"));
				}

			}
		}

		@Override
		public void onLoadFailed(HttpTask ower, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask ower) {
		}

		@Override
		public void noData(HttpTask ower, HttpResult result) {
		}
	};

	/** 提示头像来源的对话框监听器 */
	private DialogInterface.OnClickListener getUserHeadIconSourceOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
			case 0:// 从相机获取
				// The camera writes the full image to headIconFilePath and usually returns no data
				// Intent, which is why onActivityResult handles PHOTOHRAPH before its null check.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						headIconFilePath)));
				startActivityForResult(intent, PHOTOHRAPH);
				break;
			case 1:// 从本地图库获取
				// The gallery returns the picked image's Uri in the result Intent, which is then
				// sent to the crop step.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTOZOOM);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		}
		// Reads the photo from the fixed path instead of the Intent, then sends it on to the crop
		// screen.
		if (requestCode == PHOTOHRAPH) {// 拍照
			File picture = new File(headIconFilePath);
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null) {
			return;
		}
		if (requestCode == PHOTOZOOM) {// 读取相册缩放图片
			startPhotoZoom(data.getData());
		}
		// The crop screen puts the bitmap in the "data" extra because startPhotoZoom asked for
		// return-data.
		if (requestCode == PHOTORESOULT) {// 返回的结果
			Bundle extras = data.getExtras();
			if (extras != null) {
				try {
					// Forces the cropped bitmap to 120×120, even if the crop app ignored outputX
					// and outputY.
					Bitmap photo = Bitmap.createScaledBitmap(
							(Bitmap) extras.getParcelable("data"), 120, 120,
							true);// 从返回来的数据中获取到图片信息

					File headIconFile = new File(headIconFilePath);
					if (!headIconFile.exists()) {
						headIconFile.createNewFile();
					}
					FileOutputStream fileOut = new FileOutputStream(headIconFile);
					// PNG is lossless, so the quality argument 75 has no effect on the saved file.
					photo.compress(Bitmap.CompressFormat.PNG, 75, fileOut);
					fileOut.flush();
					fileOut.close();

					user_head_icon.setImageBitmap(MyImageUtil.getCircleMarkedBitmap(photo));

					// 上传头像
					String[] parameterUploadHeadIcon = new String[2];
					// The cropped icon goes to a different endpoint than the downloaded
					// third-party avatar uploaded in mHandler.
					parameterUploadHeadIcon[0] = "https://api.airmonitor.example/v2.0/user/logo";
					parameterUploadHeadIcon[1] = headIconFilePath;
					UploadHeadIconHttpTask uploadHeadIconHttpTask = new UploadHeadIconHttpTask(
							UserInfoFullEnter.this, uploadHeadIconListener);
					uploadHeadIconHttpTask.execute(parameterUploadHeadIcon);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 上传头像信息返回后的监听器 */
	private UploadHeadIconListener uploadHeadIconListener = new UploadHeadIconListener() {

		@Override
		public void onLoadFinish(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result) {
			try {
				if (result != null && result.getData() != null) {
					OperationModel operationModel = JSON.parseObject(result
							.getData(), OperationModel.class);
					// A result of 1 means the server's "msg" carries the stored logo value. Any
					// other result shows an upload-failed message.
					if (operationModel.getResult() == 1) {
						logo = operationModel.getMsg();
					} else {
						ToastUtil.toast(UserInfoFullEnter.this,
								R.string.testString71);
					}
				}
			} catch (Exception e) {// 捕获所有异常,只要发生异常则不更新用户头像
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFailed(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result) {
		}

		@Override
		public void noNet(UploadHeadIconHttpTask ower) {
		}

		@Override
		public void noData(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result) {
		}
	};

	/** 性别选择切换的监听器 */
	private RadioGroup.OnCheckedChangeListener sexCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button shows its "1" drawable when selected and its "2" drawable when not, so
			// the pair always shows opposite states.
			if (checkedId == R.id.female) {
				female.setBackgroundResource(R.drawable.register_female1);
				male.setBackgroundResource(R.drawable.register_male2);
			} else if (checkedId == R.id.male) {

				female.setBackgroundResource(R.drawable.register_female2);
				male.setBackgroundResource(R.drawable.register_male1);
			}
		}
	};

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 1:1 crop of 120×120, returned as a bitmap in the
		// result's "data" extra with request code PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	/** 完善用户资料 */
	private void updateUserInfo() {
		JSONObject jsonObject = new JSONObject();

		// Maps the sex to "1" for male and "0" for female, the same coding the third-party payload
		// uses.
		if (male.isChecked()) {
			jsonObject.put("sex", "1");
		} else if (female.isChecked()) {
			jsonObject.put("sex", "0");
		} else {
			jsonObject.put("sex", "");
		}

		// Birthday is always sent empty from this screen.
		jsonObject.put("birthday", "");
		jsonObject.put("nickname", et_nick_name.getText().toString().trim());
		HttpTask userInfoTask = new HttpTask(this, updateUserInfoHttpListener);
		HttpParam httpParam = new HttpParam("http://api.airmonitor.example/v2.1/User/modifyinfo", true);
		httpParam.setJsonParams(jsonObject.toJSONString());
		userInfoTask.execute(httpParam);
	}

	/** 修改用户信息Http返回的监听器 */
	private HttpListener updateUserInfoHttpListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask ower, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask ower, HttpResult result) {
			if (result != null && !StringUtil.isEmpty(result.getData())) {
				JSONObject jsonObject = JSON.parseObject(result.getData());
				// This endpoint answers with capitalised "Result" and "Msg" keys, unlike the
				// lower-case "msg" read in the third-party listener.
				if (jsonObject.getIntValue("Result") == 1) {
					ToastUtil.toast(UserInfoFullEnter.this, jsonObject.getString("Msg"));
					Intent intent = new Intent(UserInfoFullEnter.this, MainActivity.class);// 成功后进入主界面
					intent.putExtra("intentId", "1");
					// Passes the sensor list version already stored in SPData, since this response
					// carries no version.
					intent.putExtra("versionId", SPData.getSensorListVersion(UserInfoFullEnter.this) + "");
					startActivity(intent);
					// Finishing here keeps the completed form out of the back stack.
					finish();
				} else {
					ToastUtil.toast(UserInfoFullEnter.this, jsonObject.getString("Msg"));
				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask ower, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask ower) {
		}

		@Override
		public void noData(HttpTask ower, HttpResult result) {
		}
	};

	/** 上传头像异步任务请求 */
	private class UploadHeadIconHttpTask extends
			AsyncTask<String, Integer, UploadHeadIconResult> {
		private Context context;
		private UploadHeadIconListener listener;

		public UploadHeadIconHttpTask(Context context,
				UploadHeadIconListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			// 请求前检测网络，如果没有网络，直接返回
			if (NetUtil.noNet(context)) {
				if (listener != null) {
					listener.noNet(this);
				}

				cancel(true);
			}

			super.onPreExecute();
		}

		@Override
		protected UploadHeadIconResult doInBackground(String... params) {
			// The result starts as STATUS_FAILED, so any early exit reports failure.
			UploadHeadIconResult result = new UploadHeadIconResult(this);

			try {
				// params[0] is the upload URL and params[1] the local file. An empty path sends a
				// multipart body with no "photo" part.
				if (params[0] != null) {
					String url = params[0];
					String picFilePath = params[1];
					MultipartEntity mpEntity = new MultipartEntity();
					if (!picFilePath.equals("")) {
						FileBody file = new FileBody(new File(picFilePath));
						mpEntity.addPart("photo", file);
					}

					HttpPost post = new HttpPost(url);

					// The stored login token and an app key travel as request headers, not as form
					// fields.
					String token = SPData.getToken(context);
					post.addHeader("token", token);
					post.addHeader("appkey", "YOUR_APP_KEY");
					post.setEntity(mpEntity);
					DefaultHttpClient dhc = new DefaultHttpClient();
					HttpResponse response = dhc.execute(post);
					// Only HTTP 200 reads the body. An empty body maps to STATUS_NO_DATA and a
					// non-empty one to STATUS_SUCCESS.
					if (response != null
							&& 200 == response.getStatusLine().getStatusCode()) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String returnData = StringUtil.getStringFromStream(is);
						if (StringUtil.isEmpty(returnData)) {
							result.setNoData();
						} else {
							result.setData(returnData);
						}
					} else {
						result.setError();
					}
				}
			} catch (Exception e) {
				// Any exception, such as a missing file or a network error, is reported as
				// STATUS_FAILED.
				result.setError();
			}

			return result;
		}

		@Override
		protected void onPostExecute(UploadHeadIconResult result) {
			super.onPostExecute(result);

			if (listener != null) {
				// Sends each status to exactly one listener method. The three constants cover
				// every value the status can take.
				switch (result.getStatus()) {
				case UploadHeadIconResult.STATUS_SUCCESS:
					listener.onLoadFinish(this, result);
					break;
				case UploadHeadIconResult.STATUS_NO_DATA:
					listener.noData(this, result);
					break;
				case UploadHeadIconResult.STATUS_FAILED:
					listener.onLoadFailed(this, result);
					break;
				}
			}
		}
	}

	/** 上传头像异步任务的结果类 */
	class UploadHeadIconResult {
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_NO_DATA = 1;
		public static final int STATUS_FAILED = -1;

		private UploadHeadIconHttpTask ower;
		private int status;
		private String data;

		/**
		 * Holds its status as failed until setData or setNoData changes it.
		 */
		public UploadHeadIconResult(UploadHeadIconHttpTask ower) {
			this.ower = ower;
			status = STATUS_FAILED;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getData() {
			return data;
		}

		/**
		 * Storing data also marks the result as successful, so callers never set the status
		 * separately.
		 */
		public void setData(String data) {
			this.data = data;
			status = STATUS_SUCCESS;
		}

		public void setNoData() {
			status = STATUS_NO_DATA;
		}

		public void setError() {
			status = STATUS_FAILED;
		}

		public UploadHeadIconHttpTask getOwer() {
			return ower;
		}
	}

	/** 上传头像信息返回后的监听器 */
	interface UploadHeadIconListener {
		public void onLoadFinish(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result);

		public void onLoadFailed(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result);

		public void noNet(UploadHeadIconHttpTask ower);

		public void noData(UploadHeadIconHttpTask ower,
				UploadHeadIconResult result);
	}

	/** 检测昵称是否合法 */
	private boolean checkNickName() {
		// Rejects an empty trimmed nickname. It also rejects one that is exactly 11 characters
		// long and made only of digits, such as "12345678901". "12345" and "1234567890a" both
		// pass.
		boolean isValid = false;
		if (StringUtil.isEmpty(et_nick_name.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(),R.string.myinfo_register_nickname_null);
		} else {
			if (et_nick_name.getText().toString().trim().length() == 11 && et_nick_name.getText().toString().matches("^[0-9]*$")) {
				ToastUtil.toast(getApplicationContext(), "昵称不能为11位数字");
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Fixed file name for the downloaded avatar, reused on each download and deleted before every
	 * save.
	 */
	private String fileName = "welcome.png";
	/**
	 * Shared with MyAsyncTask, which returns it, so a failed download returns whatever bitmap an
	 * earlier download left here.
	 */
	Bitmap bitmap;

	private class MyAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Reads the whole response into memory in 1024-byte chunks before decoding it in one
			// step.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.connect();
				InputStream is = con.getInputStream();
				con.getContentLength();
				int nowSize = 0;
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					bos.flush();
					nowSize += len;
				}
				is.close();
				con.disconnect();
				byte[] data = bos.toByteArray();
				// decodeByteArray gives null for bytes that are not an image, which leads to the
				// network toast in onPostExecute.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {

				// Saving the file also updates the icon and sends the message that uploads it.
				saveImageToSDCard(SDCARD + fileName, result);

			} else {
				Toast.makeText(UserInfoFullEnter.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Message 1 uploads the file at SDCARD + fileName, the path saveImageToSDCard writes, so it
	 * must be sent only after that write.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 上传头像
				String[] parameterUploadHeadIcon = new String[2];
				parameterUploadHeadIcon[0] = "https://api.airmonitor.example/v2.1/user/uploadlogo";
				parameterUploadHeadIcon[1] = SDCARD + fileName;
				UploadHeadIconHttpTask uploadHeadIconHttpTask = new UploadHeadIconHttpTask(
						UserInfoFullEnter.this, uploadHeadIconListener);
				uploadHeadIconHttpTask.execute(parameterUploadHeadIcon);
				break;
			default:
				break;
			}
		};
	};

	// 前面是要保存的路径,已存在则先删除,后面是要保存的Bitmap图片
	public void saveImageToSDCard(String path, Bitmap mBitmap) {
		Message msg = Message.obtain();
		msg.what = 1;
		// An existing file is removed first, then the bitmap is written as PNG at quality 100.
		File fileName = new File(path);
		if (fileName.exists())
			fileName.delete(); // delete this file if exist
		try {
			FileOutputStream mFileOutputStream = new FileOutputStream(fileName);
			boolean b = mBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					mFileOutputStream);
			if (b) {
				mFileOutputStream.flush();
				mFileOutputStream.close();
			}
			// The upload message is sent even when compress returns false.
			mHandler.sendMessage(msg);

			user_head_icon.setImageBitmap(MyImageUtil
					.getCircleMarkedBitmap(mBitmap));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/*重写back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and shows a reminder, so only the on-screen back button closes
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastUtil.toast(this, "亲,你还没有完善资料哟!");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
