package com.dalvetia.dalvetia.model;

/**
 * 传感器 8 小时数据（调用方不读其成员）
 */
public class Sensor8HourDataModel {
}
