/*
 * Shows the signed-in user's devices in a draggable list inside the main activity's sliding menu,
 * and lets the user reorder, delete, rename and open them. getDeviceList first fills the adapter
 * from the local table for the stored token, then asks UserDevicesDataManager for the server list
 * and merges it, keeping the local order, writing the result back locally and syncing rows in the
 * Device provider table. Three change flags record reorders, deletions and additions; leaving
 * through the back button, the back key or onPause saves the adapter order, broadcasts the flags
 * and clears them. Receivers registered in onCreateView and removed in onDestroyView reload the
 * list after external deletions and clear upgrade marks after firmware updates.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserDevicesDataManager;
import com.dalvetia.dalvetia.common.util.Log;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomAddDevicePopupWindow;
import com.dalvetia.dalvetia.control.CustomHomeDevicePopupWindow;
import com.dalvetia.dalvetia.control.DragListView;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.db.SensorsListDatabaseManager;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.Sensors;
import com.dalvetia.dalvetia.model.SensorsListModel;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.setting.adapter.DeviceListAdapter;
import com.dalvetia.provider.db.Device;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requires a MainActivity host: onCreateView, onClick, onKeyDown and onItemClick cast the host
 * activity or mContext to MainActivity or Activity, so another host would throw
 * ClassCastException.
 */
