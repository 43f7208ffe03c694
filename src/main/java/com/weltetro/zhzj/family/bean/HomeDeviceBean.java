package com.weltetro.zhzj.family.bean;

/**
 * A device row for the vendor server, serialised with Gson into the "homeDevices" array of
 * homedevice/copyUserDevice_3. The field names are the JSON keys the server reads; null fields are
 * left out of the JSON.
 */
public class HomeDeviceBean {
    private String devicename;
    private String createtime;
    private int floorid;
    private int homeid;
    private String name;
    private String productkey;
    private int roomid;
    private String type;
    private int userid;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFloorid(int floorid) {
        this.floorid = floorid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductkey() {
        return productkey;
    }

    public void setProductkey(String productkey) {
        this.productkey = productkey;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stored under the JSON key "userid".
     */
    public void setUserId(int userId) {
        this.userid = userId;
    }
}
