package com.weltetro.zhzj.activity.bean;

/**
 * Curtain properties from /thing/properties/get, e.g.
 * {"CurtainOperation":{"value":1,"time":1546300800000}}. The field name is the JSON key.
 */
public class CurtainBean {
    private Operation CurtainOperation;

    public Operation getCurtainOperation() {
        return CurtainOperation;
    }

    /**
     * value 1 open, 0 close; time of the last report in milliseconds.
     */
    public static class Operation {
        private int value;
        private long time;

        public int getValue() {
            return value;
        }
    }
}
