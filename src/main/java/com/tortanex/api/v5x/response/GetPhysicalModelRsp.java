/*
 * Response describing a product's physical model: its profile, schema and link, plus lists of
 * properties, services and events. Services take input and output parameters and events report
 * output parameters. Each parameter names a data type with min, max and unit specs. All values,
 * numeric bounds included, are plain strings.
 */
package com.tortanex.api.v5x.response;

import java.util.List;

public class GetPhysicalModelRsp extends BaseRsp<GetPhysicalModelRsp.Data> {
    public static class Data {
        public Profile profile;
        public String schema;
        public String link;
        public List<Property> properties;
        public List<Service> services;
        public List<Event> events;
    }

    public static class Profile {
        public String productKey;
        public String deviceName;
    }

    public static class SpecsBase {
        public String min;
        public String max;
        public String unit;
    }

    public static class DataType {
        public String type;
        public Specs specs;

        /**
         * Non-static inner class, so each instance needs an enclosing DataType; it adds nothing to
         * SpecsBase.
         */
        class Specs extends SpecsBase {

        }
    }

    public static class ServiceDataBase {
        public String identifier;
        public String name;
        public DataType dataType;
    }

    /**
     * Input and output parameters share ServiceDataBase's fields and differ only by type.
     */
    public static class InputData extends ServiceDataBase {
    }

    public static class OutputData extends ServiceDataBase {

    }

    public static class Property {
        public String identifier;
        public String name;
        public String accessMode;
        public String required;
        public Specs specs;

        /**
         * Property specs add a unit display name to the inherited min, max and unit.
         */
        class Specs extends SpecsBase {
            public String unitName;
        }
    }

    public static class Service {
        public String identifier;
        public String name;
        public String method;
        public String desc;
        public List<InputData> inputData;
        public List<OutputData> outputData;
    }

    public static class Event {
        public String identifier;
        public String name;
        public String desc;
        public String method;
        public String type;
        public String required;
        public List<OutputData> outputData;
    }
}
