/*
 * Keeps a static, duplicate-free list of activity classes in the order they were added.
 */
package com.calsalio.library.comm;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the extra screens the libraries contribute (for instance the library list
 * of the bind UI). Each class is kept once, in the order added.
 */
public class Activitys {

    /**
     * A CopyOnWriteArrayList lets threads add while others iterate over a snapshot.
     */
    private static final List<Class<? extends Activity>> activitys = new CopyOnWriteArrayList<>();

    /**
     * A null class or one already added is ignored.
     */
    public static void add(Class<? extends Activity> clazz) {
        // contains compares Class objects, so the same class name loaded by another class loader
        // counts as a new entry.
        if (clazz == null || activitys.contains(clazz)) {
            return;
        }
        activitys.add(clazz);
    }
}
