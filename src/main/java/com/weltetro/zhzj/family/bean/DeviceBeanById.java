/*
 * Holds a device query result: a message string and a list of Data rows, where each row is one
 * flat device record carrying its home, floor, room and user ids plus text labels. Every member is
 * a plain getter or setter with no checks or conversion, so the values are exactly what the code
 * filling the bean put there.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class DeviceBeanById {

    private String message;
    private List<Data> data;

    /**
     * The list reference is stored as passed, and getData returns that same list, so changes a
     * caller makes through it are seen by every later reader of this bean; data stays null until
     * set.
     */
    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<Data> getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Data is a non-static inner class, so each instance belongs to an enclosing DeviceBeanById,
     * and code outside the class must create one as outer.new Data().
     */
    public class Data {
        /**
         * total, devicestatusid and createtime are held as String, not as numbers or dates, so
         * callers must parse them before doing arithmetic or ordering; for example, comparing "10"
         * with "9" as strings puts "10" first.
         */
        private String total;
        /**
         * homeRoom, homeFloor, homeDevices and homeName are plain Strings in this row, not the
         * nested objects used in DevicePermissionBean.
         */
        private String homeRoom;
        /**
         * The int fields (floorid, deviceid, homeid, roomid, userid) default to 0 when never set,
         * so a 0 cannot be told apart from a missing value.
         */
        private int floorid;
        private String productkey;
        private String type;
        private String homeFloor;
        private String devicestatusid;
        private String devicename;
        private String createtime;
        private int deviceid;
        private String homeName;
        private int homeid;
        private String homeDevices;
        private int roomid;
        private String name;
        private int userid;
        /**
         * explains and userid are the two fields this row has beyond the otherwise matching row in
         * DeviceByFamilyBean.
         */
        private String explains;

        public void setDeviceid(int deviceid) {
            this.deviceid = deviceid;
        }

        public int getDeviceid() {
            return deviceid;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setProductkey(String productkey) {
            this.productkey = productkey;
        }

        public String getProductkey() {
            return productkey;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }

        public int getHomeid() {
            return homeid;
        }

        public void setFloorid(int floorid) {
            this.floorid = floorid;
        }

        public int getFloorid() {
            return floorid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setDevicestatusid(String devicestatusid) {
            this.devicestatusid = devicestatusid;
        }

        public String getDevicestatusid() {
            return devicestatusid;
        }

        public void setExplains(String explains) {
            this.explains = explains;
        }

        public String getExplains() {
            return explains;
        }

        public void setHomeRoom(String homeRoom) {
            this.homeRoom = homeRoom;
        }

        public String getHomeRoom() {
            return homeRoom;
        }

        public void setHomeFloor(String homeFloor) {
            this.homeFloor = homeFloor;
        }

        public String getHomeFloor() {
            return homeFloor;
        }

        public void setHomeDevices(String homeDevices) {
            this.homeDevices = homeDevices;
        }

        public String getHomeDevices() {
            return homeDevices;
        }

        public void setHomeName(String homeName) {
            this.homeName = homeName;
        }

        public String getHomeName() {
            return homeName;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getTotal() {
            return total;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getUserid() {
            return userid;
        }

    }
}
