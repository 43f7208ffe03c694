/*
 * Part of the stand-in server (see StubServer): the IoT cloud's product catalogue for this app,
 * as a small table. The first ten product keys are the ones the app's code names; the gateway
 * and the sensor are stand-in products that fill the 网关 and 传感器 categories.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IotProducts {
    /*
     * productKey | categoryId | categoryKey | categoryName | name | model | net | node | properties
     * net: WIFI or ZIGBEE (a ZIGBEE device is a gateway's sub-device); node: DEVICE or GATEWAY.
     */
    private static final String TABLE = """
            a1iZrKskolV | 1 | Switch     | 开关   | 一路智能开关       | SW-W1 | WIFI   | DEVICE  | PowerSwitch_1
            a1pN9TJvrwB | 1 | Switch     | 开关   | 二路智能开关       | SW-W2 | WIFI   | DEVICE  | PowerSwitch_1,PowerSwitch_2
            a1bEUETF4mi | 1 | Switch     | 开关   | 三路智能开关       | SW-W3 | WIFI   | DEVICE  | PowerSwitch_1,PowerSwitch_2,PowerSwitch_3
            a1q19ZXAXaQ | 1 | Switch     | 开关   | 四路智能开关       | SW-W4 | WIFI   | DEVICE  | PowerSwitch_1,PowerSwitch_2,PowerSwitch_3,PowerSwitch_4
            a10dydO0G7N | 1 | Switch     | 开关   | ZigBee一路开关     | SW-Z1 | ZIGBEE | DEVICE  | PowerSwitch_1
            a12H1lKlj7A | 1 | Switch     | 开关   | ZigBee二路开关     | SW-Z2 | ZIGBEE | DEVICE  | PowerSwitch_1,PowerSwitch_2
            a1szU59m7Ic | 1 | Switch     | 开关   | ZigBee三路开关     | SW-Z3 | ZIGBEE | DEVICE  | PowerSwitch_1,PowerSwitch_2,PowerSwitch_3
            a1Ima76eQoK | 1 | Switch     | 开关   | ZigBee四路开关     | SW-Z4 | ZIGBEE | DEVICE  | PowerSwitch_1,PowerSwitch_2,PowerSwitch_3,PowerSwitch_4
            a10Y4trPOIE | 2 | Curtain    | 窗帘   | 智能窗帘电机       | CT-W1 | WIFI   | DEVICE  | CurtainOperation
            a1L91YKyDca | 2 | Curtain    | 窗帘   | ZigBee窗帘电机     | CT-Z1 | ZIGBEE | DEVICE  | CurtainOperation
            a1GateWay01 | 3 | Gateway    | 网关   | ZigBee智能网关     | GW-Z1 | WIFI   | GATEWAY |
            a1DoorSens1 | 4 | DoorSensor | 传感器 | ZigBee门窗传感器   | DS-Z1 | ZIGBEE | DEVICE  | ContactState
            """;

    static final class Product {
        String productKey;
        int categoryId;
        String categoryKey;
        String categoryName;
        String name;
        String model;
        String net;
        String node;
        List<String> properties;

        String netType() {
            return "NET_" + net;
        }

        /** netType as a number, the catalogue's form: 3 Wi-Fi, 4 ZigBee. */
        int netTypeCode() {
            return "WIFI".equals(net) ? 3 : 4;
        }

        boolean isGateway() {
            return "GATEWAY".equals(node);
        }

        boolean isSubDevice() {
            return "ZIGBEE".equals(net);
        }

        /** Highest value a property takes: the curtain's 0 close, 1 open, 2 stop; every other one 0/1. */
        static int maxValue(String property) {
            return "CurtainOperation".equals(property) ? 2 : 1;
        }
    }

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    static {
        for (String line : TABLE.split("\n")) {
            if (line.isBlank()) {
                continue;
            }
            String[] c = line.split("\\|", -1);
            Product p = new Product();
            p.productKey = c[0].trim();
            p.categoryId = Integer.parseInt(c[1].trim());
            p.categoryKey = c[2].trim();
            p.categoryName = c[3].trim();
            p.name = c[4].trim();
            p.model = c[5].trim();
            p.net = c[6].trim();
            p.node = c[7].trim();
            String props = c[8].trim();
            p.properties = props.isEmpty() ? Collections.emptyList() : Arrays.asList(props.split(","));
            PRODUCTS.put(p.productKey, p);
        }
    }

    private IotProducts() {
    }

    static Product get(String productKey) {
        return PRODUCTS.get(productKey);
    }

    static List<Product> all() {
        return new ArrayList<>(PRODUCTS.values());
    }
}
