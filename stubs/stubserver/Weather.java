/*
 * Part of the stand-in server (see StubServer): the weather API (/api/?version=v1&city=<name>).
 * Today's weather of a few cities, by the name the app sends (the city without its last character).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

final class Weather {
    private static final String CITIES = """
            {
              "北京": {"wea": "晴",   "tem": "26℃", "tem1": "29℃", "tem2": "17℃", "humidity": "35", "air_level": "良"},
              "上海": {"wea": "多云", "tem": "24℃", "tem1": "27℃", "tem2": "20℃", "humidity": "68", "air_level": "优"},
              "广州": {"wea": "小雨", "tem": "28℃", "tem1": "31℃", "tem2": "24℃", "humidity": "82", "air_level": "优"},
              "深圳": {"wea": "阵雨", "tem": "29℃", "tem1": "31℃", "tem2": "25℃", "humidity": "80", "air_level": "优"},
              "杭州": {"wea": "阴",   "tem": "22℃", "tem1": "25℃", "tem2": "18℃", "humidity": "60", "air_level": "良"},
              "成都": {"wea": "多云", "tem": "21℃", "tem1": "24℃", "tem2": "16℃", "humidity": "72", "air_level": "轻度污染"}
            }
            """;

    private Weather() {
    }

    /** {"city":..,"data":[today]} for a known city; for any other an error object without data. */
    static String answer(String city) {
        JsonObject cities = JsonParser.parseString(CITIES).getAsJsonObject();
        JsonObject out = new JsonObject();
        if (city == null || !cities.has(city)) {
            out.addProperty("errcode", 100);
            out.addProperty("errmsg", "city not found");
            return out.toString();
        }
        JsonObject today = cities.getAsJsonObject(city).deepCopy();
        today.addProperty("date", LocalDate.now().toString());
        JsonArray data = new JsonArray();
        data.add(today);
        out.addProperty("city", city);
        out.add("data", data);
        return out.toString();
    }
}
