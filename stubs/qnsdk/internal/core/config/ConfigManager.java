// Stands in for the scale SDK's internals (qnsdk.internal.core.config; no registry serves them): the
// configuration seen by the SDK's device classes. It is the same shared configuration QNBleApi uses
// (sdk.internal.core.manager.ConfigManager).
package qnsdk.internal.core.config;

import com.qn.device.out.QNConfig;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(QNConfig config) {
        sdk.internal.core.manager.ConfigManager.getInstance().setConfig(config);
    }

    public QNConfig getConfig() {
        return sdk.internal.core.manager.ConfigManager.getInstance().getConfig();
    }
}
