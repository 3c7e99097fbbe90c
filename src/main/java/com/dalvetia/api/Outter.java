/*
 * Holds outdoor air-quality readings plus a wind code in v8, and turns that code into a wind-force
 * label for display.
 */
package com.dalvetia.api;

public class Outter extends AbsApiData {

	public String v8; // 风力级别

	public long t;

	public String v1;//AQI
	public String v2;//PM 2.5 1小时平均浓度(微克/立方米)
	public String v3;//PM10 1分钟平均浓度
	public String v4;//SO_2_Nh 1小时平均浓度
	public String v5;//NO_2_Nh1小时平均浓度
	public String v6;//CO_Nh1小时平均浓度
	public String v7;//O_3_1h1h平均浓度

	/**
	 * 获得风力
	 * @return: String
	 */
	public String getFeng() {
		String level = "";
		try {
			// v8 is parsed as an int and codes 0 to 9 map to a label, for example 2 gives 4-5级;
			// any other number, null or non-numeric text leaves the empty string.
			int feng = Integer.parseInt(v8);
			switch (feng) {
			case 0:
				level = "微风";
				break;
			case 1:
				level = "3-4级";
				break;
			case 2:
				level = "4-5级";
				break;
			case 3:
				level = "5-6级";
				break;
			case 4:
				level = "6-7级";
				break;
			case 5:
				level = "7-8级";
				break;
			case 6:
				level = "8-9级";
				break;
			case 7:
				level = "9-10级";
				break;
			case 8:
				level = "10-11级";
				break;
			case 9:
				level = "11-12级";
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
		return level;
	}
}
