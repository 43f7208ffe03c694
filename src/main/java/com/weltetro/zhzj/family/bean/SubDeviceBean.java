package com.weltetro.zhzj.family.bean;

import java.util.List;

/**
 * The data of the IoT /subdevices/list answer: one page of a gateway's sub-devices.
 */
public class SubDeviceBean {

    private int total;
    private int pageNo;
    private int pageSize;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One sub-device of the gateway.
     */
    public static class Data {
        private String iotId;
        private String productKey;
        private String deviceName;
        private String nickName;
        private String image;
        private int status;

        public String getDeviceName() {
            return deviceName;
        }

        public String getProductKey() {
            return productKey;
        }
    }
}
