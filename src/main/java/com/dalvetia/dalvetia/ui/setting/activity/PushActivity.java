/*
 * Shows and edits the user's push settings: a do-not-disturb switch, two switches for message
 * types "1" and "2", and an expandable list of per-sensor alerts grouped by device. onCreate wires
 * the views and starts three HttpTask requests. Their listeners set each switch's drawable and
 * boolean flag, and fill PushAdapter, from the server's current state. Taps send change requests.
 * The do-not-disturb switch and sensor rows flip at once and are flipped back on failure. The two
 * type switches change only after a successful reply. The boolean fields are the state that click
 * handlers and listeners share.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.PushItem;
import com.dalvetia.dalvetia.model.Sensor;
import com.dalvetia.dalvetia.ui.setting.adapter.PushAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushActivity extends Activity implements View.OnClickListener {
	ImageView iv_back;
	ImageButton ib_schema_switch,ib_schema_switch1,ib_schema_switch2;
	/**
	 * Each flag mirrors what its switch shows, with true meaning the open drawable. Do-not-disturb
	 * starts true, and the two type switches start false until the type-list reply sets them.
	 */
	boolean is_no_disturbing_schema = true,is_schema_switch1,is_schema_switch2;
	/**
	 * Holds the do-not-disturb value from before the latest tap, which sendSchemaChange's listener
	 * restores on failure. Field initializers run in order, so this starts equal to
	 * is_no_disturbing_schema, which is true.
	 */
	boolean last_is_no_disturbing_schema = is_no_disturbing_schema;
	
	PushAdapter pushAdapter;
	
	/**
	 * Device groups from the last successful sensor-list reply; the same list is handed to
	 * pushAdapter.
	 */
	List<PushItem> lis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);

		
		// The adapter is created before the requests start, so the sensor-list listener has
		// something to fill when its reply arrives.
		pushAdapter = new PushAdapter(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ib_schema_switch = (ImageButton) findViewById(R.id.ib_schema_switch);
		ib_schema_switch.setOnClickListener(this);
		ib_schema_switch1 = (ImageButton) findViewById(R.id.ib_schema_switch1);
		ib_schema_switch1.setOnClickListener(this);
		ib_schema_switch2 = (ImageButton) findViewById(R.id.ib_schema_switch2);
		ib_schema_switch2.setOnClickListener(this);
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
		list.setAdapter(pushAdapter);
		list.setOnChildClickListener(onChildClickListener);
		
		// 初始化 勿扰开关
		HttpTask getUserInfoTask = new HttpTask(this, this.getUserInfoTaskLisener);
		// The three requests run independently, so their replies may come back in any order. Each
		// listener touches only its own switch, switches or the adapter, so the order does not
		// matter.
		getUserInfoTask.execute(new HttpParam("https://api.airservice.example/v2.1/user/info", false));
		
		// 被赞 评论 的状态
	    HttpTask getforbiddenlistTask = new HttpTask(this, this.getStopPushMessageListTaskLisener);
		getforbiddenlistTask.execute(new HttpParam("http://api.airservice.example/v2.1/user/StopPushMessageList", false));

		// 各设备传感器的提醒
		new HttpTask(this, getPushSensorListTaskLisener).execute(new HttpParam("http://api.airservice.example/v2.1/user/PushSensorList", false));
	}
	

	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	/**
	 * Back closes the page. The other three cases each send one change request for the tapped
	 * switch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Do-not-disturb is flipped optimistically: the drawable and flag change now, and the old
		// value goes to last_is_no_disturbing_schema. For example, open (true) becomes the close
		// drawable, the flag becomes false and "0" is sent.
		case R.id.ib_schema_switch:
			String onoff = "1";
			if (is_no_disturbing_schema) {
				ib_schema_switch.setBackgroundResource(R.drawable.close);
				last_is_no_disturbing_schema = true;
				is_no_disturbing_schema = false;
				onoff = "0";
			} else{
				ib_schema_switch.setBackgroundResource(R.drawable.open);
				last_is_no_disturbing_schema = false;
				is_no_disturbing_schema = true;
				onoff = "1";
			}
			this.sendSchemaChange(onoff);
			break;
		// The type switches send the opposite of their flag ("0" when it is true, "1" when false)
		// but leave the drawable and flag alone. sendSchemaChange1's listener flips them only
		// after the server reports success.
		case R.id.ib_schema_switch1:
			String onoff1 = "1";
			if (is_schema_switch1) {
				onoff1 = "0";
			} else{
				onoff1 = "1";
			}
			this.sendSchemaChange1("1",onoff1);
			break;
		case R.id.ib_schema_switch2:
			String onoff2 = "1";
			if (is_schema_switch2) {
				onoff2 = "0";
			} else{
				onoff2 = "1";
			}
			// Type "2" goes with the second switch; the shared listener treats any type other than
			// "1" as this one.
			this.sendSchemaChange1("2",onoff2);
			break;
			}
		}
	
	/**
	 * The new do-not-disturb state goes out as the onoff query parameter, and the shared
	 * sendSchemaChange listener handles the reply.
	 */
	private void sendSchemaChange(String onoff) {
		HttpTask httpTask = new HttpTask(this, this.sendSchemaChange);
		HttpParam httpParam = new HttpParam(
				"http://api.airservice.example/v2.0/User/NotMessage?onoff=" + onoff, false);
		httpTask.execute(httpParam);
	}
	
	/**
	 * Holds the type of the request whose response is being handled. Each request's own listener
	 * sets it before passing the response on, and the listener reads it to choose which switch to update.
	 */
	private String mtype;
	/**
	 * Each call builds a fresh wrapper listener that captures its own mtype argument and forwards
	 * every callback to the shared sendSchemaChange1 listener.
	 */
	private void sendSchemaChange1(final String mtype,String onoff) {
		this.mtype = mtype;
		HttpTask httpTask = new HttpTask(this, new HttpListener() {
			@Override
			public void onLoadFinish(HttpTask task, HttpResult result) {
				// The type is written back just before delegating because, when taps on both
				// switches overlap, the field may already hold the later tap's type by the time
				// this reply arrives.
				PushActivity.this.mtype = mtype;
				sendSchemaChange1.onLoadFinish(task, result);
			}

			@Override
			public void onLoadFailed(HttpTask task, HttpResult result) {
				PushActivity.this.mtype = mtype;
				sendSchemaChange1.onLoadFailed(task, result);
			}

			@Override
			public void noNet(HttpTask task) {
				PushActivity.this.mtype = mtype;
				sendSchemaChange1.noNet(task);
			}

			@Override
			public void noData(HttpTask task, HttpResult result) {
				PushActivity.this.mtype = mtype;
				sendSchemaChange1.noData(task, result);
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
				PushActivity.this.mtype = mtype;
				sendSchemaChange1.onTokenExpireOrForbidden(task, result);
			}
		});
		// Type and new state travel as path segments; for example, type "2" with onoff "0" ends
		// the URL in /2/0.
		HttpParam httpParam = new HttpParam(
				"http://api.airservice.example/v2.0/user/stoppushmessage/" + mtype + "/" + onoff, false);
		httpTask.execute(httpParam);
	}
	

