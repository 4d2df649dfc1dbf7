/*
 * Collects every scan and bind callback into lists the test can read. Scan and bind progress share
 * progress and total, and failures and states are likewise shared, so each list keeps the order
 * across both phases. Copy-on-write lists let the test iterate while callbacks are still adding.
 */
package testsupport;

import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a bind screen hears from the bind SDK, in order. */
public final class BindEvents implements OnScanListener, OnBindListener {
    public final List<Object> found = new CopyOnWriteArrayList<>();
    public final List<Float> progress = new CopyOnWriteArrayList<>();
    public final List<Integer> failures = new CopyOnWriteArrayList<>();
    public final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * The last total given, whether by scan or by bind progress.
     */
    public volatile float total;
    /**
     * Null until onBindSucess, and then the object it was given.
     */
    public volatile Object bound;

    @Override
    public void onScanState(int status, String msg) {
        states.add(status);
    }

    @Override
    public void onScanProgress(float p, float t) {
        progress.add(p);
        total = t;
    }

    @Override
    public void onScanFailed(int errorCode) {
        failures.add(errorCode);
    }

    @Override
    public void onScanResult(Object obj) {
        found.add(obj);
    }

    @Override
    public void onBindProgress(float p, float t) {
        progress.add(p);
        total = t;
    }

    @Override
    public void onBindFailed(int errorCode) {
        failures.add(errorCode);
    }

    @Override
    public void onBindState(int state, String msg) {
        states.add(state);
    }

    @Override
    public void onBindSucess(Object obj) {
        bound = obj;
    }
}
