// Stands in for the scale SDK's internals (qnsdk.internal.core.model; no registry serves them): the
// table of scale models from the applied licence file.
package qnsdk.internal.core.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScaleModelResolver {
    private static final Map<String, ScaleModel> MODELS = new HashMap<>();

    private ScaleModelResolver() {
    }

    /**
     * Replaces the table with the models of a licence file.
     */
    public static synchronized void register(List<ScaleModel> models) {
        MODELS.clear();
        if (models != null) {
            for (ScaleModel model : models) {
                if (model != null && model.getModelId() != null) {
                    MODELS.put(model.getModelId(), model);
                }
            }
        }
    }

    /**
     * The model for the id. A model the licence does not list resolves to itself: its id as the
     * name and method 0 (the device default).
     */
    public static synchronized ScaleModel resolve(String modelId) {
        ScaleModel model = modelId == null ? null : MODELS.get(modelId);
        if (model != null) {
            return model;
        }
        return new ScaleModel(modelId, modelId == null ? "" : modelId, 0);
    }
}
