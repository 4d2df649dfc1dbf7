/*
 * Serializable holder for one event definition: identifier, labels, call method, type, required
 * flag and the properties it outputs.
 */
package cn.tortanex.sdk.blev5x.protocol;

import java.io.Serializable;
import java.util.List;

/**
 * 事件: something the device reports, read from the physical model JSON.
 */
public class Event implements Serializable {

    private String identifier;

    private String name;

    private String desc;

    private String method;

    private String type;

    private boolean required;

    private List<Property> outputData;
}
