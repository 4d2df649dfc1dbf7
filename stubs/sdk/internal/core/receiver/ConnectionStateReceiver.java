// Stands in for the scale SDK's internals (sdk.internal.core.receiver; no registry serves them):
// turns the scale links' local broadcasts into QNBleConnectionChangeListener calls for the current
// device, and keeps the WiFi settings connectDeviceSetWiFi hands to connectDevice. The links and
// the listener both wait on QNBleApi's licence check, so here nothing reaches the listener.
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

public class ConnectionStateReceiver extends BroadcastReceiver {
    private volatile QNWiFiConfig wifiConfig;

    public void setListener(QNBleConnectionChangeListener listener) {
    }

    public void setDevice(QNBleDevice device) {
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
