// Stands in for the scale SDK's internals (sdk.internal.core.receiver; no registry serves them): turns
// the system's Bluetooth on/off broadcasts into QNBleStateListener calls.
package sdk.internal.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private volatile QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    /**
     * Bluetooth switched on gives PoweredOn, switched off PoweredOff; the turning states are not
     * reported.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        QNBleStateListener current = listener;
        if (current == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            current.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            current.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}
