/*
 * Runs H5 plugin work on the IntentService worker thread: downloading the common plugin, checking
 * or downloading a device plugin, and downloading a newer device plugin version. The static
 * helpers start the service with an action string, a serializable payload and an event id.
 * onHandleIntent reads them back, loads the current user from LoginStateManager and dispatches in
 * init. Work goes through H5DownApi with Action1 callbacks, and each resulting H5StatusBean is
 * tagged with the request's event id and passed to H5DownManager.notifyObservers. A static
 * timestamp, set on each start, is used to log how long a successful download took.
 */
package com.calsalio.h5.sdk.down.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.DevPluginBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.h5.sdk.down.bean.H5StatusBean;
import com.calsalio.h5.sdk.down.util.H5DownUtil;
import com.calsalio.h5.sdk.manager.LoginStateManager;
import com.calsalio.log.Logc;

import java.io.Serializable;

import rx.functions.Action1;

/**
 * 主要用于H5 sdk 管理类，配合H5DownManager,完成H5s插件的下载，检测版本，更新，下载监听等
 */

public class H5PlugDownloadIntentService extends IntentService {
    /**
     * Created in onCreate and used for every check and download; its results come back as
     * H5StatusBean events.
     */
    private H5DownApi downApi;
    /**
     * Refreshed on each intent, so the user id passed to isCommPlugExist is that of the current
     * login.
     */
    private H5UserBean userBean;
    /**
     * Shared by all requests and reset by every start call, so the logged time counts from the
     * latest request: with requests at 0 ms and 500 ms, and the first finishing at 2000 ms, it
     * logs 1500 ms.
     */
    private static long start = System.currentTimeMillis();


