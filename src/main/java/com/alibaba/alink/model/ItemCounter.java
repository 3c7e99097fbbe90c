/*
 * Holds a count and a map of items through plain accessors; the count is set on its own, not
 * derived from the map.
 */
package com.alibaba.alink.model;

import java.util.Map;

public class ItemCounter {

    private int count;

    private Map items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(Map items) {
        this.items = items;
    }

    public Map getItems() {
        return items;
    }
}
