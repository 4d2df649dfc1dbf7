/*
 * Holds a device's thing model, with lists of properties, services and events plus schema, link
 * and profile, and turns packets into named values and back. A single data point is decoded by
 * finding the property with a matching id and letting it read through its DataType. A whole
 * command is encoded or decoded by a codec chosen by command number and built around this model,
 * so the codecs can read the lists set here. The remaining helpers index the property list by id
 * or identifier.
 */
package cn.tortanex.sdk.blev5x.protocol;

import cn.tortanex.sdk.BleSdk;
import cn.tortanex.sdk.blev5x.codec.Convertor50;
import cn.tortanex.sdk.blev5x.codec.Convertor51;
import cn.tortanex.sdk.blev5x.codec.Convertor57;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 物模型
 */

public class PhysicalModel implements Serializable {
    /**
     * 属性
     */
    private List<Property> properties;

    /**
     * 服务
     */
    private List<Service> services;

    /**
     * 事件
     */
    private List<Event> events;

    private String schema;
    private String link;
    private Profile profile;

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Uses the first property whose id matches; with no match or no property list the result is an
     * empty map, never null.
     */
    public Map<String, Object> parseDataPointIdData(int dataPointId, byte[] data, int start) {
        if (properties != null) {
            for (Property property : properties) {
                if (property.getDataPointId() == dataPointId) {
                    return property.toMap(data, start);
                }
            }
            BleSdk.debugTrace("Can't find property for dataPointId " + dataPointId);
        }
        return new TreeMap<>();
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * Returns null for an unrecognised command; a new codec is built on every call, so no codec
     * state carries across calls.
     */
    public byte[] encode(int cmd, Map<String, Object> map) {
        cn.tortanex.sdk.blev5x.codec.Convertor convertor = getConvertorByCmd(cmd);
        if (convertor != null) {
            return convertor.encode(map);
        } else {
            return null;
        }
    }

    public Map<String, Object> decode(int cmd, byte[] packet) {
        cn.tortanex.sdk.blev5x.codec.Convertor convertor = getConvertorByCmd(cmd);
        if (convertor != null) {
            return convertor.decode(packet);
        } else {
            return null;
        }
    }

    private cn.tortanex.sdk.blev5x.codec.Convertor getConvertorByCmd(int cmd) {
        // Each codec answers to two command numbers that share a low byte: 80 and 41040 are 0x50
        // and 0xA050, 81 and 41041 are 0x51 and 0xA051, and 87 and 41047 are 0x57 and 0xA057.
        switch (cmd) {
            case 80:
            case 41040:
                return new Convertor50(this);
            case 81:
            case 41041:
                return new Convertor51(this);
            case 87:
            case 41047:
                return new Convertor57(this);
            default:
                BleSdk.debugTrace("Unknown cmd:" + cmd);
                break;
        }
        return null;
    }

    /**
     * Returns the first property with an equal identifier, or null when none matches or the list
     * is unset.
     */
    public Property getPropertyByIdentifier(String identifier) {
        if (properties != null) {
            for (Property property: properties) {
                if (property.getIdentifier().equals(identifier)) {
                    return property;
                }
            }
        }
        BleSdk.debugTrace("No property found for " + identifier);
        return null;
    }

    /**
     * A later property with the same data point id replaces an earlier one; an unset list gives an
     * empty map.
     */
    public Map<Integer, Property> getDataPointIdToPropertyMap() {
        Map<Integer, Property> map = new HashMap<>();
        if (properties != null) {
            for (Property property: properties) {
                map.put(property.getDataPointId(), property);
            }
        }
        return map;
    }

    public Map<String, Object> getControlProtocol() {
        Map<String, Object> map = new HashMap<>();
        if (properties != null) {
            for (Property property: properties) {
                // The r, w and rw cases cover every AccessMode value, so each property gets its
                // identifier mapped to 0.
                switch (property.getAccessMode()) {
                    case r:
                    case w:
                    case rw:
                        map.put(property.getIdentifier(), 0);
                    default:
                        break;
                }
            }
        }
        return map;
    }
}
