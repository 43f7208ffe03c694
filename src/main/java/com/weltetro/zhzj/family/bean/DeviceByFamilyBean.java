/*
 * Holds a device listing: a message string and a list of Data rows, each describing one device by
 * its ids, product key, type, status id, creation time and related home, floor and room labels.
 * The row has the same shape as DeviceBeanById's row without userid and explains. All members are
 * plain accessors, with no validation or conversion.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class DeviceByFamilyBean {

    private String message;
    private List<Data> data;

    /**
     * setData keeps the caller's list itself rather than a copy, and getData hands that same list
     * back, so edits through either reference affect the bean; data is null until set.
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
     * As a non-static inner class, Data needs an enclosing DeviceByFamilyBean instance; outside
     * code creates it with outer.new Data().
     */
    public class Data {
        /**
         * total, devicestatusid and createtime are Strings, so numeric or time comparisons need
         * parsing first, and a null stays null through the getter.
         */
        private String total;
        /**
         * homeRoom, homeFloor, homeDevices and homeName are held as plain Strings, not as nested
         * objects.
         */
        private String homeRoom;
        /**
         * The int ids (floorid, deviceid, homeid, roomid) default to 0 when the setter is never
         * called, so 0 also stands for a value that was never set.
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

    }
}
