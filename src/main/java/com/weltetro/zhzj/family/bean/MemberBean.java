package com.weltetro.zhzj.family.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Members of a home (homeuserhome/findhomeuser): {"data":[{"id","userid","homeid","roleid",
 * "homeUser":{"userid","phone","name",...}}],"message":""}. Data travels as a Serializable extra,
 * so it and its nested class are static and Serializable.
 */
public class MemberBean {

    private String message;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private int userid;
        private int homeid;
        private int roleid;
        private HomeUser homeUser;

        public int getUserid() {
            return userid;
        }

        public int getHomeid() {
            return homeid;
        }

        public int getRoleid() {
            return roleid;
        }

        public HomeUser getHomeUser() {
            return homeUser;
        }
    }

    public static class HomeUser implements Serializable {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
