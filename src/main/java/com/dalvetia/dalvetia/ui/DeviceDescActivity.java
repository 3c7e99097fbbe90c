/*
 * Lets the user pick a room label for one device and enter a short description of where it sits.
 * onCreate reads the intent extras and the stored Device record, then asks CacheManager for the
 * room list. Every reply comes back through dataLoaded, which uses the callback id to decide what
 * to do: build the group views, add or remove a custom room label, or finish after a successful
 * device update. The selected label is kept in mLastUsedTv, and its ViewTag tag carries the room
 * and group that onClick, dataLoaded and finish read when they build the result intent. change
 * scrolls the form above the soft keyboard.
 */
package com.dalvetia.dalvetia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.network.Netpath;
import com.android.cache.network.ParamPair;
import com.dalvetia.api.Group;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.Room;
import com.dalvetia.api.RootData;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.dalvetia.dalvetia.ui.view.DalvetiaRelativeLayout;
import com.dalvetia.dalvetia.utility.EditUtils;
import com.dalvetia.dalvetia.utility.Utils;
import com.dalvetia.provider.db.Device;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for setting the location of the device.
 */
public class DeviceDescActivity extends BaseActivity implements
		CacheManager.Callback, DalvetiaRelativeLayout.onKeyboardListener {

	/**
	 * Display states for a label: enable is selectable, unenable is greyed (define 0 rooms that
	 * are not selected), used is the current choice.
	 */
	public enum RoomState {
		enable, unenable, used
	}

	/**
	 * Request ids passed to CacheManager.load; dataLoaded switches on them to tell the four
	 * replies apart.
	 */
	private static final int CALLBACK_DEVICES = 1;
	private static final int CALLBACK_ADDROOM = 2;
	private static final int CALLBACK_DELETEROOM = 3;
	private static final int CALLBACK_UPDATE_DEVICE = 4;
	private TextView mBtnSend;
	private TextView mLastUsedTv;
	private EditText mEtRoomDesc;

	private String mDeviceId;
	private String mRoomName;

	/**
	 * True only when dtype is "0" or the screen was opened in add mode; otherwise tapping an
	 * ordinary label only shows a toast.
	 */
	private boolean mClickLable;
	private String mDtype;

	/**
	 * Usable row width in pixels: screen width minus 10dp, shared by every row that
	 * initGroupLayout wraps labels into.
	 */
	private int mWidth;
	private List<Group> mGroups;
	private LayoutInflater mInflater;
	private View mWaitView;
	private boolean mEdit;
	/**
	 * Used to match the current room when mRoomId is empty; it is compared with a group's typeid.
	 */
	private String mTmpRoomId;
	private String mRoomId;
	/**
	 * Set together with mClickLable; the edit button can only appear when this is true.
	 */
	private boolean hasRightTv;
	private boolean mIsAdd;
	private TextView mRightTv;
	/**
	 * 50dp converted to pixels; the height reserved for the input area when change computes
	 * scrolling.
	 */
	private int mInputViewHeight;
	private ScrollView mScrollView;
	private boolean hasDelete = false;
	/**
	 * When true, initGroupLayout appends a "+自定义" pseudo-room with define -1 to each group; edit
	 * mode clears it.
	 */
	private boolean mAddLable;
	private View mBottomView;
	private EditText mEditText;
	private String mLable;
	private CacheManager mCacheManager;
	private ViewTag mDeleteTag;
	private ViewTag mViewTag;
	private String mRoomDesc;
	private DalvetiaRelativeLayout mDalvetiaLayout;
	/**
	 * Counts selectable rooms while createGroupView rebuilds; it decides whether the edit button
	 * has more than one room to offer.
	 */
	private int userRoomCount = 0;
	private int mWindowHeight;
	private Device mDevice;
	private android.app.AlertDialog mRoomAddDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mBottomView = findViewById(R.id.bottom_layout);
		mCacheManager = getCacheManager();
		mInputViewHeight = Utils.convertDipOrPx(this.getApplicationContext(),
				50.0F);
		mRightTv = (TextView) findViewById(R.id.tv_right);
		mWaitView = findViewById(R.id.loading);
		mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);
		mInflater = getLayoutInflater();
		Intent intent = getIntent();
		mWindowHeight = this.getResources().getDisplayMetrics().heightPixels;
		mDalvetiaLayout = (DalvetiaRelativeLayout) findViewById(R.id.device_root_layout);
		mDalvetiaLayout.setOnClickListener(this);
		mDalvetiaLayout.setKeyboardListener(this);
		// finish() here only asks for the activity to close; the rest of onCreate still runs.
		mDeviceId = intent.getStringExtra("device_id");
		if (TextUtils.isEmpty(mDeviceId)) {
			finish();
		}
		String device_desc = intent.getStringExtra("device_desc");

		// Keeps the text before the last '-', so "A-B-C" gives room name "A-B" and a value with no
		// '-' leaves mRoomName null.
		if (!TextUtils.isEmpty(device_desc) && device_desc.contains("-")) {
			mRoomName = device_desc.substring(0, device_desc.lastIndexOf("-"));
		}
		mDtype = intent.getStringExtra("dtype");
		mTmpRoomId = intent.getStringExtra("tmpRoomId");
		mRoomId = intent.getStringExtra("roomid");
		String roomdesc = intent.getStringExtra("roomdesc");
		String loginer = SPData.getUserName(this);
		mDevice = Device.queryByDeviceId(this, loginer, mDeviceId);
		mIsAdd = intent.getBooleanExtra("add", false);
		// When editing an existing device, the locally stored description replaces the one from
		// the intent; add mode keeps the intent's value.
		if (mDevice != null && !mIsAdd) {
			roomdesc = mDevice.roomDesc;
		}

		if ("0".equals(mDtype) || mIsAdd) {
			hasRightTv = true;
			mRightTv.setOnClickListener(this);
			mAddLable = true;
			mClickLable = true;
		}
		mWidth = this.getResources().getDisplayMetrics().widthPixels
				- Utils.convertDipOrPx(this, 10.0F);
		// Starts the room-list request; the labels are built later in dataLoaded.
		initData();
		mEtRoomDesc = (EditText) findViewById(R.id.et_roomdesc);
		mEtRoomDesc.setText(roomdesc);
		// The watcher enables the send button only while the field is non-empty. It is attached
		// after setText, so the initial text does not fire it.
		EditUtils.limitEditTextLength(mEtRoomDesc, 8, new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mBtnSend.setEnabled(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEtRoomDesc.setSelection(mEtRoomDesc.getText().length());
		// Any editor action, such as the keyboard's done key, acts like a tap on send; returning
		// false leaves the action to default handling as well.
		mEtRoomDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				onClick(mBtnSend);
				return false;
			}
		});
		mBtnSend = (TextView) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		findViewById(R.id.scroll_view).setOnClickListener(this);
		findViewById(R.id.device_layout).setOnClickListener(this);
	}

	@Override
	public void finish() {
		// mIsAdd is still true only if no server update succeeded, because the update callback
		// clears it before calling finish. Leaving add mode with a label selected therefore still
		// broadcasts and returns the chosen room and text.
		if (mIsAdd && mLastUsedTv != null) {
			notifyHomeFragment();
			String desc = mEtRoomDesc.getText().toString();
			ViewTag lastViewTag = (ViewTag) mLastUsedTv.getTag();
			Intent intent = new Intent();
			DalvetiaApplication dalvetiaApplication = getAppliction();
			intent.putExtra("title", lastViewTag.room.getTitle());
			intent.putExtra("desc", desc);
			intent.putExtra("roomid", lastViewTag.room.roomid);
			dalvetiaApplication.setDeviceChangeData(intent);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	/**
	 * 通知homeFragment刷新
	 */
	private void notifyHomeFragment() {
		// Only the add flag is true, so receivers treat the change as an added device rather than
		// a sort or delete.
		Intent intent = new Intent("action.device_list_changed");
		intent.putExtra("isDeviceListChangedBySort", false);
		intent.putExtra("isDeviceListChangedByDelete", false);
		intent.putExtra("isDeviceListChangedByAdd", true);
		sendBroadcast(intent);
	}

	private void updateDeviceInfo(String roomdesc, String roomid,
			String typeid, String title) {
		// The description text arrives in the title parameter and is kept for the
		// CALLBACK_UPDATE_DEVICE reply, which returns it as "desc".
		mRoomDesc = title;
		// Dialog 10003 is the busy indicator; dataLoaded dismisses it at the start of every reply.
		showDialog(10003);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = jsonObject.put("device_id", mDeviceId)
					.put("title", title).put("roomid", roomid)
					.put("typeid", typeid).put("roomdesc", roomdesc);
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			// All fields travel as one JSON string in a single "json" form parameter.
			postValues.add(new ParamPair("json", jsonObject.toString()));
			NetworkPath path = new Netpath(
					"http://api.vendor.example/v2.1/Devices/update", postValues, 14);
			CacheParams params = new CacheParams(path);
			mCacheManager.load(CALLBACK_UPDATE_DEVICE, params, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setEdit(boolean edit) {
		mEdit = edit;
		mRightTv.setText(edit ? "完成" : "编辑");
		// Edit mode hides the add label and locks the description field, then every group view is
		// rebuilt from mGroups.
		mAddLable = !edit;
		mEtRoomDesc.setEnabled(!edit);
		createGroupView(mGroups);
	}

	private void createGroupView(List<Group> groups) {
		if (groups != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.device_layout);
			layout.removeAllViews();
			// Both are recomputed by initGroupLayout while the groups are rebuilt, so they must be
			// reset first.
			hasDelete = false;
			userRoomCount = 0;
			for (Group group : groups) {
				View groupView = mInflater.inflate(R.layout.device_group, null);
				TextView nameTv = (TextView) groupView
						.findViewById(R.id.tv_group_name);
				nameTv.setText(group.title);
				layout.addView(groupView);
				LinearLayout groupLayout = (LinearLayout) groupView
						.findViewById(R.id.group_layout);
				List<Room> rooms = group.getArrayData(Room.class);
				initGroupLayout(groupLayout, rooms, group);
			}
			// Edit mode with nothing deletable is left at once. setEdit(false) rebuilds the views
			// and may show the button, but the next line hides it again.
			if (mEdit && !hasDelete) {
				setEdit(false);
				mRightTv.setVisibility(View.GONE);
			} else if (!mEdit && hasRightTv && userRoomCount > 1) {
				mRightTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更改完属性后检查是否显示右上角的编辑按钮
	 */
	private void checkGroupForRightBtn() {
		// Repeats the count from initGroupLayout after an add or delete: every define 1 room, plus
		// the define 0 room that matches the current selection. The local variable shadows the
		// field.
		if (mGroups != null) {
			int userRoomCount = 0;
			for (Group group : mGroups) {
				List<Room> rooms = group.getArrayData(Room.class);
				for (Room room : rooms) {
					if (room.define == 0) {
						if (room.getTitle().equals(mRoomName)
								&& (room.roomid.equals(mRoomId) || (TextUtils
										.isEmpty(mRoomId)
										&& !TextUtils.isEmpty(mTmpRoomId) && mTmpRoomId
											.equals(group.typeid)))) {
							if (room.define == 0) {
								userRoomCount++;
							}
						}
					} else if (room.define == 1) {
						userRoomCount++;
					}
				}
			}
			if (hasRightTv && userRoomCount > 1) {
				mRightTv.setVisibility(View.VISIBLE);
			} else {
				// One or fewer selectable rooms leaves edit mode, which rebuilds every group, and
				// hides the button.
				setEdit(false);
				mRightTv.setVisibility(View.GONE);
			}
		}
	}

	private void initGroupLayout(LinearLayout groupLayout, List<Room> rooms,
			Group group) {
		// Works on a copy so the "+自定义" pseudo-room never enters the list stored as the layout
		// tag. The add and delete callbacks later change that stored list.
		List<Room> tmpRooms = new ArrayList<Room>();
		tmpRooms.addAll(rooms);
		if (mAddLable) {
			Room room = new Room(-1, "+自定义");
			tmpRooms.add(room);
		}
		groupLayout.removeAllViews();
		groupLayout.setTag(rooms);
		// Tracks the pixels left in the current row. A label that does not fit starts a new row
		// with mWidth. For example, with mWidth 1000 and labels 400, 400 and 300, the first two
		// share a row with 200 left and the third opens a new row with 700 left.
		int lastLenght = 0;
		LinearLayout itemLayout = null;
		for (Room room : tmpRooms) {
			int currentLength = getLableWidth(room);
			if (lastLenght < currentLength) {
				itemLayout = new LinearLayout(this);
				lastLenght = mWidth;
				groupLayout.addView(itemLayout);
			}
			lastLenght = lastLenght - currentLength;
			View lableView = mInflater.inflate(R.layout.lable, null);
			itemLayout.addView(lableView);
			TextView lableTv = (TextView) lableView.findViewById(R.id.tv_lable);
			lableTv.setText(room.getTitle());
			ViewTag viewTag = new ViewTag(groupLayout, room, group);
			// define 0 labels are greyed. Outside edit mode the block below still makes them
			// clickable and may mark one as used.
			if (room.define == 0) {
				setLableState(lableTv, RoomState.unenable);
			} else if (room.define == 1) {
				userRoomCount++;
				setLableState(lableTv, RoomState.enable);
				// In edit mode the matching custom label stays selected and cannot be deleted;
				// every other custom label gets a delete icon, which also enables the edit button.
				if (mEdit) {
					if (room.getTitle().equals(mRoomName)
							&& (room.roomid.equals(mRoomId) || (TextUtils
									.isEmpty(mRoomId)
									&& !TextUtils.isEmpty(mTmpRoomId) && mTmpRoomId
										.equals(group.typeid)))) {
						lableTv.setTag(viewTag);
						mLastUsedTv = lableTv;
						setLableState(mLastUsedTv, RoomState.used);
						mEtRoomDesc.setFocusable(true);
					} else {
						hasDelete = true;
						View deleteView = lableView.findViewById(R.id.ic_delete);
						deleteView.setVisibility(View.VISIBLE);
						deleteView.setTag(viewTag);
						deleteView.setOnClickListener(this);
					}
				}
			} else if (room.define == -1) {
				setLableState(lableTv, RoomState.enable);
				lableTv.setTag(viewTag);
				lableTv.setOnClickListener(this);
			}
			// Outside edit mode every label is clickable. The one whose title and id match the
			// device's current room becomes the selection; a matching define 0 room also counts
			// toward userRoomCount.
			if (!mEdit) {
				lableTv.setTag(viewTag);
				lableTv.setOnClickListener(this);
				if (room.getTitle().equals(mRoomName)
						&& (room.roomid.equals(mRoomId) || (TextUtils
								.isEmpty(mRoomId)
								&& !TextUtils.isEmpty(mTmpRoomId) && mTmpRoomId
									.equals(group.typeid)))) {
					if (room.define == 0) {
						userRoomCount++;
					}
					mLastUsedTv = lableTv;
					setLableState(mLastUsedTv, RoomState.used);
					mEtRoomDesc.setFocusable(true);
				}
			}
		}
	}

	/**
	 * Sets the background drawable and text color for the state. The caller keeps track of which
	 * label is used.
	 */
	private void setLableState(TextView lableTv, RoomState state) {
		int bgRes = 0;
		int color = 0;
		switch (state) {
		case enable:
			bgRes = R.drawable.lable_enble;
			color = R.color.lable_enable;
			break;
		case unenable:
			bgRes = R.drawable.lable_unenble;
			color = R.color.lable_unenable;
			break;
		case used:
			bgRes = R.drawable.lable_used;
			color = R.color.lable_used;
			break;
		default:
			break;
		}
		lableTv.setBackgroundResource(bgRes);
		lableTv.setTextColor(getResources().getColor(color));
	}

	/**
	 * 获取标签宽度
	 */
	private int getLableWidth(Room room) {
		// 确定标签的宽度
		TextPaint FontPaint = new TextPaint();
		// Measures the title at 15sp and adds 30dp, for example 120px of text plus 90px at 3x
		// density gives 210px.
		FontPaint.setTextSize(Utils.sp2px(this, 15.0F));
		return (int) (FontPaint.measureText(room.getTitle()) + Utils
				.convertDipOrPx(this, 30.0F));
	}

	/**
	 * Returns the pixel width of text drawn at the given size in pixels, with no padding added.
	 */
	public static float GetTextWidth(String text, float Size) {
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(Size);
		return FontPaint.measureText(text);
	}

	private void initData() {
		// Also called by the retry button. The progress view is turned off in dataLoaded on
		// failure, or hidden on success.
		showProgress(mWaitView, true);
		NetworkPath path = new Netpath(
				"http://api.vendor.example/v2.1/Common/rooms", 12);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_DEVICES, params, this);
	}

	private void addLable(String lable) {
		// mLable and mViewTag, which was set when "+自定义" was tapped, are read again in the
		// CALLBACK_ADDROOM reply to add the label to the right group.
		mLable = lable;
		showDialog(10003);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = jsonObject.put("title", lable).put("typeid",
					mViewTag.group.typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new ParamPair("json", jsonObject.toString()));
		NetworkPath path = new Netpath(
				"http://api.vendor.example/v2.1/Common/addDefineRoom", postValues,
				14);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_ADDROOM, params, this);
	}

	private void deleteLable(ViewTag viewTag) {
		// Kept so the CALLBACK_DELETEROOM reply knows which room to remove and which group row to
		// rebuild.
		mDeleteTag = viewTag;
		showDialog(10003);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = jsonObject.put("title", mDeleteTag.room.getTitle())
					.put("typeid", mDeleteTag.group.typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new ParamPair("json", jsonObject.toString()));
		NetworkPath path = new Netpath(
				"http://api.vendor.example/v2.1/Common/deleteDefineRoom", postValues,
				14);
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_DELETEROOM, params, this);
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hideSoftKeyBoard() {
		// mEditText only exists after the custom-room dialog has been opened, hence the null
		// check.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (mEditText != null) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
			if (mEtRoomDesc != null) {
				imm.hideSoftInputFromWindow(mEtRoomDesc.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.device_root_layout :
			case R.id.scroll_view :
			case R.id.device_layout :
				// Tapping the background hides the keyboard.
				hideSoftKeyBoard();
				break;
			case R.id.btn_send : // 点击确定按钮
				// Nothing happens until a label is selected.
				if (mLastUsedTv != null) {
					String desc = mEtRoomDesc.getText().toString();
					// Descriptions with '-' or a space are refused; onCreate splits the device
					// description at its last '-'.
					if (!TextUtils.isEmpty(desc) 
							&& (desc.contains("-") || desc.contains(" "))) {
						Toast.makeText(this.getApplicationContext(),"请您不要输入 - 或 空格", Toast.LENGTH_SHORT).show();
						return;
					}
					ViewTag lastViewTag = (ViewTag) mLastUsedTv.getTag();
					if (mDevice != null) {
						// The local record is updated before, and regardless of, the server
						// request.
						mDevice.roomDesc = desc;
						mDevice.update(this.getApplicationContext());
					}
					if (mLastUsedTv != null) {
						if ("0".equals(mDtype) || mIsAdd) {
							String roomid;
							// define 0 rooms send their roomid with an empty roomdesc; other rooms
							// send an empty roomid and their title as roomdesc.
							if (lastViewTag.room.define == 0) {
								roomid = lastViewTag.room.roomid;
							} else {
								roomid = "";
							}
							updateDeviceInfo(
									lastViewTag.room.define == 0 ? "" : lastViewTag.room.getTitle(),
											roomid, lastViewTag.group.typeid,
											desc);
						} else {
							Intent intent = new Intent();
							DalvetiaApplication dalvetiaApplication = getAppliction();
							intent.putExtra("title", lastViewTag.room.getTitle());
							intent.putExtra("desc", desc);
							String roomId = lastViewTag.room.roomid;
							// Rooms created by addLable have an empty roomid, so the group typeid
							// is returned instead.
							if (TextUtils.isEmpty(roomId)) {
								roomId = lastViewTag.group.typeid;
							}
							intent.putExtra("roomid", roomId);
							dalvetiaApplication.setDeviceChangeData(intent);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
			case R.id.tv_lable : // 选择标签
				mViewTag = (ViewTag) v.getTag();
				if (mViewTag.room.define == -1) {// 自定义
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							this);
					builder.setTitle("自定义设备位置");
					mEditText = new EditText(this);
					EditUtils.limitEditTextLength(mEditText, 8, null);
					mEditText.setSingleLine(true);
					mEditText.setHint("自定义位置");
					mEditText.setEms(4);
					builder.setView(mEditText);
					mRoomAddDlg = builder.create();
					// The confirm action is on BUTTON_NEGATIVE and cancel on BUTTON_POSITIVE.
					// Either button closes the dialog, so an empty or too-long name only shows a
					// toast.
					mRoomAddDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										String name = mEditText.getText()
												.toString();
										if (TextUtils.isEmpty(name)) {
											Toast.makeText(
													DeviceDescActivity.this
															.getApplicationContext(),
													"位置不能为空", Toast.LENGTH_SHORT)
													.show();
										} else {
											// calculateLength counts ASCII as half, so the limit
											// is 4 wide characters or 8 ASCII ones, for example
											// "abcdefghi" counts 4.5, rounds to 5, and is refused.
											if (calculateLength(name) > 4) {
												Toast.makeText(
														getApplicationContext(),
														"设备名称不能超过8个字符！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												addLable(name);
											}
										}
									}
								}
							});
					mRoomAddDlg.setButton(DialogInterface.BUTTON_POSITIVE, "取消", (DialogInterface.OnClickListener) null);
					mRoomAddDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							hideSoftKeyBoard();
						}
					});
					mRoomAddDlg.show();
				} else {
					// The previous selection goes back to greyed or enabled according to its
					// define, the tapped label becomes used, and the keyboard opens on the
					// description field.
					if (mClickLable) {
						if (mLastUsedTv != null) {
							ViewTag lastViewTag = (ViewTag) mLastUsedTv.getTag();
							RoomState state = lastViewTag.room.define == 0 ? RoomState.unenable
									: RoomState.enable;
							setLableState(mLastUsedTv, state);
						}
						TextView view = (TextView) v;
						mLastUsedTv = view;
						setLableState(mLastUsedTv, RoomState.used);
						mEtRoomDesc.setFocusable(true);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(mEtRoomDesc, 0);
						}
						
					} else {
						Toast.makeText(this, "无法编辑共享设备的位置信息",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case R.id.ic_delete:
				// final so the dialog listener can pass this label's ViewTag to deleteLable.
				final ViewTag viewTag = (ViewTag) v.getTag();
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						this);
				builder.setTitle("确定删除该设备吗？");
				android.app.AlertDialog deleteDlg = builder.create();
				deleteDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									deleteLable(viewTag);
								}
							}
						});
				deleteDlg.setButton(DialogInterface.BUTTON_POSITIVE, "取消", (DialogInterface.OnClickListener) null);
				deleteDlg.show();
				break;
			case R.id.btn_retry :
				initData();
				break;
			case R.id.tv_right :
				// Toggles edit mode; setEdit rebuilds every group.
				setEdit(!mEdit);
				break;
			default :
				super.onClick(v);
				break;
		}
	}

	/**
	 * Characters 1–126 count 0.5 and all others 1, and Math.round rounds halves up, so "客厅a" gives
	 * 2.5 and then 3.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 设置标签的相关数据
	 */
	public class ViewTag {
		public LinearLayout layout;
		public Room room;
		public Group group;

		public ViewTag(LinearLayout layout, Room room, Group group) {
			this.layout = layout;
			this.room = room;
			this.group = group;
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.device_desc;
	}
	/**
	 * If no room matches the device's current room name and id, adds Room(0, mRoomName, mRoomId)
	 * to the list returned by the first group's getArrayData. An empty group list is returned
	 * unchanged.
	 */
	private List<Group> checkGroup(List<Group> groups) {
		boolean has = false;
		for (Group group : groups) {
			List<Room> rooms = group.getArrayData(Room.class);
			for (Room room : rooms) {
				if (room.getTitle().equals(mRoomName)
						&& (room.roomid.equals(mRoomId) || (TextUtils
								.isEmpty(mRoomId)
								&& !TextUtils.isEmpty(mTmpRoomId) && mTmpRoomId
									.equals(group.typeid)))) {
					has = true;
					break;
				}
			}
		}
		if (!has) {
			if (!groups.isEmpty()) {
				List<Room> rooms = groups.get(0).getArrayData(Room.class);
				Room room = new Room(0, mRoomName, mRoomId);
				rooms.add(room);
			}
		}
		return groups;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// Dismissed on every reply, including the room list, which does not open this dialog.
		dismisDialog(10003);
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id,
				params, result, false);
		if (!safe) {
			ActivityUtils.showErrorTip(getApplicationContext());
			// Only the room-list request uses the progress view, so only it switches progress off
			// on failure.
			if (id == CALLBACK_DEVICES) {
				showProgress(mWaitView, false);
			}
		} else {
			RootData rootData = (RootData) result.getData();

			switch (id) {
				case CALLBACK_DEVICES :
					mWaitView.setVisibility(View.GONE);
					List<Group> groups = JsonDataFactory.getDataArray(
							Group.class, rootData.jsonArray);
					// checkGroup runs before the views are built so the current room is offered
					// even if the server list lacks it.
					mGroups = checkGroup(groups);
					createGroupView(mGroups);
					break;
				case CALLBACK_ADDROOM :// 添加标签成功后回调
					JSONObject jsonObject = rootData.getJson();
					try {
						// A Result of 1 means success; any other value shows the server's Msg. A
						// missing key ends in the JSONException catch with no message.
						int result1 = jsonObject.getInt("Result");
						if (result1 == 1) {
							Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT)
									.show();
							List<Room> rooms = (List<Room>) mViewTag.layout
									.getTag();
							// The new label has define 1 and an empty roomid. Only its own group
							// is rebuilt, then the edit button is checked again.
							Room room = new Room(1, mLable, "");
							rooms.add(rooms.size(), room);
							initGroupLayout(mViewTag.layout, rooms,
									mViewTag.group);
							checkGroupForRightBtn();
						} else {
							String msg = jsonObject.getString("Msg");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CALLBACK_DELETEROOM :// 删除标签成功后回调
					JSONObject deleteJson = rootData.getJson();
					try {
						int result1 = deleteJson.getInt("Result");
						if (result1 == 1) {
							Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT)
									.show();
							List<Room> rooms = (List<Room>) mDeleteTag.layout
									.getTag();
							// Removes by List.remove(Object), so it depends on Room equality
							// matching the instance held in mDeleteTag.
							rooms.remove(mDeleteTag.room);
							initGroupLayout(mDeleteTag.layout, rooms,
									mDeleteTag.group);
							checkGroupForRightBtn();
						} else {
							String msg = deleteJson.getString("Msg");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CALLBACK_UPDATE_DEVICE :// 修改设备属性成功后回调
					try {
						JSONObject desc = rootData.getJson();
						int result1 = desc.getInt("Result");
						if (result1 == 1) {
							// Cleared before finish so the finish override does not send a second
							// broadcast and result.
							mIsAdd = false;
							Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent();
							ViewTag lastViewTag = (ViewTag) mLastUsedTv
									.getTag();
							intent.putExtra("title",
									lastViewTag.room.getTitle());
							intent.putExtra("desc", mRoomDesc);
							String roomId = lastViewTag.room.roomid;
							// A room without an id also returns its group typeid as "tmpRoomId",
							// which later launches use to match the room.
							if (TextUtils.isEmpty(roomId)) {
								intent.putExtra("tmpRoomId",
										lastViewTag.group.typeid);
							}
							intent.putExtra("roomid", roomId);
							setResult(RESULT_OK, intent);
							//通知homefragment刷新
							notifyHomeFragment();
							getAppliction().setDeviceChangeData(intent);
							finish();
						} else {
							String msg = desc.getString("Msg");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default :
					break;
			}
		}
	}

	@Override
	public void change(final int keyboardHeight) {
		// Works only when a label is selected.
		if (mLastUsedTv != null) {
			// height is the keyboard plus the 50dp input area. mh is the gap between the input
			// area's bottom and the window bottom, ignored when over 200px. For example, with
			// window 2000, keyboard 800, input 150, bottom view at 1800 and label at 1200: mh is
			// 50, keyY is 1000, sh is 200, and the view scrolls to 400.
			final int height = keyboardHeight + mInputViewHeight;
			int[] location = new int[2];
			final int[] bottomLocation = new int[2];
			mLastUsedTv.getLocationOnScreen(location);
			mBottomView.getLocationOnScreen(bottomLocation);
			final int hb = bottomLocation[1];
			System.out.println(hb);
			final int hy = location[1];
			int mh = 0;
			if ((hb + mInputViewHeight) < mWindowHeight) {
				mh = mWindowHeight - (hb + mInputViewHeight);
				if (mh > 200) {
					mh = 0;
				}
			}
			final int mhs = mh;
			final int keyY = mWindowHeight - height - mh;
			// Runs 100 ms later on mHandler; scrollTo sets an absolute offset rather than adding
			// to the current one.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					int sh = hy - keyY;
					mScrollView.scrollTo(0, mInputViewHeight + sh +mhs);
				}
			}, 100);
		}
	}

	/**
	 * Created when the activity is constructed, before onCreate, so change can always post to it.
	 */
	private Handler mHandler = new Handler();
}