    public H5PlugDownloadIntentService() {
        super("H5PlugDownloadIntentService");
        Logc.e("H5PlugDownloadIntentService...");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logc.e("onCreate...");
        downApi = new H5DownApi(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logc.e("onDestroy -> Thread: " + Thread.currentThread().getName());
    }

    public H5UserBean getUserBean() {
        return this.userBean;
    }

    /**
     * The action string picks the branch in init; the payload travels under "data_type" and the id
     * under "event_id".
     */
    private static void start(Context context, String type, Serializable data, int eventId) {
        start = System.currentTimeMillis();
        Intent intent = new Intent(context, H5PlugDownloadIntentService.class);
        intent.setAction(type);
        intent.putExtra("data_type", data);
        intent.putExtra("event_id", eventId);
        context.startService(intent);
    }

    //检测版本
    public static void checkCommAndDevVersion(Context context, Serializable data, int evId) {
        start(context, "check_dev_version", data, evId);
    }

    //下载新的
    public static void updateDevPlugin(Context context, Serializable data, int evId) {
        start(context, "down_dev_new_plug", data, evId);
    }

    //下载初次加载时检测并下载
    public static void loadCommAndDevFirst(Context context, Serializable data, int evId) {
        start(context, "down_dev_plug", data, evId);
    }

    //下载公共插件
    public static void startDownloadH5CommPlug(Context context, int evId) {
        // No payload is needed, because the common plugin branch does not read it.
        start(context, "down_comm_plug", null, evId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Serializable data = intent.getSerializableExtra("data_type");
        final String actionKey = intent.getAction();
        // A missing id reads as -1.
        final int eventId = intent.getIntExtra("event_id", -1);
        userBean = LoginStateManager.getInstance().getUserBean();
        init(actionKey, data, eventId);
    }

    private void init(String actionKey, Serializable data, int evId) {
        // A null or empty action is dropped without sending any event.
        if (TextUtils.isEmpty(actionKey)) {
            return;
        }
        final int eventId = evId;
        // Action keys are compared ignoring case.
        if (actionKey.equalsIgnoreCase("down_dev_plug")) {
            if (data == null) {
                return;
            }
            if (data instanceof DeviceBean) {
                // The start event goes out before any work, so listeners can react with onStart
                // first.
                H5StatusBean downloadEvent = new H5StatusBean();
                downloadEvent.setEventId(eventId);
                downloadEvent.setMainEvent(100002);
                downloadEvent.setSubEvent(200000);
                H5DownManager.getInstance().notifyObservers(downloadEvent);
                final DeviceBean deviceBean = (DeviceBean) data;
                // When the common plugin is missing for this user, it is fetched first, and the
                // device plugin step only runs once that download reports 200001.
                if (!H5DownUtil.isCommPlugExist(this, userBean.getUserId())) {
                    //当设备插件提前下载时，若公共插件没下载，则先下载公共插件，然后再检测下载设备插件
                    downApi.checkCommVersionAndDownload(new Action1<H5StatusBean>() {
                        @Override
                        public void call(H5StatusBean downloadEvent) {
                            if (downloadEvent == null) {
                                return;
                            }
                            downloadEvent.setEventId(eventId);
                            int subD = downloadEvent.getSubEvent();
                            // Only success and failure are acted on; progress and other sub events
                            // of the common download are not passed on.
                            if (subD == 200001) {
                                downApi.checkDevPlugAndDownload(deviceBean, new Action1<H5StatusBean>() {
                                    @Override
                                    public void call(H5StatusBean downloadEvent) {
                                        printDownTime(downloadEvent);
                                        downloadEvent.setEventId(eventId);
                                        H5DownManager.getInstance().notifyObservers(downloadEvent);
                                    }
                                });
                            } else if (subD == 200002) {
                                //公共插件下载失败,直接把失败信息提示给用户
                                downloadEvent.setMainEvent(100002);
                                // The event is relabelled 100002 so that OnPlugDownloadListener,
                                // which only handles that main event, reports the failure.
                                H5DownManager.getInstance().notifyObservers(downloadEvent);
                            }

                        }
                    });
                } else {
                    //公共插件存在，则直接检测并下载设备插件
                    downApi.checkDevPlugAndDownload(deviceBean, new Action1<H5StatusBean>() {
                        @Override
                        public void call(H5StatusBean downloadEvent) {
                            printDownTime(downloadEvent);
                            downloadEvent.setEventId(eventId);
                            H5DownManager.getInstance().notifyObservers(downloadEvent);

                        }
                    });
                }
            }
        } else if (actionKey.equalsIgnoreCase("down_comm_plug")) {
            //下载公共插件请求
            H5StatusBean downloadEvent = new H5StatusBean();
            downloadEvent.setEventId(eventId);
            // Main event 100001 marks the common plugin flow, which OnPlugDownloadListener
            // ignores.
            downloadEvent.setMainEvent(100001);
            downloadEvent.setSubEvent(200000);
            H5DownManager.getInstance().notifyObservers(downloadEvent);
            // Every event from the common download is forwarded here, unlike the device flows,
            // where only some are.
            downApi.checkCommVersionAndDownload(new Action1<H5StatusBean>() {
                @Override
                public void call(H5StatusBean downloadEvent) {
                    downloadEvent.setEventId(eventId);
                    H5DownManager.getInstance().notifyObservers(downloadEvent);
                }
            });
        } else if (actionKey.equalsIgnoreCase("down_dev_new_plug")) {
            //下载新版本的设备插件
            if (data instanceof DevPluginBean) {
                H5StatusBean downloadEvent = new H5StatusBean();
                downloadEvent.setEventId(eventId);
                downloadEvent.setMainEvent(100002);
                downloadEvent.setSubEvent(200000);
                H5DownManager.getInstance().notifyObservers(downloadEvent);
                final DevPluginBean plugBean = (DevPluginBean) data;
                // Unlike down_dev_plug, it calls downloadDevPlug with the version bean and device
                // already held in the plugin bean.
                downApi.downloadDevPlug(plugBean.getJsDeviceVersionBean(), plugBean.getDeviceBean(), new Action1<H5StatusBean>() {
                    @Override
                    public void call(H5StatusBean downloadEvent) {
                        printDownTime(downloadEvent);
                        downloadEvent.setEventId(eventId);
                        H5DownManager.getInstance().notifyObservers(downloadEvent);
                    }
                });
            }
        } else if (actionKey.equalsIgnoreCase("check_dev_version")) {
            //仅仅检测版本请求
            if (data == null) {
                return;
            }
            // No start event is sent for a plain version check.
            if (data instanceof DeviceBean) {
                final DeviceBean deviceBean = (DeviceBean) data;
                //本地公共插件是否存在，存在仅仅检测设备插件新版本，不存在则先下载公共插件再检测设备插件新版本
                if (!H5DownUtil.isCommPlugExist(this, userBean.getUserId())) {
                    downApi.checkCommVersionAndDownload(new Action1<H5StatusBean>() {
                        @Override
                        public void call(H5StatusBean downloadEvent) {
                            if (downloadEvent == null) {
                                return;
                            }
                            downloadEvent.setEventId(eventId);
                            int subD = downloadEvent.getSubEvent();
                            // If the common plugin fails here, nothing is forwarded; only its
                            // success moves on to the version check.
                            if (subD == 200001) {
                                downApi.checkDevPlugVersion(deviceBean, new Action1<H5StatusBean>() {
                                    @Override
                                    public void call(H5StatusBean downloadEvent) {
                                        printDownTime(downloadEvent);
                                        downloadEvent.setEventId(eventId);
                                        H5DownManager.getInstance().notifyObservers(downloadEvent);
                                    }
                                });
                            }
                        }

                    });
                } else {
                    downApi.checkDevPlugVersion(deviceBean, new Action1<H5StatusBean>() {
                        @Override
                        public void call(H5StatusBean downloadEvent) {
                            printDownTime(downloadEvent);
                            downloadEvent.setEventId(eventId);
                            H5DownManager.getInstance().notifyObservers(downloadEvent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Logs only on sub event 200001, giving the elapsed milliseconds since the latest static
     * start.
     */
    private void printDownTime(H5StatusBean downloadEvent) {
        if (downloadEvent.getSubEvent() == 200001) {
            long end = System.currentTimeMillis() - start;
            Logc.w("===下载解压H5耗时:" + end + "毫秒");
        }
    }


}
