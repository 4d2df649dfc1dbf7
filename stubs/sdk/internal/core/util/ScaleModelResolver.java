// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): what the
// applied configuration (licence) file allows. Nothing is allowed until a file has been applied: the
// app id stays null, so QNBleApi's licence check fails.
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

public final class ScaleModelResolver {
    /**
     * The app id of the applied file; null until one is applied.
     */
    public static volatile String sdkAppId;
    /**
     * Issue time of the applied file; an older file is not applied over it.
     */
    public static volatile long minUpdateTime;
    /**
     * Version of the body-composition formulas the file names.
     */
    public static volatile String fmfVersion = "";
    private static volatile boolean physique;

    private ScaleModelResolver() {
    }

    /**
     * Applies a file: its app id, issue time, formula version, physique permission and scale
     * models.
     */
    public static synchronized void apply(FileData data) {
        sdkAppId = data.getAppId();
        minUpdateTime = data.getUpdateTimeStamp();
        fmfVersion = data.getFmfVersion() == null ? "" : data.getFmfVersion();
        physique = data.isPhysique();
        qnsdk.internal.core.model.ScaleModelResolver.register(data.getModels());
    }

    /**
     * Whether the applied file allows physique calculation.
     */
    public static boolean supportsPhysique() {
        return physique;
    }
}
