/*
 * Wraps the app's device, room and sensor server requests behind callback interfaces, and turns
 * raw sensor readings into display rows. Each request method builds an HttpTask with an anonymous
 * HttpListener and executes it with an HttpParam. On success, fastjson parses the response text
 * into model objects that go to the caller's callback; in most methods, failures, no network, no
 * data and token problems become localized strings passed to the same callback's onGetDataFailed.
 * changeValues is the one synchronous step: it joins a reading list with sensor metadata from the
 * local SensorsListDatabaseManager to pick a colour band and level per sensor. The static flags
 * loadDataing, tiXing1 and tiXing2 are shared by all instances.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.Log;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SensorsListDatabaseManager;
import com.dalvetia.dalvetia.model.DeviceEnviromentInfo;
import com.dalvetia.dalvetia.model.HourAnalysisDataModel;
import com.dalvetia.dalvetia.model.OperationModel;
import com.dalvetia.dalvetia.model.RoomInfo;
import com.dalvetia.dalvetia.model.Sensor8HourDataModel;
import com.dalvetia.dalvetia.model.SensorDetailModel;
import com.dalvetia.dalvetia.model.SensorsListModel;
import com.dalvetia.dalvetia.model.SensorsListShowMolde;
import com.dalvetia.dalvetia.model.SensorsValuesInfo;
import com.dalvetia.dalvetia.model.SensorsValuesInfoAdd;
import com.dalvetia.dalvetia.model.UserDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理用户设备的相关信息
 */
public class UserDevicesDataManager {
    /**
     * Used to build each HttpTask, to read the string resources that become failure messages, and
     * to show toasts; it is also handed to the database manager in the constructor.
     */
    private Context context;
    /**
     * Local store of sensor metadata keyed by sensor id (title, unit, maximum tick and colour
     * bands). changeValues reads all of it through checkAlls on every call.
     */
    private SensorsListDatabaseManager sensorsListDatabaseManager;
    /**
     * Placeholder that changeValues shows in place of a reading whose value is empty.
     */
    public static final String DATASTATISTICING = "--";
    /**
     * A reading whose text equals this constant or DATAYUREZHONG2 is shown as-is. It skips the
     * numeric colour classification, so the row keeps the default colour, an empty description and
     * no level.
     */
    public static final String DATAYUREZHONG = "预热中";
    public static final String DATAYUREZHONG2 = "校准中";
    /**
     * Static, so one flag is shared by every instance. getSensorAddData sets it to true just
     * before its request runs, and any of that request's listener callbacks sets it back to false.
     * While it is true, further getSensorAddData calls return without sending anything or calling
     * their callback.
     */
    public static boolean loadDataing = false;
    /**
     * Set to true by getSensorAddData's noNet handler. From then on, that method's onLoadFailed no
     * longer passes its failure tip to the callback. Nothing in this class sets it back to false.
     */
    public static boolean tiXing1 = false;
    /**
     * Set to true only by getUserDevicesInfoList's noNet handler. It is public and static, so code
     * outside this class can read it.
     */
    public static boolean tiXing2 = false;

    /**
     * Holds the given context and opens the sensor metadata store. Every request method and
     * changeValues depend on both being set here.
     */
    public UserDevicesDataManager(Context mContext) {
        this.context = mContext;
        // Created once per instance and reused by each changeValues call.
        sensorsListDatabaseManager = new SensorsListDatabaseManager(context);
    }

    /**
     * 获取用户设备信息列表
     *
     * @param userDeviceDataManagerCallBack
     */
    public void getUserDevicesInfoList(
            final IGetUserDevicesInfoListCallBack userDeviceDataManagerCallBack) {
        // On success the response data is parsed as a list of UserDeviceInfo and passed to the
        // callback. Of the four other listener paths, only onLoadFailed reaches the callback, with
        // the network-time error text. noNet, noData and the token path only log (noNet also sets
        // tiXing2), so the caller hears nothing in those cases.
        HttpTask userDeviceInfoTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    Log.writeToMyLogFile("-------->>result:" + result.getData());
                    if (result != null && result.getData() != null) {

                        // parseArray expects the data to be a JSON array. Any exception while
                        // parsing or inside the callback lands in the catch below: it is logged
                        // and printed, and the callback gets neither success nor failure.
                        List<UserDeviceInfo> userDeviceInfoList = JSON
                                .parseArray(result.getData(), UserDeviceInfo.class);
                        if (userDeviceDataManagerCallBack != null) {
                            Log.writeToMyLogFile("-------->>userDeviceDataManagerCallBack:");
                            userDeviceDataManagerCallBack
                                    .onGetDataSuccess(userDeviceInfoList);
                        }

                    }
                } catch (Exception e) {
                    Log.writeToMyLogFile("-------->>Exception:" + e);

                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                Log.writeToMyLogFile("-------->>onLoadFailed:");
                if (userDeviceDataManagerCallBack != null) {
                    // The message comes from the nettime_error string resource, not from the
                    // HttpResult.
                    userDeviceDataManagerCallBack.onGetDataFailed(context.getResources().getString(R.string.nettime_error));
                }
            }

