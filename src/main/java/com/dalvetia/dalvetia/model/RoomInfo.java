package com.dalvetia.dalvetia.model;

import com.dalvetia.api.Room;

/**
 * 房间列表（Common/rooms）的一项，即 Room。
 */
public class RoomInfo extends Room {
}
