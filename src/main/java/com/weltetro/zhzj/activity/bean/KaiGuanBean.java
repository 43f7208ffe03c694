package com.weltetro.zhzj.activity.bean;

/**
 * Switch properties from /thing/properties/get, e.g.
 * {"PowerSwitch_1":{"value":1,"time":1546300800000},"PowerSwitch_2":{...}}. The field names are
 * the JSON keys. A channel the device does not have stays null.
 */
public class KaiGuanBean {
    private PowerSwitch PowerSwitch_1;
    private PowerSwitch PowerSwitch_2;
    private PowerSwitch PowerSwitch_3;
    private PowerSwitch PowerSwitch_4;

    public PowerSwitch getPowerSwitch_1() {
        return PowerSwitch_1;
    }

    public PowerSwitch getPowerSwitch_2() {
        return PowerSwitch_2;
    }

    public PowerSwitch getPowerSwitch_3() {
        return PowerSwitch_3;
    }

    public PowerSwitch getPowerSwitch_4() {
        return PowerSwitch_4;
    }

    /**
     * One channel: value 0 off, 1 on; time of the last report in milliseconds.
     */
    public static class PowerSwitch {
        private int value;
        private long time;

        public int getValue() {
            return value;
        }
    }
}
