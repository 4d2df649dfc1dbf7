// Stands in for the scale SDK's internals (sdk.internal.core.receiver; no registry serves them): turns
// the scale links' local broadcasts (BroadcastConst) into QNBleConnectionChangeListener calls for the
// current device. It also keeps the WiFi settings connectDeviceSetWiFi hands to connectDevice.
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.constant.BroadcastConst;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

public class ConnectionStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionStateReceiver";

    private volatile QNBleConnectionChangeListener listener;
    private volatile QNBleDevice device;
    private volatile QNWiFiConfig wifiConfig;

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    /**
     * Only broadcasts about the current device (same MAC, any case) reach the listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleConnectionChangeListener current = listener;
        QNBleDevice currentDevice = device;
        String action = intent.getAction();
        if (current == null || currentDevice == null || action == null) {
            return;
        }
        String mac = intent.getStringExtra(BroadcastConst.EXTRA_MAC);
        if (mac == null || !mac.equalsIgnoreCase(currentDevice.getMac())) {
            return;
        }
        switch (action) {
            case BroadcastConst.ACTION_CONNECTION_STATE:
                int state = intent.getIntExtra(BroadcastConst.EXTRA_STATE, -1);
                if (state == BroadcastConst.STATE_CONNECTING) {
                    current.onConnecting(currentDevice);
                } else if (state == BroadcastConst.STATE_CONNECTED) {
                    current.onConnected(currentDevice);
                } else if (state == BroadcastConst.STATE_DISCONNECTING) {
                    current.onDisconnecting(currentDevice);
                } else if (state == BroadcastConst.STATE_DISCONNECTED) {
                    current.onDisconnected(currentDevice);
                }
                break;
            case BroadcastConst.ACTION_ERROR:
                current.onConnectError(currentDevice, intent.getIntExtra(BroadcastConst.EXTRA_ERROR_CODE,
                        BroadcastConst.ERROR_CONNECT_FAIL));
                break;
            case BroadcastConst.ACTION_CONNECT_OUTTIME:
                current.onConnectError(currentDevice, BroadcastConst.ERROR_CONNECT_TIMEOUT);
                break;
            case BroadcastConst.ACTION_SERVICES_DISCOVERED:
                current.onServiceSearchComplete(currentDevice);
                break;
            case BroadcastConst.ACTION_ON_START_INTERACTING:
                current.onStartInteracting(currentDevice);
                break;
            case BroadcastConst.ACTION_DEVICE_READY:
                QNLogUtils.log(TAG, "device ready: " + mac);
                break;
            default:
                break;
        }
    }
}
