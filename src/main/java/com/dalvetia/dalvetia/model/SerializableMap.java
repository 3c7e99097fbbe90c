/*
 * Wraps a map from Integer keys to MonthsDayModel days so the map can be passed where a
 * Serializable is required.
 */
package com.dalvetia.dalvetia.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable{
	
    private static final long serialVersionUID = 1L;
    
    private  Map<Integer, MonthsDayModel> map;

	public Map<Integer, MonthsDayModel> getMap() {
		return map;
	}

	public void setMap(Map<Integer, MonthsDayModel> mapMonthsDayModels) {
		this.map = mapMonthsDayModels;
	}    
}
