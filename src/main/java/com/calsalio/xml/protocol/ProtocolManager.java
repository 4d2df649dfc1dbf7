/*
 * Packets flow from encode or decode through typeOfCommand, which gives the layout kind, and
 * layout, which finds the product with productOf, picks a document with select and parses it
 * through the layouts cache. XmlProtocolCoder then does the conversion. Decoded configs go into
 * lastConfigs, which applyUpdateFlag later compares against. All shared state sits in concurrent
 * maps of a single instance. appContext is the first Context any public method was given; template
 * and layout, which take no Context, depend on it to reach the stored protocols after a restart,
 * so one of the Context-taking methods must run first.
 */
package com.calsalio.xml.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calsalio.xml.protocol.coder.XmlProtocolCoder;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.DeviceProBean;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;
import com.calsalio.xml.protocol.utils.GsonTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the XML protocols of the products in use and converts packets between bytes and JSON.
 * <p>
 * Protocols come from the platform (loadFromJson) and are kept in memory and in the app's shared
 * preferences, one entry per product. A packet finds its product through the device MAC (devices
 * are made known by addDevice and getProtocolDate) or, failing that, through its device type and
 * subtype. The command word chooses the kind of layout:
 * <ul>
 * <li>config: 0x0001 (LAN config report), 0x0010 (LAN set config), 0x0040 (BLE control),
 * 0xA040 (BLE control reply), and 0 when no command is given;</li>
 * <li>run: 0x0002 (LAN run report), 0x0041, 0xA041 (BLE run data), 0xA037 (BLE real-time data);</li>
 * <li>error: 0x0004 (LAN error report), 0xA004.</li>
 * </ul>
 * Among the documents of that kind, the one whose productVersion equals the packet's data version
 * is used, otherwise the newest.
 */
public class ProtocolManager {

    private static final String TAG = "ProtocolManager";
    private static final String SP_NAME = "het_xml_protocol";
    /**
     * Stored key per product; for example, product 1234 is kept under "product_1234".
     */
    private static final String SP_KEY_PREFIX = "product_";
    /**
     * Sent as protocolDate when nothing is stored, so the platform returns every document.
     */
    private static final String NO_DATE = "0";

    /**
     * Protocols by product id, filled by loadFromJson or lazily from the preferences.
     */
    private final Map<Integer, ProtocolDataModel> models = new ConcurrentHashMap<>();
    /**
     * Keyed by normalised MAC; a later addDevice for the same MAC replaces the bean.
     */
    private final Map<String, DeviceProBean> devices = new ConcurrentHashMap<>();
    /**
     * Last config each device reported, keyed by normalised MAC; the base of the updateFlag
     * calculation.
     */
    private final Map<String, Map<String, Object>> lastConfigs = new ConcurrentHashMap<>();
    /**
     * Keyed by the XML content itself, so products sharing a document parse it only once. Entries
     * are never removed.
     */
    private final Map<String, List<XmlProtocolCoder.Field>> layouts = new ConcurrentHashMap<>();
    /**
     * Numbers are read as BigDecimal so that large integers and decimals are not rounded through
     * double on their way to the coder.
     */
    private final Gson valueGson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();
    /**
     * Fields holding null still appear in the produced JSON.
     */
    private final Gson outGson = new GsonBuilder().serializeNulls().create();

    /**
     * Volatile, because the setting may be written on one thread while encode runs on another.
     */
    private volatile boolean autoCalcUpdateFlag = false;
    private volatile Context appContext;

    private ProtocolManager() {
    }

    public static ProtocolManager getInstance() {
        // The holder class is initialised on first use, so creation is lazy and the JVM's class
        // initialisation makes it thread-safe.
        return Holder.INSTANCE;
    }

    /**
     * With auto calculation on, control JSON without an updateFlag (or with 0) gets one computed
     * from the fields that changed. The setting is global.
     */
    public void setAutoCalcUpdateFlag(boolean autoCalcUpdateFlag) {
        this.autoCalcUpdateFlag = autoCalcUpdateFlag;
    }

