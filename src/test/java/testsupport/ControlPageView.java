/*
 * Captures what the control delegate pushes to a device page. Config, run and warning data,
 * statuses and errors each go into their own list in arrival order, and the two protocol templates
 * go into fields. Tests search the lists with has after driving the looper.
 */
package testsupport;

import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a device control page shows: every update the control delegate hands it, in order. */
public final class ControlPageView extends OnUpdateInView implements IDevProtocolComplete {

    public final List<String> configs = new CopyOnWriteArrayList<>();
    public final List<String> runs = new CopyOnWriteArrayList<>();
    public final List<String> warnings = new CopyOnWriteArrayList<>();
    /**
     * Polled statuses, prefixed "poll ", and the offline and online pushes, written as OFFLINE and
     * SERVER_ONLINE, share this one ordered list.
     */
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    /**
     * Holds device errors prefixed "no device " and thrown errors as their toString.
     */
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public volatile String configTemplate;
    public volatile String runTemplate;

    @Override
    protected void onUpdateConfig(String config) {
        configs.add(config);
    }

    @Override
    protected void onUpdateWarm(String warm) {
        warnings.add(warm);
    }

    @Override
    protected void onUpdateRun(String data) {
        runs.add(data);
    }

    @Override
    protected void onDeviceError(String message) {
        errors.add("no device " + message);
    }

    @Override
    protected void onError(Throwable throwable) {
        // String.valueOf turns a null throwable into "null".
        errors.add(String.valueOf(throwable));
    }

    @Override
    public void onDeviceStatus(DeviceStatusEnum status) {
        statuses.add("poll " + status);
    }

    @Override
    protected void onDeviceOffline() {
        statuses.add("OFFLINE");
    }

    @Override
    protected void onDeviceOnline() {
        statuses.add("SERVER_ONLINE");
    }

    @Override
    public void onDevConfigProtocolComplete(String configJson) {
        configTemplate = configJson;
    }

    @Override
    public void onDevRunProtocolComplete(String runJson) {
        runTemplate = runJson;
    }

    /** Whether any entry of the list contains the text. */
    public static boolean has(List<String> list, String text) {
        // Matches substrings and skips null entries; an empty list gives false, and has(statuses,
        // "OFFLINE") is true after onDeviceOffline.
        for (String s : list) {
            if (s != null && s.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
