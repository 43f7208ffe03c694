/*
 * Holds a response made of a message string and a list of membership rows, each linking a user id,
 * a home id and a role id to a nested home record. The json constant is a sample response in the
 * same shape: six rows that share one home, with codeid and homeUser null in each. Data and
 * HomeName are non-static inner classes, so building one by hand needs an existing outer instance,
 * as in outer.new Data(). No method checks or transforms a value; every accessor only reads or
 * writes its own field.
 */
package com.weltetro.zhzj.family.bean;

import java.util.List;

public class FindFamilyByPhoneBean {
    /**
     * data : [{"id":8,"userid":3,"homeid":1,"roleid":1,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null},{"id":16,"userid":3,"homeid":1,"roleid":2,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null},{"id":17,"userid":3,"homeid":1,"roleid":2,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null},{"id":18,"userid":3,"homeid":1,"roleid":2,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null},{"id":19,"userid":3,"homeid":1,"roleid":1,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null},{"id":20,"userid":3,"homeid":1,"roleid":1,"codeid":null,"homeName":{"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null},"homeUser":null}]
     * message :
     */
    public static final String json = "{\"data\":[{\"id\":8,\"userid\":3,\"homeid\":1,\"roleid\":1,\"codeid\":null," +
            "\"homeName\":{\"homeid\":1,\"homename\":\"wan家庭1\",\"homeimgurl\":\"111\",\"homeqrcode\":\"1111\",\"homeaddress" +
            "\":\"111\",\"createtime\":\"2019-01-03 09:39:15.0\",\"roomimgurl\":null},\"homeUser\":null},{\"id\":16,\"userid\":3," +
            "\"homeid\":1,\"roleid\":2,\"codeid\":null,\"homeName\":{\"homeid\":1,\"homename\":\"wan家庭1\",\"homeimgurl\":\"111" +
            "\",\"homeqrcode\":\"1111\",\"homeaddress\":\"111\",\"createtime\":\"2019-01-03 09:39:15.0\",\"roomimgurl\":null}," +
            "\"homeUser\":null},{\"id\":17,\"userid\":3,\"homeid\":1,\"roleid\":2,\"codeid\":null,\"homeName\":{\"homeid\":1," +
            "\"homename\":\"wan家庭1\",\"homeimgurl\":\"111\",\"homeqrcode\":\"1111\",\"homeaddress\":\"111\",\"createtime\"" +
            ":\"2019-01-03 09:39:15.0\",\"roomimgurl\":null},\"homeUser\":null},{\"id\":18,\"userid\":3,\"homeid\":1,\"roleid" +
            "\":2,\"codeid\":null,\"homeName\":{\"homeid\":1,\"homename\":\"wan家庭1\",\"homeimgurl\":\"111\",\"homeqrcode" +
            "\":\"1111\",\"homeaddress\":\"111\",\"createtime\":\"2019-01-03 09:39:15.0\",\"roomimgurl\":null},\"homeUser" +
            "\":null},{\"id\":19,\"userid\":3,\"homeid\":1,\"roleid\":1,\"codeid\":null,\"homeName\":{\"homeid\":1,\"homename" +
            "\":\"wan家庭1\",\"homeimgurl\":\"111\",\"homeqrcode\":\"1111\",\"homeaddress\":\"111\",\"createtime\":\"2019-01-03 09" +
            ":39:15.0\",\"roomimgurl\":null},\"homeUser\":null},{\"id\":20,\"userid\":3,\"homeid\":1,\"roleid\":1,\"codeid\":null," +
            "\"homeName\":{\"homeid\":1,\"homename\":\"wan家庭1\",\"homeimgurl\":\"111\",\"homeqrcode\":\"1111\",\"homeaddress\":\"111\"," +
            "\"createtime\":\"2019-01-03 09:39:15.0\",\"roomimgurl\":null},\"homeUser\":null}],\"message\":\"\"}";
    /**
     * Stays null until setData is called. getData hands back this same list reference, so a caller
     * that changes the list changes the bean.
     */
    private List<Data> data;
    private String message;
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
    public class Data {
        /**
         * id : 8
         * userid : 3
         * homeid : 1
         * roleid : 1
         * codeid : null
         * homeName : {"homeid":1,"homename":"wan家庭1","homeimgurl":"111","homeqrcode":"1111","homeaddress":"111","createtime":"2019-01-03 09:39:15.0","roomimgurl":null}
         * homeUser : null
         */
        private int id;
        /**
         * Primitive ints default to 0 when never set, so a key missing from the response cannot be
         * told apart from a real zero id.
         */
        private int userid;
        private int homeid;
        /**
         * Across the six sample rows this is the only field besides id whose value changes.
         */
        private int roleid;
        /**
         * Typed as String, but the sample only ever shows null here, so no other JSON type has
         * been matched against it.
         */
        private String codeid;
        /**
         * Holds the whole nested home object, not a name string. The sample repeats the same full
         * object in every row.
         */
        private HomeName homeName;
        /**
         * The sample only ever shows null here, like codeid.
         */
        private String homeUser;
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
     * Nested home record inside each Data row. Its homeid repeats the outer Data.homeid, and
     * nothing in this class keeps the two equal.
     */
    public class HomeName {
        /**
         * homeid : 1
         * homename : wan家庭1
         * homeimgurl : 111
         * homeqrcode : 1111
         * homeaddress : 111
         * createtime : 2019-01-03 09:39:15.0
         * roomimgurl : null
         */
        private int homeid;
        private String homename;
        private String homeimgurl;
        private String homeqrcode;
        private String homeaddress;
        /**
         * The timestamp is kept as raw text. Nothing here parses or validates it, so any format
         * handling falls to callers.
         */
        private String createtime;
        /**
         * The sample shows null here even though the other image field is filled.
         */
        private String roomimgurl;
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
