/*
 * Holds a response listing per-user room grants. Each Data row ties a user id, room id, status id
 * and home id to a nested HomeRoom, which in turn embeds its HomeFloor. The outer floorName and
 * roomName are not among the keys of the documented sample and are only set and read through their
 * own accessors. Data is a static nested class and can be created alone, while HomeRoom and
 * HomeFloor are inner classes that need an enclosing RoomPermissionBean instance.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class RoomPermissionBean {
    /**
     * data : [{"id":14,"userid":10,"roomid":1,"statusid":1,"homeid":16,"homeRoom":{"roomid":1,"roomname":"客厅","roomimgurl":null,"floorname":"1楼","floorid":1,"homeid":16,"createtime":"2019-01-04 15:49:48.0","homeDevices":null,"homeFloor":{"id":1,"floorid":1,"floorname":"1楼","homeid":16,"homeRooms":null}},"homeUserRooms":null}]
     * message :
     */
    private List<Data> data;
    /**
     * Extra values held next to the response list. No other method in this class reads or derives
     * them.
     */
    private String floorName;
    private String roomName;

    private String message;
    /**
     * Stores the list reference as given. getData returns that same reference.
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

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public static class Data {
        /**
         * id : 14
         * userid : 10
         * roomid : 1
         * statusid : 1
         * homeid : 16
         * homeRoom : {"roomid":1,"roomname":"客厅","roomimgurl":null,"floorname":"1楼","floorid":1,"homeid":16,"createtime":"2019-01-04 15:49:48.0","homeDevices":null,"homeFloor":{"id":1,"floorid":1,"floorname":"1楼","homeid":16,"homeRooms":null}}
         * homeUserRooms : null
         */
        private int id;
        /**
         * These ids are primitive, so a missing key reads as 0 and cannot be told apart from a
         * real zero.
         */
        private int userid;
        private int roomid;
        private int statusid;
        private int homeid;
        /**
         * Room details. Its roomid repeats Data.roomid, and the home id appears on Data, HomeRoom
         * and HomeFloor, with nothing keeping these equal.
         */
        private HomeRoom homeRoom;
        /**
         * A String type, so only null or a string value fits it. A nested list would not.
         */
        private String homeUserRooms;
        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        public void setUserid(int userid) {
            this.userid = userid;
        }
        public int getUserid() {
            return userid;
        }
        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }
        public int getRoomid() {
            return roomid;
        }
        public void setStatusid(int statusid) {
            this.statusid = statusid;
        }
        public int getStatusid() {
            return statusid;
        }
        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }
        public int getHomeid() {
            return homeid;
        }
        public void setHomeRoom(HomeRoom homeRoom) {
            this.homeRoom = homeRoom;
        }
        public HomeRoom getHomeRoom() {
            return homeRoom;
        }
        public void setHomeUserRooms(String homeUserRooms) {
            this.homeUserRooms = homeUserRooms;
        }
        public String getHomeUserRooms() {
            return homeUserRooms;
        }
    }

    /**
     * Room record. floorname and floorid repeat values also held by the embedded homeFloor, and
     * nothing here keeps them in sync.
     */
    public class HomeRoom {
        /**
         * roomid : 1
         * roomname : 客厅
         * roomimgurl : null
         * floorname : 1楼
         * floorid : 1
         * homeid : 16
         * createtime : 2019-01-04 15:49:48.0
         * homeDevices : null
         * homeFloor : {"id":1,"floorid":1,"floorname":"1楼","homeid":16,"homeRooms":null}
         */
        private int roomid;
        private String roomname;
        private String roomimgurl;
        private String floorname;
        /**
         * int here, while FloorBean.HomeRooms stores floorid as a String.
         */
        private int floorid;
        private int homeid;
        private String createtime;
        /**
         * A String here, while FloorBean.HomeRooms holds a List of HomeDevices under the same key.
         */
        private String homeDevices;
        /**
         * The floor that contains this room, nested one level deeper.
         */
        private HomeFloor homeFloor;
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
        public void setFloorid(int floorid) {
            this.floorid = floorid;
        }
        public int getFloorid() {
            return floorid;
        }
        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }
        public int getHomeid() {
            return homeid;
        }
        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
        public String getCreatetime() {
            return createtime;
        }
        public void setHomeDevices(String homeDevices) {
            this.homeDevices = homeDevices;
        }
        public String getHomeDevices() {
            return homeDevices;
        }
        public void setHomeFloor(HomeFloor homeFloor) {
            this.homeFloor = homeFloor;
        }
        public HomeFloor getHomeFloor() {
            return homeFloor;
        }
    }

    /**
     * Floor record embedded in a room. It has both id and floorid, and this class does not relate
     * the two.
     */
    public class HomeFloor {
        /**
         * id : 1
         * floorid : 1
         * floorname : 1楼
         * homeid : 16
         * homeRooms : null
         */

        private int id;
        private int floorid;
        private String floorname;
        private int homeid;
        /**
         * A String type, so it only fits a null or string value, not a list of rooms.
         */
        private String homeRooms;
        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        public void setFloorid(int floorid) {
            this.floorid = floorid;
        }
        public int getFloorid() {
            return floorid;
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
        public void setHomeRooms(String homeRooms) {
            this.homeRooms = homeRooms;
        }
        public String getHomeRooms() {
            return homeRooms;
        }
    }
}
