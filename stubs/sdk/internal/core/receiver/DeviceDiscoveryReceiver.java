// Stands in for the scale SDK's internals (sdk.internal.core.receiver; no registry serves them):
// turns the scan's local broadcasts into QNBleDeviceDiscoveryListener calls. The scan waits on
// QNBleApi's licence check (see com.qingniu.qnble.scanner.BleScanService), so here no scan runs,
// nothing is discovered and there is no scan to stop.
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qn.device.listener.QNBleDeviceDiscoveryListener;

public class DeviceDiscoveryReceiver extends BroadcastReceiver {
    public DeviceDiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
    }

    public void stop() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
