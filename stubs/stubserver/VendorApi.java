/*
 * Part of the stand-in server (see StubServer): the vendor's own API. /wanTest01/<path> (users,
 * families and members, floors, rooms, devices and their channels, room and device permissions),
 * /tongyonApi/home/uploadimg and /tongyonApi/images/<path> (pictures), /ankan/man/tup (a
 * picture for a name) and the weather API /api/. Each path answers in the form its callers read:
 * the plain body "true"/"false", {"data":...} or a bean's JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import stubserver.VendorStore.Device;
import stubserver.VendorStore.Floor;
import stubserver.VendorStore.Home;
import stubserver.VendorStore.Member;
import stubserver.VendorStore.Room;
import stubserver.VendorStore.User;
import stubserver.VendorStore.UserDevice;
import stubserver.VendorStore.UserRoom;
import stubserver.VendorStore.Value;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.VendorStore.first;
import static stubserver.VendorStore.where;

final class VendorApi implements HttpHandler {
    private static final String API = "/wanTest01/";
    private static final Gson GSON = new Gson();

    private final VendorStore db = new VendorStore();
    private final Images images = new Images();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = Http.body(ex);
        Map<String, String> p = Http.params(ex, body);
        try {
            if (path.startsWith(API)) {
                String answer;
                synchronized (db) {
                    answer = api(path.substring(API.length()), p, body);
                }
                if (answer == null) {
                    Http.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    Http.text(ex, answer);
                }
            } else if (path.equals("/tongyonApi/home/uploadimg")) {
                Http.text(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith(Images.PATH)) {
                byte[] png;
                synchronized (images) {
                    png = images.get(path.substring(Images.PATH.length()));
                }
                Http.send(ex, 200, "image/png", png);
            } else if (path.equals("/ankan/man/tup")) {
                Http.send(ex, 200, "image/png", Images.png("tup/" + p.get("name")));
            } else if (path.equals("/api/")) {
                Http.text(ex, Weather.answer(p.get("city")));
            } else {
                Http.send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            Http.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to /wanTest01/<path>, or null for a path this API does not have. */
    private String api(String path, Map<String, String> p, byte[] body) {
        switch (path) {
            // ---- users
            case "homeuser/findid": {
                User u = db.userByPhone(p.get("phone"));
                return u == null ? "" : GSON.toJson(u);
            }
            case "homeuser/add": {
                String phone = p.get("phone");
                if (phone == null || phone.isEmpty() || db.userByPhone(phone) != null) {
                    return "false";
                }
                db.addUser(phone, p.get("username"), p.get("email"), p.get("appkey"), p.get("createtime"));
                return "true";
            }
            case "homeuser/update": {
                User u = db.users.get(num(p, "userid"));
                if (u != null) {
                    if (p.get("name") != null) {
                        u.name = p.get("name");
                        u.username = p.get("name");
                    }
                    if (p.get("protrait") != null) {
                        u.protrait = p.get("protrait");
                    }
                }
                return "{\"data\":" + (u != null) + "}";
            }

            // ---- families and members
            case "homeuserhome/findhomeuserlist": {
                int userid = num(p, "userid");
                return data(memberRows(where(db.members, m -> m.userid == userid), true, false));
            }
            case "homeuserhome/findhomephone": {
                User u = db.userByPhone(p.get("phone"));
                return data(memberRows(u == null ? List.of() : where(db.members, m -> m.userid == u.userid), true, false));
            }
            case "homeuserhome/findhomeuser": {
                int homeid = num(p, "homeid");
                return data(memberRows(where(db.members, m -> m.homeid == homeid), false, true));
            }
            case "homeuserhome/finduserhome": {
                Member m = db.member(num(p, "homeid"), num(p, "userid"));
                JsonObject out = new JsonObject();
                out.addProperty("status", String.valueOf(m != null));
                if (m != null) {
                    out.add("data", memberRows(List.of(m), true, true).get(0));
                }
                return out.toString();
            }
            case "homeuserhome/add": {
                int homeid = num(p, "homeid");
                int userid = num(p, "userid");
                int roleid = num(p, "roleid");
                if (!db.homes.containsKey(homeid) || !db.users.containsKey(userid) || !isRole(roleid)
                        || db.member(homeid, userid) != null) {
                    return "false";
                }
                db.addMember(homeid, userid, roleid, num(p, "roleuser"));
                return "true";
            }
            case "homeuserhome/update": {
                Member m = db.member(num(p, "homeid"), num(p, "userid"));
                int roleid = num(p, "roleid");
                if (m == null || !isRole(roleid)) {
                    return "false";
                }
                m.roleid = roleid;
                return "true";
            }
            case "homeuserhome/delete": {
                Member m = db.member(num(p, "homeid"), num(p, "userid"));
                if (m == null) {
                    return "false";
                }
                db.removeMember(m);
                return "true";
            }
            case "homename/add": {
                String homename = p.get("homename");
                int userid = num(p, "userid");
                if (homename == null || homename.isEmpty() || !db.users.containsKey(userid)) {
                    return "{\"data\":null}";
                }
                Home h = db.addHome(homename, userid, Images.HOST + Images.PATH + "homeapp/home/default.png");
                Floor f = first(db.floors, x -> x.homeid == h.homeid);
                JsonObject family = tree(h);
                family.addProperty("roleid", VendorStore.CREATOR);
                family.addProperty("floorid", f.id);
                family.addProperty("floorname", f.floorname);
                JsonObject out = new JsonObject();
                out.add("data", family);
                return out.toString();
            }
            case "homename/findhomelist":
                return floorTree(num(p, "homeid"), num(p, "roleid"), num(p, "userid"));
            case "homename/update": {
                Home h = db.homes.get(num(p, "homeid"));
                if (h == null) {
                    return "false";
                }
                if (p.get("homename") != null && !p.get("homename").isEmpty()) {
                    h.homename = p.get("homename");
                }
                if (p.get("homeimgurl") != null) {
                    h.homeimgurl = p.get("homeimgurl");
                }
                return "true";
            }
            case "homename/delete": {
                int homeid = num(p, "homeid");
                if (!db.homes.containsKey(homeid)) {
                    return "false";
                }
                db.deleteHome(homeid);
                return "true";
            }

            // ---- floors and rooms
            case "homefloor/add": {
                int homeid = num(p, "homeid");
                String name = p.get("floorname");
                if (!db.homes.containsKey(homeid) || name == null || name.isEmpty()) {
                    return "false";
                }
                db.addFloor(homeid, name);
                return "true";
            }
            case "homefloor/update": {
                Floor f = db.floors.get(num(p, "id"));
                String name = p.get("floorname");
                if (f == null || name == null || name.isEmpty()) {
                    return "false";
                }
                f.floorname = name;
                return "true";
            }
            case "homefloor/delete": {
                int floorid = num(p, "floorid");
                if (!db.floors.containsKey(floorid)) {
                    return "false";
                }
                db.deleteFloor(floorid);
                return "true";
            }
            case "homeroom/add": {
                Floor f = db.floors.get(num(p, "floorid"));
                String name = p.get("roomname");
                if (f == null || name == null || name.isEmpty()) {
                    return "false";
                }
                db.addRoom(f, name, p.get("roomimgurl"));
                return "true";
            }
            case "homeroom/update": {
                Room r = db.rooms.get(num(p, "roomid"));
                if (r == null) {
                    return "false";
                }
                if (p.get("roomname") != null && !p.get("roomname").isEmpty()) {
                    r.roomname = p.get("roomname");
                }
                if (p.get("roomimgurl") != null) {
                    r.roomimgurl = p.get("roomimgurl");
                }
                return "true";
            }
            case "homeroom/delete": {
                int roomid = num(p, "roomid");
                if (!db.rooms.containsKey(roomid)) {
                    return "false";
                }
                db.deleteRoom(roomid);
                return "true";
            }
            case "homeuserroom/finduserroom": {
                int homeid = num(p, "homeid");
                int userid = num(p, "userid");
                JsonArray rows = new JsonArray();
                for (UserRoom r : where(db.userRooms, r -> r.homeid == homeid && r.userid == userid)) {
                    JsonObject row = tree(r);
                    row.add("homeRoom", room(db.rooms.get(r.roomid), true));
                    rows.add(row);
                }
                return data(rows);
            }
            case "homeuserroom/updatestatus":
                return String.valueOf(setStatus(json(body), "homeUserRooms", db.userRooms));

            // ---- devices
            case "homedevice/findhomedeviceall": {
                int homeid = num(p, "homeid");
                return data(devices(where(db.devices, d -> d.homeid == homeid)));
            }
            case "homedevice/findHomeUserDevice": {
                int userid = num(p, "userid");
                return data(devices(where(db.devices, d -> d.userid == userid || first(db.userDevices,
                        r -> r.shared && r.statusid == 1 && r.userid == userid && r.deviceid == d.deviceid) != null)));
            }
            case "homedevice/copyUserDevice_3":
            case "homedevice/copyUserDevice":
            case "homedevice/copydevices": {
                JsonArray list = json(body).getAsJsonArray("homeDevices");
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Device d = new Device();
                    d.devicename = str(o, "devicename");
                    d.productkey = str(o, "productkey");
                    d.homeid = (int) number(o, "homeid");
                    d.floorid = (int) number(o, "floorid");
                    d.roomid = (int) number(o, "roomid");
                    d.userid = (int) Math.max(number(o, "userid"), number(o, "userId"));
                    d.name = str(o, "name");
                    d.type = str(o, "type");
                    d.explains = str(o, "explains");
                    d.createtime = str(o, "createtime");
                    if (d.devicename != null && db.homes.containsKey(d.homeid)) {
                        db.addDevice(d);
                    }
                }
                return "true";
            }
            case "homedevice/update": {
                Device d = db.devices.get(num(p, "deviceid"));
                if (d == null || p.get("name") == null) {
                    return "false";
                }
                d.name = p.get("name");
                return "true";
            }
            case "homedevice/updateaddress": {
                Device d = db.devices.get(num(p, "deviceid"));
                Room r = db.rooms.get(num(p, "roomid"));
                if (d == null || r == null || r.homeid != d.homeid) {
                    return "false";
                }
                d.roomid = r.roomid;
                d.floorid = r.floorid;
                return "true";
            }
            case "homedevice/delete": {
                int deviceid = num(p, "deviceid");
                if (!db.devices.containsKey(deviceid)) {
                    return "false";
                }
                db.deleteDevice(deviceid);
                return "true";
            }
            case "homedevice/deletelist": {
                for (JsonElement e : json(body).getAsJsonArray("homeDevices")) {
                    String name = str(e.getAsJsonObject(), "devicename");
                    String key = str(e.getAsJsonObject(), "productkey");
                    for (Device d : where(db.devices, d -> d.devicename.equals(name)
                            && (key == null || key.equals(d.productkey)))) {
                        db.deleteDevice(d.deviceid);
                    }
                }
                return "{\"data\":true}";
            }
            case "homedevicevalue/updateName": {
                boolean all = true;
                for (JsonElement e : json(body).getAsJsonArray("homeDeviceValues")) {
                    Value v = db.values.get((int) number(e.getAsJsonObject(), "id"));
                    String name = str(e.getAsJsonObject(), "name");
                    if (v == null || name == null) {
                        all = false;
                    } else {
                        v.name = name;
                    }
                }
                return String.valueOf(all);
            }
            case "homeuserdevice/pagelist": {
                int homeid = num(p, "homeid");
                int userid = num(p, "userid");
                List<UserDevice> rows = where(db.userDevices, r -> r.homeid == homeid && r.userid == userid);
                int from = Math.min(Math.max(num(p, "pagestart"), 0), rows.size());
                int count = p.containsKey("recond") ? Math.max(num(p, "recond"), 0) : rows.size();
                JsonArray out = new JsonArray();
                for (UserDevice r : rows.subList(from, from + Math.min(rows.size() - from, count))) {
                    Device d = db.devices.get(r.deviceid);
                    JsonObject row = tree(r);
                    row.addProperty("floorid", d.floorid);
                    row.addProperty("roomid", d.roomid);
                    row.add("homeDevice", tree(d));
                    row.add("homeRoom", room(db.rooms.get(d.roomid), false));
                    row.add("homeFloor", floor(db.floors.get(d.floorid)));
                    out.add(row);
                }
                return data(out);
            }
            case "homeuserdevice/updatestatus":
                return String.valueOf(setStatus(json(body), "homeUserDevices", db.userDevices));
            case "homeuserdevice/addUserDevice_2": {
                boolean all = true;
                for (JsonElement e : json(body).getAsJsonArray("data")) {
                    User u = db.userByPhone(str(e.getAsJsonObject(), "phone"));
                    String name = str(e.getAsJsonObject(), "deviceName");
                    if (u == null || name == null) {
                        all = false;
                        continue;
                    }
                    for (Device d : where(db.devices, d -> d.devicename.equals(name) && d.userid != u.userid)) {
                        UserDevice r = first(db.userDevices, x -> x.userid == u.userid && x.deviceid == d.deviceid);
                        if (r == null) {
                            r = db.addUserDevice(u.userid, d);
                        }
                        r.statusid = 1;
                        r.shared = true;
                    }
                }
                return "{\"data\":\"" + all + "\"}";
            }

            case "homephoneversion/find": {
                JsonObject version = new JsonObject();
                version.addProperty("type", p.get("type"));
                version.addProperty("versioncode", 1);
                version.addProperty("versionname", "1.0");
                JsonObject out = new JsonObject();
                out.addProperty("message", "");
                out.add("data", "and".equals(p.get("type")) ? version : null);
                return out.toString();
            }
            default:
                return null;
        }
    }

    /** /tongyonApi/home/uploadimg: multipart imgurl, name and file → {"status":..,"url":..}. */
    private String upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = Images.multipart(contentType, body);
        JsonObject out = new JsonObject();
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            out.addProperty("status", false);
            return out.toString();
        }
        String imgurl = text(parts.get("imgurl"));
        String name = text(parts.get("name"));
        synchronized (images) {
            out.addProperty("url", images.store(imgurl, name, file));
        }
        out.addProperty("status", true);
        return out.toString();
    }

    /**
     * homename/findhomelist: the home's floors, each with its rooms, each with its devices and
     * their channels. A member (roleid 3) gets only the rooms and devices whose rows are shown.
     */
    private String floorTree(int homeid, int roleid, int userid) {
        boolean limited = roleid == VendorStore.MEMBER;
        JsonArray floors = new JsonArray();
        for (Floor f : where(db.floors, f -> f.homeid == homeid)) {
            JsonArray rooms = new JsonArray();
            for (Room r : where(db.rooms, r -> r.floorid == f.id)) {
                if (limited && first(db.userRooms, x -> x.roomid == r.roomid && x.userid == userid && x.statusid == 1) == null) {
                    continue;
                }
                JsonArray devices = new JsonArray();
                for (Device d : where(db.devices, d -> d.roomid == r.roomid)) {
                    if (limited && first(db.userDevices,
                            x -> x.deviceid == d.deviceid && x.userid == userid && x.statusid == 1) == null) {
                        continue;
                    }
                    JsonObject device = tree(d);
                    JsonArray channels = new JsonArray();
                    for (Value v : where(db.values, v -> v.deviceid == d.deviceid)) {
                        JsonObject value = tree(v);
                        value.addProperty("homeid", d.homeid);
                        value.addProperty("roomid", d.roomid);
                        value.addProperty("floorid", d.floorid);
                        channels.add(value);
                    }
                    device.add("homeDeviceValues", channels);
                    devices.add(device);
                }
                JsonObject room = room(r, false);
                room.addProperty("statusid", 1);
                room.add("homeDevices", devices);
                rooms.add(room);
            }
            JsonObject floor = tree(f);
            floor.add("homeRooms", rooms);
            floors.add(floor);
        }
        return data(floors);
    }

    /** Membership rows with the home (homeName) and/or the user (homeUser) as objects. */
    private List<JsonObject> memberRows(List<Member> rows, boolean withHome, boolean withUser) {
        List<JsonObject> out = new ArrayList<>();
        for (Member m : rows) {
            JsonObject row = tree(m);
            if (withHome) {
                row.add("homeName", tree(db.homes.get(m.homeid)));
            }
            if (withUser) {
                row.add("homeUser", tree(db.users.get(m.userid)));
            }
            out.add(row);
        }
        return out;
    }

    /** A room with its floor's name, and with the floor as homeFloor when asked. Null for none. */
    private JsonObject room(Room r, boolean withFloor) {
        if (r == null) {
            return null;
        }
        JsonObject o = tree(r);
        Floor f = db.floors.get(r.floorid);
        o.addProperty("floorname", f == null ? null : f.floorname);
        if (withFloor) {
            o.add("homeFloor", floor(f));
        }
        return o;
    }

    private static JsonObject floor(Floor f) {
        if (f == null) {
            return null;
        }
        JsonObject o = tree(f);
        o.addProperty("floorid", f.id);
        return o;
    }

    private static JsonArray devices(List<Device> list) {
        JsonArray out = new JsonArray();
        for (Device d : list) {
            out.add(tree(d));
        }
        return out;
    }

    /** Sets statusid on the rows that {"<key>":[{"id","statusid"}]} names; false if one is unknown. */
    private static <T> boolean setStatus(JsonObject body, String key, Map<Integer, T> table) {
        boolean all = true;
        for (JsonElement e : body.getAsJsonArray(key)) {
            T row = table.get((int) number(e.getAsJsonObject(), "id"));
            int status = (int) number(e.getAsJsonObject(), "statusid");
            if (row instanceof UserRoom r) {
                r.statusid = status;
            } else if (row instanceof UserDevice r) {
                r.statusid = status;
            } else {
                all = false;
            }
        }
        return all;
    }

    private static boolean isRole(int roleid) {
        return roleid >= VendorStore.CREATOR && roleid <= VendorStore.MEMBER;
    }

    private static String data(Iterable<? extends JsonElement> rows) {
        JsonArray data = new JsonArray();
        for (JsonElement row : rows) {
            data.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("message", "");
        out.add("data", data);
        return out.toString();
    }

    private static JsonObject tree(Object record) {
        return GSON.toJsonTree(record).getAsJsonObject();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long number(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
