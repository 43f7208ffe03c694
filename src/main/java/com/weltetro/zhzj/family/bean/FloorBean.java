/*
 * Models a four-level tree. A list of floors (Data) holds rooms (HomeRooms), each room holds
 * devices (HomeDevices), and each device holds property entries (HomeDeviceValue). The outer class
 * also carries floorName, isExpand and roomList built from the simpler Room class. No other member
 * of this file reads or fills these, so they form a flat second shape next to the tree. The same
 * home, room and floor ids are int in some classes, String in others and long in HomeDeviceValue.
 * Comparing them across levels therefore needs widening or parsing.
 */
package com.weltetro.zhzj.family.bean;

import java.io.Serializable;
import java.util.List;

public class FloorBean {
    /**
     * Stays null until setData is called. getData returns the same reference, so edits through it
     * change this bean.
     */
    private List<Data> data;
    private String message;

    private String floorName;
    /**
     * Defaults to false, while each floor's Data flag starts true. An outer bean and its floors
     * therefore start in opposite states.
     */
    private boolean isExpand;
    /**
     * Uses the static Room type, not HomeRooms. The room names and ids here are independent of the
     * nested tree in data.
     */
    private List<Room> roomList;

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

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * Static, so it can be created without a FloorBean. Data, HomeRooms, HomeDevices and
     * HomeDeviceValue are all inner classes and cannot.
     */
    public static class Room {

        /**
         * roomName : 客厅
         * rooId : 1
         */

        private String roomName;
        /**
         * The accessor names are built on this exact spelling, getRooId and setRooId. Any
         * key-based mapping has to use rooId as well.
         */
        private String rooId;


        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getRooId() {
            return rooId;
        }

        public void setRooId(String rooId) {
            this.rooId = rooId;
        }
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * The isExpand getter and the setExpand setter pair up under JavaBeans rules as a boolean
     * property named expand, not isExpand.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    //楼层
    public class Data {
        /**
         * Floor row id. homeid below is int here, while the same id is a String in HomeRooms and
         * HomeDevices.
         */
        private int id;
        private String floorname;
        private int homeid;

        /**
         * The initializer makes every floor start expanded until setExpand(false) is called.
         */
        private boolean isExpand = true;

        /**
         * Rooms on this floor. The list is null if never set, so callers should check before
         * iterating.
         */
        private List<HomeRooms> homeRooms;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setFloorname(String floorname) {
            this.floorname = floorname;
        }

        public String getFloorname() {
            return floorname;
        }

        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }

        public int getHomeid() {
            return homeid;
        }

        public void setHomeRooms(List<HomeRooms> homeRooms) {
            this.homeRooms = homeRooms;
        }

        public List<HomeRooms> getHomeRooms() {
            return homeRooms;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }
    }

    public class HomeRooms {
        private int roomid;
        private String roomname;
        private String roomimgurl;
        /**
         * Repeats the floor name held by the enclosing Data. Nothing here keeps the two equal.
         */
        private String floorname;

        /**
         * Floor and home ids are Strings at this level, even though roomid above is an int.
         */
        private String floorid;
        private String homeid;

        /**
         * Primitive, so it reads 0 when never set.
         */
        private int statusid;

        private String createtime;

        /**
         * Devices in this room, null until setHomeDevices is called.
         */
        private List<HomeDevices> homeDevices;

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setRoomname(String roomname) {
            this.roomname = roomname;
        }

        public String getRoomname() {
            return roomname;
        }

        public void setRoomimgurl(String roomimgurl) {
            this.roomimgurl = roomimgurl;
        }

        public String getRoomimgurl() {
            return roomimgurl;
        }

        public void setFloorname(String floorname) {
            this.floorname = floorname;
        }

        public String getFloorname() {
            return floorname;
        }

        public void setFloorid(String floorid) {
            this.floorid = floorid;
        }

        public String getFloorid() {
            return floorid;
        }

        public void setHomeid(String homeid) {
            this.homeid = homeid;
        }

        public String getHomeid() {
            return homeid;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setHomeDevices(List<HomeDevices> homeDevices) {
            this.homeDevices = homeDevices;
        }

        public List<HomeDevices> getHomeDevices() {
            return homeDevices;
        }

        public int getStatusid() {
            return statusid;
        }

        public void setStatusid(int statusid) {
            this.statusid = statusid;
        }
    }


