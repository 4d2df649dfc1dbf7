// Stands in for the scale SDK's internals (qnsdk.internal.core.model; no registry serves them): one
// scale model the SDK licence covers.
package qnsdk.internal.core.model;

public class ScaleModel {
    private final String modelId;
    private final String model;
    private final int method;

    /**
     * @param modelId the 4-character internal model id the scale advertises
     * @param model   the model's display name
     * @param method  the body-fat algorithm the model uses by default
     */
    public ScaleModel(String modelId, String model, int method) {
        this.modelId = modelId;
        this.model = model;
        this.method = method;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModel() {
        return model;
    }

    public int getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "ScaleModel{" + modelId + ", " + model + ", method " + method + "}";
    }
}
