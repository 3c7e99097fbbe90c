/*
 * Caches each user's device data, keyed by token, in local SQLite tables obtained through
 * DBHelper. The cached data covers the device list with its sensors, user count and shares, two
 * environment rating snapshots, and the latest sensor readings. Read methods run parameterized
 * queries, map rows to model objects by column name and close the database in finally. Most write
 * methods delete the existing rows for the token (and device) and then insert fresh rows inside
 * one transaction, so a refresh replaces the old data instead of adding to it.
 * changeSensorValueListToShowMoldeList joins the cached readings with sensor configuration to
 * choose a display colour and level. Exceptions inside the try blocks are printed and swallowed,
 * so callers get empty, default or partly filled results instead of an error.
 */
package com.dalvetia.dalvetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.DeviceEnviromentInfo;
import com.dalvetia.dalvetia.model.PromptModel;
import com.dalvetia.dalvetia.model.RankMolde;
import com.dalvetia.dalvetia.model.Sensors;
import com.dalvetia.dalvetia.model.SensorsListModel;
import com.dalvetia.dalvetia.model.SensorsListShowMolde;
import com.dalvetia.dalvetia.model.SensorsValuesInfo;
import com.dalvetia.dalvetia.model.Shares;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalUserDeviceInfoManager {
	
	/**
	 * Reassigned by every instance method and closed in that method's finally block, so no
	 * connection stays open between calls.
	 */
	private SQLiteDatabase db;

	/**
	 * Created once in the constructor; each method asks it for a fresh readable or writable
	 * database.
	 */
	private DBHelper dbHelper;
	private Context context;
	
	public LocalUserDeviceInfoManager(Context context){
		this.context=context;
		this.dbHelper = new DBHelper(context);//提供一个已经创建的数据库
	}
	
	/**
	 * 在用户修改设备名称后，同时更新本地数据库的名称
	 * @param context
	 * @param deviceId
	 * @param title
	 */
	public static void updateUserDeviceInfoTitle(Context context, String deviceId, String title){
		// Uses its own DBHelper and database and touches no instance state, so it can be called
		// without creating a manager.
		DBHelper dbHelper = new DBHelper(context);//提供一个已经创建的数据库
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update user_devices set title = ? where device_id = ?";
		// Matches on device_id alone, so every cached row with that id is renamed under any token;
		// if no row matches, nothing happens and no error is raised.
		db.execSQL(sql, new String[]{title, deviceId});
		
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * Rebuilds the full device tree for one token, sorted by d_order ascending;
	 * updateUserDeviceTable writes d_order as the list index, so the list comes back in the order
	 * it was saved. For each device row, three more queries keyed by token and device_id fill in
	 * its sensors, user count and shares. If an exception occurs, the devices completed so far are
	 * returned.
	 */
	public List<UserDeviceInfo> getUserDeviceInfoList(String token){
		List<UserDeviceInfo> userDeviceInfoList = new ArrayList<UserDeviceInfo>();
        db = dbHelper.getReadableDatabase();
		
		try{
			String sql = "select * from user_devices where token=? order by d_order asc";
			Cursor cursor = db.rawQuery(sql, new String[]{token});
			while(cursor.moveToNext()){
				UserDeviceInfo userDeviceInfo = new UserDeviceInfo();
				String device_id = cursor.getString(cursor.getColumnIndex("device_id"));
				userDeviceInfo.setDevice_id(device_id);
				userDeviceInfo.setSn(cursor.getString(cursor.getColumnIndex("sn")));
				userDeviceInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				userDeviceInfo.setOrder(cursor.getString(cursor.getColumnIndex("d_order")));
				userDeviceInfo.setOnline(cursor.getString(cursor.getColumnIndex("online")));
				userDeviceInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				userDeviceInfo.setVersion2(cursor.getString(cursor.getColumnIndex("version2")));
				userDeviceInfo.setThemeid(cursor.getString(cursor.getColumnIndex("themeid")));
				userDeviceInfo.setUpgrade(cursor.getString(cursor.getColumnIndex("upgrade")));
				userDeviceInfo.setUpgrading(cursor.getString(cursor.getColumnIndex("upgrading")));
				userDeviceInfo.setLife(cursor.getString(cursor.getColumnIndex("life")));
				userDeviceInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
				userDeviceInfo.setCityno(cursor.getString(cursor.getColumnIndex("cityno")));
				userDeviceInfo.setDtype(cursor.getString(cursor.getColumnIndex("dtype")));
				
				//sensors
				List<Sensors> sensors = new ArrayList<Sensors>();
				String sql2 = "select * from user_device_sensors where token=? and device_id=?";
				String[] selectionArgs2 = { token, device_id };
				// Every sensor row for this device becomes one Sensors entry, in cursor order.
				Cursor cursor2 = db.rawQuery(sql2, selectionArgs2);
				while(cursor2.moveToNext()){
					Sensors sensor = new Sensors();
					sensor.setSensor_id(cursor2.getString(cursor2.getColumnIndex("sensor_id")));
					sensor.setTitle(cursor2.getString(cursor2.getColumnIndex("title")));
					sensor.setVersion(cursor2.getString(cursor2.getColumnIndex("version")));
					sensor.setThemeid(cursor2.getString(cursor2.getColumnIndex("themeid")));
					sensor.setUpgrade(cursor2.getString(cursor2.getColumnIndex("upgrade")));
					sensor.setUpgrading(cursor2.getString(cursor2.getColumnIndex("upgrading")));
					sensor.setLife(cursor2.getString(cursor2.getColumnIndex("life")));
					
					sensors.add(sensor);
				}
				userDeviceInfo.setSensors(sensors);
				
				//users
				String sql3 = "select * from user_device_users where token=? and device_id=?";
				String[] selectionArgs3 = { token, device_id };
				Cursor cursor3 = db.rawQuery(sql3, selectionArgs3);
				// When several user_device_users rows match, the last one's count wins; when none
				// match, setCount is never called.
				Users users = new Users();
				while(cursor3.moveToNext()){
					users.setCount(cursor3.getString(cursor3.getColumnIndex("count")));
				}
				
				//shares
				List<Shares> shares = new ArrayList<Shares>();
				String sql4 = "select * from user_device_shares where token=? and device_id=?";
				String[] selectionArgs4 = { token, device_id };
				Cursor cursor4 = db.rawQuery(sql4, selectionArgs4);
				while(cursor4.moveToNext()){
					Shares share = new Shares();
					share.setNickname(cursor4.getString(cursor4.getColumnIndex("nickname")));
					share.setLogo(cursor4.getString(cursor4.getColumnIndex("logo")));
					share.setTcuid(cursor4.getString(cursor4.getColumnIndex("tcuid")));
					
					shares.add(share);
				}
				// Shares are attached to the Users object, not to the device directly, matching
				// how the insert methods read them through users.getShares().
				users.setShares(shares);
				
				userDeviceInfo.setUsers(users);
				
				userDeviceInfoList.add(userDeviceInfo);
				
				// The three child cursors are closed once per device, after that device has been
				// added to the result.
				if(cursor2 != null){
					cursor2.close();
				}
				if(cursor3 != null){
					cursor3.close();
				}
				if(cursor4 != null){
					cursor4.close();
				}
			}
			if(cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
		return userDeviceInfoList;
	}
	
	public RankMolde getDeviceEnvironmentInfo(String token, String device_id){
		// The defaults are an empty level, an empty order and a single prompt with empty detail,
		// so callers can read prompt.get(0) even when no row is cached.
		RankMolde rankMolde = new RankMolde();
		rankMolde.setLevel("");
		rankMolde.setOrder("");
		ArrayList<PromptModel> promptInitList = new ArrayList<PromptModel>();
		PromptModel promptInitModel = new PromptModel();
		promptInitModel.setDetail("");
		promptInitList.add(promptInitModel);
		rankMolde.setPrompt(promptInitList);
		
        db = dbHelper.getReadableDatabase();
		
		try{
			String sql = "select * from device_environment_data where token=? and device_id=?";
			String[] selectionArgs = { token, device_id };
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			// When several rows match, each one overwrites the last. For example, a row with Level
			// "A", d_order "3" and prompt "x" yields level A, order 3 and a one-item prompt list
			// holding x.
			while(cursor.moveToNext()){
				rankMolde.setLevel(cursor.getString(cursor.getColumnIndex("Level")));
				rankMolde.setOrder(cursor.getString(cursor.getColumnIndex("d_order")));
				ArrayList<PromptModel> prompt = new ArrayList<PromptModel>();
				PromptModel promptModel = new PromptModel();
				promptModel.setDetail(cursor.getString(cursor.getColumnIndex("prompt")));
				prompt.add(promptModel);
				rankMolde.setPrompt(prompt);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
		return rankMolde;
	}
	
	public DeviceEnviromentInfo getDeviceEnvironmentInfo2(String token, String device_id){
		// No defaults are set here, so with no cached row every field keeps the value the
		// DeviceEnviromentInfo constructor gave it; with several rows, the last row wins.
		DeviceEnviromentInfo model = new DeviceEnviromentInfo();
        db = dbHelper.getReadableDatabase();
		
		try{
			String sql = "select * from device_environment_data2 where token=? and device_id=?";
			String[] selectionArgs = { token, device_id };
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			while(cursor.moveToNext()){
				model.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				model.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				model.setOrder(cursor.getString(cursor.getColumnIndex("d_order")));
				model.setPrompt(cursor.getString(cursor.getColumnIndex("prompt")));
				model.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				model.setPrompt2(cursor.getString(cursor.getColumnIndex("prompt2")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
		return model;
	}
	
	/**
	 * Returns one SensorsValuesInfo per cached row, in cursor order because the query has no ORDER
	 * BY. The list is empty when nothing is cached for the token and device.
	 */
	public List<SensorsValuesInfo> getSensorsValueListByDeviceId(String token, String device_id){
		List<SensorsValuesInfo> sensorsValuesList = new ArrayList<SensorsValuesInfo>();
		
        db = dbHelper.getReadableDatabase();
		
		try{
			String sql = "select * from sensors_realtime_value where token=? and device_id=?";
			String[] selectionArgs = { token, device_id };
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			while(cursor.moveToNext()){
				SensorsValuesInfo sensorsValues = new SensorsValuesInfo();
				sensorsValues.setSensor_id(cursor.getString(cursor.getColumnIndex("sensor_id")));
				sensorsValues.setValue(cursor.getString(cursor.getColumnIndex("value")));
				sensorsValues.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
				
				sensorsValuesList.add(sensorsValues);
			}
			
			if(cursor != null){
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
		return sensorsValuesList;
	}
	
	/**
	 * 删除指定的用户设备
	 * @param token
	 * @param deviceId
	 * @param dtype
	 */
	public void deleteUserDeviceTable(String token, String deviceId, String dtype){
		// Deletes only the user_devices row, with no transaction. All three values must match, so
		// a mismatch on any one of them deletes nothing.
		db = dbHelper.getWritableDatabase();
		
		try{
			String sql = "";
			String[] args = {};
			//user_devices
			sql = "delete from user_devices where device_id = ? and dtype = ? and token = ?";
			args = new String[]{deviceId, dtype, token};
			db.execSQL(sql, args);
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 删除指定用户下所有设备
	 * @param token
	 */
	public void deleteUserDevice(String token){
		// Clears the four device tables for the token, but not the environment or realtime tables.
		// No transaction is used, so an exception partway through leaves the earlier deletes
		// applied.
		db = dbHelper.getWritableDatabase();

		try{
			String sql = "";
			//删除该用户下所有设备
			sql = "delete from user_devices where token = ?";
			db.execSQL(sql, new String[]{token});
			db.execSQL("delete from user_device_sensors where token = ?", new String[]{token});
			db.execSQL("delete from user_device_users where token = ?", new String[]{token});
			db.execSQL("delete from user_device_shares where token = ?", new String[]{token});
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}

	}
	/**
	 * 添加设备
	 * @param token
	 * @param userDeviceInfo
	 * @param order
	 */
	public void addUserDevice(String token, UserDeviceInfo userDeviceInfo, int order){
		// Adds one device with a caller-supplied order and deletes nothing first. All of its
		// inserts share one transaction, so an exception in any of them skips
		// setTransactionSuccessful and rolls back the device row together with its sensor, user
		// and share rows.
		try{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			
			String sql = "";
			String[] args = {};
			
			sql = "insert into user_devices(token,device_id,sn,title,online,version,version2,themeid,upgrade,upgrading,life,d_order,city,cityno,dtype) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			args = new String[]{token, userDeviceInfo.getDevice_id(),userDeviceInfo.getSn(),userDeviceInfo.getTitle(),
					userDeviceInfo.getOnline(), userDeviceInfo.getVersion(), userDeviceInfo.getVersion2(), userDeviceInfo.getThemeid(), userDeviceInfo.getUpgrade(), userDeviceInfo.getUpgrading(),
					userDeviceInfo.getLife(),String.valueOf(order),userDeviceInfo.getCity(), userDeviceInfo.getCityno(), userDeviceInfo.getDtype()};
			db.execSQL(sql, args);

			// sensors
			for (Sensors sensors : userDeviceInfo.getSensors()) {
				sql = "insert into user_device_sensors(token,device_id,sensor_id,title,version,themeid,upgrade,upgrading,life) values(?,?,?,?,?,?,?,?,?)";
				args = new String[]{token, userDeviceInfo.getDevice_id(),sensors.getSensor_id(),sensors.getTitle(),
						sensors.getVersion(),sensors.getThemeid(),sensors.getUpgrade(),sensors.getUpgrading(),sensors.getLife()};
				db.execSQL(sql, args);
			}

			//users
			Users users = userDeviceInfo.getUsers();
			sql = "insert into user_device_users(token,device_id,count) values(?,?,?)";
			args = new String[]{token, userDeviceInfo.getDevice_id(), users.getCount()};
			db.execSQL(sql, args);

			//shares
			for (Shares shares : users.getShares()) {
				sql = "insert into user_device_shares(token,device_id,nickname,logo,tcuid) values(?,?,?,?,?)";
				args = new String[]{token, userDeviceInfo.getDevice_id(), shares.getNickname(), shares.getLogo(), shares.getTcuid()};
				db.execSQL(sql, args);
			}

			// This line is reached only after every insert has run, so the transaction is marked
			// successful only in that case.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits if the transaction was marked successful and rolls back otherwise.
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}
	/**
	 * 用户设备信息表保存到本地
	 * @param token
	 * @param userDeviceInfoList
	 */
	public void updateUserDeviceTable(String token, List<UserDeviceInfo> userDeviceInfoList){
		// Replaces the whole cached device snapshot for the token: it deletes the token's rows
		// from all four device tables, then inserts the list. Because everything runs in one
		// transaction, a failure anywhere keeps the previous snapshot. An empty list simply clears
		// the token's devices.
		db = dbHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			String sql = "";
			String[] args = {};
			//user_devices
			sql = "delete from user_devices where token=?";
			// The same one-element args array is reused for the next three deletes, because each
			// one binds only the token.
			args = new String[]{token};
			db.execSQL(sql, args);
			//sensors
			sql = "delete from user_device_sensors where token=?";
			db.execSQL(sql, args);
			//users
			sql = "delete from user_device_users where token=?";
			db.execSQL(sql, args);
			//shares
			sql = "delete from user_device_shares where token=?";
			db.execSQL(sql, args);
			
			for(int i=0; i<userDeviceInfoList.size(); i++){
				UserDeviceInfo userDeviceInfo = userDeviceInfoList.get(i);
				
				sql = "insert into user_devices(token,device_id,sn,title,online,version,version2,themeid,upgrade,upgrading,life,d_order,city,cityno,dtype) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// d_order comes from the list position, not from the model's own order. For
				// example, list [A, B, C] is stored with orders "0", "1" and "2".
				args = new String[]{token, userDeviceInfo.getDevice_id(),userDeviceInfo.getSn(),userDeviceInfo.getTitle(),
						userDeviceInfo.getOnline(), userDeviceInfo.getVersion(), userDeviceInfo.getVersion2(), userDeviceInfo.getThemeid(), userDeviceInfo.getUpgrade(), userDeviceInfo.getUpgrading(),
						userDeviceInfo.getLife(),String.valueOf(i),userDeviceInfo.getCity(), userDeviceInfo.getCityno(), userDeviceInfo.getDtype()};
				db.execSQL(sql, args);
				
				//sensors
				for(Sensors sensors : userDeviceInfo.getSensors()){
					sql = "insert into user_device_sensors(token,device_id,sensor_id,title,version,themeid,upgrade,upgrading,life) values(?,?,?,?,?,?,?,?,?)";
					args = new String[]{token, userDeviceInfo.getDevice_id(),sensors.getSensor_id(),sensors.getTitle(),
							sensors.getVersion(),sensors.getThemeid(),sensors.getUpgrade(),sensors.getUpgrading(),sensors.getLife()};
					db.execSQL(sql, args);
				}
				
				//users
				Users users = userDeviceInfo.getUsers();
				sql = "insert into user_device_users(token,device_id,count) values(?,?,?)";
				args = new String[]{token, userDeviceInfo.getDevice_id(), users.getCount()};
				db.execSQL(sql, args);
				
				//shares
				for(Shares shares : users.getShares()){
					sql = "insert into user_device_shares(token,device_id,nickname,logo,tcuid) values(?,?,?,?,?)";
					args = new String[]{token, userDeviceInfo.getDevice_id(), shares.getNickname(), shares.getLogo(), shares.getTcuid()};
					db.execSQL(sql, args);
				}
			} 
			
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
        } finally {
        	db.endTransaction();
        	if(db != null){
				db.close();
			}
        }
	}
	/**
	 * Marks the current device by title. First every device row of the token is set to '0', then
	 * rows whose title equals deviceTitle are set to '1'. Duplicate titles all get marked, and an
	 * unknown title leaves every row at '0'. The transaction makes both updates visible together.
	 */
	public void updateUserDeviceTable(String token, String deviceTitle){
		db = dbHelper.getWritableDatabase();

		try{
			db.beginTransaction();

			String sql = "";
			String[] args = {};
			sql = "update user_devices set isCurrentDevice = '0' where token=?";
			args = new String[]{token};
			db.execSQL(sql, args);

			sql = "update user_devices set isCurrentDevice = '1' where token=? and title = ?";
			args = new String[]{token, deviceTitle};
			db.execSQL(sql, args);

			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 更新对应设备的评级信息
	 * @param token
	 * @param device_id
	 * @param rankMolde
	 */
	public void updateDeviceEnvironmentTable(String token, String device_id, RankMolde rankMolde){
		// Keeps exactly one rating row per token and device: it deletes the old row and inserts
		// the new one in a single transaction. If the insert fails, the rollback keeps the
		// previous row.
		db = dbHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			String sql = "";
			String[] args = {};
			sql = "delete from device_environment_data where token=?  and device_id=?";
			args = new String[]{token, device_id};
			db.execSQL(sql, args);

			sql = "insert into device_environment_data(token,device_id,Level,d_order,prompt) values(?,?,?,?,?)";
			// These are the fallback args with an empty prompt, used when the prompt list is
			// empty. Otherwise only the first prompt's detail is stored; for example, prompts [p1,
			// p2] store p1.
			args = new String[]{token, device_id,rankMolde.getLevel(),rankMolde.getOrder(),""};
			ArrayList<PromptModel> promptList = rankMolde.getPrompt();
			if (promptList.size()>0){
				String detail = promptList.get(0).getDetail();
				args = new String[]{token, device_id,rankMolde.getLevel(),rankMolde.getOrder(),detail};
			}
			db.execSQL(sql, args);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Same delete-then-insert replacement as updateDeviceEnvironmentTable, on the second table.
	 * Every model field is stored exactly as given.
	 */
	public void updateDeviceEnvironmentTable2(String token, String device_id, DeviceEnviromentInfo model){
		db = dbHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			String sql = "";
			String[] args = {};
			sql = "delete from device_environment_data2 where token=?  and device_id=?";
			args = new String[]{token, device_id};
			db.execSQL(sql, args);

			sql = "insert into device_environment_data2(token,device_id,pic,status,d_order,prompt,level,prompt2) values(?,?,?,?,?,?,?,?)";
			args = new String[]{token,device_id, model.getPic(), model.getStatus(),model.getOrder(), model.getPrompt(), model.getLevel(), model.getPrompt2()};
			db.execSQL(sql, args);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 更新对应设备的实时传感器数据
	 * @param token
	 * @param device_id
	 * @param sensorsValuesList
	 */
	public void updateSensorsValueTable(String token, String device_id, List<SensorsValuesInfo> sensorsValuesList){
		// Replaces all cached readings for the token and device. An empty list leaves no rows, so
		// getSensorsValueListByDeviceId then returns an empty list.
		db = dbHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			String sql = "";
			String[] args = {};
			sql = "delete from sensors_realtime_value where token=?  and device_id=?";
			args = new String[]{token, device_id};
			db.execSQL(sql, args);

			for(SensorsValuesInfo sensorsValues : sensorsValuesList){
				sql = "insert into sensors_realtime_value(token,device_id,sensor_id,value,timestamp) values(?,?,?,?,?)";
				args = new String[]{token, device_id,sensorsValues.getSensor_id(),sensorsValues.getValue(),
						sensorsValues.getTimestamp()};
				db.execSQL(sql, args);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 本地存储实时数据，先加载颜色及一些固定的配置信息，然后处理实时数据
	 * @param list
	 * @param context
	 * @return
	 */
	public  List<SensorsListShowMolde> changeSensorValueListToShowMoldeList(List<SensorsValuesInfo> list,Context context){
		List<SensorsListShowMolde> showlist = new ArrayList<SensorsListShowMolde>();
		// Returns early, without opening the sensor configuration database.
		if (list == null || list.size() == 0){
			return showlist;
		}
		
		SensorsListDatabaseManager  sensorsListDatabaseManager = new SensorsListDatabaseManager(context);
		HashMap<String, SensorsListModel> hashMap = sensorsListDatabaseManager.checkAlls();
		
		// Stays false when no reading with sensor id "0" is present.
		boolean isonline = false;
		for (SensorsValuesInfo s:list){
			if (s.getSensor_id().equals("0")) {
				if (s.getValue().equals("在线")) {
					isonline = true;
				}
				else {
					isonline = false;
				}
				
				break;
			}
		}
		for (int i = 0;i < list.size();i++){
			if (list.get(i).getSensor_id().equals("0")) {
				continue;
			}
			SensorsListShowMolde showMolde = new SensorsListShowMolde();
			SensorsListModel sensorsListModel = hashMap.get(list.get(i).getSensor_id());
			
			showMolde.setIsonline(isonline);
			showMolde.setSensorid(list.get(i).getSensor_id());
			showMolde.setValue(list.get(i).getValue());
			showMolde.setTimestamp(list.get(i).getTimestamp());
			showMolde.setTitle(sensorsListModel.getTitle());
			showMolde.setUnit(sensorsListModel.getUnit());
			showMolde.setMaxValue(sensorsListModel.getMaxtick());
			
			// These defaults (no description and a fixed colour) are kept for blank values and for
			// the two fixed status literals in the branch below.
			showMolde.setValueDescrib("");
			showMolde.setValueColor("#f2ffffff");
			// A blank value is shown as "--". Values equal to either status literal keep their raw
			// text and the default colour.
			if (StringUtil.isEmpty(list.get(i).getValue())){
				showMolde.setValue("--");
			} else if(list.get(i).getValue().equals("预热中") || list.get(i).getValue().equals("校准中")) {
				//显示预热中
			}else{
				// The regex matches a literal '<', so a reading such as "<5" is parsed as 5.
				String v1 = list.get(i).getValue().replaceAll("(<)", "");
				float value = getfloat(v1);
				// Bands are checked in list order, and the first band whose high is greater than
				// the value wins. If none is greater, the last band applies. For example, with
				// highs 35, 75 and 150, a value of 50 gets the second band and a value of 200 gets
				// the third. With no bands, the defaults remain.
				for (int j = 0; j < sensorsListModel.getColors().size(); j++) {
					
					float high  = getfloat(sensorsListModel.getColors().get(j).getHigh());
					if (value < high) {
						showMolde.setValueColor(sensorsListModel.getColors().get(j).getColor());
						showMolde.setValueDescrib(sensorsListModel.getColors().get(j).getLeveltitle());
						showMolde.setLevel(sensorsListModel.getColors().get(j).getLevel());
						break;
					}else if(j == sensorsListModel.getColors().size()-1){
						showMolde.setValueColor(sensorsListModel.getColors().get(j).getColor());
						showMolde.setValueDescrib(sensorsListModel.getColors().get(j).getLeveltitle());
						showMolde.setLevel(sensorsListModel.getColors().get(j).getLevel());
					}
				}
			}
			
			showlist.add(showMolde);
		}
		
		return showlist;
	}
	
	/**
	 * 清除本地用户设备数据
	 */
	public void clearLocalDeviceData(){
		// Removes the rows of every token from the five tables below in one transaction, so either
		// all five are cleared or, on failure, none are.
		db = dbHelper.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			String sql = "";
			//user_devices
			sql = "delete from user_devices";
			db.execSQL(sql);
			//sensors
			sql = "delete from user_device_sensors";
			db.execSQL(sql);
			//device_environment_data
			sql = "delete from device_environment_data";
			db.execSQL(sql);
			//device_environment_data2
			sql = "delete from device_environment_data2";
			db.execSQL(sql);
			//sensors_realtime_value
			sql = "delete from sensors_realtime_value";
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if(db != null){
				db.close();
			}
		}
	}
 
	private boolean iEquals(String sensor_id){
		if (StringUtil.isEmpty(sensor_id)) {
			return false;
		}
		if (sensor_id.equals("1") || sensor_id.equals("2") || sensor_id.equals("3") ) {
			return true;
		}else {
			return false;
		}
		
	}
	
	/**
	 * Returns 0 for text that StringUtil.isEmpty treats as empty; otherwise parses with
	 * Float.parseFloat, which throws NumberFormatException on non-numeric text. For example,
	 * "12.5" gives 12.5f.
	 */
	private float getfloat(String value){
		return StringUtil.isEmpty(value) ? 0:Float.parseFloat(value);
	}
}