    /**
     * Whether any product protocol is loaded.
     */
    public boolean isLoad() {
        return !models.isEmpty();
    }

    /**
     * Makes the device known, so its packets find their product by MAC. Devices without MAC are
     * ignored.
     */
    public void addDevice(DeviceProBean device) {
        if (device == null) {
            return;
        }
        String key = normaliseMac(device.getMacAddress());
        if (key != null) {
            devices.put(key, device);
        }
    }

    /**
     * Date of the protocols stored for the device's product, "0" when none are stored. device is
     * the app's device bean (or a DeviceProBean); it is also made known as by addDevice.
     */
    public String getProtocolDate(Context context, Object device) {
        remember(context);
        // Other bean types are converted by a JSON round trip. Only properties whose names match
        // DeviceProBean's carry over.
        DeviceProBean bean = toDeviceProBean(device);
        if (bean == null) {
            return NO_DATE;
        }
        addDevice(bean);
        ProtocolDataModel model = getProtocolByProductId(context, bean.getProductId());
        // Also "0" when a model is stored without a date, so the platform is asked for everything
        // again.
        if (model == null || isEmpty(model.getProtocolDate())) {
            return NO_DATE;
        }
        return model.getProtocolDate();
    }

    /**
     * Loads the platform's answer to getProtocolListByProductId: either the whole body
     * ({"code":0,"data":{...}}) or its data, which is a model object or just its list. The
     * documents are stored for their product and the model is returned. An empty list means
     * nothing changed since the date sent, so the stored model is returned instead. Returns null
     * for an error code or unreadable JSON.
     */
    public ProtocolDataModel loadFromJson(Context context, String json) {
        remember(context);
        if (isEmpty(json)) {
            return null;
        }
        ProtocolDataModel model;
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonElement data = root;
            // Only an object that has "code" is treated as the envelope; anything else is taken as
            // the data itself.
            if (root.isJsonObject() && root.getAsJsonObject().has("code")) {
                JsonObject body = root.getAsJsonObject();
                // A non-numeric code throws, and the exception is caught below as unreadable JSON.
                int code = body.get("code").getAsInt();
                if (code != 0) {
                    Log.e(TAG, "protocol request failed: " + json);
                    return null;
                }
                data = body.get("data");
            }
            if (data == null || data.isJsonNull()) {
                return null;
            }
            if (data.isJsonArray()) {
                model = new ProtocolDataModel();
                Type listType = new TypeToken<List<ProtocolBean>>() {
                }.getType();
                List<ProtocolBean> list = new Gson().fromJson(data, listType);
                model.setList(list);
            } else {
                model = new Gson().fromJson(data, ProtocolDataModel.class);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            Log.e(TAG, "unreadable protocol json: " + e.getMessage());
            return null;
        }
        if (model == null) {
            return null;
        }
        if (model.getList() == null) {
            model.setList(new ArrayList<ProtocolBean>());
        }
        // A bare list carries no product id, so the first document's id is used. For example, a
        // list of documents of product 1234 is stored under 1234.
        if (model.getProductId() == 0 && !model.getList().isEmpty()) {
            model.setProductId(model.getList().get(0).getProductId());
        }
        // With no product id there is nowhere to store the model, so it is returned unsaved.
        if (model.getProductId() == 0) {
            return model;
        }
        // If nothing is stored either, the empty model itself is returned, and it is not cached.
        if (model.getList().isEmpty()) {
            ProtocolDataModel stored = getProtocolByProductId(context, model.getProductId());
            return stored != null ? stored : model;
        }
        if (isEmpty(model.getProtocolDate())) {
            // For example, documents dated "5" and "12" give "12". Non-numeric dates are skipped,
            // and with no numeric date at all the date stays null, so getProtocolDate reports "0".
            model.setProtocolDate(newestDate(model.getList()));
        }
        // The whole model for the product is replaced. Layouts parsed from older documents stay in
        // the layouts cache.
        models.put(model.getProductId(), model);
        SharedPreferences sp = preferences(context);
        if (sp != null) {
            // apply writes in the background; the memory copy is already updated, so reads right
            // after still see the new model.
            sp.edit().putString(SP_KEY_PREFIX + model.getProductId(), GsonTool.getInstance().toJson(model)).apply();
        }
        return model;
    }

