// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): a small
// background task bound weakly to its owner. onPreExecute runs on the calling thread, doInBackground
// on the SDK's worker thread, onPostExecute on the main thread; the steps are skipped once the owner
// has been collected.
package sdk.internal.core.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ApiAsyncTask<Params, Progress, Result, T> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "qn-sdk-task");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeakReference<T> targetRef;

    public ApiAsyncTask(T target) {
        this.targetRef = new WeakReference<>(target);
    }

    protected abstract void onPreExecute(T target);

    protected abstract Result doInBackground(T target, Params... params);

    protected abstract void onPostExecute(T target, Result result);

    @SafeVarargs
    public final void execute(final Params... params) {
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        onPreExecute(target);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T owner = targetRef.get();
                if (owner == null) {
                    return;
                }
                final Result result = doInBackground(owner, params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        T current = targetRef.get();
                        if (current != null) {
                            onPostExecute(current, result);
                        }
                    }
                });
            }
        });
    }
}
