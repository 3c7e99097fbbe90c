/*
 * One sensor reading as shown to the user: value, unit, time, online state, and error and alert
 * flags.
 */
package com.dalvetia.api;

public class Sensor extends AbsApiData {
    public int sensor_id; // 唯一标识
    public int resIcon;
    public String name; // 名称
    public String value; // 值
    public String unit; // 单位
    public String timestamp; //值的时间
    public SensorState sensorState; // 状态
    public boolean isOut; // 是否是室外传感器
    public String tipValue; // 用于显示的文本, 默认取值
    public boolean isAlert;
    public boolean error;
    public boolean moduleError;
    public boolean exit;


    /**
     * Tells whether the sensor is online, offline or absent.
     */
    public static enum SensorState {
        online, offline, noExist
    }

}
