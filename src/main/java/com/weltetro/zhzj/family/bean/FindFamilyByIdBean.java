/*
 * Holds a list of home memberships: a message string and a list of Data rows, each linking a user
 * id to a home id with a role id and a code id and embedding a HomeName object. Compared with
 * FamilyBean, data is a List, homeUser is a plain String instead of an object, and this HomeName
 * adds hometype. Every member is a plain getter or setter.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class FindFamilyByIdBean {

    private String message;
    private List<Data> data;

    /**
     * setData keeps the given list reference and getData returns it unchanged, so the caller and
     * the bean share one list; data is null until set.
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
     * Data is a non-static inner class; each instance needs an enclosing FindFamilyByIdBean,
     * created as outer.new Data().
     */
    public class Data {
        private String codeid;
        /**
         * homeName is a nested object that is null until set, while homeUser is only a String
         * here, so HomeUser accessors from FamilyBean are not available on it.
         */
        private HomeName homeName;
        private String homeUser;
        /**
         * id, roleid, homeid and userid default to 0 if never set, so a 0 cannot be told apart
         * from a missing value.
         */
        private int id;
        private int roleid;
        private int homeid;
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

        public void setHomeUser(String homeUser) {
            this.homeUser = homeUser;
        }

        public String getHomeUser() {
            return homeUser;
        }

    }

    /**
     * This HomeName matches FamilyBean's HomeName field for field and adds hometype, but it is a
     * separate class, so the two types cannot be assigned to each other.
     */
    public class HomeName {
        private String hometype;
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

        public void setHometype(String hometype) {
            this.hometype = hometype;
        }

        public String getHometype() {
            return hometype;
        }

        public void setRoomimgurl(String roomimgurl) {
            this.roomimgurl = roomimgurl;
        }

        public String getRoomimgurl() {
            return roomimgurl;
        }

    }
}
