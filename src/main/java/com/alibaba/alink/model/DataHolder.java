package com.alibaba.alink.model;

import java.util.Map;

public class DataHolder {
    private Map values;
    private Map options;
    private String key;
    private Map settings;
    private int level;

    public Map getValues() {
        return values;
    }

    public void setLevel(int paramInt) {
        this.level = paramInt;
    }

    public void setKey(String paramString) {
        this.key = paramString;
    }

    public void setValues(Map paramMap) {
        this.values = paramMap;
    }

    public Map getOptions() {
        return this.options;
    }

    public void setOptions(Map paramMap) {
        this.options = paramMap;
    }

    public String getKey() {
        return this.key;
    }

    public void setSettings(Map paramMap) {
        this.settings = paramMap;
    }

    public Map getSettings() {
        return this.settings;
    }

    public int getLevel() {
        return this.level;
    }
}
