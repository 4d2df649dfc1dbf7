/*
 * Records each callback that the BLE control delegate makes into a device page as a string in a
 * CopyOnWriteArrayList. Tests compare these lists with the expected ones after driving the looper.
 */
package testsupport;

import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a BLE device page shows: every update the BLE control delegate hands it, in order. */
public final class BlePageView extends OnUpdateBleDataInView {

    /** "command json" of each JSON update, the command in hex. */
    public final List<String> jsons = new CopyOnWriteArrayList<>();
    /**
     * Connection and data events in arrival order, written as "data <hex id>", "offline",
     * "reconnect", "online", "error ...", "ready <mac>" and "power <n>".
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The last JSON handed to onProtocolReady; it stays null until then.
     */
    public volatile String protocol;

    @Override
    protected void onUpdateData(int messageId, byte[] result) {
        // Keeps only the message id, as lowercase hex without padding, so 0x0104 becomes "data
        // 104"; the bytes themselves are dropped.
        events.add("data " + Integer.toHexString(messageId));
    }

    @Override
    protected void onUpdateJson(int messageId, String result) {
        jsons.add(Integer.toHexString(messageId) + " " + result);
    }

    @Override
    protected void onDeviceOffline() {
        events.add("offline");
    }

    @Override
    protected void onDeviceReconnect() {
        events.add("reconnect");
    }

    @Override
    protected void onDeviceOnline() {
        events.add("online");
    }

    @Override
    protected void onDeviceError(String message) {
        events.add("error " + message);
    }

    @Override
    protected void onDeviceOk(String mac) {
        events.add("ready " + mac);
    }

    @Override
    protected void onPowerChange(int power) {
        events.add("power " + power);
    }

    @Override
    public void onProtocolReady(String controlProtocolJson) {
        protocol = controlProtocolJson;
    }
}
