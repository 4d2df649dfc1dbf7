/*
 * Records an upgrade's callbacks as strings so a test can compare the whole sequence: start, each
 * progress number, then completed or "error " plus the text. onMessage texts go to a separate list
 * so they never disturb that order, and both lists take appends from any thread.
 */
package testsupport;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What an upgrade screen hears of the upgrade, in order; status messages are kept apart. */
public final class OtaEvents implements IOtaProcedure {

    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void onStartUpgrade() {
        events.add("start");
    }

    @Override
    public void onProgress(int progress) {
        events.add(String.valueOf(progress));
    }

    @Override
    public void onCompleted() {
        events.add("completed");
    }

    @Override
    public void onError(String err) {
        events.add("error " + err);
    }

    @Override
    public void onMessage(String msg) {
        messages.add(msg);
    }
}
