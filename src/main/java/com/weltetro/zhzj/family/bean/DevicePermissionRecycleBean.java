/*
 * Holds one row of the device permission screen as plain fields. Every field has a setter, but
 * only the id, device name, image, floor and room names, status and update flag have getters.
 * Nothing here ties update to statusId.
 */
package com.weltetro.zhzj.family.bean;

/**
 * One row of the device permission list: a bound device joined with its user-device record.
 * update marks a row whose status differs from the loaded one.
 */
public class DevicePermissionRecycleBean {

    private int id;
    private int deviceId;
    private String deviceName;
    private String iotId;
    private String imgUrl;
    private String nodeType;
    private int floorId;
    private String floorName;
    private int roomId;
    private String roomName;
    /**
     * setStatusId leaves update unchanged, so a caller that changes the status must also call
     * setUpdate to mark the row.
     */
    private int statusId;
    /**
     * Starts false for a new row.
     */
    private boolean update;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
