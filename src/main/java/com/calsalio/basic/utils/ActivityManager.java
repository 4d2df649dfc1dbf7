package com.calsalio.basic.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p>描述：Activity栈管理</p>
 * Base activities add themselves when created and remove themselves when destroyed, so the stack
 * holds the open screens in the order they were opened.
 */
public class ActivityManager {

    private static volatile ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Takes the activity off the stack without finishing it.
     */
    public synchronized void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Takes the activity off the stack and finishes it.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        if (cls == null) {
            return;
        }
        List<Activity> targets = new ArrayList<>();
        synchronized (this) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    targets.add(activity);
                }
            }
        }
        for (Activity activity : targets) {
            finishActivity(activity);
        }
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public void finishAllActivity() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : all) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
