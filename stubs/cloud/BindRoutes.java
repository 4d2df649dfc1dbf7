package cloud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cloud stand-in: the paths of the bind jobs (see CloudServer).
 * <p>
 * The catalogue holds one product per bind module (table below). A bind (device/bind, the v5x
 * bind and code bind) makes the account own the device: it shows in device/getBind and gets a
 * device id and a userKey. device/getBindState answers "bound" only once the device has reported
 * in: a Wi-Fi or cellular device calls device/report itself (with its MAC or IMEI and the bindCode
 * or userKey it was given, or nothing for a cellular device known by its IMEI); a BLE device
 * reaches the cloud only through the phone that binds it, so its bind counts as its report.
 * Until then the bind state fails with {@link #NOT_ONLINE}.
 * <pre>
 * id     name               module type sub bindType radioCastName  AP password / codes
 * 1001   AP kettle           70     161   1   1       HET_           het12345
 * 1002   HoT gateway         9      22    1   1       HOT_           hot12345
 * 1003   AP purifier         232    32    1   1       HETAP_         het23200
 * 1004   SmartLink v3 humid. 3      11    2   1                      code HUM-V3, bar 6901234567892
 * 1005   SmartLink v7 fan    24     12    3   1
 * 1006   BLE Wi-Fi lamp      64     48    1   2
 * 1007   BLE scale           1      7     2   1
 * 1008   BLE thermometer     16     9     4   2       0/0/1/het
 * 1010   BLE 1.8 monitor     35     21    5   2
 * 1012   GSM tracker         12     60    1   4
 * 8368   direct meter        160    70    1   4
 * 11099  identify sensor     120    71    1   6
 * </pre>
 */
final class BindRoutes {

    /** The device has not reported in since it was bound. */
    static final int NOT_ONLINE = 100022006;
    /** No product with that id, code or descriptor (ModuleCode.Code.Http.NOT_FOUND_PRODUCTID). */
    static final int PRODUCT_NOT_FOUND = 100010208;
    static final int CATALOGUE_VERSION = 3;
    /** Phone models the cloud lists for "fit" AP binding (ApFitManager). */
    static final String AP_FIT_MODELS = "MI 9,PCT-AL10";

    private static final class Product {
        final int id;
        final String name;
        final int moduleId;
        final int typeId;
        final int subtypeId;
        final int bindType;
        final String radioCastName;
        final String apPassword;
        final String code;
        final String barCode;

        Product(int id, String name, int moduleId, int typeId, int subtypeId, int bindType, String radioCastName,
                String apPassword, String code, String barCode) {
            this.id = id;
            this.name = name;
            this.moduleId = moduleId;
            this.typeId = typeId;
            this.subtypeId = subtypeId;
            this.bindType = bindType;
            this.radioCastName = radioCastName;
            this.apPassword = apPassword;
            this.code = code;
            this.barCode = barCode;
        }

        /** The phone is the only link of a BLE device (ModuleCode.ModuleId.isBleModule). */
        boolean viaPhone() {
            return moduleId == 1 || moduleId == 16 || moduleId == 26 || moduleId == 31 || moduleId == 35;
        }

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("productId", id);
            m.put("productName", name);
            m.put("productCode", code == null ? "P" + id : code);
            m.put("moduleId", moduleId);
            m.put("deviceTypeId", typeId);
            m.put("deviceSubtypeId", subtypeId);
            m.put("bindType", bindType);
            m.put("brandId", 1);
            m.put("brandName", "Calsalio");
            if (radioCastName != null) {
                m.put("radioCastName", radioCastName);
            }
            if (apPassword != null) {
                m.put("apPassword", apPassword);
            }
            return m;
        }
    }

    private static final class Device {
        final String deviceId;
        final String key;
        final Product product;
        String owner;
        String userKey;
        String bindCode;
        String bindTime;
        final Map<String, String> versions = new LinkedHashMap<>();
        String config;

        Device(String deviceId, String key, Product product) {
            this.deviceId = deviceId;
            this.key = key;
            this.product = product;
        }
    }

    private final CloudServer cloud;
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Device MAC or IMEI -> credentials it reported in with ("" for none). */
    private final Map<String, Set<String>> reports = new ConcurrentHashMap<>();

    private BindRoutes(CloudServer cloud) {
        this.cloud = cloud;
        add(new Product(1001, "AP kettle", 70, 161, 1, 1, "HET_", "het12345", null, null));
        add(new Product(1002, "HoT gateway", 9, 22, 1, 1, "HOT_", "hot12345", null, null));
        add(new Product(1003, "AP purifier", 232, 32, 1, 1, "HETAP_", "het23200", null, null));
        add(new Product(1004, "SmartLink v3 humidifier", 3, 11, 2, 1, null, null, "HUM-V3", "6901234567892"));
        add(new Product(1005, "SmartLink v7 fan", 24, 12, 3, 1, null, null, null, null));
        add(new Product(1006, "BLE Wi-Fi lamp", 64, 48, 1, 2, null, null, null, null));
        add(new Product(1007, "BLE scale", 1, 7, 2, 1, null, null, null, null));
        add(new Product(1008, "BLE thermometer", 16, 9, 4, 2, "0/0/1/het", null, null, null));
        add(new Product(1010, "BLE 1.8 monitor", 35, 21, 5, 2, null, null, null, null));
        add(new Product(1012, "GSM tracker", 12, 60, 1, 4, null, null, null, null));
        add(new Product(8368, "direct meter", 160, 70, 1, 4, null, null, null, null));
        add(new Product(11099, "identify sensor", 120, 71, 1, 6, null, null, null, null));
        add(new Product(7710, "Zigbee gateway", 58, 22, 1, 1, null, null, null, null));
        add(new Product(7711, "Zigbee 3.0 switch", 190, 22, 4, 8, null, null, null, null));
    }

    private void add(Product p) {
        products.put(p.id, p);
    }

    static void addTo(CloudServer cloud) {
        new BindRoutes(cloud).routes();
    }

    private void routes() {
        // --- catalogue
        cloud.route("/device/getParamValue", false, (r, account) -> {
            String name = r.params.get("name");
            Map<String, Object> v = new LinkedHashMap<>();
            if ("html5".equals(name)) {
                v.put("value", cloud.getAddress() + "/guide");
            } else if ("apFitModels".equals(name)) {
                v.put("value", AP_FIT_MODELS);
            } else {
                Product p = byRadioCastName(name);
                if (p != null && p.apPassword != null) {
                    v.put("value", p.apPassword);
                } else if (name != null && name.matches("[0-9]+")) {
                    v.put("value", DeviceRoutes.productParams(cloud, name));
                } else {
                    throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no parameter " + name);
                }
            }
            return v;
        });
        cloud.route("/device/getProductByIdOrCode", true, (r, account) -> product(r.params).toMap());
        cloud.route("/device/getDeviceTypeAndHot", true, (r, account) -> catalogue(r.params.get("dataVersion")));
        cloud.route("/device/getDeviceType", true, (r, account) -> catalogue(r.params.get("dataVersion")));
        cloud.route("/app/api/device/getRelaProductsByBrandName", true, (r, account) -> {
            List<Object> all = new ArrayList<>();
            for (Product p : products.values()) {
                all.add(p.toMap());
            }
            Map<String, Object> brand = new LinkedHashMap<>();
            brand.put("brandName", "Calsalio");
            brand.put("productList", all);
            List<Object> brands = new ArrayList<>();
            brands.add(brand);
            return brands;
        });
        cloud.route("/device/getBindConfig", true, (r, account) -> {
            Map<String, Object> s = new LinkedHashMap<>();
            String address = cloud.getAddress();
            s.put("serverIp", "127.0.0.1");
            s.put("serverPort", Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            return s;
        });

        // --- bind
        CloudServer.Route bind = (r, account) -> {
            Product p = product(r.params);
            String key = r.params.containsKey("mac") ? r.params.get("mac")
                    : r.params.containsKey("physicalAddr") ? r.params.get("physicalAddr")
                    : r.params.containsKey("deviceIdentifier") ? r.params.get("deviceIdentifier") : r.params.get("imei");
            if (key == null || key.isEmpty()) {
                throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no device address");
            }
            String code = r.params.containsKey("bindCode") ? r.params.get("bindCode") : r.params.get("registerCode");
            Device d = bind(account, p, normal(key), code);
            Map<String, Object> ok = new LinkedHashMap<>();
            ok.put("deviceId", d.deviceId);
            ok.put("userKey", d.userKey);
            return ok;
        };
        cloud.route("/device/bind", true, bind);
        cloud.route("/app/api/device/code/bind", true, bind);
        cloud.route("/device/getBindState", true, (r, account) -> {
            Device d = owned(account, r.params.get("deviceId"));
            if (!online(d)) {
                throw new CloudServer.Fail(NOT_ONLINE, "device " + d.deviceId + " has not come online yet");
            }
            return deviceBean(d);
        });
        cloud.route("/app/api/device/bind/status", true, (r, account) -> {
            Device d = devices.get(deviceId(product(r.params), normal(r.params.get("physicalAddr"))));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("bindStatus", d != null && account.equals(d.owner) && online(d) ? 1 : 0);
            return s;
        });
        cloud.route("/device/report", false, (r, account) -> {
            String key = r.params.containsKey("mac") ? r.params.get("mac") : r.params.get("imei");
            if (key == null || key.isEmpty()) {
                throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no device address");
            }
            String credential = r.params.containsKey("bindCode") ? r.params.get("bindCode")
                    : r.params.containsKey("userKey") ? r.params.get("userKey") : "";
            reports.computeIfAbsent(normal(key), k -> ConcurrentHashMap.newKeySet()).add(credential);
            for (Device d : devices.values()) {
                if (d.key.equals(normal(key)) && online(d) && DeviceRoutes.device(cloud, d.deviceId) != null) {
                    DeviceRoutes.setOnlineStatus(cloud, d.deviceId, 1);
                }
            }
            return "";
        });

        // --- the account's devices
        cloud.route("/device/getProductIdByMac", true, (r, account) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Device d : devices.values()) {
                if (d.key.equals(normal(r.params.get("macs")))) {
                    m.put(r.params.get("macs"), d.product.id);
                }
            }
            return m;
        });
        cloud.route("/device/setBleVersion", true, (r, account) -> {
            owned(account, r.params.get("deviceId")).versions.put(r.params.get("versionType"), r.params.get("extVersion"));
            return "";
        });
        cloud.route("/app/api/device/config/setByType", true, (r, account) -> {
            owned(account, r.params.get("deviceId"));
            return new ArrayList<>();
        });
        cloud.route("/device/authDevice", true, (r, account) -> {
            product(r.params);
            return new LinkedHashMap<>();
        });

        // --- GiteeSDK's debug logs
        cloud.route("/app/collection/debug_log/upload", false, (r, account) -> {
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                cloud.store(e.getKey(), e.getValue());
            }
            return "";
        });
    }

    private Device bind(String account, Product p, String key, String bindCode) {
        String id = deviceId(p, key);
        Device d = devices.computeIfAbsent(id, k -> new Device(k, key, p));
        synchronized (d) {
            if (!account.equals(d.owner) || d.userKey == null) {
                d.userKey = UUID.randomUUID().toString().replace("-", "");
            }
            d.owner = account;
            d.bindCode = bindCode;
            d.bindTime = String.valueOf(System.currentTimeMillis());
        }
        DeviceRoutes.bind(cloud, account, deviceBean(d));
        return d;
    }

    private boolean online(Device d) {
        if (d.product.viaPhone()) {
            return true;
        }
        Set<String> credentials = reports.get(d.key);
        if (credentials == null) {
            return false;
        }
        return credentials.contains("") || credentials.contains(String.valueOf(d.bindCode))
                || credentials.contains(d.userKey);
    }

    private Device owned(String account, String deviceId) throws CloudServer.Fail {
        Device d = deviceId == null ? null : devices.get(deviceId);
        if (d == null || !account.equals(d.owner)) {
            throw new CloudServer.Fail(CloudServer.NOT_FOUND, "no device " + deviceId + " of this account");
        }
        return d;
    }

    private Map<String, Object> deviceBean(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", d.deviceId);
        m.put("macAddress", d.key);
        m.put("deviceName", d.product.name);
        m.put("productId", d.product.id);
        m.put("productName", d.product.name);
        m.put("deviceTypeId", d.product.typeId);
        m.put("deviceSubtypeId", d.product.subtypeId);
        m.put("moduleId", d.product.moduleId);
        m.put("bindType", d.product.bindType);
        m.put("bindTime", d.bindTime);
        m.put("onlineStatus", online(d) ? 1 : 2);
        m.put("share", 2);
        m.put("authUserId", d.owner);
        m.put("userKey", d.userKey);
        return m;
    }

    /** The product a request names: by productId, deviceCode, barCode or type descriptors. */
    private Product product(Map<String, String> params) throws CloudServer.Fail {
        String id = params.get("productId");
        for (Product p : products.values()) {
            boolean match = id != null && !id.isEmpty() ? id.equals(String.valueOf(p.id))
                    : params.containsKey("deviceCode") ? params.get("deviceCode").equals(p.code)
                    : params.containsKey("barCode") ? params.get("barCode").equals(p.barCode)
                    : String.valueOf(p.typeId).equals(params.get("deviceTypeId"))
                    && String.valueOf(p.subtypeId).equals(params.get("deviceSubtypeId"));
            if (match) {
                return p;
            }
        }
        throw new CloudServer.Fail(PRODUCT_NOT_FOUND, "no such product");
    }

    private Product byRadioCastName(String name) {
        for (Product p : products.values()) {
            if (p.radioCastName != null && p.radioCastName.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The device types with their products; nothing when the client already has this version. */
    private Map<String, Object> catalogue(String clientVersion) {
        if (String.valueOf(CATALOGUE_VERSION).equals(clientVersion)) {
            return null;
        }
        Map<Integer, Map<String, Object>> types = new LinkedHashMap<>();
        Set<Integer> seen = new HashSet<>();
        for (Product p : products.values()) {
            Map<String, Object> type = types.get(p.typeId);
            if (seen.add(p.typeId)) {
                type = new LinkedHashMap<>();
                type.put("deviceTypeId", p.typeId);
                type.put("deviceTypeName", p.name);
                type.put("product", new ArrayList<Object>());
                types.put(p.typeId, type);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) type.get("product");
            list.add(p.toMap());
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("dataVersion", CATALOGUE_VERSION);
        all.put("deviceTypeVos", new ArrayList<>(types.values()));
        return all;
    }

    private static String deviceId(Product p, String key) {
        return CloudServer.md5(p.id + "/" + key).substring(0, 16);
    }

    /** A MAC as 12 upper-case hex digits; an IMEI as it is. */
    private static String normal(String key) {
        return key == null ? "" : key.replace(":", "").replace("-", "").trim().toUpperCase();
    }
}
