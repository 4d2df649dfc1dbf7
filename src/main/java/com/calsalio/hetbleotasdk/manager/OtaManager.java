/*
 * Runs over-the-air upgrades through registered IOtaManager instances one after another and
 * reports combined progress to one UI callback. Callers call init, register managers keyed by
 * OtaType id, configure them through setConfig, then call start. start queues type-2 managers
 * before type-1 ones, and doTask hands each to a main-looper Handler that calls startOta with this
 * object. The managers' callbacks therefore return here: onCompleted either dispatches the next
 * manager or, after the last one, notifies the UI and releases everything.
 */
package com.calsalio.hetbleotasdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;

import java.util.LinkedList;
import java.util.Queue;

public class OtaManager implements IOtaProcedure {

    private static OtaManager ourInstance = new OtaManager();
    /**
     * Holds the manager most recently dispatched; abort cancels it, and release destroys it even
     * if it was unregistered meanwhile.
     */
    private static IOtaManager manager;

    private SparseArray<IOtaManager> taskGroup;
    private Queue<IOtaManager> scheduleTask;
    private final int DELAY_TIME = 2000;
    private IOtaProcedure uIProcedure;
    private Context context;
    /**
     * Index of the dispatched task, or -1 before any; onProgress uses it as the count of finished
     * tasks.
     */
    private int countTask = -1;
    /**
     * isFirst stays true until the first manager reports onStartUpgrade, which makes its dispatch
     * immediate. isLast is set once the queue is empty, so the next onCompleted ends the run.
     */
    private boolean isFirst = false;
    private boolean isLast = false;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // obj is always the IOtaManager set by doTask, and the main looper makes every
            // startOta call run on the main thread.
            IOtaManager iOtaManager = (IOtaManager) msg.obj;
            iOtaManager.startOta(OtaManager.this);
        }
    };

    public static OtaManager getInstance() {
        return ourInstance;
    }

    private OtaManager() {
        taskGroup = new SparseArray<>(2);
        scheduleTask = new LinkedList<>();
    }


    /**
     * Must be called before registerManager, since registration passes this context to
     * manager.init.
     */
    public OtaManager init(Context context) {
        this.context = context;
        return this;
    }

    public boolean registerManager(OtaType type, IOtaManager manager) {

        if (null == manager) {
            throw new NullPointerException("IOtaManager  is null!");
        }

        // Registration is refused once more than two managers are held, or when a held manager has
        // the same getType. The map itself is keyed by the OtaType id.
        if (taskGroup.size() > 2) {
            return false;
        }
        ///重复注册避免
        for (int i = 0; i < taskGroup.size(); i++) {
            IOtaManager iOtaManager = taskGroup.valueAt(i);
            if (iOtaManager.getType() == manager.getType()) {
                return false;
            }
        }
        manager.init(context);
        taskGroup.put(type.getId(), manager);
        return true;
    }

    public void unRegisterManager(IOtaManager iOtaManager) {
        int index = taskGroup.indexOfValue(iOtaManager);
        if (index >= 0) {
            taskGroup.removeAt(index);
        }
    }

    public void setConfig(OtaType type, OtaConfig config) {

        if (null == config || !config.check()) {
            throw new NullPointerException("invalid config");
        }

        IOtaManager iOtaManager = taskGroup.get(type.getId());
        if (iOtaManager != null) {
            iOtaManager.prepare(config);
        }
    }

    public void start(IOtaProcedure callback) {
        if (null == callback) {
            onError("OTA Callback is null!");
            return;
        }

        this.uIProcedure = callback;

        if (taskGroup.size() == 0) {
            onError("No task to do!");
            return;
        }

        ///managers of type 2 are scheduled first
        for (int i = 0; i < taskGroup.size(); i++) {
            IOtaManager iOtaManager = taskGroup.valueAt(i);
            if (iOtaManager.getType() == 2) {
                scheduleTask.offer(iOtaManager);
            }
        }

        ///then managers of type 1
        for (int i = 0; i < taskGroup.size(); i++) {
            IOtaManager iOtaManager = taskGroup.valueAt(i);
            if (iOtaManager.getType() == 1) {
                scheduleTask.offer(iOtaManager);
            }
        }

        // Resetting to -1 makes doTask start the first manager without delay; a run left
        // unfinished must not make this run's first completion look like the last.
        countTask = -1;
        isLast = false;
        doTask();
    }

    /**
     * For two managers A and B: A is sent at once and countTask becomes 0. A's onCompleted calls
     * doTask again, which sends B 2000 ms later, sets countTask to 1 and, with the queue now
     * empty, sets isLast, so B's completion finishes the run.
     */
    private void doTask() {
        ///start
        if (-1 == countTask) {
            isFirst = true;
        }

        if (!scheduleTask.isEmpty()) {
            IOtaManager iOtaManager = scheduleTask.poll();
            manager = iOtaManager;
            Message message = handler.obtainMessage(iOtaManager.getType(), iOtaManager);
            if (isFirst) {
                handler.sendMessage(message);
            } else {
                handler.sendMessageDelayed(message, DELAY_TIME);
            }
            BleLog.i(iOtaManager.getClass().getSimpleName());
            countTask++;
        }

        if (scheduleTask.isEmpty()) {
            isLast = true;
        }
    }

    public void abort() {
        if (null != manager) {
            manager.cancel();
        }
        release();
    }

    public void release() {
        // The current manager is destroyed here only if it is no longer in taskGroup, so no
        // manager is destroyed twice by the loop below.
        if (null != manager && taskGroup.indexOfValue(manager) < 0) {
            manager.destroy();
        }
        for (int i = 0; i < taskGroup.size(); i++) {
            taskGroup.valueAt(i).destroy();
        }
        manager = null;
        // Once cleared, managers must be registered and configured again before the next start.
        taskGroup.clear();
        scheduleTask.clear();
    }


    @Override
    public void onStartUpgrade() {
        BleLog.i("start upgrade");
        if (isFirst) {
            isFirst = false;
        }

        if (null != uIProcedure) {
            uIProcedure.onStartUpgrade();
        }

    }

    @Override
    public void onProgress(int progress) {
        if (taskGroup.size() == 0)
            return;

        // Each task gets an equal integer share. With two tasks, 50 on the second task (countTask
        // 1) gives 100/2 + 50/2 = 75.
        int percent = countTask * 100 / taskGroup.size() + progress / taskGroup.size();

        if (null != uIProcedure) {
            uIProcedure.onProgress(percent);
        }
    }

    @Override
    public void onCompleted() {
        BleLog.i("on completed");

        // Only the last completion reaches the UI callback, followed by release; earlier
        // completions just dispatch the next queued manager.
        if (isLast) {
            isLast = false;
            if (null != uIProcedure) {
                uIProcedure.onCompleted();
            }
            release();
        } else {
            doTask();
        }

    }

    @Override
    public void onError(String err) {
        BleLog.i("error:" + err);
        if (null != uIProcedure) {
            uIProcedure.onError(err);
        }
    }

    @Override
    public void onMessage(String msg) {
        BleLog.i(msg);
        if (null != uIProcedure) {
            uIProcedure.onMessage(msg);
        }
    }
}