    /**
     * The protocols of a product from memory or, after a restart, from the stored copy; null when
     * the product has none.
     */
    public ProtocolDataModel getProtocolByProductId(Context context, int productId) {
        remember(context);
        ProtocolDataModel model = models.get(productId);
        if (model != null) {
            return model;
        }
        SharedPreferences sp = preferences(context);
        if (sp == null) {
            return null;
        }
        model = GsonTool.getInstance().toObject(sp.getString(SP_KEY_PREFIX + productId, null), ProtocolDataModel.class);
        // Only a model with a list is cached. One without is returned but read from storage again
        // on the next call.
        if (model != null && model.getList() != null) {
            models.put(productId, model);
        }
        return model;
    }

    /**
     * JSON template of the product's config data: every field with 0 (or ""). Null when the
     * product has no config protocol.
     */
    public String getConfigJson(int productId) {
        // Data version 0 in the template lookup means the newest config document is used.
        return template(productId, ProtocolBean.TYPE_CONFIG);
    }

    /**
     * Same as getConfigJson for run data.
     */
    public String getRunJson(int productId) {
        return template(productId, ProtocolBean.TYPE_RUN);
    }

    /**
     * Template of the layout that the command carries, for example 0x40 gives the config template.
     */
    public String getDeviceJson(int productId, short cmd) {
        int type = typeOfCommand(cmd);
        if (type == 0) {
            // The mask undoes sign extension of the short. For example, (short) 0xA040 is -24512
            // and still prints as a040.
            Log.w(TAG, "no protocol kind for command 0x" + Integer.toHexString(cmd & 0xFFFF));
            return null;
        }
        return template(productId, type);
    }

    /**
     * Turns the packet's JSON into body bytes. Config packets get their updateFlag computed first
     * when auto calculation is on.
     */
    public byte[] encode(PacketDataBean packet) throws EncodeException {
        if (packet == null || isEmpty(packet.getJson())) {
            throw new EncodeException("no json to encode");
        }
        int type = typeOfCommand(packet.getCommand());
        if (type == 0) {
            throw new EncodeException("no protocol kind for command 0x" + Integer.toHexString(packet.getCommand() & 0xFFFF));
        }
        List<XmlProtocolCoder.Field> fields = layout(packet, type);
        // Values keep the JSON's key order.
        Map<String, Object> values = readValues(packet.getJson());
        if (type == ProtocolBean.TYPE_CONFIG) {
            // The flag is set before encoding so that it ends up in the bytes.
            applyUpdateFlag(packet.getDeviceMac(), fields, values);
        }
        return XmlProtocolCoder.encode(fields, values);
    }

