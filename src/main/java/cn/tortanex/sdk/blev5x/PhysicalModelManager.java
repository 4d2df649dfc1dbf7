/*
 * Process-wide registry mapping product IDs to PhysicalModel descriptions, reached through a
 * holder-class singleton created on first use. Models are registered either as parsed objects or
 * as JSON text that Gson converts first. A later registration for the same ID replaces the earlier
 * one, and lookups of unregistered IDs return null. The map is a plain HashMap with no
 * synchronization.
 */
package cn.tortanex.sdk.blev5x;

import cn.tortanex.sdk.blev5x.protocol.PhysicalModel;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class PhysicalModelManager {

    protected Map<Integer, PhysicalModel> physicalModelMap = new HashMap<>();

    private PhysicalModelManager() {}

    public static PhysicalModelManager getInstance() {
        return InstanceHolder.instance;
    }

    public void registerModel(int productId, String model) {
        try {
            PhysicalModel physicalModel = new Gson().fromJson(model, new TypeToken<PhysicalModel>(){}.getType());
            registerModel(productId, physicalModel);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void registerModel(int productId, PhysicalModel model) {
        physicalModelMap.put(productId, model);
    }

    public PhysicalModel getModelByProductId(int productId) {
        return physicalModelMap.get(productId);
    }

    private static class InstanceHolder {
        private static final PhysicalModelManager instance = new PhysicalModelManager();
    }
}
