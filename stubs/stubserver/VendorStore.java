/*
 * Part of the stand-in server (see StubServer): the vendor API's records, kept in memory.
 * Field names are the JSON keys the app's beans read, so Gson writes a record as it is
 * (transient fields stay out).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class VendorStore {
    static final int CREATOR = 1, ADMIN = 2, MEMBER = 3;

    static final class User {
        int userid;
        String phone, username, name, protrait = "", email, appkey, createtime;
    }

    static final class Home {
        int homeid;
        String homename, homeimgurl, homeqrcode = "", roomimgurl = "", homeaddress = "", hometype = "", createtime;
    }

    /** A user's membership of a home (homeuserhome). */
    static final class Member {
        int id, userid, homeid, roleid, roleuser;
    }

    static final class Floor {
        int id, homeid;
        String floorname;
    }

    static final class Room {
        int roomid, floorid, homeid;
        String roomname, roomimgurl, createtime;
    }

    static final class Device {
        int deviceid, homeid, floorid, roomid, userid;
        String devicename, productkey, name, type, explains, createtime, devicestatusid = "1";
    }

    /** One channel of a device (homedevicevalue): a switch way or a curtain direction. */
    static final class Value {
        int id, deviceid;
        String property, name;
    }

    /** A user's permission on a room of a home (homeuserroom): statusid 1 shown, 0 hidden. */
    static final class UserRoom {
        int id, userid, roomid, homeid, statusid = 1;
    }

    /** A user's permission on a device (homeuserdevice); shared marks a row made by an accepted share. */
    static final class UserDevice {
        int id, userid, deviceid, homeid, statusid = 1;
        transient boolean shared;
    }

    private int lastId;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Home> homes = new LinkedHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Floor> floors = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<Integer, Value> values = new LinkedHashMap<>();
    final Map<Integer, UserRoom> userRooms = new LinkedHashMap<>();
    final Map<Integer, UserDevice> userDevices = new LinkedHashMap<>();

    private int nextId() {
        return ++lastId;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static <T> List<T> where(Map<Integer, T> table, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (T t : table.values()) {
            if (test.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    static <T> T first(Map<Integer, T> table, Predicate<T> test) {
        List<T> all = where(table, test);
        return all.isEmpty() ? null : all.get(0);
    }

    // ---- users

    User userByPhone(String phone) {
        return phone == null ? null : first(users, u -> phone.equals(u.phone));
    }

    User addUser(String phone, String username, String email, String appkey, String createtime) {
        User u = new User();
        u.userid = nextId();
        u.phone = phone;
        u.username = username;
        u.name = username;
        u.email = email;
        u.appkey = appkey;
        u.createtime = createtime == null || createtime.isEmpty() ? now() : createtime;
        users.put(u.userid, u);
        return u;
    }

    // ---- homes and members

    Member member(int homeid, int userid) {
        return first(members, m -> m.homeid == homeid && m.userid == userid);
    }

    /** A new home: the creator gets roleid 1 and the home a first floor. */
    Home addHome(String homename, int userid, String homeimgurl) {
        Home h = new Home();
        h.homeid = nextId();
        h.homename = homename;
        h.homeimgurl = homeimgurl;
        h.createtime = now();
        homes.put(h.homeid, h);
        addFloor(h.homeid, "1楼");
        addMember(h.homeid, userid, CREATOR, userid);
        return h;
    }

    /** Joins a user to a home with a shown row for each room and device already there. */
    Member addMember(int homeid, int userid, int roleid, int roleuser) {
        Member m = new Member();
        m.id = nextId();
        m.userid = userid;
        m.homeid = homeid;
        m.roleid = roleid;
        m.roleuser = roleuser;
        members.put(m.id, m);
        for (Room r : where(rooms, r -> r.homeid == homeid)) {
            addUserRoom(userid, r);
        }
        for (Device d : where(devices, d -> d.homeid == homeid)) {
            addUserDevice(userid, d);
        }
        return m;
    }

    void removeMember(Member m) {
        members.remove(m.id);
        userRooms.values().removeIf(r -> r.userid == m.userid && r.homeid == m.homeid);
        userDevices.values().removeIf(r -> r.userid == m.userid && r.homeid == m.homeid && !r.shared);
    }

    void deleteHome(int homeid) {
        homes.remove(homeid);
        for (Member m : where(members, m -> m.homeid == homeid)) {
            removeMember(m);
        }
        for (Floor f : where(floors, f -> f.homeid == homeid)) {
            deleteFloor(f.id);
        }
    }

    // ---- floors and rooms

    Floor addFloor(int homeid, String floorname) {
        Floor f = new Floor();
        f.id = nextId();
        f.homeid = homeid;
        f.floorname = floorname;
        floors.put(f.id, f);
        return f;
    }

    void deleteFloor(int floorid) {
        floors.remove(floorid);
        for (Room r : where(rooms, r -> r.floorid == floorid)) {
            deleteRoom(r.roomid);
        }
    }

    Room addRoom(Floor f, String roomname, String roomimgurl) {
        Room r = new Room();
        r.roomid = nextId();
        r.floorid = f.id;
        r.homeid = f.homeid;
        r.roomname = roomname;
        r.roomimgurl = roomimgurl;
        r.createtime = now();
        rooms.put(r.roomid, r);
        for (Member m : where(members, m -> m.homeid == f.homeid)) {
            addUserRoom(m.userid, r);
        }
        return r;
    }

    void deleteRoom(int roomid) {
        rooms.remove(roomid);
        userRooms.values().removeIf(r -> r.roomid == roomid);
        for (Device d : where(devices, d -> d.roomid == roomid)) {
            deleteDevice(d.deviceid);
        }
    }

    private void addUserRoom(int userid, Room room) {
        UserRoom r = new UserRoom();
        r.id = nextId();
        r.userid = userid;
        r.roomid = room.roomid;
        r.homeid = room.homeid;
        userRooms.put(r.id, r);
    }

    // ---- devices

    /**
     * Puts a device into a home, unless the home already has one of that name. A room that is not
     * in the home gives way to the home's first room. The device gets its channels and a shown row
     * for each member of the home.
     */
    Device addDevice(Device d) {
        if (first(devices, o -> o.homeid == d.homeid && o.devicename.equals(d.devicename)) != null) {
            return null;
        }
        Room room = rooms.get(d.roomid);
        if (room == null || room.homeid != d.homeid) {
            room = first(rooms, r -> r.homeid == d.homeid);
        }
        if (room != null) {
            d.roomid = room.roomid;
            d.floorid = room.floorid;
        }
        d.deviceid = nextId();
        if (d.createtime == null || d.createtime.isEmpty()) {
            d.createtime = now();
        }
        devices.put(d.deviceid, d);
        String[][] channels = channels(d.productkey);
        for (String[] c : channels) {
            Value v = new Value();
            v.id = nextId();
            v.deviceid = d.deviceid;
            v.property = c[0];
            v.name = c[1];
            values.put(v.id, v);
        }
        for (Member m : where(members, m -> m.homeid == d.homeid)) {
            addUserDevice(m.userid, d);
        }
        return d;
    }

    /** The channels each product shows on its panel (see ShouYePagerFragment, EditActivity). */
    private static String[][] channels(String productkey) {
        switch (productkey == null ? "" : productkey) {
            case "a1iZrKskolV":
                return new String[][] {{"PowerSwitch_1", "开关1"}};
            case "a1pN9TJvrwB":
                return new String[][] {{"PowerSwitch_1", "开关1"}, {"PowerSwitch_2", "开关2"}};
            case "a1bEUETF4mi":
                return new String[][] {{"PowerSwitch_1", "开关1"}, {"PowerSwitch_2", "开关2"}, {"PowerSwitch_3", "开关3"}};
            case "a1q19ZXAXaQ":
                return new String[][] {{"PowerSwitch_1", "开关1"}, {"PowerSwitch_2", "开关2"}, {"PowerSwitch_3", "开关3"},
                        {"PowerSwitch_4", "开关4"}};
            case "a10Y4trPOIE":
            case "a1L91YKyDca":
                return new String[][] {{"CurtainOperation", "打开"}, {"CurtainOperation", "关闭"}};
            default:
                return new String[0][];
        }
    }

    UserDevice addUserDevice(int userid, Device d) {
        UserDevice r = new UserDevice();
        r.id = nextId();
        r.userid = userid;
        r.deviceid = d.deviceid;
        r.homeid = d.homeid;
        userDevices.put(r.id, r);
        return r;
    }

    void deleteDevice(int deviceid) {
        devices.remove(deviceid);
        values.values().removeIf(v -> v.deviceid == deviceid);
        userDevices.values().removeIf(r -> r.deviceid == deviceid);
    }
}
