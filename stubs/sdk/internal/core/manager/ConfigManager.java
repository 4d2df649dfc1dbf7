// Stands in for the scale SDK's internals (sdk.internal.core.manager; no registry serves them): the
// process-wide QNConfig.
package sdk.internal.core.manager;

import com.qn.device.out.QNConfig;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile QNConfig config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }

    /**
     * The installed configuration, or null when none was installed.
     */
    public QNConfig getConfig() {
        return config;
    }
}
