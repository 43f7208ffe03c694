/*
 * Holds a device permission result: a message string and a list of Data rows, where each row ties
 * a user id and device id to a status id and to home, floor and room ids. A row can also carry
 * nested HomeDevice, HomeRoom and HomeFloor objects, which are reached only through Data's getters
 * and are null when nothing set them. The four inner classes are all non-static and contain only
 * plain accessors. Id types differ between classes: Data, HomeRoom and HomeFloor use int ids,
 * while HomeDevice stores its floor, home and room ids as Strings.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class DevicePermissionBean {

	private String message;
	private List<Data> data;

	/**
	 * The list is stored by reference and returned as the same object, so callers share it with
	 * the bean; data is null until set.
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
	 * Each Data row is one permission entry, and as a non-static inner class it must be created
	 * through an enclosing DevicePermissionBean instance.
	 */
	public class Data {
		/**
		 * statusid, deviceid, floorid, userid, roomid, id and homeid are ints that default to 0 if
		 * never set.
		 */
		private int statusid;
		private int deviceid;
		private int floorid;
		private int userid;
		private int roomid;
		/**
		 * homeDevice, homeRoom and homeFloor hold instances of the sibling inner classes; the
		 * getters return null when unset, so a chained call such as getHomeRoom().getRoomname()
		 * throws NullPointerException unless it is checked first.
		 */
		private HomeDevice homeDevice;
		private int id;
		private int homeid;
		/**
		 * homeUserDevices is a plain String rather than a nested object.
		 */
		private String homeUserDevices;
		private HomeRoom homeRoom;
		private HomeFloor homeFloor;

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

		public void setDeviceid(int deviceid) {
			this.deviceid = deviceid;
		}

		public int getDeviceid() {
			return deviceid;
		}

		public void setStatusid(int statusid) {
			this.statusid = statusid;
		}

		public int getStatusid() {
			return statusid;
		}

		public void setFloorid(int floorid) {
			this.floorid = floorid;
		}

		public int getFloorid() {
			return floorid;
		}

		public void setRoomid(int roomid) {
			this.roomid = roomid;
		}

		public int getRoomid() {
			return roomid;
		}

		public void setHomeDevice(HomeDevice homeDevice) {
			this.homeDevice = homeDevice;
		}

		public HomeDevice getHomeDevice() {
			return homeDevice;
		}

		public void setHomeid(int homeid) {
			this.homeid = homeid;
		}

		public int getHomeid() {
			return homeid;
		}

		public void setHomeUserDevices(String homeUserDevices) {
			this.homeUserDevices = homeUserDevices;
		}

		public String getHomeUserDevices() {
			return homeUserDevices;
		}

		public void setHomeRoom(HomeRoom homeRoom) {
			this.homeRoom = homeRoom;
		}

		public HomeRoom getHomeRoom() {
			return homeRoom;
		}

		public void setHomeFloor(HomeFloor homeFloor) {
			this.homeFloor = homeFloor;
		}

		public HomeFloor getHomeFloor() {
			return homeFloor;
		}

	}

	/**
	 * A room record with its floor name, image URL and creation time; homeDevices and homeFloor
	 * are Strings here, even though Data holds homeFloor as a HomeFloor object.
	 */
	public class HomeRoom {
		private int roomid;
		private String floorname;
		private String createtime;
		private String roomimgurl;
		private int homeid;
		private int floorid;
		private String roomname;
		private String homeDevices;
		private String homeFloor;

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

		public void setHomeFloor(String homeFloor) {
			this.homeFloor = homeFloor;
		}

		public String getHomeFloor() {
			return homeFloor;
		}

	}

	/**
	 * In a device record, floorid, homeid and roomid are Strings while Data holds the same ids as
	 * ints. Matching Data.getRoomid() 5 to HomeDevice.getRoomid() "5" therefore needs a conversion
	 * such as String.valueOf(5); Integer.parseInt on the String side throws NumberFormatException
	 * for null or non-numeric text.
	 */
	public class HomeDevice {
		private String floorid;
		private String type;
		private String createtime;
		private String homeDevices;
		/**
		 * deviceid is the only int field in HomeDevice, so it can be compared directly with
		 * Data.getDeviceid().
		 */
		private int deviceid;
		private String homeid;
		private String productkey;
		private String name;
		private String roomid;
		private String homeRoom;
		private String devicename;
		private String homeFloor;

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

	}

	/**
	 * A floor record with both an id and a floorid; the two are kept separately and neither is
	 * derived from the other. homeRooms is a plain String.
	 */
	public class HomeFloor {
		private int floorid;
		private String floorname;
		private int homeid;
		private String homeRooms;
		private int id;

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