/**
 * The sensor's new forbidden flag goes into the URL path after the device and sensor ids. The row
 * positions go to the listener so it can find the same Sensor in the adapter when the reply comes.
 */
private void sendSensorForbiddedStatus(int device_id, int sensor_id,
			int isforbiddened, ImageView ib, int groupPosition, int childPosition) {
		HttpTask httpTask = new HttpTask(this,
				new SendSensorForbiddenListener(ib, groupPosition,
						childPosition));
		HttpParam httpParam = new HttpParam(
				"http://api.airservice.example/v2.0/Devices/" + device_id + "/Sensors/"
						+ sensor_id + "/" + isforbiddened, false);
		httpTask.execute(httpParam);
	}

	/**
	 * Reports the outcome of one sensor toggle and undoes the optimistic flip on failure. It
	 * re-reads the Sensor by group and child position, so the adapter data must still be the same
	 * list when the reply arrives.
	 */
	class SendSensorForbiddenListener implements HttpListener {
		private ImageView mIbtn;
		private int mGroupPosition;
		private int mChildPosition;

		public SendSensorForbiddenListener(ImageView ib, int groupPosition,
				int childPosition) {
			this.mIbtn = ib;
			this.mGroupPosition = groupPosition;
			this.mChildPosition = childPosition;
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			if (pushAdapter == null) {
				return;
			}
			if (mIbtn == null) {
				return;
			}
			// A result of 1 is success. The toast then describes the state already stored in the
			// Sensor, so isforbidden 1 gives the notify-closed message.
			OperationModel opm = JSONObject.parseObject(result.getData(), OperationModel.class);
			Sensor s = pushAdapter.getChild(mGroupPosition, mChildPosition);
			String tip = "";
			if (opm.getResult() == 1) {
				if (s.getIsforbidden() == 1) {
					tip = getResources().getString(R.string.sensor_notify_close);
				} else {
					tip = getResources().getString(R.string.sensor_notify_open);
				}
				ToastUtil.toast(PushActivity.this, tip);
			} else {
				tip = getResources().getString(R.string.edit_sensor_notify_failed);
				ToastUtil.toast(PushActivity.this, tip);
				
				// 请求失败恢复状态
				if (s.getIsforbidden() == 1) {
					s.setIsforbidden(0);
				} else{
					s.setIsforbidden(1);
				}
				// Redrawing from the data resets the row's drawable, which onChildClick had set
				// directly on the view.
				pushAdapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			if (pushAdapter == null) {
				return;
			}
			if (mIbtn == null) {
				return;
			}
			// Failure, no network and token expiry all end here and flip isforbidden back; for
			// example, a row toggled to 1 returns to 0. An empty reply (noData) leaves the
			// optimistic state in place.
			Sensor s = pushAdapter.getChild(mGroupPosition, mChildPosition);
			String tip = "";
			tip = getResources().getString(R.string.edit_sensor_notify_failed);
			ToastUtil.toast(PushActivity.this, tip);
			// 请求失败恢复状态
			if (s.getIsforbidden() == 1) {
				s.setIsforbidden(0);
			} else{
				s.setIsforbidden(1);
			}
			pushAdapter.notifyDataSetChanged();

		}

		@Override
		public void noNet(HttpTask task) {
			onLoadFailed(task, null);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			onLoadFailed(task, result);
		}

	}
	
	//初始化 勿打扰开关
	
	private HttpListener getUserInfoTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// Only notmessage values 0 and 1 are handled, and any other number leaves the switch
			// at its initial open state. Both branches also reset last_is_no_disturbing_schema, so
			// a later failed change restores the server's value.
			JSONObject jsonObject = (JSONObject) JSON.parse(result.getData());
			if (jsonObject!=null) {
				int notmessage = Integer.parseInt(jsonObject.getString("notmessage"));
				if (notmessage == 0){
					ib_schema_switch.setBackgroundResource(R.drawable.close);
					is_no_disturbing_schema = false;
					last_is_no_disturbing_schema = is_no_disturbing_schema;
				}else if (notmessage == 1){	
					ib_schema_switch.setBackgroundResource(R.drawable.open);
					is_no_disturbing_schema = true;
					last_is_no_disturbing_schema = is_no_disturbing_schema;
				}
				
			}
			
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			// Load errors, no network and no data each give their own toast, and the switch keeps
			// its default.
			ToastUtil.toast(PushActivity.this, R.string.nettime_error);
		}

		@Override
		public void noNet(HttpTask task) {
			ToastUtil.toast(PushActivity.this, R.string.no_net);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			ToastUtil.toast(PushActivity.this, R.string.no_data);
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}
	};//end 初始化 勿打扰开关
	


	/**
	 * Handles the reply to a do-not-disturb change. On result 1 the toast follows the flag onClick
	 * already set. On any other result the switch returns to last_is_no_disturbing_schema.
	 */
	private HttpListener sendSchemaChange = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			OperationModel om = JSONObject.parseObject(result.getData(), OperationModel.class);
			if (om.getResult()==1) {
				if(is_no_disturbing_schema){
					ToastUtil.toast(PushActivity.this, R.string.no_disturbing_schema_open);
				}else{
					ToastUtil.toast(PushActivity.this, R.string.no_disturbing_schema_close);
				}
				
			} else {
				ToastUtil.toast(PushActivity.this, R.string.edit_no_disturbing_schema_failed);
				//恢复原状态
				if (last_is_no_disturbing_schema) {
					ib_schema_switch.setBackgroundResource(R.drawable.open);
					is_no_disturbing_schema = true;
				} else {
					ib_schema_switch.setBackgroundResource(R.drawable.close);
					is_no_disturbing_schema = false;
				}
			}

		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			ToastUtil.toast(PushActivity.this, R.string.edit_no_disturbing_schema_failed);
			// No network and token expiry also route here, so those failures restore the switch
			// the same way. An empty reply (noData) changes nothing.
			if (last_is_no_disturbing_schema) {
				ib_schema_switch.setBackgroundResource(R.drawable.open);
				is_no_disturbing_schema = true;
			} else {
				ib_schema_switch.setBackgroundResource(R.drawable.close);
				is_no_disturbing_schema = false;
			}

		}

		@Override
		public void noNet(HttpTask task) {
			onLoadFailed(task, null);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			onLoadFailed(task, result);
		}

	};
	


	/**
	 * The shared reply handler for both type switches reads mtype to choose one. On result 1 it
	 * flips that switch's flag and drawable with a matching toast. Any other result only toasts,
	 * and the remaining callbacks do nothing, so the switch stays as it was.
	 */
	private HttpListener sendSchemaChange1 = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			OperationModel om = JSONObject.parseObject(result.getData(), OperationModel.class);
			if (om.getResult()==1) {
				if(mtype.equals("1")){
					if(is_schema_switch1){
						ToastUtil.toast(PushActivity.this, "评论提醒已关闭");
						ib_schema_switch1.setBackgroundResource(R.drawable.close);
						is_schema_switch1 = false;
					}else{
						ToastUtil.toast(PushActivity.this, "评论提醒已开启");
						ib_schema_switch1.setBackgroundResource(R.drawable.open);
						is_schema_switch1 = true;
					}
				}else{
					if(is_schema_switch2){
						ToastUtil.toast(PushActivity.this, "被赞/鄙视提醒已关闭");
						ib_schema_switch2.setBackgroundResource(R.drawable.close);
						is_schema_switch2 = false;
					}else{
						ToastUtil.toast(PushActivity.this, "被赞/鄙视提醒已开启");
						ib_schema_switch2.setBackgroundResource(R.drawable.open);
						is_schema_switch2 = true;
					}
				}
			} else {
				ToastUtil.toast(PushActivity.this, "修改失败");
			}

		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void noNet(HttpTask task) {

		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}

	};
	
	
	/**
	 * 获取 用户 被赞 评论 是否发通知
	 */
	private HttpListener getStopPushMessageListTaskLisener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			try {
				// Expects an array with the type "1" entry first and the type "2" entry second.
				// Each switch is set only when its element's mtype matches, and onoff "1" means
				// open. With fewer than two elements, getJSONObject throws JSONException, which is
				// caught after the first switch may already be set.
				JSONArray jar=new JSONArray(result.getData());
				org.json.JSONObject job=jar.getJSONObject(0);
				String mtype = job.getString("mtype");
				String onoff = job.getString("onoff");
				if (mtype.equals("1")){
					if(onoff.equals("1")){
						ib_schema_switch1.setBackgroundResource(R.drawable.open);
						is_schema_switch1 = true;
					}else{
						ib_schema_switch1.setBackgroundResource(R.drawable.close);
						is_schema_switch1 = false;
					}
				}
				
				org.json.JSONObject job1=jar.getJSONObject(1);
				String mtype1 = job1.getString("mtype");
				String onoff1 = job1.getString("onoff");
				if (mtype1.equals("2")){
					if(onoff1.equals("1")){
						ib_schema_switch2.setBackgroundResource(R.drawable.open);
						is_schema_switch2 = true;
					}else{
						ib_schema_switch2.setBackgroundResource(R.drawable.close);
						is_schema_switch2 = false;
					}
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}

			
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			
		}

		@Override
		public void noNet(HttpTask task) {
			
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			
		}
	};
	/**
	 * 各设备传感器的提醒列表
	 */
	private HttpListener getPushSensorListTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// Replaces the adapter's data with the parsed device groups, while an empty body keeps
			// the previous list.
			lis = JSON.parseArray(result.getData(), PushItem.class);
			pushAdapter.setData(lis);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener=new ExpandableListView.OnChildClickListener() {

		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Returning true in every path marks the click as handled, including when there is no
			// adapter or view.
			if (pushAdapter == null) {
				return true;
			}
			if (v == null) {
				return true;
			}
			// A device id that fails to parse falls back to 0, and the request is still sent with
			// that value.
			String device_id_str = pushAdapter.getGroup(groupPosition).getDevice_id();
			int device_id = 0;
			try {
				device_id = Integer.parseInt(device_id_str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Sensor s = pushAdapter.getChild(groupPosition, childPosition);
			ImageView ibtn = (ImageView) v.findViewById(R.id.ib_push_list);
			// The row flips before the request is sent: isforbidden 1 becomes 0 with the open
			// drawable, and 0 becomes 1 with the close drawable. SendSensorForbiddenListener
			// reverses this if the server rejects the change.
			if (s.getIsforbidden() == 1) {
				ibtn.setBackgroundResource(R.drawable.open);
				s.setIsforbidden(0);
			} else {
				ibtn.setBackgroundResource(R.drawable.close);
				s.setIsforbidden(1);
			}
			sendSensorForbiddedStatus(device_id, s.getSensor_id(),
					s.getIsforbidden(), ibtn, groupPosition, childPosition);
			return true;
		}
	};
}
