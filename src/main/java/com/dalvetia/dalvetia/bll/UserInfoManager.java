/*
 * Fetches and changes the user's profile on the server and keeps a local SQLite copy of the
 * logged-in user's profile, keyed by token. Each network method builds an HttpTask with an
 * anonymous listener that turns the outcome into a success callback with a parsed model, or a
 * failure callback with a localized message string. A token-expired or forbidden outcome produces
 * no callback at all. getLoginUserInfo copies the saved token into the model it returns, which is
 * what UpdateLocalUserInfoTable needs as its key. The two local-table methods open a database from
 * dbHelper into the shared db field and close it in their finally blocks.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.db.DBHelper;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.PersonalInfo;
import com.dalvetia.dalvetia.model.UserInfoModel;

/**
 * 用户信息管理
 */
public class UserInfoManager {
	private Context context;
	/**
	 * Created once per manager; each local-table method opens a new database from it rather than
	 * holding one open.
	 */
	private DBHelper dbHelper;
	/**
	 * Holds a connection only during one local-table call; each call replaces it and closes it
	 * before returning.
	 */
	private SQLiteDatabase db;
	/**
	 * Only builds the helper; nothing is opened or requested until a method is called.
	 */
	public UserInfoManager(Context context) {
		this.context = context;
		this.dbHelper = new DBHelper(context);
	}
	/**
	 * 获得指定用户信息
	 * @param getPersonalInfoCallBack
	 */
	public void getPersonalInfo(final IGetPersonalInfoCallBack getPersonalInfoCallBack) {
		//1.初始化异步操作类
		HttpTask httpTask = new HttpTask(context, new HttpListener() {
			
			// Left empty, so in this case the caller receives neither success nor failure.
			@Override
			public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
				
			}
			
			@Override
			public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {

				try {
					// A null body, a parse exception or a null parse result all fall through to
					// the no_data failure below; success returns early so that failure never
					// follows it.
					if(httpResult!=null && httpResult.getData()!=null){
						PersonalInfo personalInfo = JSON.parseObject(httpResult.getData(), PersonalInfo.class);
						if (personalInfo != null) {
							if (getPersonalInfoCallBack != null) {
								getPersonalInfoCallBack.onGetDataSuccess(personalInfo);
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getPersonalInfoCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					getPersonalInfoCallBack.onGetDataFailed(noDataTip);
				}
				
			}
			
			@Override
			public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
				//3.网络连接超时，返回给页面失败提示
				if (getPersonalInfoCallBack != null) {
					String failedTip = context.getResources().getString(R.string.nettime_error);
					getPersonalInfoCallBack.onGetDataFailed(failedTip);
				}
			}
			
			@Override
			public void noNet(HttpTask httpTask) {
				//无网络时                   
				if (getPersonalInfoCallBack != null) {
					String noNetTip = context.getResources().getString(R.string.no_net);
					getPersonalInfoCallBack.onGetDataFailed(noNetTip);
				}
			}
			
			@Override
			public void noData(HttpTask httpTask, HttpResult httpResult) {
				//如果无数据返回
				if (getPersonalInfoCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					getPersonalInfoCallBack.onGetDataFailed(noDataTip);
				}
			}
		});
		//2.获取数据
		String url = "http://api.demoapp.example/v2.0/Conversation/UserInfo";
		// This request passes false with no body, while the two modify calls pass true together
		// with a JSON body.
		HttpParam httpParam = new HttpParam(url, false);
		//异步执行
		httpTask.execute(httpParam);
	}
	
	/**
	 * 获得登录用户的用户信息
	 * @param getLoginUserInfoCallBack
	 */
	public void getLoginUserInfo(final  IGetLoginUserInfoCallBack getLoginUserInfoCallBack) {
		//1.初始化异步操作类
		HttpTask httpTask = new HttpTask(context, new HttpListener() {
			
			@Override
			public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
				
			}
			
			@Override
			public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {

				try {
					if(httpResult!=null && httpResult.getData()!=null){
						UserInfoModel loginUserInfo = JSON.parseObject(httpResult.getData(), UserInfoModel.class);
						if (loginUserInfo != null) {
							// The profile response carries no token, so the saved token is
							// attached; UpdateLocalUserInfoTable rejects a model without one.
							loginUserInfo.setToken(SPData.getToken(context));
							if (getLoginUserInfoCallBack != null) {
								getLoginUserInfoCallBack.onGetDataSuccess(loginUserInfo);
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getLoginUserInfoCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					getLoginUserInfoCallBack.onGetDataFailed(noDataTip);
				}
				
			}
			
			@Override
			public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
				//3.网络连接超时，返回给页面失败提示
				if (getLoginUserInfoCallBack != null) {
					String failedTip = context.getResources().getString(R.string.nettime_error);
					getLoginUserInfoCallBack.onGetDataFailed(failedTip);
				}
			}
			
			@Override
			public void noNet(HttpTask httpTask) {
				//无网络时                   
				if (getLoginUserInfoCallBack != null) {
					String noNetTip = context.getResources().getString(R.string.no_net);
					getLoginUserInfoCallBack.onGetDataFailed(noNetTip);
				}
			}
			
			@Override
			public void noData(HttpTask httpTask, HttpResult httpResult) {
				//如果无数据返回
				if (getLoginUserInfoCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					getLoginUserInfoCallBack.onGetDataFailed(noDataTip);
				}
			}
		});
		//2.获取数据
		String url = "https://api.demoapp.example/v2.1/user/info";
		HttpParam httpParam = new HttpParam(url, false);
		//异步执行
		httpTask.execute(httpParam);
	}
	
	/**
	 * 修改用户资料
	 * @param modifyUserInfoCallBack
	 */
	public void modifyUserInfo(final IModifyUserInfoCallBack modifyUserInfoCallBack, String sex, String birthday) {
		//1.初始化异步操作类
		HttpTask httpTask = new HttpTask(context, new HttpListener() {
			
			@Override
			public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
				
			}
			
			@Override
			public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {

				try {
					if(httpResult!=null && httpResult.getData()!=null){
						// Unlike the other calls, the parse result goes to onGetDataSuccess even
						// if it is null, and a null body produces no callback.
						OperationModel operationModel = JSON.parseObject(httpResult.getData(), OperationModel.class);
						if (modifyUserInfoCallBack != null) {
							modifyUserInfoCallBack.onGetDataSuccess(operationModel);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// In this method the failure callback comes only from a thrown exception
					// during parsing.
					if (modifyUserInfoCallBack != null) {
						modifyUserInfoCallBack.onGetDataFailed(context.getResources().getString(R.string.no_data));
					}
				}
				
			}
			
			@Override
			public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
				//3.网络连接超时，返回给页面失败提示
				if (modifyUserInfoCallBack != null) {
					String failedTip = context.getResources().getString(R.string.nettime_error);
					modifyUserInfoCallBack.onGetDataFailed(failedTip);
				}
			}
			
			@Override
			public void noNet(HttpTask httpTask) {
				//无网络时                   
				if (modifyUserInfoCallBack != null) {
					String noNetTip = context.getResources().getString(R.string.no_net);
					modifyUserInfoCallBack.onGetDataFailed(noNetTip);
				}
			}
			
			@Override
			public void noData(HttpTask httpTask, HttpResult httpResult) {
				//如果无数据返回
				if (modifyUserInfoCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					modifyUserInfoCallBack.onGetDataFailed(noDataTip);
				}
			}
		});
		//2.获取数据
		String url = "http://api.demoapp.example/v2.0/User/modifyinfo";
		HttpParam httpParam = new HttpParam(url, true);
		// The body holds only the two edited fields, sex and birthday.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sex", sex);
		jsonObject.put("birthday", birthday);
		httpParam.setJsonParams(jsonObject.toJSONString()); //设置参数
		//异步执行
		httpTask.execute(httpParam);
	}
	
	/**
	 * 修改用户登录密码
	 * @param modifyUserLoginPwdCallBack
	 */
	public void modifyUserLoginPwd(final IModifyUserLoginPwdCallBack modifyUserLoginPwdCallBack, 
									String oldword, 
									String newword, 
									String shopuser_password) {
		
		//1.初始化异步操作类
		HttpTask httpTask = new HttpTask(context, new HttpListener() {
			
			@Override
			public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult httpResult) {
				
			}
			
			@Override
			public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {

				try {
					if(httpResult!=null && httpResult.getData()!=null){
						OperationModel operationModel = JSON.parseObject(httpResult.getData(), OperationModel.class);
						if (operationModel != null) {
							if (modifyUserLoginPwdCallBack != null) {
								modifyUserLoginPwdCallBack.onGetDataSuccess(operationModel);
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (modifyUserLoginPwdCallBack != null) {
					// An unparseable or empty reply and a failed load both report
					// modify_loginpwd_failed, not the generic messages.
					String failedTip = context.getResources().getString(R.string.modify_loginpwd_failed);
					modifyUserLoginPwdCallBack.onGetDataFailed(failedTip);
				}
				
			}
			
			@Override
			public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {
				//3.网络连接超时，返回给页面失败提示
				if (modifyUserLoginPwdCallBack != null) {
					String failedTip = context.getResources().getString(R.string.modify_loginpwd_failed);
					modifyUserLoginPwdCallBack.onGetDataFailed(failedTip);
				}
			}
			
			@Override
			public void noNet(HttpTask httpTask) {
				//无网络时                   
				if (modifyUserLoginPwdCallBack != null) {
					String noNetTip = context.getResources().getString(R.string.no_net);
					modifyUserLoginPwdCallBack.onGetDataFailed(noNetTip);
				}
			}
			
			@Override
			public void noData(HttpTask httpTask, HttpResult httpResult) {
				//如果无数据返回
				if (modifyUserLoginPwdCallBack != null) {
					String noDataTip = context.getResources().getString(R.string.no_data);
					modifyUserLoginPwdCallBack.onGetDataFailed(noDataTip);
				}
			}
		});
		//2.获取数据
		String url = "https://api.demoapp.example/v2.1/User/ModifyPassword";
		HttpParam httpParam = new HttpParam(url, true);
		// The body holds oldword and newword.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("oldword", oldword);
		jsonObject.put("newword", newword);
		httpParam.setJsonParams(jsonObject.toJSONString()); //设置参数
		//异步执行
		httpTask.execute(httpParam);
	}
	
	/**********************************************************
	 ********************访问本地数据库*************************
	 ********************************************************** 
	 */
	/**
	 * 访问本地数据库，插入或更新token用户的用户信息
	 * @param userInfo
	 * @return
	 */
	public boolean UpdateLocalUserInfoTable(UserInfoModel userInfo){
		// A null model or a null token returns false without opening the database.
		if(userInfo==null || userInfo.getToken()==null){
			return false;
		}
		db = dbHelper.getWritableDatabase();
		try {
			//1.查询用户token是否存在在数据库中
			String sql = "select count(*) from userinfo where token=?";
			String args [] = {userInfo.getToken()};
			
			int count = 0;
			Cursor cursor = db.rawQuery(sql, args);
			
			// count(*) always yields one row, so count ends up 0 or the number of rows with this
			// token.
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
			cursor.close();
			
			//2.如果不存在用户的token则做插入操作
			if(count == 0){
				sql="insert into userinfo(token,loginname,logo,sex,birthday,nickname,notmessage) values(?,?,?,?,?,?,?)";
				// The argument order must match the column list; if it shifts, values land in the
				// wrong columns.
				args=new String[]{userInfo.getToken(), userInfo.getLoginname(), userInfo.getLogo(), userInfo.getSex(), userInfo.getBirthday(), userInfo.getNickname(), userInfo.getNotmessage()};
				db.execSQL(sql,args);
				
			}else{//否则做更新操作
				sql = "update userinfo set loginname=?,logo=?,sex=?,birthday=?,nickname=?,notmessage=? where token=?";
				// Token goes last here because it fills the WHERE placeholder after the six SET
				// values.
				args = new String [] {userInfo.getLoginname(), userInfo.getLogo(), userInfo.getSex(), userInfo.getBirthday(), userInfo.getNickname(), userInfo.getNotmessage(), userInfo.getToken()};
				db.execSQL(sql, args);
			}
			// True after either the insert or the update; any SQL exception returns false, and the
			// finally block closes the database in both cases.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 从数据库中查询出token用户的用户信息
	 * @param userToken
	 * @return
	 */
	public UserInfoModel getUserInfoModelFromLocalTable(String userToken){
		// Returns null when no row matches the token or when the query throws; if several rows
		// match, only the first is read.
		db = dbHelper.getReadableDatabase();
		UserInfoModel userInfoModel = null;
		try {
			String sql = "select * from userinfo where token =?";
			String selectionArgs[] = {userToken};
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			
			if(cursor.moveToNext()){
				userInfoModel = new UserInfoModel();
				userInfoModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
				userInfoModel.setLoginname(cursor.getString(cursor.getColumnIndex("loginname")));
				userInfoModel.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				userInfoModel.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				userInfoModel.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				// The insert stores no username column, so username is filled from the nickname
				// column, the same value as nickname.
				userInfoModel.setUsername(cursor.getString(cursor.getColumnIndex("nickname")));
				userInfoModel.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				userInfoModel.setNotmessage(cursor.getString(cursor.getColumnIndex("notmessage")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return userInfoModel;
	}
	
	
	
	/**
	 * 获取指定用户信息返回回调接口
	 *
	 */
	public interface IGetPersonalInfoCallBack {
		//当返回成功时调用
		public void onGetDataSuccess(PersonalInfo personalInfo);
		//当返回失败时调用
		public void onGetDataFailed(String failedTip);
	}
	
	/**
	 * 获取登录用户信息返回回调接口
	 *
	 */
	public interface IGetLoginUserInfoCallBack {
		//当返回成功时调用
		public void onGetDataSuccess(UserInfoModel userInfo);
		//当返回失败时调用
		public void onGetDataFailed(String failedTip);
	}
	
	/**
	 * 修改用户资料返回回调接口
	 *
	 */
	public interface IModifyUserInfoCallBack {
		//当返回成功时调用
		public void onGetDataSuccess(OperationModel operationModel);
		//当返回失败时调用
		public void onGetDataFailed(String failedTip);
	}
	
	/**
	 * 修改登录密码返回回调接口
	 *
	 */
	public interface IModifyUserLoginPwdCallBack {
		//当返回成功时调用
		public void onGetDataSuccess(OperationModel operationModel);
		//当返回失败时调用
		public void onGetDataFailed(String failedTip);
	}
}
