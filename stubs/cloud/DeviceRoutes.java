package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Cloud stand-in: the paths of the device jobs (see CloudServer). Paths are matched by suffix, so
 * the version prefix ("/v1", "/v5x/app/api") does not matter; a v5x path that ends like a v1 one
 * ("/app/api/device/config/set") is registered after it and so gets its own answer.
 * <p>
 * What the cloud knows, per CloudServer:
 * <ul>
 * <li>Products, as the cloud's admin publishes them: XML protocol documents
 * ({@link #publishProtocol}, served by device/protoManage/getProtocolListByProductId in the form
 * ProtocolManager.loadFromJson reads, with an empty list when the protocolDate sent is not older
 * than the newest document), the product's device config (the value of device/getParamValue for
 * the product id, answered by BindRoutes; {@link #setProductParams}), its v5x physical model
 * ({@link #publishPhysicalModel}) and its firmware releases ({@link #publishFirmware}, kind "mcu"
 * or "wifi").</li>
 * <li>Devices bound to accounts. Whatever binds a device adds it with {@link #bind} (device/bind
 * and its v5x forms are the bind routes'). A device answers only its owner; for anyone else, and
 * after an unbind, it is code 100022000. Its config is what config/set stored (updateFlag
 * dropped), merged over what the device reported ({@link #report}); its run and error data are
 * what the device reported. An offline device (onlineStatus 2) answers data/get with 100022006
 * and takes config/set only with isOfflineSend 1.</li>
 * <li>Firmware upgrades: check compares the device's version with the newest release of its
 * product; confirm (of that release's deviceVersionId) starts an upgrade, each progress poll moves
 * it 50 further, at 100 (status 2) the device runs the new version and confirmSuccess closes it.
 * Progress the app uploads (v5x uploadProgress) is what later polls return.</li>
 * <li>Rooms of each account (user/room/list, add, delete); device/update moves a device into one.</li>
 * <li>Sharing: user/getUserByAccount finds a registered account; device/auth/invite {account,
 * deviceId} shares the owner's device with it, and that account's device lists and getDeviceInfo then
 * show the device with share 1 and the owner's authUserId; device/auth/getDeviceAuthUser lists the
 * users it is shared with; device/auth/del with a userId withdraws that user's share (the owner's
 * call), without one it drops the caller's own share.</li>
 * <li>MQTT: mqtt/getConfig hands out the broker set with {@link #mqttBroker}, with the account as
 * user name and the access token as password; mqtt/transferRequire keeps the requirement.</li>
 * </ul>
 * The static methods are the other sides of the cloud: its admin, the devices' own link to it, and
 * the bind routes.
 */
public final class DeviceRoutes {

    public static final int NO_DEVICE = 100022000;
    public static final int DEVICE_OFFLINE = 100022006;
    public static final int NO_VERSION = 100022801;
    public static final int BAD_PARAM = 100010100;

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Map<CloudServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<CloudServer, State>());

    private DeviceRoutes() {
    }

    private static final class Firmware {
        int versionId;
        String version;
        String note;
    }

    private static final class Product {
        final List<Map<String, Object>> protocols = new ArrayList<>();
        long protocolDate;
        String params = "";
        String physicalModel;
        final Map<String, Firmware> firmware = new LinkedHashMap<>();
    }

    private static final class Upgrade {
        String kind;
        Firmware firmware;
        int progress;
        int status = 1;
        boolean reported;
    }

    private static final class Device {
        String owner;
        final Map<String, Object> info = new LinkedHashMap<>();
        final Map<String, Object> config = new LinkedHashMap<>();
        final Map<String, Object> run = new LinkedHashMap<>();
        final Map<String, Object> error = new LinkedHashMap<>();
        final Map<String, String> versions = new LinkedHashMap<>();
        final List<String> uploads = new ArrayList<>();
        /** The accounts the owner shared the device with. */
        final List<String> shared = new ArrayList<>();
        Upgrade upgrade;

        String id() {
            return String.valueOf(info.get("deviceId"));
        }

        boolean offline() {
            return Integer.valueOf(2).equals(number(info.get("onlineStatus")));
        }
    }

    private static final class State {
        final Map<Integer, Product> products = new LinkedHashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> rooms = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> transfers = new LinkedHashMap<>();
        String brokerHost;
        int brokerPort;
        int nextId = 1000;

        synchronized Product product(int productId) {
            Product p = products.get(productId);
            if (p == null) {
                p = new Product();
                products.put(productId, p);
            }
            return p;
        }

        /** The device of the request's deviceId, if the caller's account owns it. */
        synchronized Device owned(CloudServer.Request r, String account) throws CloudServer.Fail {
            Device d = devices.get(String.valueOf(r.params.get("deviceId")));
            if (d == null || !d.owner.equals(account)) {
                throw new CloudServer.Fail(NO_DEVICE, "device not bound");
            }
            return d;
        }
    }

    static void addTo(CloudServer cloud) {
        State s = new State();
        STATES.put(cloud, s);

        // ---------------------------------------------------------------- products
        cloud.route("/device/protoManage/getProtocolListByProductId", true, (r, account) -> {
            int productId = intParam(r, "productId");
            long since = longOf(r.params.get("protocolDate"));
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("productId", productId);
            synchronized (s) {
                Product p = s.products.get(productId);
                boolean changed = p != null && p.protocolDate > since;
                model.put("protocolDate", p == null || p.protocolDate == 0 ? null : String.valueOf(p.protocolDate));
                model.put("list", changed ? new ArrayList<>(p.protocols) : new ArrayList<>());
            }
            return model;
        });
        cloud.route("/product/physicalModel/get", true, (r, account) -> {
            synchronized (s) {
                Product p = s.products.get(intParam(r, "productId"));
                if (p == null || p.physicalModel == null) {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no physical model of product " + r.params.get("productId"));
                }
                return GSON.fromJson(p.physicalModel, Object.class);
            }
        });

        // ---------------------------------------------------------------- devices (v1)
        cloud.route("/device/getBind", true, (r, account) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (s) {
                for (Device d : s.devices.values()) {
                    Map<String, Object> shown = listed(cloud, d, account);
                    if (shown != null) {
                        list.add(shown);
                    }
                }
            }
            if (!r.params.containsKey("pageIndex")) {
                return list;
            }
            Map<String, Object> pager = new LinkedHashMap<>();
            pager.put("pageIndex", intParam(r, "pageIndex"));
            pager.put("pageRows", list.size());
            pager.put("totalRows", list.size());
            pager.put("hasNextPage", false);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("pager", pager);
            page.put("list", list);
            return page;
        });
        CloudServer.Route info = (r, account) -> {
            synchronized (s) {
                Device d = s.devices.get(String.valueOf(r.params.get("deviceId")));
                Map<String, Object> shown = d == null ? null : listed(cloud, d, account);
                if (shown == null) {
                    throw new CloudServer.Fail(NO_DEVICE, "device not bound");
                }
                return shown;
            }
        };
        cloud.route("/device/getDeviceInfo", true, info);
        CloudServer.Route update = (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                String name = r.params.get("deviceName");
                if (name != null) {
                    if (name.trim().isEmpty()) {
                        throw new CloudServer.Fail(BAD_PARAM, "deviceName is empty");
                    }
                    d.info.put("deviceName", name.trim());
                }
                String roomId = r.params.get("roomId");
                if (roomId != null) {
                    Map<String, Object> room = findRoom(s, account, roomId);
                    if (room == null) {
                        throw new CloudServer.Fail(BAD_PARAM, "no room " + roomId);
                    }
                    d.info.put("roomId", roomId);
                    d.info.put("roomName", room.get("roomName"));
                }
                return null;
            }
        };
        cloud.route("/device/update", true, update);
        CloudServer.Route unbind = (r, account) -> {
            synchronized (s) {
                s.devices.remove(s.owned(r, account).id());
                return null;
            }
        };
        cloud.route("/device/unbind", true, unbind);
        CloudServer.Route unshare = (r, account) -> {
            String userId = r.params.get("userId");
            synchronized (s) {
                Device d = s.devices.get(String.valueOf(r.params.get("deviceId")));
                if (userId == null || userId.isEmpty()) {
                    if (d == null || !d.shared.remove(account)) {
                        throw new CloudServer.Fail(NO_DEVICE, "device not shared with the caller");
                    }
                } else if (!s.owned(r, account).shared.removeIf(a -> userId.equals(cloud.users().get(a).get("userId")))) {
                    throw new CloudServer.Fail(NO_DEVICE, "device not shared with user " + userId);
                }
                return null;
            }
        };
        cloud.route("/device/auth/del", true, unshare);
        cloud.route("/user/getUserByAccount", true, (r, account) -> {
            if (!cloud.users().containsKey(String.valueOf(r.params.get("account")))) {
                throw new CloudServer.Fail(AppRoutes.UN_REGISTER, "account not registered");
            }
            return userOf(cloud, r.params.get("account"));
        });
        cloud.route("/device/auth/invite", true, (r, account) -> {
            String invited = String.valueOf(r.params.get("account"));
            if (!cloud.users().containsKey(invited)) {
                throw new CloudServer.Fail(AppRoutes.UN_REGISTER, "account not registered");
            }
            synchronized (s) {
                Device d = s.owned(r, account);
                if (cloud.users().get(invited) == cloud.users().get(account)) {
                    throw new CloudServer.Fail(BAD_PARAM, "the device is the caller's own");
                }
                if (!d.shared.contains(invited)) {
                    d.shared.add(invited);
                }
                return null;
            }
        });
        cloud.route("/device/auth/getDeviceAuthUser", true, (r, account) -> {
            List<Map<String, Object>> users = new ArrayList<>();
            synchronized (s) {
                for (String a : s.owned(r, account).shared) {
                    users.add(userOf(cloud, a));
                }
            }
            return users;
        });
        cloud.route("/device/config/set", true, (r, account) -> {
            Map<String, Object> json = jsonParam(r, "json");
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.offline() && !"1".equals(r.params.get("isOfflineSend"))) {
                    throw new CloudServer.Fail(DEVICE_OFFLINE, "device offline");
                }
                json.remove("updateFlag");
                d.config.putAll(json);
                return null;
            }
        });
        cloud.route("/device/config/get", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                return d.config.isEmpty() ? null : new LinkedHashMap<>(d.config);
            }
        });
        cloud.route("/device/data/get", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.offline()) {
                    throw new CloudServer.Fail(DEVICE_OFFLINE, "device offline");
                }
                return d.run.isEmpty() ? null : new LinkedHashMap<>(d.run);
            }
        });
        cloud.route("/device/data/getErrorData", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                return d.error.isEmpty() ? null : new LinkedHashMap<>(d.error);
            }
        });
        cloud.route("/device/data/upload", true, (r, account) -> {
            synchronized (s) {
                s.owned(r, account).uploads.add(r.params.get("data"));
                return null;
            }
        });
        cloud.route("/device/data/common/upload", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                    String name = "ble-" + d.id() + "-" + d.uploads.size();
                    cloud.store(name, f.getValue());
                    d.uploads.add(name);
                }
                return null;
            }
        });

        // ---------------------------------------------------------------- firmware
        cloud.route("/device/upgrade/check", true, (r, account) -> check(s, r, account, "mcu"));
        cloud.route("/device/upgrade/wifi/check", true, (r, account) -> check(s, r, account, "wifi"));
        cloud.route("/device/upgrade/confirm", true, (r, account) -> confirm(s, r, account, "mcu"));
        cloud.route("/device/upgrade/wifi/confirm", true, (r, account) -> confirm(s, r, account, "wifi"));
        cloud.route("/device/upgrade/progress", true, (r, account) -> {
            Map<String, Object> progress = new LinkedHashMap<>();
            synchronized (s) {
                Device d = s.owned(r, account);
                Upgrade u = d.upgrade;
                if (u != null && !u.reported && u.status == 1) {
                    u.progress = Math.min(100, u.progress + 50);
                    if (u.progress == 100) {
                        u.status = 2;
                        d.versions.put(u.kind, u.firmware.version);
                    }
                }
                progress.put("progress", u == null ? 0 : u.progress);
                progress.put("upgradeStatus", u == null ? 0 : u.status);
            }
            return progress;
        });
        cloud.route("/device/upgrade/confirmSuccess", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.upgrade == null || d.upgrade.status != 2) {
                    throw new CloudServer.Fail(BAD_PARAM, "no finished upgrade");
                }
                d.upgrade = null;
                return null;
            }
        });

        // ---------------------------------------------------------------- rooms
        cloud.route("/user/room/list", true, (r, account) -> {
            synchronized (s) {
                List<Map<String, Object>> rooms = s.rooms.get(account);
                return rooms == null ? new ArrayList<>() : new ArrayList<>(rooms);
            }
        });
        cloud.route("/user/room/add", true, (r, account) -> {
            String name = r.params.get("roomName");
            if (name == null || name.trim().isEmpty()) {
                throw new CloudServer.Fail(BAD_PARAM, "roomName is empty");
            }
            synchronized (s) {
                List<Map<String, Object>> rooms = s.rooms.get(account);
                if (rooms == null) {
                    rooms = new ArrayList<>();
                    s.rooms.put(account, rooms);
                }
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("roomId", String.valueOf(s.nextId++));
                room.put("roomName", name.trim());
                rooms.add(room);
                return room.get("roomId");
            }
        });
        cloud.route("/user/room/delete", true, (r, account) -> {
            synchronized (s) {
                Map<String, Object> room = findRoom(s, account, r.params.get("roomId"));
                if (room == null) {
                    throw new CloudServer.Fail(BAD_PARAM, "no room " + r.params.get("roomId"));
                }
                s.rooms.get(account).remove(room);
                return null;
            }
        });

        // ---------------------------------------------------------------- MQTT
        cloud.route("/mqtt/getConfig", true, (r, account) -> {
            synchronized (s) {
                if (s.brokerHost == null) {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no MQTT broker");
                }
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("host", s.brokerHost);
                config.put("port", s.brokerPort);
                config.put("clientId", "app-" + account + "-" + CloudServer.md5(r.params.get("accessToken")).substring(0, 6));
                config.put("userName", account);
                config.put("password", r.params.get("accessToken"));
                config.put("keepAlive", 60);
                return config;
            }
        });
        cloud.route("/mqtt/transferRequire", true, (r, account) -> {
            String isPush = r.params.get("isPush");
            String type = r.params.get("transferType");
            if (!"0".equals(isPush) && !"1".equals(isPush) || type == null || type.isEmpty()) {
                throw new CloudServer.Fail(BAD_PARAM, "isPush must be 0 or 1 and transferType given");
            }
            Map<String, Object> require = new LinkedHashMap<>();
            require.put("transferType", type);
            require.put("isPush", Integer.parseInt(isPush));
            synchronized (s) {
                s.transfers.put(account + "/" + type, require);
            }
            return require;
        });

        // ---------------------------------------------------------------- v5x (/v5x/app/api/...)
        cloud.route("/app/api/device/getBind", true, (r, account) -> {
            int rows = (int) Math.max(1, longOf(r.params.getOrDefault("pageRows", "20")));
            int page = (int) Math.max(1, longOf(r.params.getOrDefault("pageIndex", "1")));
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (s) {
                for (Device d : s.devices.values()) {
                    Map<String, Object> shown = listed(cloud, d, account);
                    if (shown != null && (r.params.get("roomId") == null
                            || r.params.get("roomId").equals(shown.get("roomId")))) {
                        all.add(shown);
                    }
                }
            }
            int from = Math.min(all.size(), (page - 1) * rows);
            int to = Math.min(all.size(), from + rows);
            Map<String, Object> pager = new LinkedHashMap<>();
            pager.put("hasNextPage", to < all.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", new ArrayList<>(all.subList(from, to)));
            data.put("pager", pager);
            return data;
        });
        cloud.route("/app/api/device/getDeviceInfo", true, info);
        cloud.route("/app/api/device/update", true, update);
        cloud.route("/app/api/device/unbind", true, unbind);
        cloud.route("/app/api/device/auth/del", true, unshare);
        cloud.route("/app/api/device/config/set", true, (r, account) -> {
            Map<String, Object> json = jsonParam(r, "json");
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.offline()) {
                    throw new CloudServer.Fail(DEVICE_OFFLINE, "device offline");
                }
                d.config.putAll(json);
                return null;
            }
        });
        cloud.route("/app/api/device/data/get", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.offline()) {
                    throw new CloudServer.Fail(DEVICE_OFFLINE, "device offline");
                }
                Map<String, Object> properties = new LinkedHashMap<>(d.run);
                properties.putAll(d.config);
                List<Map<String, Object>> data = new ArrayList<>();
                if (!d.error.isEmpty()) {
                    data.add(tsl(d, "events", d.error));
                }
                data.add(tsl(d, "properties", properties));
                return data;
            }
        });
        cloud.route("/app/api/appLog/uploadAppLogFile", true, (r, account) -> {
            if (r.files.isEmpty()) {
                throw new CloudServer.Fail(BAD_PARAM, "no file");
            }
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                cloud.store("applog-" + r.params.get("fileType") + "-" + f.getKey(), f.getValue());
            }
            return null;
        });
        cloud.route("/app/api/firmware/upgrade/device/check", true, (r, account) -> check(s, r, account, "mcu"));
        cloud.route("/app/api/firmware/upgrade/device/confirm", true, (r, account) -> confirm(s, r, account, "mcu"));
        cloud.route("/app/api/firmware/upgrade/device/initFirmwareVersion", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                String ext = r.params.get("extVersion");
                if (ext == null || ext.isEmpty()) {
                    throw new CloudServer.Fail(BAD_PARAM, "extVersion is empty");
                }
                d.versions.put("mcu", ext);
                return null;
            }
        });
        cloud.route("/app/api/firmware/upgrade/device/uploadProgress", true, (r, account) -> {
            synchronized (s) {
                Device d = s.owned(r, account);
                if (d.upgrade == null || d.upgrade.firmware.versionId != intParam(r, "deviceVersionId")) {
                    throw new CloudServer.Fail(NO_VERSION, "no upgrade to version " + r.params.get("deviceVersionId"));
                }
                d.upgrade.reported = true;
                d.upgrade.progress = intParam(r, "progress");
                d.upgrade.status = intParam(r, "upgradeStatus");
                if (d.upgrade.status == 2) {
                    d.versions.put(d.upgrade.kind, d.upgrade.firmware.version);
                }
                return null;
            }
        });
    }

    private static Map<String, Object> tsl(Device d, String type, Map<String, Object> data) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("productId", d.info.get("productId"));
        entry.put("tslType", type);
        entry.put("data", new LinkedHashMap<>(data));
        return entry;
    }

    private static Object check(State s, CloudServer.Request r, String account, String kind) throws CloudServer.Fail {
        synchronized (s) {
            Device d = s.owned(r, account);
            Product p = s.products.get(number(d.info.get("productId")));
            Firmware f = p == null ? null : p.firmware.get(kind);
            String current = d.versions.get(kind);
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("oldDeviceVersion", current);
            boolean newer = f != null && !f.version.equals(current);
            bean.put("newDeviceVersion", newer ? f.version : "");
            if (newer) {
                bean.put("deviceVersionId", f.versionId);
                bean.put("releaseNote", f.note);
                bean.put("filePath", "/files/fw-" + number(d.info.get("productId")) + "-" + kind + "-" + f.versionId);
            }
            return bean;
        }
    }

    private static Object confirm(State s, CloudServer.Request r, String account, String kind) throws CloudServer.Fail {
        synchronized (s) {
            Device d = s.owned(r, account);
            Product p = s.products.get(number(d.info.get("productId")));
            Firmware f = p == null ? null : p.firmware.get(kind);
            if (f == null || f.versionId != intParam(r, "deviceVersionId") || f.version.equals(d.versions.get(kind))) {
                throw new CloudServer.Fail(NO_VERSION, "no new version " + r.params.get("deviceVersionId"));
            }
            Upgrade u = new Upgrade();
            u.kind = kind;
            u.firmware = f;
            d.upgrade = u;
            return null;
        }
    }

    /** The device as the account's list shows it: owned (share 2) or shared with it (share 1); else null. */
    private static Map<String, Object> listed(CloudServer cloud, Device d, String account) {
        if (!d.owner.equals(account) && !d.shared.contains(account)) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>(d.info);
        if (!d.owner.equals(account)) {
            info.put("share", 1);
            info.put("authUserId", cloud.users().get(d.owner).get("userId"));
        }
        return info;
    }

    /** A registered account as getUserByAccount and getDeviceAuthUser answer it. */
    private static Map<String, Object> userOf(CloudServer cloud, String account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", cloud.users().get(account).get("userId"));
        user.put("userName", cloud.users().get(account).get("userName"));
        user.put("account", account);
        user.put("avatar", cloud.users().get(account).get("avatar"));
        return user;
    }

    private static Map<String, Object> findRoom(State s, String account, String roomId) {
        List<Map<String, Object>> rooms = s.rooms.get(account);
        if (rooms != null) {
            for (Map<String, Object> room : rooms) {
                if (room.get("roomId").equals(roomId)) {
                    return room;
                }
            }
        }
        return null;
    }

    private static String add(State s, String account, Map<String, Object> fields) {
        Device d = new Device();
        d.owner = account;
        String id = fields.get("deviceId") == null ? "dev" + (s.nextId++) : String.valueOf(fields.get("deviceId"));
        d.info.put("deviceId", id);
        d.info.put("onlineStatus", 1);
        d.info.put("share", 2);
        d.info.putAll(fields);
        d.info.put("deviceId", id);
        if (d.info.get("userKey") == null) {
            d.info.put("userKey", CloudServer.md5(id + account).substring(0, 16));
        }
        s.devices.put(id, d);
        return id;
    }

    private static Map<String, Object> jsonParam(CloudServer.Request r, String name) throws CloudServer.Fail {
        try {
            Map<String, Object> json = GSON.fromJson(r.params.get(name), new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
            if (json == null) {
                throw new CloudServer.Fail(BAD_PARAM, name + " is empty");
            }
            return json;
        } catch (JsonParseException e) {
            throw new CloudServer.Fail(BAD_PARAM, name + " is no JSON object");
        }
    }

    private static int intParam(CloudServer.Request r, String name) throws CloudServer.Fail {
        try {
            return Integer.parseInt(String.valueOf(r.params.get(name)).trim());
        } catch (NumberFormatException e) {
            throw new CloudServer.Fail(BAD_PARAM, name + " is no number: " + r.params.get(name));
        }
    }

    private static long longOf(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : (int) longOf(value == null ? null : String.valueOf(value));
    }

    private static State state(CloudServer cloud) {
        State s = STATES.get(cloud);
        if (s == null) {
            throw new IllegalStateException("no device routes in " + cloud);
        }
        return s;
    }

    // -------------------------------------------------------------------- the cloud's admin

    /**
     * Publishes one protocol document of a product (protocolType 1 config, 2 run, 3 error; xml as
     * ProtocolBean describes). The product's protocol date moves on, so apps asking with an older
     * date get the whole list again.
     */
    public static void publishProtocol(CloudServer cloud, int productId, int productVersion, int protocolType, String xml) {
        State s = state(cloud);
        synchronized (s) {
            Product p = s.product(productId);
            p.protocolDate = Math.max(System.currentTimeMillis(), p.protocolDate + 1);
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("protocolId", s.nextId++);
            doc.put("productId", productId);
            doc.put("productVersion", productVersion);
            doc.put("protocolType", protocolType);
            doc.put("protocolDate", String.valueOf(p.protocolDate));
            doc.put("content", xml);
            p.protocols.removeIf(d -> Integer.valueOf(productVersion).equals(d.get("productVersion"))
                    && Integer.valueOf(protocolType).equals(d.get("protocolType")));
            p.protocols.add(doc);
        }
    }

    /** The product's device config, the value device/getParamValue returns (see DeviceConfigBean). */
    public static void setProductParams(CloudServer cloud, int productId, String deviceConfigJson) {
        State s = state(cloud);
        synchronized (s) {
            s.product(productId).params = deviceConfigJson;
        }
    }

    /** The product's v5x physical model, as JSON (see cn.tortanex.sdk.blev5x.protocol.PhysicalModel). */
    public static void publishPhysicalModel(CloudServer cloud, int productId, String json) {
        State s = state(cloud);
        synchronized (s) {
            s.product(productId).physicalModel = json;
        }
    }

    /** A firmware release of a product; kind "mcu" (device firmware) or "wifi" (the Wi-Fi module). */
    public static void publishFirmware(CloudServer cloud, int productId, String kind, int versionId, String version, String note) {
        State s = state(cloud);
        synchronized (s) {
            Firmware f = new Firmware();
            f.versionId = versionId;
            f.version = version;
            f.note = note;
            s.product(productId).firmware.put(kind, f);
        }
    }

    /** The value of device/getParamValue for a product id: the product's device config, "" when none. */
    public static String productParams(CloudServer cloud, String productId) {
        State s = state(cloud);
        synchronized (s) {
            Product p = s.products.get((int) longOf(productId));
            return p == null ? "" : p.params;
        }
    }

    /** The MQTT broker that mqtt/getConfig hands out. */
    public static void mqttBroker(CloudServer cloud, String host, int port) {
        State s = state(cloud);
        synchronized (s) {
            s.brokerHost = host;
            s.brokerPort = port;
        }
    }

    // -------------------------------------------------------------------- binding and devices

    /**
     * Binds a device to the account, as a bind does (the bind routes call it for every device they
     * bind): fields are those of a device list item (deviceId, macAddress, productId, deviceTypeId,
     * deviceSubtypeId, productFlag, moduleId, userKey, onlineStatus, ...). A missing deviceId or
     * userKey is given one; without onlineStatus the device starts online; it is owned (share 2).
     * Binding a device again (same deviceId) starts it afresh. Returns the deviceId.
     */
    public static String bind(CloudServer cloud, String account, Map<String, Object> fields) {
        State s = state(cloud);
        synchronized (s) {
            return add(s, account, new LinkedHashMap<>(fields));
        }
    }

    /** A device's firmware version of the kind ("mcu" or "wifi"), as the device reports it. */
    public static void setVersion(CloudServer cloud, String deviceId, String kind, String version) {
        State s = state(cloud);
        synchronized (s) {
            s.devices.get(deviceId).versions.put(kind, version);
        }
    }

    /**
     * What the device itself sends to the cloud: kind "config", "run" or "error" data (a JSON
     * object, merged over what it sent before). A device that reports is online.
     */
    public static void report(CloudServer cloud, String deviceId, String kind, String json) {
        State s = state(cloud);
        synchronized (s) {
            Device d = s.devices.get(deviceId);
            Map<String, Object> data = GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
            ("config".equals(kind) ? d.config : "run".equals(kind) ? d.run : d.error).putAll(data);
            d.info.put("onlineStatus", 1);
        }
    }

    /** The device drops off (2) or comes back to (1) the cloud. */
    public static void setOnlineStatus(CloudServer cloud, String deviceId, int onlineStatus) {
        State s = state(cloud);
        synchronized (s) {
            s.devices.get(deviceId).info.put("onlineStatus", onlineStatus);
        }
    }

    /** A copy of the device as the cloud lists it, or null when it is bound to nobody. */
    public static Map<String, Object> device(CloudServer cloud, String deviceId) {
        State s = state(cloud);
        synchronized (s) {
            Device d = s.devices.get(deviceId);
            return d == null ? null : new LinkedHashMap<>(d.info);
        }
    }

    /** A copy of the device's config as the cloud holds it. */
    public static Map<String, Object> config(CloudServer cloud, String deviceId) {
        State s = state(cloud);
        synchronized (s) {
            return new LinkedHashMap<>(s.devices.get(deviceId).config);
        }
    }

    /** A device's firmware version of the kind, or null. */
    public static String version(CloudServer cloud, String deviceId, String kind) {
        State s = state(cloud);
        synchronized (s) {
            return s.devices.get(deviceId).versions.get(kind);
        }
    }

    /** What the app uploaded for the device (BLE data: the text, or the stored file's name). */
    public static List<String> uploads(CloudServer cloud, String deviceId) {
        State s = state(cloud);
        synchronized (s) {
            return new ArrayList<>(s.devices.get(deviceId).uploads);
        }
    }
}
