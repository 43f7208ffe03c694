/*
 * Part of the stand-in server (see StubServer): the IoT cloud's API gateway. The IoT client
 * stand-in posts {"apiVersion":..,"params":{..},"account":<phone or null>} to /iot/<path>; the
 * answer is always HTTP 200 with {"code","message","localizedMsg","data"}, code 200 on success.
 * Platform paths need a signed-in account (401 "请求认证错误" otherwise); /iot/stub/* are the
 * stand-ins' own paths (sign-in, device set-up on the network, local discovery, device token).
 * State lives in an IotStore, per server instance.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.IotStore.Account;
import stubserver.IotStore.Binding;
import stubserver.IotStore.Device;
import stubserver.IotStore.Notice;
import stubserver.IotStore.Scene;
import stubserver.IotStore.Share;

final class IotCloud implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A refused call: its code and its (Chinese) message. */
    static final class IotError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        IotError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final IotStore store = new IotStore();
    private String base;
    private long now;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/iot".length());
        byte[] body = Http.body(ex);
        JsonObject answer = new JsonObject();
        synchronized (store) {
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            now = System.currentTimeMillis();
            try {
                JsonObject request;
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    request = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (JsonSyntaxException e) {
                    throw new IotError(400, "请求格式错误");
                }
                JsonObject params = request.has("params") && request.get("params").isJsonObject()
                        ? request.getAsJsonObject("params") : new JsonObject();
                JsonElement account = request.get("account");
                String phone = account == null || !account.isJsonPrimitive() ? null : account.getAsString();
                JsonElement data = path.startsWith("/stub/") ? stub(path, params) : platform(path, params, phone);
                answer.addProperty("code", 200);
                answer.addProperty("message", "success");
                answer.addProperty("localizedMsg", "请求成功");
                answer.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (IotError e) {
                refuse(answer, e.code, e.getMessage());
            } catch (RuntimeException e) {
                refuse(answer, 500, "服务器内部错误：" + e);
            }
        }
        Http.text(ex, GSON.toJson(answer));
    }

    private static void refuse(JsonObject answer, int code, String message) {
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("localizedMsg", message);
        answer.add("data", JsonNull.INSTANCE);
    }

    private JsonElement stub(String path, JsonObject p) {
        switch (path) {
            case "/stub/login": return login(p);
            case "/stub/setup": return setup(p);
            case "/stub/discovery": return discovery();
            case "/stub/token": return token(p);
            default: throw new IotError(404, "请求的API不存在");
        }
    }

    private JsonElement platform(String path, JsonObject p, String phone) {
        Account me = phone == null ? null : store.accounts.get(phone);
        if (me == null) {
            throw new IotError(401, "请求认证错误");
        }
        switch (path) {
            case "/uc/listBindingByAccount": return listBindingByAccount(p, me);
            case "/uc/listBindingByDev": return listBindingByDev(p, me);
            case "/uc/bindPushChannel": return bindPushChannel(p, me);
            case "/uc/setDeviceNickName": return setDeviceNickName(p, me);
            case "/uc/unbindAccountAndDev": return unbindAccountAndDev(p, me);
            case "/uc/unbindByManager": return unbindByManager(p, me);
            case "/uc/shareDevicesAndScenes": return shareDevicesAndScenes(p, me);
            case "/uc/getShareNoticeList": return getShareNoticeList(p, me);
            case "/uc/confirmShare": return confirmShare(p, me);
            case "/uc/clearShareNoticeList": return clearShareNoticeList(me);
            case "/awss/enrollee/user/bind": return enrolleeBind(p, me);
            case "/awss/subdevice/unbind": return subdeviceUnbind(p, me);
            case "/subdevices/list": return subdevicesList(p, me);
            case "/thing/productInfo/getByAppKey": return productsByAppKey();
            case "/thing/properties/get": return propertiesGet(p, me);
            case "/thing/properties/set": return propertiesSet(p, me);
            case "/scene/list/get": return sceneList(p, me);
            case "/scene/info/get": return sceneInfo(p, me);
            case "/scene/create": return sceneCreate(p, me);
            case "/scene/update": return sceneUpdate(p, me);
            case "/message/center/record/query": return messageQuery(p, me);
            case "/message/center/record/delete": return messageDelete(p, me);
            case "/account/taobao/bind": return taobaoBind(p, me);
            case "/iotx/account/modifyAccount": return modifyAccount(p, me);
            default: throw new IotError(404, "请求的API不存在");
        }
    }

    // ---- stand-in-internal paths

    private JsonElement login(JsonObject p) {
        String phone = str(p, "account");
        Account a = store.accounts.get(phone);
        if (a == null) {
            a = new Account();
            a.account = phone;
            a.identityId = store.hexId();
            a.nick = phone;
            store.accounts.put(phone, a);
        }
        if (p.has("email")) {
            a.email = str(p, "email");
        }
        JsonObject o = new JsonObject();
        o.addProperty("account", a.account);
        o.addProperty("userNick", a.nick);
        o.addProperty("identityId", a.identityId);
        o.addProperty("email", a.email);
        return o;
    }

    private JsonElement setup(JsonObject p) {
        Device d = store.newDevice(product(p), now);
        return pkDn(d);
    }

    private JsonElement discovery() {
        JsonArray list = new JsonArray();
        for (Device d : store.devices.values()) {
            if (store.ownerBinding(d) == null) {
                list.add(pkDn(d));
            }
        }
        return list;
    }

    private JsonElement token(JsonObject p) {
        Device d = deviceByPkDn(p);
        d.token = store.randomId(32, "0123456789ABCDEF");
        JsonObject o = new JsonObject();
        o.addProperty("token", d.token);
        return o;
    }

    // ---- bindings

    private JsonElement listBindingByAccount(JsonObject p, Account me) {
        Integer owned = ownedFilter(p);
        List<JsonElement> items = new ArrayList<>();
        for (Binding b : store.bindings) {
            if (b.account == me && (owned == null || b.owned == owned)) {
                Binding owner = store.ownerBinding(b.device);
                items.add(deviceJson(b, owner == null ? me : owner.account));
            }
        }
        return page(items, p, "data");
    }

    private JsonElement listBindingByDev(JsonObject p, Account me) {
        Device d = device(p);
        bindingOf(me, d);
        Integer owned = ownedFilter(p);
        List<JsonElement> items = new ArrayList<>();
        for (Binding b : store.bindings) {
            if (b.device == d && (owned == null || b.owned == owned)) {
                JsonObject o = deviceJson(b, b.account);
                o.addProperty("description", b.owned == 1 ? "管理员" : "共享用户");
                items.add(o);
            }
        }
        return page(items, p, "data");
    }

    private JsonElement bindPushChannel(JsonObject p, Account me) {
        me.pushDeviceId = str(p, "deviceId");
        me.pushDeviceType = str(p, "deviceType");
        return null;
    }

    private JsonElement setDeviceNickName(JsonObject p, Account me) {
        Binding b = bindingOf(me, device(p));
        b.nickName = str(p, "nickName");
        b.gmtModified = now;
        return null;
    }

    private JsonElement unbindAccountAndDev(JsonObject p, Account me) {
        Binding b = bindingOf(me, device(p));
        if (b.owned == 1) {
            store.release(b.device, now);
        } else {
            store.bindings.remove(b);
        }
        return null;
    }

    private JsonElement unbindByManager(JsonObject p, Account me) {
        Account target = store.accountByIdentity(str(p, "targetIdentityId"));
        if (target == null) {
            throw new IotError(404, "用户不存在");
        }
        List<Binding> remove = new ArrayList<>();
        for (String iotId : strList(p, "iotIdList")) {
            Device d = device(iotId);
            ownedBy(me, d);
            Binding b = store.binding(target, d);
            if (b == null) {
                throw new IotError(404, "该用户未绑定此设备");
            }
            if (b.owned == 1) {
                throw new IotError(460, "不能解绑设备的管理员");
            }
            remove.add(b);
        }
        store.bindings.removeAll(remove);
        return null;
    }

    // ---- sharing

    private JsonElement shareDevicesAndScenes(JsonObject p, Account me) {
        List<String> iotIds = strList(p, "iotIdList");
        String attr = str(p, "accountAttr");
        String type = str(p, "accountAttrType");
        Account target;
        if (type.equals("MOBILE")) {
            target = store.accounts.get(attr);
        } else if (type.equals("EMAIL")) {
            target = store.accountByEmail(attr);
        } else {
            throw new IotError(460, "参数错误：accountAttrType");
        }
        if (target == null) {
            throw new IotError(404, "该账号不存在，请确认对方已注册并登录过");
        }
        if (target == me) {
            throw new IotError(460, "不能分享给自己");
        }
        List<Device> list = new ArrayList<>();
        for (String iotId : iotIds) {
            Device d = device(iotId);
            ownedBy(me, d);
            if (store.binding(target, d) != null) {
                throw new IotError(409, "设备已分享给该用户");
            }
            list.add(d);
        }
        for (Device d : list) {
            Share s = new Share();
            s.recordId = store.hexId();
            s.device = d;
            s.initiator = me;
            s.receiver = target;
            s.gmtCreate = now;
            s.gmtModified = now;
            store.shares.add(s);
            store.notice(target, "设备共享", me.account + "向您共享了设备“" + d.product.name + "”，请在共享消息中确认", now);
        }
        return null;
    }

    private JsonElement getShareNoticeList(JsonObject p, Account me) {
        List<JsonElement> items = new ArrayList<>();
        List<Share> mine = new ArrayList<>(store.shares);
        mine.sort(Comparator.comparingLong((Share s) -> s.gmtCreate).reversed());
        for (Share s : mine) {
            boolean receiver = s.receiver == me && !s.clearedByReceiver;
            if (receiver || s.initiator == me && !s.clearedByInitiator) {
                items.add(shareJson(s, receiver));
            }
        }
        return page(items, p, "data");
    }

    private JsonElement confirmShare(JsonObject p, Account me) {
        int agree = num(p, "agree");
        if (agree != 0 && agree != 1) {
            throw new IotError(460, "参数错误：agree");
        }
        List<Share> pending = new ArrayList<>();
        for (String id : strList(p, "recordIdList")) {
            Share s = null;
            for (Share x : store.shares) {
                if (x.recordId.equals(id) && x.receiver == me) {
                    s = x;
                }
            }
            if (s == null) {
                throw new IotError(404, "分享记录不存在");
            }
            if (s.status == -1 && !pending.contains(s)) {
                if (agree == 1 && store.binding(s.initiator, s.device) == null) {
                    throw new IotError(404, "分享的设备已被解绑");
                }
                pending.add(s);
            }
        }
        if (pending.isEmpty()) {
            throw new IotError(20056, "分享已处理");
        }
        for (Share s : pending) {
            s.status = agree == 1 ? 0 : 1;
            s.gmtModified = now;
            if (agree == 1 && store.binding(me, s.device) == null) {
                store.bind(me, s.device, 0, now);
            }
            store.notice(s.initiator, "设备共享", me.account + (agree == 1 ? "接受" : "拒绝") + "了您共享的设备“"
                    + s.device.product.name + "”", now);
        }
        return null;
    }

    private JsonElement clearShareNoticeList(Account me) {
        for (Share s : store.shares) {
            if (s.receiver == me) {
                s.clearedByReceiver = true;
            }
            if (s.initiator == me) {
                s.clearedByInitiator = true;
            }
        }
        return null;
    }

    // ---- device set-up and gateways

    private JsonElement enrolleeBind(JsonObject p, Account me) {
        Device d = deviceByPkDn(p);
        String token = str(p, "token");
        if (!token.equals(d.token)) {
            throw new IotError(460, "绑定token无效或已过期");
        }
        Binding owner = store.ownerBinding(d);
        if (owner != null && owner.account != me) {
            throw new IotError(409, "设备已被其他用户绑定");
        }
        if (owner == null) {
            if (d.product.isSubDevice()) {
                Device gateway = null;
                for (Binding b : store.bindings) {
                    if (gateway == null && b.account == me && b.owned == 1 && b.device.product.isGateway()) {
                        gateway = b.device;
                    }
                }
                if (gateway == null) {
                    throw new IotError(404, "未找到网关，请先添加网关");
                }
                d.gatewayIotId = gateway.iotId;
            }
            store.bind(me, d, 1, now);
            d.gmtModified = now;
        }
        d.token = null;
        JsonObject o = pkDn(d);
        o.addProperty("iotId", d.iotId);
        return o;
    }

    private JsonElement subdeviceUnbind(JsonObject p, Account me) {
        Device d = deviceByPkDn(p);
        if (!d.product.isSubDevice()) {
            throw new IotError(460, "该设备不是子设备");
        }
        Binding b = store.binding(me, d);
        Device gateway = d.gatewayIotId == null ? null : store.devices.get(d.gatewayIotId);
        boolean ownsGateway = gateway != null && store.binding(me, gateway) != null
                && store.binding(me, gateway).owned == 1;
        if ((b == null || b.owned != 1) && !ownsGateway) {
            throw new IotError(403, "无权操作该设备");
        }
        store.release(d, now);
        return null;
    }

    private JsonElement subdevicesList(JsonObject p, Account me) {
        Device gateway = device(p);
        bindingOf(me, gateway);
        if (!gateway.product.isGateway()) {
            throw new IotError(460, "该设备不是网关");
        }
        List<JsonElement> items = new ArrayList<>();
        for (Device d : store.devices.values()) {
            if (gateway.iotId.equals(d.gatewayIotId)) {
                JsonObject o = pkDn(d);
                Binding owner = store.ownerBinding(d);
                o.addProperty("iotId", d.iotId);
                o.addProperty("nickName", owner == null ? null : owner.nickName);
                o.addProperty("productName", d.product.name);
                o.addProperty("image", image(d.product));
                o.addProperty("categoryImage", image(d.product));
                o.addProperty("status", d.status);
                o.addProperty("nodeType", d.product.node);
                o.addProperty("netType", d.product.netType());
                items.add(o);
            }
        }
        return page(items, p, "data");
    }

    private JsonElement productsByAppKey() {
        JsonArray list = new JsonArray();
        for (IotProducts.Product pr : IotProducts.all()) {
            JsonObject o = new JsonObject();
            o.addProperty("productKey", pr.productKey);
            o.addProperty("name", pr.name);
            o.addProperty("productName", pr.name);
            o.addProperty("productModel", pr.model);
            o.addProperty("categoryId", pr.categoryId);
            o.addProperty("categoryKey", pr.categoryKey);
            o.addProperty("categoryName", pr.categoryName);
            o.addProperty("image", image(pr));
            o.addProperty("netType", pr.netTypeCode());
            o.addProperty("nodeType", pr.isGateway() ? 1 : 0);
            o.addProperty("status", 1);
            list.add(o);
        }
        return list;
    }

    // ---- properties

    private JsonElement propertiesGet(JsonObject p, Account me) {
        Device d = device(p);
        bindingOf(me, d);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Integer> e : d.values.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("value", e.getValue());
            v.addProperty("time", d.times.get(e.getKey()));
            o.add(e.getKey(), v);
        }
        return o;
    }

    private JsonElement propertiesSet(JsonObject p, Account me) {
        Device d = device(p);
        bindingOf(me, d);
        JsonObject items = obj(p, "items");
        if (items.size() == 0) {
            throw new IotError(460, "参数错误：items");
        }
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            int v = intValue(e.getValue(), e.getKey());
            if (!d.values.containsKey(e.getKey())) {
                throw new IotError(460, "设备没有属性：" + e.getKey());
            }
            if (v < 0 || v > IotProducts.Product.maxValue(e.getKey())) {
                throw new IotError(460, "属性值超出范围：" + e.getKey());
            }
        }
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            d.values.put(e.getKey(), intValue(e.getValue(), e.getKey()));
            d.times.put(e.getKey(), now);
        }
        d.gmtModified = now;
        return null;
    }

    // ---- scenes

    private JsonElement sceneList(JsonObject p, Account me) {
        String group = p.has("groupId") ? str(p, "groupId") : null;
        List<JsonElement> items = new ArrayList<>();
        for (Scene s : store.scenes) {
            if (s.account == me && (group == null || group.equals(s.groupId))) {
                items.add(sceneJson(s, false));
            }
        }
        return page(items, p, "scenes");
    }

    private JsonElement sceneInfo(JsonObject p, Account me) {
        return sceneJson(scene(str(p, "sceneId"), me), true);
    }

    private JsonElement sceneCreate(JsonObject p, Account me) {
        JsonObject r = p.has("request") ? obj(p, "request") : p;
        Scene s = new Scene();
        s.account = me;
        s.id = store.hexId();
        s.groupId = r.has("groupId") ? str(r, "groupId") : "ilop";
        s.name = str(r, "name");
        s.icon = text(r, "icon", "");
        s.description = text(r, "description", "");
        s.enable = !r.has("enable") || bool(r, "enable");
        s.actions = r.has("actions") ? array(r, "actions") : new JsonArray();
        s.gmtCreate = now;
        s.gmtModified = now;
        store.scenes.add(s);
        return sceneId(s);
    }

    private JsonElement sceneUpdate(JsonObject p, Account me) {
        JsonObject r = p.has("request") ? obj(p, "request") : p;
        Scene s = scene(str(r, "sceneId"), me);
        String name = r.has("name") ? str(r, "name") : s.name;
        boolean enable = r.has("enable") ? bool(r, "enable") : s.enable;
        JsonArray actions = r.has("actions") ? array(r, "actions") : s.actions;
        String icon = text(r, "icon", s.icon);
        String description = text(r, "description", s.description);
        s.name = name;
        s.enable = enable;
        s.actions = actions;
        s.icon = icon;
        s.description = description;
        s.gmtModified = now;
        return sceneId(s);
    }

    // ---- message center and account

    private JsonElement messageQuery(JsonObject p, Account me) {
        JsonObject dto = obj(p, "requestDTO");
        String messageType = str(dto, "messageType");
        String type = str(dto, "type");
        List<JsonElement> items = new ArrayList<>();
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            Notice n = store.notices.get(i);
            if (n.account == me && n.messageType.equals(messageType) && n.type.equals(type)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("messageType", n.messageType);
                o.addProperty("type", n.type);
                o.addProperty("title", n.title);
                o.addProperty("body", n.body);
                o.addProperty("gmtCreate", n.gmtCreate);
                o.addProperty("gmtModified", n.gmtCreate);
                items.add(o);
            }
        }
        return page(items, dto, "data");
    }

    private JsonElement messageDelete(JsonObject p, Account me) {
        JsonObject dto = obj(p, "requestDTO");
        String messageType = str(dto, "messageType");
        String type = str(dto, "type");
        store.notices.removeIf(n -> n.account == me && n.messageType.equals(messageType) && n.type.equals(type));
        return null;
    }

    private JsonElement taobaoBind(JsonObject p, Account me) {
        String code = str(p, "authCode");
        if (!code.matches("[A-Za-z0-9_-]{6,64}")) {
            throw new IotError(460, "授权码格式错误");
        }
        if (!store.usedAuthCodes.add(code)) {
            throw new IotError(460, "授权码已失效");
        }
        me.taobaoAuthCode = code;
        return null;
    }

    private JsonElement modifyAccount(JsonObject p, Account me) {
        JsonObject r = obj(p, "request");
        if (!me.identityId.equals(str(r, "identityId"))) {
            throw new IotError(403, "无权修改该账号");
        }
        me.nick = str(obj(r, "accountMetaV2"), "nickName");
        return null;
    }

    // ---- answers

    private JsonObject deviceJson(Binding b, Account identity) {
        Device d = b.device;
        JsonObject o = new JsonObject();
        o.addProperty("iotId", d.iotId);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("productKey", d.product.productKey);
        o.addProperty("productName", d.product.name);
        o.addProperty("productModel", d.product.model);
        o.addProperty("productImage", image(d.product));
        o.addProperty("categoryImage", image(d.product));
        o.addProperty("nickName", b.nickName);
        o.addProperty("status", d.status);
        o.addProperty("nodeType", d.product.node);
        o.addProperty("netType", d.product.netType());
        o.addProperty("thingType", "DEVICE");
        o.addProperty("gmtModified", Math.max(b.gmtModified, d.gmtModified));
        o.addProperty("identityId", identity.identityId);
        o.addProperty("identityAlias", identity.account);
        o.addProperty("owned", b.owned);
        return o;
    }

    private JsonObject shareJson(Share s, boolean receiver) {
        String other = receiver ? s.initiator.account : s.receiver.account;
        String description;
        if (s.status == -1) {
            description = receiver ? other + "向您共享了设备" : "您向" + other + "共享了设备，等待对方确认";
        } else if (s.status == 0) {
            description = receiver ? "您已接受了" + other + "的共享设备" : other + "已接受了您的共享设备";
        } else {
            description = receiver ? "您已拒绝了" + other + "的共享设备" : other + "已拒绝了您的共享设备";
        }
        JsonObject o = new JsonObject();
        o.addProperty("recordId", s.recordId);
        o.addProperty("gmtCreate", s.gmtCreate);
        o.addProperty("gmtModified", s.gmtModified);
        o.addProperty("status", s.status);
        o.addProperty("description", description);
        o.addProperty("initiatorAlias", s.initiator.account);
        o.addProperty("receiverAlias", s.receiver.account);
        o.addProperty("isReceiver", receiver ? 1 : 0);
        o.addProperty("targetId", s.device.iotId);
        o.addProperty("targetType", "DEVICE");
        o.addProperty("deviceName", s.device.deviceName);
        o.addProperty("productName", s.device.product.name);
        o.addProperty("categoryImage", image(s.device.product));
        return o;
    }

    private JsonObject sceneJson(Scene s, boolean withActions) {
        JsonObject o = sceneId(s);
        o.addProperty("groupId", s.groupId);
        o.addProperty("name", s.name);
        o.addProperty("description", s.description);
        o.addProperty("icon", s.icon);
        o.addProperty("enable", s.enable);
        o.addProperty("status", s.enable ? 1 : 0);
        o.addProperty("gmtCreate", s.gmtCreate);
        o.addProperty("gmtModified", s.gmtModified);
        if (withActions) {
            o.add("actions", s.actions.deepCopy());
        }
        return o;
    }

    private static JsonObject sceneId(Scene s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("sceneId", s.id);
        return o;
    }

    private static JsonObject pkDn(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("productKey", d.product.productKey);
        o.addProperty("deviceName", d.deviceName);
        return o;
    }

    private String image(IotProducts.Product pr) {
        return base + "/tongyonApi/images/" + pr.productKey + ".png";
    }

    /** {total, pageNo, pageSize, <listName>:[one page]}; pageNo counts from 1. */
    private static JsonObject page(List<JsonElement> items, JsonObject p, String listName) {
        int pageNo = num(p, "pageNo");
        int pageSize = num(p, "pageSize");
        if (pageNo < 1) {
            throw new IotError(460, "参数错误：pageNo");
        }
        if (pageSize < 1) {
            throw new IotError(460, "参数错误：pageSize");
        }
        JsonArray list = new JsonArray();
        long from = (long) (pageNo - 1) * pageSize;
        for (long i = from; i < items.size() && i < from + pageSize; i++) {
            list.add(items.get((int) i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", items.size());
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.add(listName, list);
        return o;
    }

    // ---- lookups

    private IotProducts.Product product(JsonObject p) {
        IotProducts.Product pr = IotProducts.get(str(p, "productKey"));
        if (pr == null) {
            throw new IotError(404, "产品不存在");
        }
        return pr;
    }

    private Device device(JsonObject p) {
        return device(str(p, "iotId"));
    }

    private Device device(String iotId) {
        Device d = store.devices.get(iotId);
        if (d == null) {
            throw new IotError(404, "设备不存在");
        }
        return d;
    }

    private Device deviceByPkDn(JsonObject p) {
        Device d = store.device(product(p).productKey, str(p, "deviceName"));
        if (d == null) {
            throw new IotError(404, "设备不存在");
        }
        return d;
    }

    private Binding bindingOf(Account me, Device d) {
        Binding b = store.binding(me, d);
        if (b == null) {
            throw new IotError(403, "您未绑定该设备");
        }
        return b;
    }

    private void ownedBy(Account me, Device d) {
        if (bindingOf(me, d).owned != 1) {
            throw new IotError(403, "您不是该设备的管理员");
        }
    }

    private Scene scene(String id, Account me) {
        for (Scene s : store.scenes) {
            if (s.id.equals(id) && s.account == me) {
                return s;
            }
        }
        throw new IotError(404, "场景不存在");
    }

    // ---- params

    private static IotError bad(String name) {
        return new IotError(460, "参数错误：" + name);
    }

    private static String str(JsonObject p, String name) {
        JsonElement e = p.get(name);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty()) {
            throw bad(name);
        }
        return e.getAsString().trim();
    }

    /** An optional text param, which may be empty. */
    private static String text(JsonObject p, String name, String absent) {
        JsonElement e = p.get(name);
        if (e == null) {
            return absent;
        }
        if (!e.isJsonPrimitive()) {
            throw bad(name);
        }
        return e.getAsString();
    }

    private static int num(JsonObject p, String name) {
        JsonElement e = p.get(name);
        if (e == null) {
            throw bad(name);
        }
        return intValue(e, name);
    }

    private static int intValue(JsonElement e, String name) {
        try {
            if (e.isJsonPrimitive() && !e.getAsJsonPrimitive().isBoolean()) {
                return Integer.parseInt(e.getAsString().trim());
            }
        } catch (NumberFormatException ignored) {
            // falls through to the refusal
        }
        throw bad(name);
    }

    /** owned: 1 the caller's own devices, 0 those shared with the caller; absent, all. */
    private static Integer ownedFilter(JsonObject p) {
        if (!p.has("owned")) {
            return null;
        }
        int owned = num(p, "owned");
        if (owned != 0 && owned != 1) {
            throw bad("owned");
        }
        return owned;
    }

    private static boolean bool(JsonObject p, String name) {
        JsonElement e = p.get(name);
        if (e != null && e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.equals("true") || s.equals("1")) {
                return true;
            }
            if (s.equals("false") || s.equals("0")) {
                return false;
            }
        }
        throw bad(name);
    }

    private static List<String> strList(JsonObject p, String name) {
        JsonArray a = array(p, name);
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) {
            if (!e.isJsonPrimitive() || e.getAsString().isEmpty()) {
                throw bad(name);
            }
            list.add(e.getAsString());
        }
        if (list.isEmpty()) {
            throw bad(name);
        }
        return list;
    }

    /** An object param; one sent as JSON text is read too. */
    private static JsonObject obj(JsonObject p, String name) {
        JsonElement e = parsed(p.get(name));
        if (e == null || !e.isJsonObject()) {
            throw bad(name);
        }
        return e.getAsJsonObject();
    }

    /** An array param; one sent as JSON text is read too. */
    private static JsonArray array(JsonObject p, String name) {
        JsonElement e = parsed(p.get(name));
        if (e == null || !e.isJsonArray()) {
            throw bad(name);
        }
        return e.getAsJsonArray();
    }

    private static JsonElement parsed(JsonElement e) {
        if (e instanceof JsonPrimitive && ((JsonPrimitive) e).isString()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (JsonSyntaxException ignored) {
                return null;
            }
        }
        return e;
    }
}
