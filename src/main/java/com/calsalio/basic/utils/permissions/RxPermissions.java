/*
 * request sorts each permission into three groups: granted now, already pending, or new. Each new
 * one gets a PublishSubject in mSubjects, and all new ones go to a single ShadowActivity launch.
 * The returned Observable merges one stream per permission, collects them with toList and reduces
 * them to one Boolean. It therefore emits only after every pending subject has completed.
 * onRequestPermissionsResult removes each subject before completing it, so a later request for the
 * same permission opens a fresh system dialog.
 */
package com.calsalio.basic.utils.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 运行时权限请求（RxJava）。
 * 未授予的权限由透明的 {@link ShadowActivity} 向系统申请，结果经 {@link #onRequestPermissionsResult} 回到这里。
 */
public class RxPermissions {

    private static RxPermissions sSingleton;

    private final Context mCtx;
    /**
     * 正在申请、尚无结果的权限
     */
    private final Map<String, PublishSubject<Boolean>> mSubjects = new HashMap<>();

    public static synchronized RxPermissions getInstance(Context ctx) {
        if (sSingleton == null) {
            sSingleton = new RxPermissions(ctx.getApplicationContext());
        }
        return sSingleton;
    }

    private RxPermissions(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 申请权限，发射一个结果：全部授予为 true，否则为 false
     */
    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one input permission");
        }
        List<Observable<Boolean>> results = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        synchronized (mSubjects) {
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    results.add(Observable.just(true));
                    continue;
                }
                // A permission still waiting on an earlier request reuses that subject instead of
                // opening a second dialog. For example, two calls for CAMERA made before the user
                // answers both receive the same answer.
                PublishSubject<Boolean> subject = mSubjects.get(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    mSubjects.put(permission, subject);
                    unrequested.add(permission);
                }
                results.add(subject);
            }
        }
        // Only permissions with a newly created subject are sent. When everything asked for is
        // already granted or pending, no activity starts.
        if (!unrequested.isEmpty()) {
            startShadowActivity(unrequested.toArray(new String[unrequested.size()]));
        }
        return Observable.merge(results)
                .toList()
                .map(new Func1<List<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(List<Boolean> granted) {
                        // One false decides the whole result: asking for CAMERA and RECORD_AUDIO
                        // with only CAMERA granted emits false.
                        for (Boolean b : granted) {
                            if (!b) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
    }

    private boolean isGranted(String permission) {
        // Below Android M, permissions are granted at install, so every permission counts as
        // granted and no dialog opens.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mCtx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void startShadowActivity(String[] permissions) {
        Intent intent = new Intent(mCtx, ShadowActivity.class);
        intent.putExtra(ShadowActivity.EXTRA_PERMISSIONS, permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
    }

    /**
     * 系统返回的申请结果；permissions 中没有对应结果的权限按拒绝处理
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Boolean> subject;
            synchronized (mSubjects) {
                subject = mSubjects.remove(permissions[i]);
            }
            if (subject == null) {
                continue;
            }
            // A missing or short grantResults array counts as denied rather than throwing. For
            // example, two permissions with one result leave the second one false.
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
