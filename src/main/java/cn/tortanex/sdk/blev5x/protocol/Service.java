/*
 * Serializable holder for one service definition: identifier, name, call method and description,
 * with the Property lists it takes in and gives back.
 */
package cn.tortanex.sdk.blev5x.protocol;

import java.io.Serializable;
import java.util.List;

/**
 * 服务: a call the device offers, read from the physical model JSON.
 */
public class Service implements Serializable {

    private String identifier;

    private String name;

    private String method;

    private String desc;

    /**
     * Parameters, each with identifier, name and dataType.
     */
    private List<Property> inputData;

    private List<Property> outputData;
}
