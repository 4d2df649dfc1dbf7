/*
 * Data class for one room, as listed by getRoomList and chosen when a device is moved.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;

/**
 * 房间 (user/room/list). roomId is what device/update takes to move a device into the room.
 */
public class RoomBean implements Serializable {

    private String roomId;
    /**
     * The name shown to the user; a new one is sent as roomName to addRoom.
     */
    private String roomName;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }
}
