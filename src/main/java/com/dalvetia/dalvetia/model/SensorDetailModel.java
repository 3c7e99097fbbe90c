package com.dalvetia.dalvetia.model;

/**
 * 传感器详情提示（调用方不读其成员）
 */
public class SensorDetailModel {
}
