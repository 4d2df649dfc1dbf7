/*
 * Runs H5 plug checks and downloads through two intent services and turns their local broadcasts
 * into calls on one IH5PlugCallBack. checkH5plug stores the callback, starts H5PlugIntentService
 * with a serialized H5PlugIntentBean and registers MsgPlugReceiver, whose intents go to
 * dealMsgIntent. downLoadNewH5plug registers MsgNewPlugReceiver and starts H5NewPlugIntentService,
 * whose intents go to dealNewMsgIntent. Both handlers read the same curh5PlugCallBack, which only
 * checkH5plug sets, so checkH5plug must run first or download events reach no callback. Each
 * handler maps status codes to callback methods and unregisters its receiver on status 1005 or
 * 1006.
 */
package com.calsalio.h5.sdk.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.service.H5NewPlugIntentService;
import com.calsalio.h5.sdk.service.H5PlugIntentService;
import com.calsalio.log.Logc;

/********************************
 *
 * H5插件管理基类
 *
 * ******************************
 */

public class H5BasePlugManager {
    public static final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5BasePlugManager.class.getSimpleName();
    /**
     * One shared instance, so every caller shares the stored callback, receivers and status
     * memory; a later checkH5plug replaces the callback an earlier caller set.
     */
    private static H5BasePlugManager instance = null;

    //广播接收器
    public String SERVICE_RECEIVER_PLUG = "com.calsalio.h5.plug.receiver";
    /**
     * Action filtered by the receiver that downLoadNewH5plug registers; intents carrying it end in
     * dealNewMsgIntent.
     */
    public String SERVICE_RECEIVER_NEW_PLUG = "com.calsalio.h5.new.plug.receiver";//新的H5插件广播action
    private MsgPlugReceiver msgPlugReceiver;
    private MsgNewPlugReceiver msgNewPlugReceiver;//接收正在下载的H5插件消息广播
    /**
     * True while msgPlugReceiver is registered; the unregister branches in dealMsgIntent read it,
     * and it is not used for msgNewPlugReceiver.
     */
    private boolean isRegisterReceiver = false;

    /**
     * Shared target of both handlers; set only by checkH5plug, and every handler branch does
     * nothing while it is null.
     */
    private IH5PlugCallBack curh5PlugCallBack;//当前窗口H5

    /**
     * Status last handled by dealMsgIntent; a broadcast with the same status is dropped, so of two
     * 1002 progress broadcasts in a row (say 40 then 60) only the 40 reaches onProgess.
     */
    private int lastStatues = 0;//记录上次状态

    private H5BasePlugManager() {
    }

    public static H5BasePlugManager getInstance() {
        if (instance == null) {
            synchronized (H5BasePlugManager.class) {
                instance = new H5BasePlugManager();
            }
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null context; the device bean and callback are passed
     * on without checks.
     */
    public void checkH5plug(Context mContext, DeviceBean deviceBean, IH5PlugCallBack curCallBack) {

        if (mContext == null) {
            throw new IllegalArgumentException("mContext is null...");
        }

        // Cleared here, so the check below registers msgPlugReceiver on every call rather than
        // only the first.
        isRegisterReceiver = false;
        curh5PlugCallBack = curCallBack;
        //一般逻辑
        H5PlugIntentBean h5PlugIntentBean = new H5PlugIntentBean();
        h5PlugIntentBean.setDeviceBean(deviceBean);
        h5PlugIntentBean.setHasNewVersion(false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("H5_PLUG_INTENT_BEAN", h5PlugIntentBean);
        intent.setClass(mContext, H5PlugIntentService.class);
        intent.putExtras(bundle);
        mContext.startService(intent);

        // Reused across calls until a failure or finish status in dealMsgIntent sets it to null.
        if (msgPlugReceiver == null) {
            msgPlugReceiver = new MsgPlugReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SERVICE_RECEIVER_PLUG);

        if (!isRegisterReceiver) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(msgPlugReceiver, intentFilter);
            isRegisterReceiver = true;
        }

        // Reset to 0 so the first status of this check passes the repeat filter, even if the
        // previous check also ended on 1006.
        lastStatues = 0;//初始化上次状态
    }

    //处理h5插件消息
    private void dealMsgIntent(Context context, Intent intent) {
        // Reads the H5GetPlugBean stored under "H5_PLUG_SERVICE_MSG_STATUES_DATA" and calls the
        // method for its status: 1000 onStart, 1002 onProgess, 1003 onH5PlugPath, 1004
        // hasNewH5Plug, 1005 onH5PlugGetFailed, 1006 onFinish; other codes call nothing.
        if (intent != null) {
            H5GetPlugBean hetH5PlugDownLoadEvent = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
            int statues = hetH5PlugDownLoadEvent.getStatus();
            if (statues != lastStatues) {
                if (statues == 1000) {//开始下载H5插件
                    if (curh5PlugCallBack != null) {
                        curh5PlugCallBack.onStart();
                    }
                } else if (statues == 1002) {//下载H5插件中进度
                    if (curh5PlugCallBack != null) {
                        int progess = hetH5PlugDownLoadEvent.getProgess();
                        curh5PlugCallBack.onProgess(progess);
                    }
                } else if (statues == 1005) {//下载H5插件失败响应回调

                    if (curh5PlugCallBack != null) {
                        int errId = hetH5PlugDownLoadEvent.getErrId();
                        String errMsg = hetH5PlugDownLoadEvent.getErrMsg();
                        curh5PlugCallBack.onH5PlugGetFailed(errId, errMsg);

                        // Failure ends the check: the receiver is unregistered and dropped so the
                        // next checkH5plug builds a new one; this runs only when a callback is
                        // set.
                        if (isRegisterReceiver) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(msgPlugReceiver);
                            msgPlugReceiver = null;
                            isRegisterReceiver = false;
                        }
                    }
                } else if (statues == 1003) {
                    if (curh5PlugCallBack != null) {

                        String path = hetH5PlugDownLoadEvent.getH5PlugPath();
                        Logc.d(TAG, path);
                        // An empty path is not forwarded, yet 1003 is still recorded as the last
                        // status below.
                        if (!TextUtils.isEmpty(path)) {
                            curh5PlugCallBack.onH5PlugPath(path);
                        }
                    }
                } else if (statues == 1004) {//发现有新版本插件
                    if (curh5PlugCallBack != null) {
                        // The bean is of the type downLoadNewH5plug takes, which starts the
                        // download broadcast path.
                        curh5PlugCallBack.hasNewH5Plug(hetH5PlugDownLoadEvent.getJsDeviceVersionBean());
                    }
                } else if (statues == 1006) {//处理结束

                    //总共注册一次广播，结束后立即销毁一次
                    if (curh5PlugCallBack != null) {
                        curh5PlugCallBack.onFinish();

                        if (isRegisterReceiver) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(msgPlugReceiver);
                            isRegisterReceiver = false;
                            msgPlugReceiver = null;
                        }
                    }
                }
                // Recorded for every status, including codes no branch handles, so a repeat of any
                // code is dropped.
                lastStatues = statues;
            }
        }
    }

