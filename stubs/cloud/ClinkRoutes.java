package cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cloud stand-in: the paths of the Clink SDK and its health devices (see CloudServer).
 * <p>
 * The Clink products (table) are bound by the identifier the app found for them (a MAC, a meter's
 * SN, an IMEI, an SN typed in, the last part of a QR code): device/bind with productId,
 * deviceIdentifier and deviceParam (bindForCLink, version 1.2). A bound device joins the account's
 * devices kept by {@link DeviceRoutes} (the device lists, device info, unbind, data), and
 * device/getDeviceIdentifer hands its identifier back to the control page, which connects to it.
 * device/getBindState answers once the device is online: a BLE device is online through the phone
 * that binds it; a Wi-Fi or cellular one once it has called device/report with its MAC, IMEI or
 * SN (before or after the bind); until then {@link #NOT_ONLINE}. A reading the page uploads
 * (device/data/common/upload with "json") is kept as the device's run data, which device/data/get
 * returns, and in {@link #readings}.
 * <pre>
 * id     name                    module type sub moduleType bindType
 * 6920   WT1 thermometer         158    80   1   2          2
 * 7063   WBP202 blood pressure   158    81   1   2          2
 * 7214   M70C oximeter           158    82   1   2          2
 * 11257  Bioland thermometer     158    80   2   2          2
 * 11281  Bioland blood pressure  158    81   2   2          2
 * 11282  Bioland glucose meter   158    83   1   2          2
 * 12349  QN body-fat scale       158    84   1   2          2
 * 12501  Brookstone              158    80   3   2          2
 * 12502  XS scale                158    84   2   2          2
 * 12503  GaoMu thermometer       158    80   4   2          2
 * 12504  SmartLink Wi-Fi plug    156    85   1   1          1
 * 12398  GSM tracker             159    86   1   3          6
 * 12399  Direct SN 12399         160    87   1   3          4
 * 12400  Direct SN 12400         160    87   2   3          4
 * </pre>
 * The other route files' paths this file takes part in (device/bind, getBindState, report,
 * getProductByIdOrCode, data/common/upload) keep their earlier answer for everything
 * that is not a Clink product or device.
 */
public final class ClinkRoutes {

    /** The device has not reported in since it was bound (as the bind routes answer). */
    static final int NOT_ONLINE = 100022006;

    private static final Map<CloudServer, ClinkRoutes> ALL = Collections.synchronizedMap(new WeakHashMap<CloudServer, ClinkRoutes>());

    private static final class Product {
        final int id;
        final String name;
        final int moduleId;
        final int typeId;
        final int subtypeId;
        final int moduleType;
        final int bindType;

        Product(int id, String name, int moduleId, int typeId, int subtypeId, int moduleType, int bindType) {
            this.id = id;
            this.name = name;
            this.moduleId = moduleId;
            this.typeId = typeId;
            this.subtypeId = subtypeId;
            this.moduleType = moduleType;
            this.bindType = bindType;
        }

        boolean viaPhone() {
            return moduleId == 158;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("productId", id);
            m.put("productName", name);
            m.put("productCode", "CL" + id);
            m.put("moduleId", moduleId);
            m.put("moduleType", moduleType);
            m.put("deviceTypeId", typeId);
            m.put("deviceSubtypeId", subtypeId);
            m.put("bindType", bindType);
            m.put("brandId", 2);
            m.put("brandName", "Clink");
            return m;
        }
    }

    /** A Clink device bound to an account. */
    private static final class Device {
        final String deviceId;
        final Product product;
        final String identifier;
        final String owner;
        final List<String> readings = new ArrayList<>();

        Device(String deviceId, Product product, String identifier, String owner) {
            this.deviceId = deviceId;
            this.product = product;
            this.identifier = identifier;
            this.owner = owner;
        }
    }

    private final CloudServer cloud;
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Identifiers (normalised) of the devices that reported in. */
    private final Set<String> reported = ConcurrentHashMap.newKeySet();

    private ClinkRoutes(CloudServer cloud) {
        this.cloud = cloud;
        add(new Product(6920, "WT1 thermometer", 158, 80, 1, 2, 2));
        add(new Product(7063, "WBP202 blood pressure", 158, 81, 1, 2, 2));
        add(new Product(7214, "M70C oximeter", 158, 82, 1, 2, 2));
        add(new Product(11257, "Bioland thermometer", 158, 80, 2, 2, 2));
        add(new Product(11281, "Bioland blood pressure", 158, 81, 2, 2, 2));
        add(new Product(11282, "Bioland glucose meter", 158, 83, 1, 2, 2));
        add(new Product(12349, "QN body-fat scale", 158, 84, 1, 2, 2));
        add(new Product(12501, "Brookstone", 158, 80, 3, 2, 2));
        add(new Product(12502, "XS scale", 158, 84, 2, 2, 2));
        add(new Product(12503, "GaoMu thermometer", 158, 80, 4, 2, 2));
        add(new Product(12504, "SmartLink Wi-Fi plug", 156, 85, 1, 1, 1));
        add(new Product(12398, "GSM tracker", 159, 86, 1, 3, 6));
        add(new Product(12399, "Direct SN 12399", 160, 87, 1, 3, 4));
        add(new Product(12400, "Direct SN 12400", 160, 87, 2, 3, 4));
    }

    private void add(Product p) {
        products.put(p.id, p);
    }

    static void addTo(CloudServer cloud) {
        ClinkRoutes routes = new ClinkRoutes(cloud);
        ALL.put(cloud, routes);
        routes.routes();
    }

    private void routes() {
        extend("/device/getProductByIdOrCode", true, (r, account, earlier) -> {
            Product p = product(r.params.get("productId"));
            return p != null ? p.toMap() : earlier.answer(r, account);
        });
        extend("/device/bind", true, (r, account, earlier) -> {
            Product p = product(r.params.get("productId"));
            if (p == null) {
                return earlier.answer(r, account);
            }
            String identifier = r.params.get("deviceIdentifier");
            if (identifier == null || identifier.trim().isEmpty()) {
                throw new CloudServer.Fail(DeviceRoutes.BAD_PARAM, "deviceIdentifier is empty");
            }
            return bind(account, p, identifier.trim());
        });
        extend("/device/getBindState", true, (r, account, earlier) -> {
            Device d = devices.get(String.valueOf(r.params.get("deviceId")));
            if (d == null) {
                return earlier.answer(r, account);
            }
            Map<String, Object> info = DeviceRoutes.device(cloud, d.deviceId);
            if (info == null || !account.equals(d.owner)) {
                throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no device " + d.deviceId + " of this account");
            }
            if (!online(d)) {
                throw new CloudServer.Fail(NOT_ONLINE, "device " + d.deviceId + " has not come online yet");
            }
            return info;
        });
        extend("/device/report", false, (r, account, earlier) -> {
            String key = firstOf(r.params, "mac", "imei", "sn");
            if (key == null) {
                return earlier.answer(r, account);
            }
            reported.add(normal(key));
            for (Device d : devices.values()) {
                if (online(d) && DeviceRoutes.device(cloud, d.deviceId) != null) {
                    DeviceRoutes.setOnlineStatus(cloud, d.deviceId, 1);
                }
            }
            // The other bind routes know a device by its MAC or IMEI only.
            return r.params.containsKey("mac") || r.params.containsKey("imei") ? earlier.answer(r, account) : "";
        });
        extend("/device/data/common/upload", true, (r, account, earlier) -> {
            Device d = devices.get(String.valueOf(r.params.get("deviceId")));
            String json = r.params.get("json");
            if (d == null || json == null || !r.files.isEmpty()) {
                return earlier.answer(r, account);
            }
            if (!account.equals(d.owner) || DeviceRoutes.device(cloud, d.deviceId) == null) {
                throw new CloudServer.Fail(DeviceRoutes.NO_DEVICE, "device not bound");
            }
            try {
                DeviceRoutes.report(cloud, d.deviceId, "run", json);
            } catch (RuntimeException notAnObject) {
                throw new CloudServer.Fail(DeviceRoutes.BAD_PARAM, "json is no JSON object");
            }
            synchronized (d.readings) {
                d.readings.add(json);
            }
            return null;
        });
        cloud.route("/device/getDeviceIdentifer", true, (r, account) -> {
            Device d = devices.get(String.valueOf(r.params.get("deviceId")));
            if (d == null || !account.equals(d.owner) || DeviceRoutes.device(cloud, d.deviceId) == null) {
                throw new CloudServer.Fail(DeviceRoutes.NO_DEVICE, "device not bound");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceIdentifier", d.identifier);
            m.put("deviceMac", d.product.bindType == 6 ? null : d.identifier);
            m.put("simNumber", d.product.bindType == 6 ? d.identifier : null);
            return m;
        });
    }

    private Map<String, Object> bind(String account, Product p, String identifier) {
        String deviceId = CloudServer.md5("clink/" + p.id + "/" + normal(identifier)).substring(0, 16);
        Device d = new Device(deviceId, p, identifier, account);
        devices.put(deviceId, d);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", deviceId);
        fields.put("macAddress", identifier);
        fields.put("deviceName", p.name);
        fields.put("productId", p.id);
        fields.put("productName", p.name);
        fields.put("deviceTypeId", p.typeId);
        fields.put("deviceSubtypeId", p.subtypeId);
        fields.put("moduleId", p.moduleId);
        fields.put("moduleType", p.moduleType);
        fields.put("bindType", p.bindType);
        fields.put("bindTime", String.valueOf(System.currentTimeMillis()));
        fields.put("onlineStatus", online(d) ? 1 : 2);
        DeviceRoutes.bind(cloud, account, fields);
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("deviceId", deviceId);
        ok.put("userKey", DeviceRoutes.device(cloud, deviceId).get("userKey"));
        return ok;
    }

    private boolean online(Device d) {
        return d.product.viaPhone() || reported.contains(normal(d.identifier));
    }

    private Product product(String productId) {
        try {
            return productId == null ? null : products.get(Integer.parseInt(productId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String firstOf(Map<String, String> params, String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null && !v.trim().isEmpty()) {
                return v;
            }
        }
        return null;
    }

    /** A MAC as 12 upper-case hex digits; an IMEI or SN as it is, upper case. */
    private static String normal(String key) {
        return key == null ? "" : key.replace(":", "").replace("-", "").trim().toUpperCase();
    }

    // -------------------------------------------------------------------- extending earlier routes

    private interface Extension {
        Object answer(CloudServer.Request r, String account, CloudServer.Route earlier) throws CloudServer.Fail;
    }

    /**
     * Answers the suffix with the extension, which hands what is not its own to the route another
     * route file registered for the same suffix earlier (the server keeps one route a suffix).
     */
    private void extend(String suffix, boolean token, Extension extension) {
        CloudServer.Route before = earlier(suffix);
        CloudServer.Route earlier = before != null ? before
                : (r, account) -> {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no such path " + r.path);
                };
        cloud.route(suffix, token, (r, account) -> extension.answer(r, account, earlier));
    }

    private CloudServer.Route earlier(String suffix) {
        return cloud.routeOf(suffix);
    }

    // -------------------------------------------------------------------- what tests look at

    /**
     * Binds a Clink device to the account as device/bind does (the device list then has it);
     * returns its deviceId.
     */
    public static String bind(CloudServer cloud, String account, int productId, String identifier) {
        ClinkRoutes routes = ALL.get(cloud);
        Product p = routes.products.get(productId);
        if (p == null) {
            throw new IllegalArgumentException("no Clink product " + productId);
        }
        return String.valueOf(routes.bind(account, p, identifier).get("deviceId"));
    }

    /** The readings the app uploaded for a Clink device, in order (each the "json" sent). */
    public static List<String> readings(CloudServer cloud, String deviceId) {
        Device d = ALL.get(cloud).devices.get(deviceId);
        if (d == null) {
            return new ArrayList<>();
        }
        synchronized (d.readings) {
            return new ArrayList<>(d.readings);
        }
    }
}