            @Override
            public void noNet(HttpTask task) {
                Log.writeToMyLogFile("-------->>noNet:");

                // The only effect besides logging; no failure message goes to the callback on this
                // path.
                tiXing2 = true;
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                Log.writeToMyLogFile("-------->>noData:");
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                Log.writeToMyLogFile("-------->>onTokenExpireOrForbidden:");
            }

        });

        // Shows a progress dialog while the device list loads; most other read requests in this
        // class do not set it.
        userDeviceInfoTask.setShowProgressDialog(true);
        // The false flag goes with a request that carries no JSON body. Compare
        // modifyDeviceDescInfo, addNewDevice and getSensorAddData, which pass true together with a
        // body.
        userDeviceInfoTask.execute(new HttpParam(
                "https://api.airmonitor.example/v2.2/Devices/List", false));
        Log.writeToMyLogFile("-------->>请求完:");

    }

    /**
     * 获取指定用户设备的所有传感器的数值列表
     *
     * @param deviceID
     * @param getAllSensorValueByDeviceIdCallBack
     */
    public void getAllSensorValueByDeviceId(String deviceID, String dtype,
                                            final IGetAllSensorValueByDeviceIdCallBack getAllSensorValueByDeviceIdCallBack) {
        // Same listener shape as the other read requests. Success parses a list of
        // SensorsValuesInfo; onLoadFailed, noNet, noData and the token path each pass a different
        // string resource to onGetDataFailed.
        HttpTask userSensorValueInfoTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {
                        // The parsed list is handed over unchanged. changeValues later treats its
                        // first element as the online-status entry and the rest as sensor
                        // readings.
                        List<SensorsValuesInfo> sensorsValueList = JSON
                                .parseArray(result.getData(),
                                        SensorsValuesInfo.class);

                        if (getAllSensorValueByDeviceIdCallBack != null) {
                            getAllSensorValueByDeviceIdCallBack
                                    .onGetDataSuccess(sensorsValueList);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, so the caller receives no callback at all
                    // for a malformed response.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getAllSensorValueByDeviceIdCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.nettime_error);
                    getAllSensorValueByDeviceIdCallBack
                            .onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getAllSensorValueByDeviceIdCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getAllSensorValueByDeviceIdCallBack
                            .onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getAllSensorValueByDeviceIdCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getAllSensorValueByDeviceIdCallBack
                            .onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getAllSensorValueByDeviceIdCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getAllSensorValueByDeviceIdCallBack
                            .onGetDataFailed(tokenExpireTip);
                }
            }

        });
        // The device id and dtype are appended as raw path segments, in that order, with no
        // encoding. A null argument becomes the text "null" in the path.
        userSensorValueInfoTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.2/Devices/" + deviceID + "/Sensors" + "/"
                        + dtype, false));

    }

    /**
     * Result contract for getAllSensorValueByDeviceId: exactly one of the two methods is called
     * per listener path, except when parsing throws, in which case neither is called.
     */
    public interface IGetAllSensorValueByDeviceIdCallBack {
        void onGetDataSuccess(List<SensorsValuesInfo> sensorsValueList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * Result contract for getUserDevicesInfoList. In that method only success and onLoadFailed
     * reach it.
     */
    public interface IGetUserDevicesInfoListCallBack {
        void onGetDataSuccess(List<UserDeviceInfo> userDeviceInfoList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 获取设备环境信息
     *
     * @param deviceId
     * @param getDeviceEnvironmentInfoCallBack
     */
    public void getDeviceEnvironmentInfo(String deviceId, String dtype,
                                         final IGetDeviceEnvironmentInfoCallBack getDeviceEnvironmentInfoCallBack) {
        // Unlike the list requests, success parses a single DeviceEnviromentInfo object with
        // parseObject rather than an array.
        HttpTask getDeviceEnvironmentInfoTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        DeviceEnviromentInfo deviceEnviromentInfo = JSON.parseObject(
                                result.getData(), DeviceEnviromentInfo.class);
                        if (getDeviceEnvironmentInfoCallBack != null) {
                            getDeviceEnvironmentInfoCallBack
                                    .onGetDataSuccess(deviceEnviromentInfo);
                        } else {
                            // When no callback was given, a toast with testString9 is shown
                            // instead of delivering the parsed object.
                            ToastUtil.toast(context, R.string.testString9);//回调error
                        }
                    }
                    // Logs the raw response data once the parse and callback have returned.
                    Log.writeToMyLogFile("----result:"+result.getData());
                } catch (Exception e) {
                    // Any exception from parsing, the callback or the log line shows a
                    // testString10 toast; the callback is not told of the failure.
                    ToastUtil.toast(context, R.string.testString10);
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getDeviceEnvironmentInfoCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.get_device_environmentinfo_failed);
                    getDeviceEnvironmentInfoCallBack
                            .onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getDeviceEnvironmentInfoCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getDeviceEnvironmentInfoCallBack
                            .onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getDeviceEnvironmentInfoCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getDeviceEnvironmentInfoCallBack
                            .onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getDeviceEnvironmentInfoCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getDeviceEnvironmentInfoCallBack
                            .onGetDataFailed(tokenExpireTip);
                }
            }

        });

        // The device id and dtype go into the path around the EnvironStatus segment, as raw text.
        getDeviceEnvironmentInfoTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.2/Devices/" + deviceId + "/EnvironStatus/"
                        + dtype, false));
    }

    /**
     * Result contract for getDeviceEnvironmentInfo: success delivers one parsed object, and
     * failure a localized message.
     */
    public interface IGetDeviceEnvironmentInfoCallBack {

        void onGetDataSuccess(DeviceEnviromentInfo deviceEnviromentInfo);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 获取房间数据列表
     *
     * @param getRoomListCallBack
     */
    public void getRoomList(final IGetRoomListCallBack getRoomListCallBack) {
        // Fetches the room list. Success parses a list of RoomInfo; each failure path maps to a
        // string resource, with get_room_list_failed for onLoadFailed.
        HttpTask sensorChanelTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        // Each RoomInfo comes from one element of the JSON array in the response
                        // data.
                        List<RoomInfo> roomList = JSON.parseArray(result.getData(), RoomInfo.class);
                        if (getRoomListCallBack != null) {
                            getRoomListCallBack
                                    .onGetDataSuccess(roomList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getRoomListCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.get_room_list_failed);
                    getRoomListCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getRoomListCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getRoomListCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getRoomListCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getRoomListCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getRoomListCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getRoomListCallBack.onGetDataFailed(tokenExpireTip);
                }
            }

        });
        // Shows a progress dialog while the rooms load.
        sensorChanelTask.setShowProgressDialog(true);
        // A fixed path with no arguments, so the result does not depend on a device.
        sensorChanelTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.0/Common/rooms", false));

    }

    /**
     * 修改设备的基本信息
     *
     * @param modifyDeviceInfoCallBack
     * @param device_id
     * @param title
     * @param roomid
     */
    public void modifyDeviceDescInfo(
            final IModifyDeviceDescInfoCallBack modifyDeviceInfoCallBack,
            String device_id, String title, String roomid) {
        // Sends an update for one device and reports the server's OperationModel reply. The
        // listener follows the same mapping as the read requests, with modify_device_desc_failed
        // for onLoadFailed.
        HttpTask sensorChanelTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        // The reply is parsed as a single OperationModel. Whatever it says about
                        // success is passed to the callback unchanged; no field of it is checked
                        // here.
                        OperationModel operationModel = JSON.parseObject(
                                result.getData(), OperationModel.class);
                        if (modifyDeviceInfoCallBack != null) {
                            modifyDeviceInfoCallBack.onGetDataSuccess(operationModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (modifyDeviceInfoCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.modify_device_desc_failed);
                    modifyDeviceInfoCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (modifyDeviceInfoCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    modifyDeviceInfoCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (modifyDeviceInfoCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    modifyDeviceInfoCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (modifyDeviceInfoCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    modifyDeviceInfoCallBack.onGetDataFailed(tokenExpireTip);
                }
            }

        });

        // Body fields for the update. All three arguments go into the JSON object exactly as
        // given, under the keys device_id, title and roomid.
        JSONObject jsonData = new JSONObject();
        jsonData.put("device_id", device_id);
        jsonData.put("title", title);
        jsonData.put("roomid", roomid);

        // The true flag goes with the JSON body set on the next line, as in addNewDevice and
        // getSensorAddData.
        HttpParam param = new HttpParam("http://api.airmonitor.example/v2.0/devices/update",
                true);
        // The body is serialized once here; later changes to jsonData would not reach the request.
        param.setJsonParams(jsonData.toJSONString());
        // 需要进度条
        sensorChanelTask.setShowProgressDialog(true);
        // Execution starts only after the listener, body and progress dialog are configured.
        // Calling setters after execute would not be covered by the shown order.
        sensorChanelTask.execute(param);

    }

    /**
     * Result contract for modifyDeviceDescInfo, carrying the parsed reply.
     */
    public interface IModifyDeviceDescInfoCallBack {
        void onGetDataSuccess(OperationModel operationModel);

        void onGetDataFailed(String failedTip);

    }

    /**
     * Result contract for getRoomList.
     */
    public interface IGetRoomListCallBack {
        void onGetDataSuccess(List<RoomInfo> roomList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 把传感器数值转换为显示用的列表，第一项为在线状态
     *
     * @param list
     * @return
     */
    public  List<SensorsListShowMolde>  changeValues(List<SensorsValuesInfo> list, Context context) {
        // Stays null unless the input has at least one element; callers must handle a null return.
        List<SensorsListShowMolde> showlist = null;
        SensorsListShowMolde sensorsListShowMolde = null;
        // A null or empty input leaves showlist null, so the method returns null rather than an
        // empty list.
        if (list == null || list.size() == 0) {

        } else {
            // From here on, the result is a list even if it ends up empty, for example when the
            // input holds only the status entry.
            showlist = new ArrayList<SensorsListShowMolde>();
            //数据库取出
            HashMap<String, SensorsListModel> datalist = sensorsListDatabaseManager.checkAlls();
            //判断是否在线
            boolean isonline = false;
            // The list is already known to be non-empty here. A null first element leaves isonline
            // false.
            if (list != null && list.size() > 0 && list.get(0) != null) {
                // Element 0 only carries the device's online status in its value; it is never
                // turned into a row.
                isonline = checkOnlineStatus(list.get(0).getValue());
            }
            // Starts at 1 so the status entry is skipped. An input of n elements yields n-1 rows,
            // in the input's order.
            for (int s = 1; s < list.size(); s++) {
                sensorsListShowMolde = new SensorsListShowMolde();
                // Expects the local metadata to hold an entry for each sensor id in the readings,
                // since title, unit, maximum tick and colours are read from it without a check.
                SensorsListModel sensorsListModel = datalist.get(list.get(s).getSensor_id());
                // Every row gets the same online flag, taken from element 0.
                sensorsListShowMolde.setIsonline(isonline);
                sensorsListShowMolde.setSensorid(list.get(s).getSensor_id());
                sensorsListShowMolde.setValue(list.get(s).getValue());
                sensorsListShowMolde.setTimestamp(list.get(s).getTimestamp());
                sensorsListShowMolde.setTitle(sensorsListModel.getTitle());
                sensorsListShowMolde.setUnit(sensorsListModel.getUnit());
                sensorsListShowMolde.setMaxValue(sensorsListModel.getMaxtick());
                // Defaults: an empty description and the colour "#f2ffffff". They stay when the
                // value is empty, when it is one of the two status texts, or when the colour list
                // is empty. Level is only set inside the band loop.
                sensorsListShowMolde.setValueDescrib("");
                sensorsListShowMolde.setValueColor("#f2ffffff");
                //判断如果值是空的 直接显示"--"
                if (StringUtil.isEmpty(list.get(s).getValue())) {
                    // Replaces the empty value set two lines up, so the row shows "--" with the
                    // default colour.
                    sensorsListShowMolde.setValue(DATASTATISTICING);
                } else {
                    // The two status texts bypass parsing. Without this branch, getfloat would
                    // throw on them.
                    if (list.get(s).getValue().equals(DATAYUREZHONG) || list.get(s).getValue().equals(DATAYUREZHONG2)) {

                    } else {
                        String pattern1 = "(<)";
                        // The regex "(<)" matches each '<' character, and replacing with ""
                        // removes them all, so "<50" becomes "50" before parsing.
                        String newdata = list.get(s).getValue().replaceAll(pattern1, "");
                        // Any other non-numeric text makes Float.parseFloat throw
                        // NumberFormatException, which changeValues does not catch, so it reaches
                        // the caller.
                        float currentnum = getfloat(newdata);//替换<的值
                        //具体的预设值
                        for (int m = 0; m < sensorsListModel.getColors().size(); m++) {
                            // An empty high parses as 0 through getfloat, so such a band matches
                            // only negative values.
                            float maxlimted = getfloat(sensorsListModel.getColors().get(m).getHigh());
                            if (currentnum < maxlimted) {
                                sensorsListShowMolde.setValueColor(sensorsListModel.getColors().get(m).getColor());
                                sensorsListShowMolde.setValueDescrib(sensorsListModel.getColors().get(m).getLeveltitle());
                                sensorsListShowMolde.setLevel(sensorsListModel.getColors().get(m).getLevel());
                                break;
                            }
                            // Catch-all for values not below any high. Example with highs 35, 75,
                            // 115 and value 200: no comparison succeeds, and at m=2 the last band
                            // is applied. If the last band matched by comparison, the break above
                            // already ended the loop before this check.
                            if (m == sensorsListModel.getColors().size()-1) {
                                sensorsListShowMolde.setValueColor(sensorsListModel.getColors().get(m).getColor());
                                sensorsListShowMolde.setValueDescrib(sensorsListModel.getColors().get(m).getLeveltitle());
                                sensorsListShowMolde.setLevel(sensorsListModel.getColors().get(m).getLevel());
                            }
                        }
                    }
                }
                // Rows with empty or status values are added too, only without a colour band.
                showlist.add(sensorsListShowMolde);
            }
        }
        return showlist;
    }

    /**
     * 判断是不是实时数据
     *
     * @param sensor_id
     * @return
     */
    public boolean isRealtimeValue(String sensor_id) {
        // True only for the exact ids "1", "2" and "3". The comparison is on strings, so "01" or "
        // 1" gives false, and so does a null or empty id.
        if (!StringUtil.isEmpty(sensor_id) && (sensor_id.equals("1") || sensor_id.equals("2") || sensor_id.equals("3"))) {
            return true;
        } else return false;
    }

    /**
     * True only when the value equals the exact literal below. Null, empty or any other text
     * counts as offline.
     */
    private boolean checkOnlineStatus(String value) {
        if (!StringUtil.isEmpty(value) && value.equals("在线")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty or null text gives 0.0f. Anything else goes to Float.parseFloat, which throws on
     * non-numeric text; the exception is left to the caller.
     */
    private float getfloat(String value) {
        float x;
        if (StringUtil.isEmpty(value)) {
            x = 0.00f;
        } else {
            x = Float.parseFloat(value);
        }
        return x;
    }


    /**
     * 根据设备ID，传感器ID查找数值
     *
     * @param device_id
     * @param sensor_id
     * @param getSensor8HourDataCallBack
     */
    public void getSensor8HourData(String device_id, final String sensor_id, final IGetSensor8HourData getSensor8HourDataCallBack) {
        // Requests the 8-hour history of one sensor. Success parses a list of
        // Sensor8HourDataModel; each failure path maps to a string resource, with
        // get_sensor_8hour_data_failed for onLoadFailed.
        HttpTask getSensor8HourDataTask = new HttpTask(context, new HttpListener() {
            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {
                        List<Sensor8HourDataModel> sensor8HourDataModelList = JSON.parseArray(result.getData(),
                                Sensor8HourDataModel.class);

                        if (getSensor8HourDataCallBack != null) {
                            // Passes back the sensor_id given to the request together with its
                            // data, so a caller that starts several of these requests can match
                            // each reply to its sensor.
                            getSensor8HourDataCallBack.onGetDataSuccess(sensor_id, sensor8HourDataModelList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getSensor8HourDataCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.get_sensor_8hour_data_failed);
                    getSensor8HourDataCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getSensor8HourDataCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getSensor8HourDataCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getSensor8HourDataCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getSensor8HourDataCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getSensor8HourDataCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getSensor8HourDataCallBack.onGetDataFailed(tokenExpireTip);
                }
            }
        });
        // The device id and sensor id are appended as raw path segments around the Sensors
        // segment, followed by 8Historys.
        getSensor8HourDataTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.0/Devices/" + device_id + "/Sensors"
                        + "/" + sensor_id + "/8Historys", false));

    }

    /**
     * Result contract for getSensor8HourData. Only success carries the sensor id; failures carry
     * just a message.
     */
    public interface IGetSensor8HourData {
        void onGetDataSuccess(String sensor_id, List<Sensor8HourDataModel> sensor8HourDataModelList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 获取最近一段时间的传感器数据
     *
     * @param device_id
     * @param jsonData
     * @param getSensorAddDataCallBack
     */
    public void getSensorAddData(String device_id, final JSONObject jsonData, final IGetSensorAddData getSensorAddDataCallBack) {
        // The guard drops the call entirely while another getSensorAddData request is in flight;
        // that dropped caller never receives a callback. The check and the later set are two
        // separate steps.
        if (loadDataing == false) {
            HttpTask getSensorAddDataTask = new HttpTask(context, new HttpListener() {
                @Override
                public void onLoadFinish(HttpTask task, HttpResult result) {
                    // Reset before parsing, so an exception while parsing or in the callback does
                    // not leave the flag stuck at true.
                    loadDataing = false;
                    try {
                        if (result != null && result.getData() != null) {
                            List<SensorsValuesInfoAdd> sensorAddDataModelList = JSON.parseArray(result.getData(),
                                    SensorsValuesInfoAdd.class);
                            if (getSensorAddDataCallBack != null) {
                                getSensorAddDataCallBack.onGetDataSuccess(sensorAddDataModelList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(HttpTask task, HttpResult result) {
                    loadDataing = false;
                    // Once tiXing1 is true, later load failures clear the flag but stay silent to
                    // the callback.
                    if (getSensorAddDataCallBack != null && !tiXing1) {
                        String failedTip = context.getResources().getString(
                                R.string.get_sensor_8hour_data_failed);
                        getSensorAddDataCallBack.onGetDataFailed(failedTip);
                    }
                }

                @Override
                public void noNet(HttpTask task) {
                    // Set before the flag reset and the callback, so the suppression applies to
                    // every later onLoadFailed of this method.
                    tiXing1 = true;
                    loadDataing = false;
                    if (getSensorAddDataCallBack != null) {
                        String noNetTip = context.getResources().getString(
                                R.string.no_net);
                        getSensorAddDataCallBack.onGetDataFailed(noNetTip);
                    }
                }

                @Override
                public void noData(HttpTask task, HttpResult result) {
                    loadDataing = false;
                    if (getSensorAddDataCallBack != null) {
                        String NoDataTip = context.getResources().getString(
                                R.string.no_data);
                        getSensorAddDataCallBack.onGetDataFailed(NoDataTip);
                    }
                }

                @Override
                public void onTokenExpireOrForbidden(HttpTask task,
                                                     HttpResult result) {
                    loadDataing = false;
                    if (getSensorAddDataCallBack != null) {
                        String tokenExpireTip = context.getResources().getString(
                                R.string.token_expire);
                        getSensorAddDataCallBack.onGetDataFailed(tokenExpireTip);
                    }
                }
            });
            // The true flag goes with the JSON body set below, and the device id is a raw path
            // segment.
            HttpParam param = new HttpParam(
                    "http://api.airmonitor.example/v2.2/devices/" + device_id + "/Datas", true);
            // jsonData must not be null; its content is sent unchanged as the request body, so the
            // caller decides the query fields.
            param.setJsonParams(jsonData.toJSONString());
            // Set only after the task and body are built, right before execute, so an exception in
            // the lines above leaves the flag false.
            loadDataing = true;
            getSensorAddDataTask.execute(param);
        }
    }

    /**
     * Result contract for getSensorAddData.
     */
    public interface IGetSensorAddData {
        void onGetDataSuccess(List<SensorsValuesInfoAdd> sensorAddDataModelList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 获取当天的小时分析数据
     *
     * @param device_id
     * @param sensor_id
     * @param getSensorHourAnalysisDataOfTodayCallBack
     */
    public void getSensorHourAnalysisDataOfToday(String device_id, final String sensor_id, final IGetSensorHourAnalysisDataOfToday getSensorHourAnalysisDataOfTodayCallBack) {
        // Fetches today's hourly analysis for one sensor. Success parses a list of
        // HourAnalysisDataModel; failure paths map to string resources, with
        // get_hour_analysis_data_failed for onLoadFailed.
        HttpTask getSensorHourAnalysisDataOfTodayTask = new HttpTask(context, new HttpListener() {
            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {
                        List<HourAnalysisDataModel> hourAnalysisDataModelList = JSON.parseArray(result.getData(),
                                HourAnalysisDataModel.class);

                        if (getSensorHourAnalysisDataOfTodayCallBack != null) {
                            // Echoes the requesting sensor_id with the list, in the same way as
                            // getSensor8HourData.
                            getSensorHourAnalysisDataOfTodayCallBack.onGetDataSuccess(sensor_id, hourAnalysisDataModelList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getSensorHourAnalysisDataOfTodayCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.get_hour_analysis_data_failed);
                    getSensorHourAnalysisDataOfTodayCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getSensorHourAnalysisDataOfTodayCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getSensorHourAnalysisDataOfTodayCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getSensorHourAnalysisDataOfTodayCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getSensorHourAnalysisDataOfTodayCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getSensorHourAnalysisDataOfTodayCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getSensorHourAnalysisDataOfTodayCallBack.onGetDataFailed(tokenExpireTip);
                }
            }
        });
        // The device id and sensor id go into the path as raw segments, followed by
        // HourAnalysisDataOfToday.
        getSensorHourAnalysisDataOfTodayTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.0/Devices/" + device_id + "/Sensors"
                        + "/" + sensor_id + "/HourAnalysisDataOfToday", false));

    }

    /**
     * Result contract for getSensorHourAnalysisDataOfToday.
     */
    public interface IGetSensorHourAnalysisDataOfToday {
        void onGetDataSuccess(String sensor_id, List<HourAnalysisDataModel> hourAnalysisDataModelList);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 根据key获取设备的Mac
     *
     * @param key
     * @param getDeviceMacKeyCallBack
     */
    public void getDeviceMacKey(String key, final IGetDeviceMacKeyCallBack getDeviceMacKeyCallBack) {
        // Looks up a device's mac from a key. The reply is read as a generic JSON object rather
        // than a model class.
        HttpTask getDeviceMacTask = new HttpTask(context, new HttpListener() {
            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {
                        // Only the "mac" field of the parsed object is used; any other fields are
                        // ignored.
                        JSONObject jsonObject = JSON.parseObject(result.getData());
                        // A missing key yields null, which is still passed to onGetDataSuccess. A
                        // non-string value throws ClassCastException, which the catch absorbs, so
                        // no callback fires in that case.
                        String mac = (String) jsonObject.get("mac");

                        if (getDeviceMacKeyCallBack != null) {
                            getDeviceMacKeyCallBack.onGetDataSuccess(mac);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getDeviceMacKeyCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.get_device_mac_key_failed);
                    getDeviceMacKeyCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getDeviceMacKeyCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getDeviceMacKeyCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getDeviceMacKeyCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getDeviceMacKeyCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getDeviceMacKeyCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getDeviceMacKeyCallBack.onGetDataFailed(tokenExpireTip);
                }
            }
        });
        // The key is appended to the query string as-is, with no URL encoding.
        getDeviceMacTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.0/Common/DeviceMacKey?key=" + key, false));

    }

    /**
     * Result contract for getDeviceMacKey. Success carries only the mac text, which may be null.
     */
    public interface IGetDeviceMacKeyCallBack {
        void onGetDataSuccess(String mac);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 添加新设备
     *
     * @param addNewDeviceCallBack
     * @param macid
     * @param title
     * @param roomid
     * @param longitude
     * @param latitude
     */
    public void addNewDevice(
            final IAddNewDeviceCallBack addNewDeviceCallBack,
            String macid, String title, String roomid, String longitude, String latitude) {
        // Registers a new device and reports the server's OperationModel reply. The listener
        // follows the same mapping as modifyDeviceDescInfo, with add_new_device_failed for
        // onLoadFailed.
        HttpTask addNewDeviceTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        OperationModel operationModel = JSON.parseObject(
                                result.getData(), OperationModel.class);
                        if (addNewDeviceCallBack != null) {
                            addNewDeviceCallBack.onGetDataSuccess(operationModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (addNewDeviceCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.add_new_device_failed);
                    addNewDeviceCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (addNewDeviceCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    addNewDeviceCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (addNewDeviceCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    addNewDeviceCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (addNewDeviceCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    addNewDeviceCallBack.onGetDataFailed(tokenExpireTip);
                }
            }

        });

        // Body fields. Coordinates are sent as the strings given, with no parsing or range check
        // here.
        JSONObject jsonData = new JSONObject();
        jsonData.put("macid", macid);
        jsonData.put("title", title);
        jsonData.put("roomid", roomid);
        jsonData.put("longitude", longitude);
        jsonData.put("latitude", latitude);

        HttpParam param = new HttpParam("http://api.airmonitor.example/v2.0/devices/add",
                true);
        // Serialized once, before execution, as in modifyDeviceDescInfo.
        param.setJsonParams(jsonData.toJSONString());
        // 添加信息时 需要进度条
        addNewDeviceTask.setShowProgressDialog(true);
        // The progress dialog is enabled just above this call, before the request starts.
        addNewDeviceTask.execute(param);

    }

    /**
     * Result contract for addNewDevice.
     */
    public interface IAddNewDeviceCallBack {
        void onGetDataSuccess(OperationModel operationModel);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 删除设备
     *
     * @param device_id
     * @param deleteDeviceCallBack
     */
    public void deleteDevice(String device_id, final IDeleteDeviceCallBack deleteDeviceCallBack) {
        // Deletes one device and reports the server's OperationModel reply. The listener follows
        // the same mapping as the other write requests, with dele_device_failed for onLoadFailed.
        HttpTask deleteDeviceTask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        // The reply is parsed and passed on without checking its content.
                        OperationModel operationModel = JSON.parseObject(
                                result.getData(), OperationModel.class);
                        if (deleteDeviceCallBack != null) {
                            deleteDeviceCallBack.onGetDataSuccess(operationModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (deleteDeviceCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.dele_device_failed);
                    deleteDeviceCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (deleteDeviceCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    deleteDeviceCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (deleteDeviceCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    deleteDeviceCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (deleteDeviceCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    deleteDeviceCallBack.onGetDataFailed(tokenExpireTip);
                }
            }

        });

        // 需要进度条
        deleteDeviceTask.setShowProgressDialog(true);
        // Replaces the progress dialog's default text for this request only.
        deleteDeviceTask.setMessage("正在删除...");
        // Unlike the update and add requests, the delete is sent with the false flag and no body;
        // the device id is a raw path segment.
        deleteDeviceTask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.0/devices/" + device_id + "/delete", false));

    }

    /**
     * Result contract for deleteDevice.
     */
    public interface IDeleteDeviceCallBack {
        void onGetDataSuccess(OperationModel operationModel);

        void onGetDataFailed(String failedTip);
    }

    /**
     * 获取传感器详情
     *
     * @param device_id
     * @param dtype
     * @param sensor_id
     * @param getSensorDetailCallBack
     */
    public void getSensorDetail(
            String device_id,
            String dtype, String sensor_id, final IGetSensorDetailCallBack getSensorDetailCallBack) {
        // Fetches one sensor's detail as a single SensorDetailModel. Failure paths map to
        // nettime_error, no_net, no_data and token_expire.
        HttpTask sensorDetailtask = new HttpTask(context, new HttpListener() {

            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                try {
                    if (result != null && result.getData() != null) {

                        SensorDetailModel model = JSON.parseObject(
                                result.getData(), SensorDetailModel.class);
                        // Success is reported only for a non-null model. A null parse result calls
                        // neither callback method.
                        if (model != null) {
                            getSensorDetailCallBack.onGetDataSuccess(model);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                if (getSensorDetailCallBack != null) {
                    String failedTip = context.getResources().getString(
                            R.string.nettime_error);
                    getSensorDetailCallBack.onGetDataFailed(failedTip);
                }
            }

            @Override
            public void noNet(HttpTask task) {
                if (getSensorDetailCallBack != null) {
                    String noNetTip = context.getResources().getString(
                            R.string.no_net);
                    getSensorDetailCallBack.onGetDataFailed(noNetTip);
                }
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                if (getSensorDetailCallBack != null) {
                    String NoDataTip = context.getResources().getString(
                            R.string.no_data);
                    getSensorDetailCallBack.onGetDataFailed(NoDataTip);
                }
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task,
                                                 HttpResult result) {
                if (getSensorDetailCallBack != null) {
                    String tokenExpireTip = context.getResources().getString(
                            R.string.token_expire);
                    getSensorDetailCallBack.onGetDataFailed(tokenExpireTip);
                }
            }

        });
        // Path order is device id, then sensor id, then dtype last after the prompt segment. All
        // three go in raw, with no encoding.
        sensorDetailtask.execute(new HttpParam(
                "http://api.airmonitor.example/v2.2/devices/" + device_id + "/Sensors" + "/" + sensor_id + "/prompt" + "/" + dtype, false));

    }

    /**
     * Result contract for getSensorDetail.
     */
    public interface IGetSensorDetailCallBack {
        void onGetDataSuccess(SensorDetailModel model);

        void onGetDataFailed(String failedTip);
    }
}