public class DeviceListActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView iv_back;

    private RelativeLayout device_title_rl;

    // if the flag is true, send broadcast to the MainActivity;
    // if the flag is false, don't send broadcast to the MainActivity;
    private boolean isDeviceListChangedBySort = false;
    /**
     * Set in onResume when the application reports a pending device change; it never triggers the
     * broadcast on its own and is only sent as an extra when a sort or delete does.
     */
    private boolean isDeviceListChangedByAdd = false;
    private boolean isDeviceListChangedByDelete = false;

    private DragListView lv_device_list;
    private TextView imageView1_add_device;
    private ImageView iv_no_device;
    private RelativeLayout rank_container;
    private RelativeLayout no_device_container;
    private List<UserDeviceInfo> userDeviceInfoList = null;
    private SensorsListDatabaseManager sensorsListDatabaseManager;
    private LocalUserDeviceInfoManager localUserDeviceInfoManager;
    private DeviceListAdapter deviceListAdapter;
    private Context mContext;
    private HashMap<String, SensorsListModel> hashMap;
    private CustomAddDevicePopupWindow customAddDevicePopupWindow;
    /**
     * Static, so the popup's open state is shared by every instance of this fragment; onClick
     * flips it on each tap of the add button.
     */
    public static boolean showPops = false;

    private String token;
    private boolean isDeviceListChangeBroadcastSended = false;
    private UserDevicesDataManager userDevicesDataManager;
    private UserDevicesDataManager.IGetUserDevicesInfoListCallBack getUserDeviceDataManagerCallBack;
    /**
     * Action that other code broadcasts to make this page reload after a deletion; handled by
     * updatesDeviceBroadcastReceiver.
     */
    public static final String DELETES_UPDATE = "action.updates.deveces";
    /**
     * Passed by onItemClick when starting SharedListActivity and checked in onActivityResult to
     * recognise the reply.
     */
    public static final int REQUEST_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set here, in onActivityCreated and in onCreateView, each time to the host
        // activity, which later code casts to MainActivity or Activity.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * 删除后的的设备列表变化，通知显示曲线标记更新
     */
    public void setDeleteState() {
        isDeviceListChangedByDelete = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("设备列表页面");
        // Leaving the page persists and announces only reorders and deletions; an addition alone
        // sends nothing.
        if (isDeviceListChangedBySort || isDeviceListChangedByDelete) {
            sendBroadcastToNotifyDeviceListUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mMainMenuView = inflater.inflate(com.dalvetia.dalvetia.R.layout.activity_device_list, null);
        iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        imageView1_add_device = (TextView) mMainMenuView.findViewById(R.id.imageView1_add_device);

        imageView1_add_device.setOnClickListener(this);
        no_device_container = (RelativeLayout) mMainMenuView.findViewById(R.id.no_device_container);
        iv_no_device = (ImageView) mMainMenuView.findViewById(R.id.iv_no_device);

        iv_no_device.setOnClickListener(this);
        rank_container = (RelativeLayout) mMainMenuView.findViewById(R.id.rank_container);
        lv_device_list = (DragListView) mMainMenuView.findViewById(R.id.lv_device_list);
        MainActivity mainActivity = (MainActivity) getActivity();
        SlidingMenu slidingMenu = mainActivity.getSlidingMenu();
        // The drag list receives the host's sliding menu, which is why the host must be a
        // MainActivity.
        lv_device_list.setSlidingMenu(slidingMenu);
        lv_device_list.setOnItemClickListener(this);
        deviceListAdapter = new DeviceListAdapter(this);
        lv_device_list.setAdapter(deviceListAdapter);
        lv_device_list.setCustomDragListener(customDragListener);
        device_title_rl = (RelativeLayout) mMainMenuView.findViewById(R.id.device_title_rl);

        sensorsListDatabaseManager = new SensorsListDatabaseManager(mContext);
        hashMap = sensorsListDatabaseManager.checkAlls();
        userDevicesDataManager = new UserDevicesDataManager(mContext);
        localUserDeviceInfoManager = new LocalUserDeviceInfoManager(mContext);
        // The managers and the sensor title map must exist before this call, because getDeviceList
        // reads the local table and EachDeviceDataHandle looks up every sensor's title in hashMap.
        getDeviceList();

        IntentFilter intentFilter3 = new IntentFilter(DELETES_UPDATE);
        // Both receivers are registered on the activity context and are unregistered in
        // onDestroyView, so each view creation must be paired with a view destruction.
        mContext.registerReceiver(updatesDeviceBroadcastReceiver, intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter("action.device_firmware_updated");
        mContext.registerReceiver(deviceFirmwareUpdatedBroadcastReceiver, intentFilter4);
        return mMainMenuView;
    }

    private DragListView.CustomDragListener customDragListener = new DragListView.CustomDragListener() {
        private UserDeviceInfo mDragItem = null;

        @Override
        public void onDrop(int dragSrcPosition, int dragDestPosition, int pointYInListView) {

            // Only real moves to an in-range row count; dropping on the same row or outside the
            // list changes nothing. Example: with 4 items, dragging row 0 to row 2 removes the
            // item, leaving 3, then inserts it at index 2, so it ends up third and the old rows 1
            // and 2 shift up.
            if (dragDestPosition != dragSrcPosition && dragDestPosition >= 0 && dragDestPosition < deviceListAdapter.getCount()) {
                // The new order lives only in the adapter until
                // sendBroadcastToNotifyDeviceListUpdate writes it to the local table.
                isDeviceListChangedBySort = true;
                UserDeviceInfo dragItem = deviceListAdapter.getItem(dragSrcPosition);
                deviceListAdapter.remove(dragItem);
                deviceListAdapter.insert(dragItem, dragDestPosition);
                deviceListAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Flush pending reorder or delete changes before returning to the menu; the send
                // clears the flags, so the following onPause does not broadcast the same change
                // again.
                if (isDeviceListChangedBySort || isDeviceListChangedByDelete) {
                    sendBroadcastToNotifyDeviceListUpdate();
                }
                MainActivity m = (MainActivity) mContext;
                m.showLeftRightSlidingMenu();
                break;
            case R.id.imageView1_add_device:
                // First tap builds a new popup and shows it under the title bar; the next tap
                // dismisses the popup held in the field and resets the shared flag.
                if (!showPops) {
                    customAddDevicePopupWindow = new CustomAddDevicePopupWindow(mContext);
                    customAddDevicePopupWindow.setFocusable(true);
                    customAddDevicePopupWindow.setOutsideTouchable(true);

                    customAddDevicePopupWindow.show(device_title_rl);
                    showPops = true;
                } else {
                    customAddDevicePopupWindow.dismis();
                    showPops = false;
                }
                AVAnalytics.onEvent(mContext, "设备列表页添加按钮");
                break;
            case R.id.iv_no_device:
                // A new popup is built on every tap and shown with a null anchor; nothing tracks
                // whether one is already open.
                CustomHomeDevicePopupWindow customHomeDevicePopupWindow = new CustomHomeDevicePopupWindow(mContext);
                customHomeDevicePopupWindow.setFocusable(true);
                customHomeDevicePopupWindow.setOutsideTouchable(true);
                customHomeDevicePopupWindow.show(null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("设备列表页面");
        DalvetiaApplication dalvetiaApplication = (DalvetiaApplication) getActivity().getApplication();
        Intent intent = dalvetiaApplication.getDeviceChangeData();
        // A non-null intent held by the application is treated as an addition: the list is
        // reloaded, and the intent is cleared so the reload happens once per change.
        if (intent != null) {
            isDeviceListChangedByAdd = true;
            getDeviceList();
            dalvetiaApplication.setDeviceChangeData(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the two registerReceiver calls in onCreateView.
        mContext.unregisterReceiver(updatesDeviceBroadcastReceiver);
        mContext.unregisterReceiver(deviceFirmwareUpdatedBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Not a Fragment callback, so it runs only when other code calls it. For any key it opens the
     * sliding menu and returns true to consume the event; only a back key press-down also flushes
     * pending reorder or delete changes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isDeviceListChangedBySort || isDeviceListChangedByDelete) {
                sendBroadcastToNotifyDeviceListUpdate();
            }
        }
        MainActivity m = (MainActivity) mContext;
        m.showLeftRightSlidingMenu();
        return true;
    }

    public void getDeviceList() {
        token = SPData.getToken(mContext);
        // The cached list for the current token is shown straight away while the server call runs;
        // the empty placeholder is updated only in the callbacks below.
        userDeviceInfoList = localUserDeviceInfoManager.getUserDeviceInfoList(token);
        // Must run before setData so the adapter receives sensor titles and the host sensor for
        // each cached device.
        EachDeviceDataHandle();
        Log.writeToMyLogFile("-------->>getDeviceList localUserDeviceInfoManager userDeviceInfoList.size:" + userDeviceInfoList.size());
        deviceListAdapter.setData(userDeviceInfoList);

        getUserDeviceDataManagerCallBack = new UserDevicesDataManager.IGetUserDevicesInfoListCallBack() {

            @Override
            public void onGetDataSuccess(final List<UserDeviceInfo> userDeviceInfoList_param) {

                // tmpList is a copy taken before the merge below removes entries from the server
                // list and clears it, so the background Device sync still sees every device.
                final List<UserDeviceInfo> tmpList = new ArrayList<UserDeviceInfo>();
                tmpList.addAll(userDeviceInfoList_param);
                updateDeviceList(tmpList);
                try {
                    List<UserDeviceInfo> temp_list = new ArrayList<UserDeviceInfo>();
                    int i;
                    // keep the local order for devices that are still on the server
                    for (i = 0; i < userDeviceInfoList.size(); i++) {
                        // Example: local order [B, A] and server list [A, B, C] give [B, A] after
                        // this loop, and the next loop appends C to make [B, A, C]; local devices
                        // no longer on the server are dropped.
                        int index = findDeviceIndexInListGetFromNet(userDeviceInfoList.get(i).getDevice_id(), userDeviceInfoList_param);
                        if (index > -1) {
                            temp_list.add(userDeviceInfoList_param.get(index));
                            // Removing the match leaves only devices not yet placed, which the
                            // next loop appends in server order.
                            userDeviceInfoList_param.remove(index);
                        }
                    }

                    for (UserDeviceInfo userDeviceInfo : userDeviceInfoList_param) {
                        temp_list.add(userDeviceInfo);
                    }

                    userDeviceInfoList_param.clear();

                    String loginer = SPData.getUserName(getActivity());
                    for (i = 0; i < temp_list.size(); i++) {
                        UserDeviceInfo info = temp_list.get(i);
                        // Only devices whose dtype is not "0" get their title rebuilt from the
                        // local Device row, and only when that row has a roomDesc and the title
                        // has a dash.
                        if (!"0".equals(info.getDtype())) {
                            Device device = Device.queryByDeviceId(getActivity(), loginer, info.getDevice_id());
                            if (device != null && !TextUtils.isEmpty(device.roomDesc) && !TextUtils.isEmpty(info.getTitle()) && info.getTitle().contains("-")) {
                                // 从title里面拿到房间名，然后拼上本地保存的名字
                                String roomName = info.getTitle().substring(0, info.getTitle().lastIndexOf("-"));
                                // Example: a server title "Bedroom-Lamp" with stored roomDesc
                                // "Desk" becomes "Bedroom-Desk"; only the part after the last dash
                                // is replaced, so "A-B-C" with "X" gives "A-B-X".
                                info.setTitle(roomName + "-" + device.roomDesc);
                            }
                        }
                    }

                    upGradeTag(temp_list);

                    userDeviceInfoList = temp_list;

                    // The merged order and titles replace the cached table for this token, so the
                    // next local load starts from them.
                    localUserDeviceInfoManager.updateUserDeviceTable(token, userDeviceInfoList);

                    // Run again because temp_list holds the server objects, which have not yet had
                    // sensor titles or the host sensor applied.
                    EachDeviceDataHandle();
                    deviceListAdapter.setData(userDeviceInfoList);

                    if (userDeviceInfoList.size() == 0) {
                        no_device_container.setVisibility(View.VISIBLE);
                    } else {
                        no_device_container.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetDataFailed(String errMsg) {

                // On failure the cached list stays on screen; only the empty placeholder is set
                // from its size.
                if (userDeviceInfoList.size() == 0) {
                    no_device_container.setVisibility(View.VISIBLE);
                } else {
                    no_device_container.setVisibility(View.GONE);
                }
                Log.writeToMyLogFile("getDeviceList onGetDataFailed-------->>size:" + userDeviceInfoList.size());
            }
        };
        userDevicesDataManager.getUserDevicesInfoList(getUserDeviceDataManagerCallBack);
    }

    /**
     * Broadcasts whether a firmware upgrade is available and stores the flag.
     */
    private void upGradeTag(List<UserDeviceInfo> userDeviceInfoList) {

        // Devices are checked in order: each one before the first with upgrade "1" broadcasts "0"
        // and stores "0", and the first "1" broadcasts "1", stores it and stops. Example: upgrades
        // ["0", "1", "0"] send "0", then "1", and stop, so the stored flag ends as "1" if any
        // device has "1", else "0". A null or empty list sends nothing and leaves the stored flag
        // unchanged.
        if (userDeviceInfoList != null && userDeviceInfoList.size() > 0) {
            for (UserDeviceInfo userDeviceInfo : userDeviceInfoList) {
                if ("1".equals(userDeviceInfo.getUpgrade())) {
                    Intent intent = new Intent("action.unread_msg_num_changed.MainMenuFragment");
                    intent.putExtra("upgradeTag", "1");
                    getActivity().sendBroadcast(intent);
                    SPData.setUpgrade(getActivity(), userDeviceInfo.getUpgrade());
                    break;
                } else {
                    Intent intent = new Intent("action.unread_msg_num_changed.MainMenuFragment");
                    intent.putExtra("upgradeTag", "0");
                    getActivity().sendBroadcast(intent);
                    SPData.setUpgrade(getActivity(), "0");
                }

            }
        }

    }

    private void updateDeviceList(final List<UserDeviceInfo> tmpList) {

        // Read before the thread starts; the user name scopes every Device query and insert made
        // on it.
        final String loginer = SPData.getUserName(getActivity());
        // The Device table is synced on a new thread, so the merge in onGetDataSuccess can run
        // before these writes finish.
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (null == tmpList || tmpList.isEmpty()) {
                    return;
                }
                for (UserDeviceInfo deviceInfo : tmpList) {
                    String deviceId = deviceInfo.getDevice_id();
                    Device device = Device.queryByDeviceId(getActivity(), loginer, deviceId);
                    // With no local row, one is inserted whose roomDesc is the text after the
                    // title's last dash. Example: "Kitchen-Heater" gives "Heater"; "Kitchen-" puts
                    // the start at the title length, and a title without a dash keeps the empty
                    // string.
                    if (null == device) {
                        String title = deviceInfo.getTitle();
                        String desc = "";
                        if (!TextUtils.isEmpty(title) && title.contains("-")) {
                            int start = title.lastIndexOf("-") + 1;
                            if (start < title.length()) {
                                desc = title.substring(start);
                            }
                        }
                        Device device1 = new Device(deviceId, deviceInfo.getTitle(), deviceInfo.getRoomid(), desc, deviceInfo.getDtype(), loginer);
                        device1.insert(getActivity());
                    } else {
                        // An existing row is refreshed only for dtype "0" or when its roomDesc is
                        // empty, and then only if the server roomdesc is non-empty; the new value
                        // still comes from the title, not from getRoomdesc.
                        if ("0".equals(deviceInfo.getDtype())
                                || TextUtils.isEmpty(device.roomDesc)) {
                            String title = deviceInfo.getTitle();
                            String desc = "";
                            if (!TextUtils.isEmpty(title) && title.contains("-")) {
                                int start = title.lastIndexOf("-") + 1;
                                if (start < title.length()) {
                                    desc = title.substring(start);
                                }
                            }
                            if (!TextUtils.isEmpty(deviceInfo.getRoomdesc())) {
                                device.roomDesc = desc;
                                device.update(getActivity());
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private int findDeviceIndexInListGetFromNet(String deviceId, List<UserDeviceInfo> userDeviceInfoList_from_net) {

        int result = -1;
        // Scans from the end, so with duplicate ids the index of the last match is returned; -1
        // means the id is not in the server list.
        for (int i = userDeviceInfoList_from_net.size() - 1; i >= 0; i--) {
            if (userDeviceInfoList_from_net.get(i).getDevice_id().equals(deviceId)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public void deletesDevice(int dragSrcPosition) {
        String stag = "无法获取设备信息，请登录网页版";
        // Devices of dtype "1" only get a toast; any other type gets a confirmation dialog whose
        // listener keeps this position for the moment the user confirms.
        if (deviceListAdapter.getItem(dragSrcPosition).getDtype().equals("1")) {
            ToastUtil.toast(mContext, stag);

        } else {
            AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(mContext);
            confirmDialogBuilder.setTitle(R.string.confirm_dialog_title);
            confirmDialogBuilder.setMessage("确定删除该设备吗?");
            confirmDialogBuilder.setPositiveButton(R.string.btn_sure_text, new CustomDeleDeviceSureBtnClickListener(
                    dragSrcPosition));
            confirmDialogBuilder.setNegativeButton(R.string.btn_cancel_text, null);
            confirmDialogBuilder.create().show();
        }
    }

    UserDevicesDataManager.IDeleteDeviceCallBack deleteDeviceCallBack = new UserDevicesDataManager.IDeleteDeviceCallBack() {

        @Override
        public void onGetDataSuccess(OperationModel operationModel) {

            // A result of 1 is the only value treated as success; it reloads the list from cache
            // and server so the adapter matches the server state. On failure only a toast is
            // shown, and the row removed locally before the request stays removed.
            if (operationModel != null && operationModel.getResult() == 1) {
                ToastUtil.toast(mContext, R.string.dele_device_success);
                // Set again because a send between the confirmation and this reply may have
                // cleared the flag, and the reload is also a change to announce.
                isDeviceListChangedByDelete = true;
                getDeviceList();
            } else {
                ToastUtil.toast(mContext, R.string.dele_device_failed);
            }
        }

        @Override
        public void onGetDataFailed(String errMsg) {
            ToastUtil.toast(mContext, R.string.dele_device_failed);
        }
    };

    private BroadcastReceiver deletesDeviceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // The position defaults to 0 when the intent has no such extra.
                int position = intent.getIntExtra("position", 0);
                deletesDevice(position);
            }
        }
    };

    private BroadcastReceiver updatesDeviceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Marks the list as changed by deletion, so leaving the page broadcasts it, before
                // reloading from cache and server.
                isDeviceListChangedByDelete = true;
                getDeviceList();
            }
        }
    };

    /**
     * 设备固件升级成功后，更新设备信息去除小红点
     */
    private BroadcastReceiver deviceFirmwareUpdatedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Every entry whose id matches gets upgrade "0", and the adapter is reset after
                // each match; the local table is not written here, only the in-memory list.
                String device_id = intent.getStringExtra("device_id");
                for (int i = 0; i < userDeviceInfoList.size(); i++) {
                    if (device_id.equals(userDeviceInfoList.get(i).getDevice_id())) {
                        userDeviceInfoList.get(i).setUpgrade("0");
                        deviceListAdapter.setData(userDeviceInfoList);
                    }
                }
            }
        }
    };

    /**
     * Confirms the deletion of the device at the given position.
     */
    public class CustomDeleDeviceSureBtnClickListener implements DialogInterface.OnClickListener {

        /**
         * Adapter index captured when the dialog is built; whatever item sits there when the user
         * confirms is the one deleted.
         */
        private int dragSrcPosition;

        public CustomDeleDeviceSureBtnClickListener(int dragSrcPosition) {

            this.dragSrcPosition = dragSrcPosition;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The row is removed from the adapter and the local table before the server replies,
            // so it disappears at once.
            UserDeviceInfo dragItem = deviceListAdapter.getItem(dragSrcPosition);
            deviceListAdapter.remove(dragItem);
            deviceListAdapter.notifyDataSetChanged();

            LocalUserDeviceInfoManager deviceInfoManager = new LocalUserDeviceInfoManager(getActivity());
            deviceInfoManager.deleteUserDeviceTable(SPData.getToken(getActivity()), dragItem.getDevice_id(), dragItem.getDtype());
            isDeviceListChangedByDelete = true;
            // The server delete runs after the local removal; its reply is handled by
            // deleteDeviceCallBack.
            userDevicesDataManager.deleteDevice(dragItem.getDevice_id(), deleteDeviceCallBack);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the request started in onItemClick; the reply carries the new title and room id.
        // Nothing is updated when the adapter has no recorded clicked item.
        if (requestCode == REQUEST_CODE && resultCode == SharedListActivity.RESULT_OK) {
            String title = data.getStringExtra("title");
            String roomId = data.getStringExtra("roomId");
            if (null != deviceListAdapter) {
                if (null != deviceListAdapter.mClickUserDeviceInfo) {
                    // Other screens are told the new title first, then the title is persisted and
                    // the in-memory item updated so the list redraws with it.
                    Intent intent = new Intent("DEVICE_DESC_UPDATED");
                    intent.putExtra("device_id", deviceListAdapter.mClickUserDeviceInfo.getDevice_id());
                    intent.putExtra("device_desc", title);
                    mContext.sendBroadcast(intent);

                    LocalUserDeviceInfoManager.updateUserDeviceInfoTitle(getActivity(), deviceListAdapter.mClickUserDeviceInfo.getDevice_id(), title);

                    deviceListAdapter.mClickUserDeviceInfo.setRoomid(roomId);
                    deviceListAdapter.mClickUserDeviceInfo.setTitle(title);
                    deviceListAdapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void EachDeviceDataHandle() {
        // Works on userDeviceInfoList in place, so the field must be assigned before each call.
        for (UserDeviceInfo deviceInfo : userDeviceInfoList) {
            boolean hasSensorId0 = false;
            for (Sensors s : deviceInfo.getSensors()) {
                String sensorId = s.getSensor_id();
                if (sensorId.equals("0")) {
                    hasSensorId0 = true;
                }
                try {
                    // A sensor id missing from hashMap yields null, the resulting exception is
                    // printed, and the sensor keeps its existing title.
                    s.setTitle(hashMap.get(sensorId).getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The check makes repeated passes safe: a device that already has sensor "0",
            // including one added by an earlier pass, does not get a second.
            if (!hasSensorId0) {
                Sensors mainSensor = new Sensors();
                // sensor_id=0标识主机
                mainSensor.setSensor_id("0");
                mainSensor.setTitle("主机");
                // The host sensor copies the device-level version, life, theme and upgrade fields,
                // and is inserted at index 0 so it is listed first.
                mainSensor.setVersion(deviceInfo.getVersion());
                mainSensor.setLife(deviceInfo.getLife());
                mainSensor.setThemeid(deviceInfo.getThemeid());
                mainSensor.setUpgrade(deviceInfo.getUpgrade());
                mainSensor.setUpgrading(deviceInfo.getUpgrading());

                deviceInfo.getSensors().add(0, mainSensor);
            }
        }
    }

    // if dragging position changes, then send broadcast for changing
    public void sendBroadcastToNotifyDeviceListUpdate() {
        // save drag position
        localUserDeviceInfoManager.updateUserDeviceTable(token, deviceListAdapter.getData());

        // send broadcast
        Intent intent = new Intent("action.device_list_changed");

        // Receivers of action.device_list_changed get all three flags, so they can tell a reorder,
        // a deletion or an addition apart.
        intent.putExtra("isDeviceListChangedBySort", isDeviceListChangedBySort);
        intent.putExtra("isDeviceListChangedByDelete", isDeviceListChangedByDelete);
        intent.putExtra("isDeviceListChangedByAdd", isDeviceListChangedByAdd);
        mContext.sendBroadcast(intent);

        MainActivity activity = (MainActivity) getActivity();

        isDeviceListChangeBroadcastSended = true;
        // Every flag is reset after sending, so each change is persisted and announced once.
        isDeviceListChangedByDelete = false;
        isDeviceListChangedBySort = false;
        isDeviceListChangedByAdd = false;
    }

    /**
     * ListView item click listener.
     * Start {@link SharedListActivity}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof UserDeviceInfo) {
            String stag = "无法获取设备信息，请登录网页版";
            UserDeviceInfo userDeviceInfo = (UserDeviceInfo) obj;
            // dtype "2" only gets a toast, dtype "0" opens SharedListActivity, and any other type
            // does nothing.
            if (userDeviceInfo.getDtype().equals("2")) {
                ToastUtil.toast(mContext, stag);
            }
            else if (userDeviceInfo.getDtype().equals("0")) {
                // The item travels as a serialized extra, and the activity is started for
                // REQUEST_CODE so onActivityResult can apply the returned title and room id.
                Intent intent = new Intent(mContext, SharedListActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("userDeviceInfo", userDeviceInfo);
                intent.putExtras(b);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
                ((Activity) mContext).overridePendingTransition(R.drawable.activity_in_right_to_left,
                        R.drawable.activity_out_right_to_left);
            }
        }
    }

}
