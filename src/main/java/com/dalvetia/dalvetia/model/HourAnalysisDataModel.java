package com.dalvetia.dalvetia.model;

/**
 * 传感器当天小时分析数据（调用方不读其成员）
 */
public class HourAnalysisDataModel {
}
