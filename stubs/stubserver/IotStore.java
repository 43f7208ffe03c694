/*
 * Part of the stand-in server (see StubServer): the IoT cloud's state, in memory. Accounts that
 * have signed in, devices set up on the network, account-device bindings, share records, scenes
 * and message-center notices. IotCloud reads and writes it under its lock.
 */
package stubserver;

import com.google.gson.JsonArray;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class IotStore {
    static final class Account {
        String account;
        String identityId;
        String nick;
        String email;
        String pushDeviceId;
        String pushDeviceType;
        String taobaoAuthCode;
    }

    static final class Device {
        String iotId;
        String deviceName;
        IotProducts.Product product;
        int status = 1;
        long gmtModified;
        /** The one-time bind token last handed out for this device, null when none is open. */
        String token;
        /** For a ZigBee sub-device: the iotId of the gateway it joined when bound. */
        String gatewayIotId;
        final Map<String, Integer> values = new LinkedHashMap<>();
        final Map<String, Long> times = new LinkedHashMap<>();

        void resetProperties(long now) {
            for (String p : product.properties) {
                values.put(p, 0);
                times.put(p, now);
            }
        }
    }

    static final class Binding {
        Account account;
        Device device;
        int owned;
        String nickName;
        long gmtModified;
    }

    static final class Share {
        String recordId;
        Device device;
        Account initiator;
        Account receiver;
        /** -1 waiting for the receiver, 0 accepted, 1 refused. */
        int status = -1;
        long gmtCreate;
        long gmtModified;
        boolean clearedByInitiator;
        boolean clearedByReceiver;
    }

    static final class Scene {
        String id;
        Account account;
        String groupId;
        String name;
        String description;
        String icon;
        boolean enable;
        JsonArray actions;
        long gmtCreate;
        long gmtModified;
    }

    static final class Notice {
        long id;
        Account account;
        String messageType;
        String type;
        String title;
        String body;
        long gmtCreate;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<Scene> scenes = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> usedAuthCodes = new HashSet<>();
    private int deviceSeq;
    private long noticeSeq;
    private final SecureRandom random = new SecureRandom();

    Account accountByIdentity(String identityId) {
        for (Account a : accounts.values()) {
            if (a.identityId.equals(identityId)) {
                return a;
            }
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    Device device(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if (d.product.productKey.equals(productKey) && d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    Binding binding(Account a, Device d) {
        for (Binding b : bindings) {
            if (b.account == a && b.device == d) {
                return b;
            }
        }
        return null;
    }

    Binding ownerBinding(Device d) {
        for (Binding b : bindings) {
            if (b.device == d && b.owned == 1) {
                return b;
            }
        }
        return null;
    }

    Device newDevice(IotProducts.Product product, long now) {
        Device d = new Device();
        d.product = product;
        d.iotId = randomId(20, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789") + "000100";
        d.deviceName = String.format("7CDFA1%06X", ++deviceSeq);
        d.gmtModified = now;
        d.resetProperties(now);
        devices.put(d.iotId, d);
        return d;
    }

    void bind(Account a, Device d, int owned, long now) {
        Binding b = new Binding();
        b.account = a;
        b.device = d;
        b.owned = owned;
        b.gmtModified = now;
        bindings.add(b);
    }

    /** The owner lets a device go: every binding ends, it is back to factory state, still set up. */
    void release(Device d, long now) {
        bindings.removeIf(b -> b.device == d);
        d.token = null;
        d.gatewayIotId = null;
        d.gmtModified = now;
        d.resetProperties(now);
        if (d.product.isGateway()) {
            for (Device sub : new ArrayList<>(devices.values())) {
                if (d.iotId.equals(sub.gatewayIotId)) {
                    release(sub, now);
                }
            }
        }
    }

    void notice(Account to, String title, String body, long now) {
        Notice n = new Notice();
        n.id = ++noticeSeq;
        n.account = to;
        n.messageType = "announcement";
        n.type = "NOTICE";
        n.title = title;
        n.body = body;
        n.gmtCreate = now;
        notices.add(n);
    }

    String randomId(int length, String alphabet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String hexId() {
        return randomId(32, "0123456789abcdef");
    }
}