    /**
     * Turns the packet's body into JSON. A decoded config is remembered for the updateFlag
     * calculation. Returns null when the packet has no body or no protocol applies.
     */
    public String decode(PacketDataBean packet) {
        if (packet == null || packet.getBody() == null) {
            return null;
        }
        int type = typeOfCommand(packet.getCommand());
        if (type == 0) {
            Log.w(TAG, "no protocol kind for command 0x" + Integer.toHexString(packet.getCommand() & 0xFFFF));
            return null;
        }
        List<XmlProtocolCoder.Field> fields;
        try {
            fields = layout(packet, type);
        } catch (EncodeException e) {
            Log.w(TAG, "decode " + packet + ": " + e.getMessage());
            return null;
        }
        // A short body is only logged; decoding still goes ahead.
        if (packet.getBody().length < XmlProtocolCoder.bodyLength(fields)) {
            Log.w(TAG, "body of " + packet.getBody().length + " bytes is shorter than its layout of "
                    + XmlProtocolCoder.bodyLength(fields));
        }
        Map<String, Object> values = XmlProtocolCoder.decode(fields, packet.getBody());
        String mac = normaliseMac(packet.getDeviceMac());
        if (type == ProtocolBean.TYPE_CONFIG && mac != null) {
            // Stores a copy, so changes to the returned values cannot alter the remembered config.
            // Only config packets with a MAC are remembered, and each replaces the last.
            lastConfigs.put(mac, new LinkedHashMap<>(values));
        }
        return outGson.toJson(values);
    }