    //处理下载插件时收到的消息
    private void dealNewMsgIntent(Context context, Intent intent) {
        // Handles the same codes as dealMsgIntent but with no repeat filter, so every progress
        // broadcast reaches onProgess; lastStatues is neither read nor changed.
        if (intent != null) {
            H5GetPlugBean hetH5PlugDownLoadEvent = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
            int statues = hetH5PlugDownLoadEvent.getStatus();
            Logc.e("dealNewMsgIntent", "" + statues);
            if (statues == 1000) {//开始下载H5插件
                if (curh5PlugCallBack != null) {
                    curh5PlugCallBack.onStart();
                }
            } else if (statues == 1002) {//下载H5插件中进度
                if (curh5PlugCallBack != null) {
                    int progess = hetH5PlugDownLoadEvent.getProgess();
                    curh5PlugCallBack.onProgess(progess);
                }
            } else if (statues == 1005) {//下载H5插件失败响应回调

                if (curh5PlugCallBack != null) {
                    int errId = hetH5PlugDownLoadEvent.getErrId();
                    String errMsg = hetH5PlugDownLoadEvent.getErrMsg();
                    curh5PlugCallBack.onH5PlugGetFailed(errId, errMsg);
                    // Unregisters but keeps the receiver object, which the next downLoadNewH5plug
                    // registers again.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(msgNewPlugReceiver);

                }
            } else if (statues == 1003) {
                if (curh5PlugCallBack != null) {

                    String path = hetH5PlugDownLoadEvent.getH5PlugPath();
                    // Forwarded even when empty, unlike the check path.
                    curh5PlugCallBack.onH5PlugPath(path);
                }
            } else if (statues == 1004) {//发现有新版本插件
                if (curh5PlugCallBack != null) {
                    // Here a new-version status reports the plug path through onH5PlugPath, not
                    // hasNewH5Plug.
                    String path = hetH5PlugDownLoadEvent.getH5PlugPath();
                    curh5PlugCallBack.onH5PlugPath(path);
                }
            } else if (statues == 1006) {//处理结束
                if (curh5PlugCallBack != null) {
                    curh5PlugCallBack.onFinish();
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(msgNewPlugReceiver);
                }
            }
        }
    }

    /**
     * 下载新的插件服务
     *
     * @param mContext
     * @param jsDeviceVersionBean
     */
    public void downLoadNewH5plug(Context mContext, JsDeviceVersionBean jsDeviceVersionBean) {
        // Created once and kept, since the handler never sets it to null.
        if (msgNewPlugReceiver == null) {
            msgNewPlugReceiver = new MsgNewPlugReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SERVICE_RECEIVER_NEW_PLUG);

        // Registered on every call with no flag; teardown happens only on status 1005 or 1006 with
        // a callback set.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(msgNewPlugReceiver, intentFilter);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("H5_DEVICE_PLUG_BEAN", jsDeviceVersionBean);
        intent.setClass(mContext, H5NewPlugIntentService.class);
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

    /**
     * 接收服务广播
     */
    public class MsgPlugReceiver extends BroadcastReceiver {

        /**
         * Ignores intents whose action differs from SERVICE_RECEIVER_PLUG; getAction must not be
         * null here, since equals is called on it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String curAction = intent.getAction();

            if (curAction.equals(SERVICE_RECEIVER_PLUG)) {//处理全局插件处理事件

                dealMsgIntent(context, intent);
            }
        }

    }

    /**
     * 接收新的H5插件的服务广播
     */
    public class MsgNewPlugReceiver extends BroadcastReceiver {

        /**
         * Forwards every intent; only the filter set up in downLoadNewH5plug limits what arrives.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            dealNewMsgIntent(context, intent);
        }

    }
}