    /**
     * Marked Serializable, as is HomeDeviceValue, the element type of its property list.
     */
    public class HomeDevices implements Serializable {
        /**
         * int here, while HomeDeviceValue stores its deviceid as long. The value widens
         * automatically when compared the other way.
         */
        private int deviceid;
        private String devicename;
        private String productkey;
        private String name;
        private String createtime;
        /**
         * These location ids are Strings here but long in HomeDeviceValue, so matching a device to
         * its values needs Long.parseLong or similar.
         */
        private String roomid;
        private String homeid;
        private String floorid;
        private String type;

        private String explains;
        /**
         * A String here, while the room-level statusid is an int.
         */
        private String devicestatusid;

        /**
         * Property entries for this device, null until set.
         */
        private List<HomeDeviceValue> homeDeviceValues;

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

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public String getRoomid() {
            return roomid;
        }

        public void setHomeid(String homeid) {
            this.homeid = homeid;
        }

        public String getHomeid() {
            return homeid;
        }

        public void setFloorid(String floorid) {
            this.floorid = floorid;
        }

        public String getFloorid() {
            return floorid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getDevicestatusid() {
            return devicestatusid;
        }

        public void setDevicestatusid(String devicestatusid) {
            this.devicestatusid = devicestatusid;
        }

        public String getExplains() {
            return explains;
        }

        public void setExplains(String explains) {
            this.explains = explains;
        }

        public List<HomeDeviceValue> getHomeDeviceValues() {
            return homeDeviceValues;
        }

        public void setHomeDeviceValues(List<HomeDeviceValue> homeDeviceValues) {
            this.homeDeviceValues = homeDeviceValues;
        }
    }

    /**
     * One property entry of a device. It carries its own copy of the device, home, room and floor
     * ids rather than a link to its parents.
     */
    public class HomeDeviceValue implements Serializable{
        /**
         * Uses long ids, unlike the int or String ids in the classes above. Values read from those
         * classes must be widened or parsed before comparing.
         */
        private long id;
        private long deviceid;
        private String property;
        private String name;
        private String tmname;
        private String zone;
        private String devicetype;
        private String imgurl;
        private String action;

        /**
         * Location ids are repeated on every entry. Nothing ties them to the ids of the
         * HomeDevices that holds this entry.
         */
        private long homeid;
        private long roomid;
        private long floorid;

        /**
         * Primitive, so it reads 0 when never set.
         */
        private int voiceControl;

        /**
         * Plain Strings here, while other beans use homeName for a nested object. An object sent
         * under these keys would not fit these fields.
         */
        private String homeName;
        private String homeRoom;
        private String homeFloor;
        private String homeDevice;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(long deviceid) {
            this.deviceid = deviceid;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTmname() {
            return tmname;
        }

        public void setTmname(String tmname) {
            this.tmname = tmname;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getDevicetype() {
            return devicetype;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public long getHomeid() {
            return homeid;
        }

        public void setHomeid(long homeid) {
            this.homeid = homeid;
        }

        public long getRoomid() {
            return roomid;
        }

        public void setRoomid(long roomid) {
            this.roomid = roomid;
        }

        public long getFloorid() {
            return floorid;
        }

        public void setFloorid(long floorid) {
            this.floorid = floorid;
        }

        public int getVoiceControl() {
            return voiceControl;
        }

        public void setVoiceControl(int voiceControl) {
            this.voiceControl = voiceControl;
        }

        public String getHomeName() {
            return homeName;
        }

        public void setHomeName(String homeName) {
            this.homeName = homeName;
        }

        public String getHomeRoom() {
            return homeRoom;
        }

        public void setHomeRoom(String homeRoom) {
            this.homeRoom = homeRoom;
        }

        public String getHomeFloor() {
            return homeFloor;
        }

        public void setHomeFloor(String homeFloor) {
            this.homeFloor = homeFloor;
        }

        public String getHomeDevice() {
            return homeDevice;
        }

        public void setHomeDevice(String homeDevice) {
            this.homeDevice = homeDevice;
        }
    }
}
