package com.dalvetia.api;

/**
 * One level band of a sensor: values in [low, high) get leveltitle and the suggestions;
 * goodspan "1" marks the good band.
 */
public class SensorColor extends AbsApiData {
    public String low;
    public String high;
    public String leveltitle;
    public String suggestions;
    public String suggestions2; // 夜间的建议
    public String goodspan;
}
