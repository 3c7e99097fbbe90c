package com.dalvetia.dalvetia.model;

/**
 * 设备数据（Datas）的返回项（调用方不读其成员）
 */
public class SensorsValuesInfoAdd {
}
