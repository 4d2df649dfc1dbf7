/*
 * Turns each callback of one control command into a single string in outcome, which tests poll
 * through done while the looper runs.
 */
package testsupport;

import com.calsalio.device.logic.control.callback.ICtrlCallbackEx;

/**
 * The outcome of one control command: "ok", "ok " and the device's decoded answer (for callers
 * that take it), "failed: ..." or "protocol: ...".
 */
public final class CommandResult implements ICtrlCallbackEx {

    /**
     * The last callback wins; it is null until the first one.
     */
    public volatile String outcome;

    @Override
    public void onSucess() {
        outcome = "ok";
    }

    @Override
    public void onSuccess(String result) {
        outcome = "ok " + result;
    }

    @Override
    public void onFailed(Throwable throwable) {
        // A null throwable gives "failed: null".
        outcome = "failed: " + (throwable == null ? null : throwable.getMessage());
    }

    @Override
    public void onProtocolError(Throwable throwable) {
        outcome = "protocol: " + throwable.getMessage();
    }

    public boolean done() {
        return outcome != null;
    }
}
