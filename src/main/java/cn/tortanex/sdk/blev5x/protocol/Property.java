/*
 * Describes one data point of the thing model: identifier, numeric data point id, DataType,
 * display flags, access mode and a byte length. Decoding reads the value through the DataType at
 * an offset and wraps it in a one-entry map keyed by the identifier. Encoding goes the other way,
 * taking such a map and writing its value into an array of the configured length.
 */
package cn.tortanex.sdk.blev5x.protocol;

import cn.tortanex.sdk.BleSdk;
import cn.tortanex.sdk.blev5x.utils.ITLVUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Property implements Serializable {

    public enum AccessMode {
        r, w, rw
    }

    /**
     * 属性标识
     */
    private String identifier;

    /**
     * 数据点Id
     */
    private int dataPointId;

    /**
     * 数据类型
     */
    private DataType dataType;

    /**
     * 属性名称
     */
    private String name;

    private boolean standard;

    private boolean show;

    /**
     * 访问模式
     */
    private AccessMode accessMode;

    /**
     * 必需
     */
    private boolean required;

    private String icon;

    private boolean cardFunc;

    /**
     * 长度
     */
    private int length;

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public boolean getStandard() {
        return standard;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setDataPointId(int dataPointId) {
        this.dataPointId = dataPointId;
    }

    public int getDataPointId() {
        return dataPointId;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean getShow() {
        return show;
    }

    public AccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(AccessMode accessMode) {
        this.accessMode = accessMode;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean getRequired() {
        return required;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength(){
        return length;
    }

    /**
     * An unset access mode makes both isReadable and isWritable false, while rw makes both true.
     */
    public boolean isReadable() {
        return (accessMode == AccessMode.r) || (accessMode == AccessMode.rw);
    }

    public boolean isWritable() {
        return (accessMode == AccessMode.w) || (accessMode == AccessMode.rw);
    }

    public Map<String, Object> toMap(byte[] packet) {
        return toMap(packet, 0);
    }

    /**
     * The value is the unsigned result of DataType.getValue, so a short packet still yields a
     * value rather than failing.
     */
    public Map<String, Object> toMap(byte[] packet, int start) {
        Map<String, Object> map = new TreeMap<>();
        map.put(identifier, dataType.getValue(packet, start));
        return map;
    }

    /**
     * The output size comes from this property's length field, not from the DataType width. The
     * map must hold exactly this identifier and nothing else: for identifier power, {power=1} is
     * written at offset 0, while an empty map or one with an extra key logs a trace and returns
     * length zero bytes.
     */
    public byte[] encode(Map<String, Object> map) {
        byte[] data = new byte[length];
        if ((map.size() == 1) && (map.containsKey(identifier))) {
            Object value = map.get(identifier);
            ITLVUtils.setBytesFromObject(data, 0, value, length);
        } else {
            BleSdk.debugTrace("Unexpected map " + map + " for property " + this);
        }
        return data;
    }
}
