/*
 * Holds one process-wide fit flag and the cloud's list of phone models. The flag is set directly
 * by setFit, or turned on by the reply that loadModels receives after the first getModels call.
 * Only setFit(false) turns it off again. loading and loaded are guarded by the models list's
 * monitor, so concurrent getModels calls start at most one request, and each caller gets a copy
 * taken under that lock. getModels never waits for the reply, so the first call returns what is
 * held then, normally an empty list, and fit may become true only later.
 */
package com.calsalio.bind.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.ParamValueBean;
import com.calsalio.module.util.Logc;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * <p>描述：AP配网适配管理</p>
 * "Fit" AP binding: the app does not join the device's AP itself, the user connects to it in the
 * system WiFi settings and binding waits for that. It is switched on by the app
 * (setFit, e.g. when the network suggestion API is used) or for the phone models the cloud lists
 * under {@link #MODELS_KEY}, on which joining a network from the app does not work.
 */
public class ApFitManager {
    /**
     * Cloud parameter holding the phone models that need fit AP binding, separated by commas,
     * semicolons or line breaks, e.g. "MI 9,PCT-AL10".
     */
    public static final String MODELS_KEY = "apFitModels";

    private static ApFitManager instance = null;

    /**
     * volatile because the reply callback writes it while binding code reads it on other threads
     * without taking the models lock.
     */
    private volatile boolean fit = false;
    private final List<String> models = new ArrayList<>();
    private boolean loading = false;
    private boolean loaded = false;

    private ApFitManager() {
    }

    public static ApFitManager getInstance() {
        if (instance == null) {
            synchronized (ApFitManager.class) {
                if (instance == null) {
                    instance = new ApFitManager();
                }
            }
        }
        return instance;
    }

    public boolean isFit() {
        return fit;
    }

    public void setFit(boolean fit) {
        this.fit = fit;
    }

    /**
     * Returns the phone models known so far. The first call asks the cloud for the list; when it
     * arrives and holds this phone's model (Build.MODEL, case ignored), fit is switched on. A
     * failed request leaves the list empty and is tried again on the next call.
     */
    public List<String> getModels() {
        synchronized (models) {
            // A failed earlier attempt clears loading without setting loaded, which is what lets
            // this check start a retry.
            if (!loaded && !loading) {
                loading = true;
                loadModels();
            }
            return new ArrayList<>(models);
        }
    }

    private void loadModels() {
        BindHttpApi.getInstance().getValueForKey(MODELS_KEY).subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> result) {
                synchronized (models) {
                    loading = false;
                    // A non-zero code counts as a failure: loaded stays false, so the next
                    // getModels asks again.
                    if (result == null || result.getCode() != 0) {
                        return;
                    }
                    loaded = true;
                    models.clear();
                    ParamValueBean data = result.getData();
                    if (data != null && !TextUtils.isEmpty(data.getValue())) {
                        // Splitting on commas, semicolons and newlines, then trimming, turns "MI
                        // 9; PCT-AL10\n" into MI 9 and PCT-AL10. Empty pieces from doubled
                        // separators are skipped.
                        for (String model : data.getValue().split("[,;\\n]")) {
                            model = model.trim();
                            if (!TextUtils.isEmpty(model)) {
                                models.add(model);
                            }
                        }
                    }
                    for (String model : models) {
                        if (model.equalsIgnoreCase(Build.MODEL)) {
                            Logc.i("ApFitManager: phone model " + Build.MODEL + " needs fit AP binding");
                            fit = true;
                            break;
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                synchronized (models) {
                    loading = false;
                }
                Logc.w("ApFitManager: get models failed, " + throwable.getMessage());
            }
        });
    }
}
