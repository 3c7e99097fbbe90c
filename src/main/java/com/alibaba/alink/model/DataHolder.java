/*
 * Holds a key, a level and three maps (values, options and settings) through getters and setters,
 * with no other logic.
 */
package com.alibaba.alink.model;

import java.util.Map;

public class DataHolder {
    private Map values;
    private Map options;
    private String key;
    private Map settings;
    /**
     * Reads as 0 until setLevel is called, while the map and key fields read as null until set.
     */
    private int level;

    public Map getValues() {
        return values;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValues(Map values) {
        this.values = values;
    }

    public Map getOptions() {
        return this.options;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public String getKey() {
        return this.key;
    }

    public void setSettings(Map settings) {
        this.settings = settings;
    }

    public Map getSettings() {
        return this.settings;
    }

    public int getLevel() {
        return this.level;
    }
}
