// Stands in for the scale SDK's internals (sdk.internal.core.receiver; no registry serves them): turns
// BleScanService's local broadcasts into QNBleDeviceDiscoveryListener calls, building the SDK's device
// objects from each scale advertisement.
package sdk.internal.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

import sdk.internal.core.util.ScanResultChecker;

public class DeviceDiscoveryReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;

    /**
     * @param handler the listener is called on this handler's thread
     */
    public DeviceDiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context.getApplicationContext();
    }

    /**
     * Stops the running scan (which reports onStopScan).
     */
    public void stop() {
        BleScanService.stopScan(context);
    }

    /**
     * Advertisements that are not valid scale advertisements are dropped. Kitchen scales (types
     * 101 and 123) are reported as kitchen devices; every other scale as a device, and broadcast
     * scales (types 120 and 121) also as broadcast devices.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case BroadcastConst.ACTION_START_SCAN:
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStartScan();
                    }
                });
                break;
            case BroadcastConst.ACTION_STOP_SCAN:
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStopScan();
                    }
                });
                break;
            case BroadcastConst.ACTION_SCAN_FAIL:
                final int code = intent.getIntExtra(BroadcastConst.EXTRA_SCAN_FAIL_CODE, 0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanFail(code);
                    }
                });
                break;
            case BroadcastConst.ACTION_DEVICE_APPEAR:
                onDeviceAppear(intent.<ScanResult>getParcelableExtra(BroadcastConst.EXTRA_SCAN_RESULT));
                break;
            default:
                break;
        }
    }

    private void onDeviceAppear(ScanResult scanResult) {
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            return;
        }
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (type == 101 || type == 123) {
            final QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
            kitchenDevice.buildData(scanResult, type == 101);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onKitchenDeviceDiscover(kitchenDevice);
                }
            });
            return;
        }
        final QNBleDevice device = new QNBleDevice().getBleDevice(scanResult);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceDiscover(device);
            }
        });
        if (type == 120 || type == 121) {
            final QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, scanResult);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBroadcastDeviceDiscover(broadcastDevice);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
