/*
 * Device data response holding a list of entries, each tagged with a product ID and kind and
 * carrying string key-value pairs.
 */
package com.tortanex.api.v5x.response;

import java.util.List;
import java.util.Map;

/**
 * The device's data: one entry per kind (tslType "properties", "events", ...), as the app's own
 * device/data/get reader (DeviceApi.getRunFromNewApiResult) takes it.
 */
public class GetDataRsp extends BaseRsp<List<GetDataRsp.Data>> {
    public static class Data {
        public int productId;
        public String tslType;
        public Map<String, String> data;

        @Override
        public String toString() {
            // Appends "key:value, " for each map entry in the map's iteration order, then strips
            // the trailing delimiter; {a=1, b=2} gives {a:1, b:2}.
            String delimit = ", ";
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            if (data != null) {
                for (String key : data.keySet()) {
                    sb.append(key);
                    sb.append(":");
                    sb.append(data.get(key));
                    sb.append(delimit);
                }
            }
            // A null or empty map leaves only "{", so nothing is stripped and the data part prints
            // as {}.
            if (sb.toString().endsWith(delimit)) {
                sb.delete(sb.length() - delimit.length(), sb.length());
            }
            sb.append("}");
            return "{" +
                    "productId:" + productId + delimit +
                    "tslType:" + tslType + delimit +
                    "data:" + sb.toString() +
                    '}';
        }
    }
}
