/*
 * Carries one device's display and placement data between screens. Every field has a getter and a
 * setter, and no method holds any logic. All fields are ints, Strings or a boolean, so default
 * Java serialisation can write the whole object when it is passed as a Serializable extra.
 */
package com.weltetro.zhzj.family.bean;

import java.io.Serializable;

/**
 * A bound device together with the floor and room it was placed in. Built in code from the IoT
 * binding list and the home's floor list, and passed to SettingActivity as a Serializable extra.
 */
public class DevicePositionBean implements Serializable {

    private int deviceId;//服务器设备id
    private String deviceName;//显示名称
    private String imgUrl;
    private String floorName;
    /**
     * If not set, floorId and roomId stay 0 and floorName and roomName stay null; nothing here
     * keeps the ids and the names in step.
     */
    private int floorId;
    private int roomId;
    private String roomName;
    private String iotId;
    private String nodeType;
    private String productKey;
    /**
     * deviceName holds the name shown to the user and myDeviceName holds the platform's name, so
     * code that addresses the device on the platform reads myDeviceName, not deviceName.
     */
    private String myDeviceName;//物联网平台的deviceName
    private String netType;
    private int owned;
    /**
     * Selection state carried with the data; it is false until setChecked is called and is
     * serialised with the other fields.
     */
    private boolean checked;

    public int getDeviceId() {
        return deviceId;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getRoomId() {
        return roomId;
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

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getMyDeviceName() {
        return myDeviceName;
    }

    public void setMyDeviceName(String myDeviceName) {
        this.myDeviceName = myDeviceName;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