    /**
     * The packet's JSON with its updateFlag computed, for sends that do not go through encode
     * (the platform path). Returns null, so the JSON is sent as it is, when auto calculation is
     * off, the JSON already carries a non-zero updateFlag, or the product's config has no
     * updateFlag field.
     */
    public String calcUpdateFlag(PacketDataBean packet) {
        if (!autoCalcUpdateFlag || packet == null || isEmpty(packet.getJson())) {
            return null;
        }
        try {
            // The config layout is used whatever command the packet carries.
            List<XmlProtocolCoder.Field> fields = layout(packet, ProtocolBean.TYPE_CONFIG);
            Map<String, Object> values = readValues(packet.getJson());
            if (!applyUpdateFlag(packet.getDeviceMac(), fields, values)) {
                return null;
            }
            return outGson.toJson(values);
        } catch (EncodeException e) {
            Log.w(TAG, "calcUpdateFlag " + packet + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets updateFlag in values when auto calculation applies; returns whether it did. Bit i
     * stands for the i-th config field, not counting updateFlag and reserved fields. A field is
     * flagged when the JSON carries it and it differs from the device's last reported config; if
     * that leaves nothing (or no config is known), every field the JSON carries is flagged.
     */
    private boolean applyUpdateFlag(String mac, List<XmlProtocolCoder.Field> fields, Map<String, Object> values)
            throws EncodeException {
        XmlProtocolCoder.Field flagField = null;
        // If several fields are marked as the update flag, the last one is used.
        for (XmlProtocolCoder.Field field : fields) {
            if (field.isUpdateFlag()) {
                flagField = field;
            }
        }
        if (flagField == null || !autoCalcUpdateFlag) {
            return false;
        }
        Object given = values.get(XmlProtocolCoder.UPDATE_FLAG);
        // A non-zero flag given by the caller is kept. An absent or zero flag is computed. A flag
        // value that cannot be converted throws EncodeException to the caller.
        if (given != null && XmlProtocolCoder.toLong(flagField, given) != 0) {
            return false;
        }
        String key = normaliseMac(mac);
        Map<String, Object> last = key == null ? null : lastConfigs.get(key);
        // Bits are limited by the field size and by long. A 2-byte flag gives 16 bits, and fields
        // beyond the 16th are never flagged.
        int maxBits = Math.min(64, flagField.getLength() * 8);
        long changed = 0;
        long present = 0;
        int bit = 0;
        // Bits follow layout order. For example, take the fields updateFlag, power, mode, reserved
        // and temp, JSON {power:1, temp:25} and last config {power:1, mode:0, temp:20}. Power is
        // bit 0 and unchanged, mode is bit 1 and absent, temp is bit 2 and changed, so the flag is
        // 4. Had temp been 20, nothing would have changed and the flag would be present = 5.
        for (XmlProtocolCoder.Field field : fields) {
            if (field.isUpdateFlag() || field.isReserved()) {
                continue;
            }
            if (bit >= maxBits) {
                break;
            }
            Object value = values.get(field.getName());
            if (value != null) {
                present |= 1L << bit;
                if (last == null || !sameValue(field, value, last.get(field.getName()))) {
                    changed |= 1L << bit;
                }
            }
            bit++;
        }
        long flag = changed != 0 ? changed : present;
        values.put(XmlProtocolCoder.UPDATE_FLAG, flag);
        return true;
    }

    private static boolean sameValue(XmlProtocolCoder.Field field, Object value, Object last) {
        // A field with no earlier value counts as changed.
        if (last == null) {
            return false;
        }
        if (last instanceof Number) {
            try {
                // Numbers are compared after both sides are converted to long.
                return XmlProtocolCoder.toLong(field, value) == ((Number) last).longValue();
            } catch (EncodeException e) {
                return false;
            }
        }
        // Other values are compared as text ignoring case, so "0A" equals "0a".
        return String.valueOf(last).equalsIgnoreCase(String.valueOf(value));
    }

    private Map<String, Object> readValues(String json) throws EncodeException {
        try {
            Type mapType = new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType();
            // Empty JSON yields null and is reported as not an object. A JSON array or other
            // non-object fails to parse and is reported the same way.
            Map<String, Object> values = valueGson.fromJson(json, mapType);
            if (values == null) {
                throw new EncodeException("json is not an object: " + json);
            }
            return values;
        } catch (JsonParseException | IllegalStateException e) {
            throw new EncodeException("json is not an object: " + json, e);
        }
    }

    private String template(int productId, int type) {
        // Relies on appContext. Before any context was seen, a product that is not in memory gives
        // no template.
        ProtocolDataModel model = getProtocolByProductId(appContext, productId);
        ProtocolBean bean = select(model, type, 0);
        if (bean == null) {
            return null;
        }
        try {
            Map<String, Object> values = new LinkedHashMap<>();
            for (XmlProtocolCoder.Field field : fields(bean)) {
                // Reserved fields are left out of the template.
                if (!field.isReserved()) {
                    values.put(field.getName(), field.emptyValue());
                }
            }
            return outGson.toJson(values);
        } catch (EncodeException e) {
            Log.e(TAG, "protocol " + bean.getProtocolId() + " of product " + productId + ": " + e.getMessage());
            return null;
        }
    }

    private List<XmlProtocolCoder.Field> layout(PacketDataBean packet, int type) throws EncodeException {
        int productId = productOf(packet);
        if (productId == 0) {
            throw new EncodeException("no protocol for device " + packet.getDeviceMac() + " (type "
                    + packet.getDeviceType() + "/" + packet.getDeviceSubType() + ")");
        }
        ProtocolBean bean = select(getProtocolByProductId(appContext, productId), type, packet.getDataVersion());
        if (bean == null) {
            throw new EncodeException("product " + productId + " has no protocol of kind " + type);
        }
        return fields(bean);
    }

    private List<XmlProtocolCoder.Field> fields(ProtocolBean bean) throws EncodeException {
        String content = bean.getContent();
        if (content == null) {
            throw new EncodeException("protocol " + bean.getProtocolId() + " has no content");
        }
        List<XmlProtocolCoder.Field> fields = layouts.get(content);
        // Two threads may both parse the same content; the later put replaces the earlier list,
        // and each keeps the list it parsed.
        if (fields == null) {
            fields = XmlProtocolCoder.parse(content);
            layouts.put(content, fields);
        }
        return fields;
    }

    /**
     * Product of the packet's device: by MAC first, then by the type and subtype of a known device.
     * 0 when neither finds a product with loaded protocols.
     */
    private int productOf(PacketDataBean packet) {
        String mac = normaliseMac(packet.getDeviceMac());
        if (mac != null) {
            DeviceProBean device = devices.get(mac);
            // A MAC match counts only when its product has protocols; otherwise the type lookup
            // below is tried.
            if (device != null && getProtocolByProductId(appContext, device.getProductId()) != null) {
                return device.getProductId();
            }
        }
        if (packet.getDeviceType() != 0) {
            for (DeviceProBean device : devices.values()) {
                // The casts narrow the stored ints to the packet's widths. For example, subtype
                // 129 becomes (byte) -127 and so matches the packet's byte field. If several
                // devices match, the one found first in the map's unordered iteration wins.
                if ((short) device.getDeviceTypeId() == packet.getDeviceType()
                        && (byte) device.getDeviceSubtypeId() == packet.getDeviceSubType()
                        && getProtocolByProductId(appContext, device.getProductId()) != null) {
                    return device.getProductId();
                }
            }
        }
        return 0;
    }

    private static ProtocolBean select(ProtocolDataModel model, int type, int dataVersion) {
        if (model == null || model.getList() == null) {
            return null;
        }
        ProtocolBean newest = null;
        for (ProtocolBean bean : model.getList()) {
            if (bean == null || bean.getProtocolType() != type) {
                continue;
            }
            // An exact version match ends the search. Version 0 never matches, so the newest is
            // used. Among equal versions the earlier document in the list is kept, because the
            // comparison is strict.
            if (dataVersion != 0 && bean.getProductVersion() == dataVersion) {
                return bean;
            }
            if (newest == null || bean.getProductVersion() > newest.getProductVersion()) {
                newest = bean;
            }
        }
        return newest;
    }

    private static int typeOfCommand(short command) {
        // Without the mask the command's short value is sign-extended, so commands from 0x8000 up,
        // such as 0xA040, would match no case.
        switch (command & 0xFFFF) {
            case 0x0000:
            case 0x0001:
            case 0x0010:
            case 0x0040:
            case 0xA040:
                return ProtocolBean.TYPE_CONFIG;
            case 0x0002:
            case 0x0041:
            case 0xA041:
            case 0xA037:
                return ProtocolBean.TYPE_RUN;
            case 0x0004:
            case 0xA004:
                return ProtocolBean.TYPE_ERROR;
            default:
                return 0;
        }
    }

    private static String newestDate(List<ProtocolBean> list) {
        long newest = 0;
        for (ProtocolBean bean : list) {
            try {
                if (bean != null && bean.getProtocolDate() != null) {
                    newest = Math.max(newest, Long.parseLong(bean.getProtocolDate().trim()));
                }
            } catch (NumberFormatException e) {
                // A non-numeric date is logged and skipped, so it cannot affect the newest date.
                Log.w(TAG, "protocol date is not a number: " + bean.getProtocolDate());
            }
        }
        // No numeric date means null, not "0".
        return newest == 0 ? null : String.valueOf(newest);
    }

    private static DeviceProBean toDeviceProBean(Object device) {
        if (device == null) {
            return null;
        }
        if (device instanceof DeviceProBean) {
            return (DeviceProBean) device;
        }
        return GsonTool.getInstance().toObject(GsonTool.getInstance().toJson(device), DeviceProBean.class);
    }

    /**
     * Upper case without separators, so "ac:cf:23:00:11:22" and "ACCF23001122" are the same device.
     */
    private static String normaliseMac(String mac) {
        if (mac == null) {
            return null;
        }
        // For example, "ac-cf-23-00-11-22 " becomes "ACCF23001122". Spaces inside the string are
        // kept.
        String key = mac.replace(":", "").replace("-", "").trim().toUpperCase();
        return key.length() == 0 ? null : key;
    }

    private void remember(Context context) {
        if (context != null && appContext == null) {
            // The application context is kept where there is one, so no activity is held. Only the
            // first context seen is stored.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private SharedPreferences preferences(Context context) {
        // A context passed in is preferred over the remembered one.
        Context ctx = context != null ? context : appContext;
        return ctx == null ? null : ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static class Holder {
        private static final ProtocolManager INSTANCE = new ProtocolManager();
    }
}
