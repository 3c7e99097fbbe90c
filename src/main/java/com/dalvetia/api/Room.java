/*
 * Room entry from the API with title, logo and id; define tags special entries, and DEFINE_ADD
 * marks the add-room entry.
 */
package com.dalvetia.api;

public class Room extends AbsApiData {

    public static final int DEFINE_ADD = -1; // 添加添加房间

    private String title;//房间名称
    public String logo;
    public String roomid;//房间id

    /**
     * The no-arg constructor leaves this at 0.
     */
    public int define;

    public Room() {
    }

    public Room(int define, String title) {
        this.define = define;
        this.title = title;
    }

    public Room(int define, String title, String id) {
        this.define = define;
        this.title = title;
        this.roomid = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
