/*
 * Holds a single home-membership result: a status string and one Data object rather than a list.
 * Data links a user id to a home id with a role id and a code id, and it embeds a HomeUser with
 * account details and a HomeName with home details. All members are plain accessors, so the nested
 * objects are null until something sets them.
 */
package com.weltetro.zhzj.family.bean;

public class FamilyBean {

	/**
	 * This bean reports its outcome in status, where the other beans here use message.
	 */
	private String status;
	/**
	 * There is a single Data object, not a List, so callers read getData() directly and must check
	 * it for null.
	 */
	private Data data;

	public void setData(Data data) {
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Data is a non-static inner class and needs an enclosing FamilyBean instance, created as
	 * outer.new Data().
	 */
	public class Data {

		/**
		 * homeUser and homeName are nested objects that getters return as null when unset, so
		 * getHomeName().getHomename() needs a null check.
		 */
		private HomeUser homeUser;
		/**
		 * roleid, homeid, id and userid are ints that default to 0 when never set; codeid is a
		 * String.
		 */
		private int roleid;
		private String codeid;
		private HomeName homeName;
		private int homeid;
		private int id;
		private int userid;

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

		public void setHomeid(int homeid) {
			this.homeid = homeid;
		}

		public int getHomeid() {
			return homeid;
		}

		public void setRoleid(int roleid) {
			this.roleid = roleid;
		}

		public int getRoleid() {
			return roleid;
		}

		public void setCodeid(String codeid) {
			this.codeid = codeid;
		}

		public String getCodeid() {
			return codeid;
		}

		public void setHomeName(HomeName homeName) {
			this.homeName = homeName;
		}

		public HomeName getHomeName() {
			return homeName;
		}

		public void setHomeUser(HomeUser homeUser) {
			this.homeUser = homeUser;
		}

		public HomeUser getHomeUser() {
			return homeUser;
		}

	}

	/**
	 * A user account record in which every field except userid is a String. The setters and
	 * getters store and return values unchanged, including password.
	 */
	public class HomeUser {
		private String protrait;
		private String phoneid;
		private String password;
		private String appkey;
		private String createtime;
		private String email;
		private int userid;
		private String phone;
		private String name;
		private String username;

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public int getUserid() {
			return userid;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPhone() {
			return phone;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getPassword() {
			return password;
		}

		public void setProtrait(String protrait) {
			this.protrait = protrait;
		}

		public String getProtrait() {
			return protrait;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setPhoneid(String phoneid) {
			this.phoneid = phoneid;
		}

		public String getPhoneid() {
			return phoneid;
		}

		public void setAppkey(String appkey) {
			this.appkey = appkey;
		}

		public String getAppkey() {
			return appkey;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * A home record whose name, address, image URLs, QR code value and creation time are all
	 * Strings; only homeid is an int, and it defaults to 0.
	 */
	public class HomeName {
		private int homeid;
		private String createtime;
		private String homename;
		private String homeimgurl;
		private String homeqrcode;
		private String roomimgurl;
		private String homeaddress;

		public void setHomeid(int homeid) {
			this.homeid = homeid;
		}

		public int getHomeid() {
			return homeid;
		}

		public void setHomename(String homename) {
			this.homename = homename;
		}

		public String getHomename() {
			return homename;
		}

		public void setHomeimgurl(String homeimgurl) {
			this.homeimgurl = homeimgurl;
		}

		public String getHomeimgurl() {
			return homeimgurl;
		}

		public void setHomeqrcode(String homeqrcode) {
			this.homeqrcode = homeqrcode;
		}

		public String getHomeqrcode() {
			return homeqrcode;
		}

		public void setHomeaddress(String homeaddress) {
			this.homeaddress = homeaddress;
		}

		public String getHomeaddress() {
			return homeaddress;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setRoomimgurl(String roomimgurl) {
			this.roomimgurl = roomimgurl;
		}

		public String getRoomimgurl() {
			return roomimgurl;
		}

	}
}
