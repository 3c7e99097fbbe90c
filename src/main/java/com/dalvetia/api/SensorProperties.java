/*
 * Static description of a sensor kind: names, icon, limits, order, prompt and unit, all kept as
 * strings.
 */
package com.dalvetia.api;

public class SensorProperties extends AbsApiData {

    public int sensor_id; // 唯一标识
    public String vartablename;
    public String vartypeid;
    public String title; // 名称
    public String icon;
    public String len;

    public String standard1;
    public String standard2;

    public String ordernum;
    public String prompt; // 提示
    public String maxtick; // 最大值
    public String unit; // 单位

    /**
     * Parses len on every call; null or non-numeric text throws NumberFormatException.
     */
    public int getLen() {
        return Integer.parseInt(len);
    }
}
