/*
 * Drives SmartLink-style WiFi setup. startConfig starts UDP listening with this factory as
 * receiver, then passes the router SSID and password to the subclass's credential method. Incoming
 * UDP beans are accepted by isUdpDataFinish only when the command matches and device type and
 * subtype equal the configured bean. The reply's address fields are then copied into moduleBean
 * and announced through onModuleDiscover. connect builds a HeTDevRegisterApi from the register
 * listener and the helpers gathered in onModuleConfig, and release stops UDP, configuration and
 * that register object.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.HeTDevRegisterApi;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode.CMD;
import com.calsalio.module.util.ModuleCode.Code;

/**
 * SmartLink的实现接口
 *
 */
public abstract class SmartLinkModuleFactory extends WiFiModuleFactory {

    /**
     * Created anew on each connect call; release frees only the latest one.
     */
    private HeTDevRegisterApi registerApi;

    /**
     * smartlink注册
     *
     * @param moduleInfo
     * @return
     */
    @Override
    protected int connect(Object moduleInfo) {
        // The httpApi and socketUdpApi handed to the register object come from onModuleConfig, so
        // they are null if connect runs first.
        if (moduleInfo != null) {
            if (moduleInfo instanceof ModuleBean) {
                final ModuleBean moduleBean = (ModuleBean) moduleInfo;
                if (moduleBean != null) {
                    registerApi = new HeTDevRegisterApi(onModuleRegisterListener, httpApi, socketUdpApi);
                    // The registration's own result code is returned to the caller unchanged.
                    return registerApi.startRegister(moduleBean);
                }
            } else {
                return Code.CASTERROR;
            }


        } else {
            return Code.NULLPOINT;
        }

        return Code.NULLPOINT;
    }

    /**
     * smartlink配置ssid和psd
     *
     * @param activity
     * @param ssid
     * @param psd
     */
    public abstract void startConfig(Activity activity, String ssid, String psd) throws Exception;

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * smartlink设备上报数据是否匹配
     *
     * @param moduleinfo
     * @return
     */
    @Override
    protected boolean isUdpDataFinish(Object moduleinfo) {
        int result;
        // Every failed check returns false, so a rejected packet causes no state change and no
        // callback.
        if (moduleinfo != null) {

            if (moduleinfo instanceof ModuleBean) {
                ModuleBean data = (ModuleBean) moduleinfo;
                if (data != null) {
                    result = isCmd(data.getCommand());
                    if (result != 0) {
                        if (isDeviceTypeEqual(data)) {
                            // moduleBean is non-null here because isDeviceTypeEqual returns false
                            // when it is null. After true is returned, onUdpDataRecv copies the
                            // same fields again from the same packet.
                            moduleBean.setIp(data.getIp());
                            moduleBean.setPort(data.getPort());
                            moduleBean.setDevMacAddr(data.getDevMacAddr());
                            moduleBean.setProtocolHead(data.getProtocolHead());
                            moduleBean.setProtocolVersion(data.getProtocolVersion());
                            if (onModuleConfigListener != null) {
                                // Fires once for each matching packet, so a device that replies
                                // several times is reported several times.
                                onModuleConfigListener.onModuleDiscover(moduleBean);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * 判断是否是该应用发的wifi配置设备
     *
     * @param data
     * @return
     */
    private boolean isDeviceTypeEqual(ModuleBean data) {
        boolean isEqual = false;
        if (moduleBean == null) {
            return isEqual;
        }
        if (data == null) {
            return isEqual;
        }
        // Both type and subtype must match; a configured 80/5 bean against a reply reporting 80/6
        // gives false.
        isEqual = data.getDevType() == moduleBean.getDevType() && data.getDevSubType() == moduleBean.getDevSubType();

        return isEqual;

    }

    @Override
    public int isCmd(short cmd) {
        int result = 0;
        // Returns 1 for the two accepted commands and 0 for any other, e.g.
        // HET_SMARTLINK_SEND_4010 gives 0.
        if (cmd == CMD.HET_CMD_0001 || cmd == CMD._HET_OPEN_BIND_RECV_0400) result = 1;
        return result;

    }

    @Override
    public int startConfig(Activity activity, Object moduleInfo) {
        if (moduleInfo != null) {
            // UDP listening is set up before the credentials are sent, so this factory is already
            // the receiver when replies come in. It is started even if the argument later turns
            // out not to be a ModuleBean.
            if (socketUdpApi != null) {
                socketUdpApi.startUdp(this);
            } else {
                Logc.e("socketUdpApi is null");
            }
            if (moduleInfo instanceof ModuleBean) {
                ModuleBean tempModuleInfo = (ModuleBean) moduleInfo;

                WiFiBean bindBean = tempModuleInfo.getRouterWiFi();

                try {
                    // A null router WiFi bean makes the getter call throw inside this try, so it
                    // is reported as FAILED through the listener rather than thrown.
                    startConfig(activity, bindBean.getSsid(), bindBean.getPassword());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onModuleConfigListener != null) {
                        onModuleConfigListener.onModuleState(Code.FAILED, e.getMessage());
                    }
                }


                // Returns SUCESS even after a failure was sent to the listener, so callers learn
                // of credential errors only through onModuleState.
                return Code.SUCESS;
            } else {
                return Code.CASTERROR;
            }

        } else {
            return Code.NULLPOINT;
        }

    }

    @Override
    public void release() {
        // Order: stop UDP reception, then the subclass's stopConfig, then free the register
        // object.
        if (socketUdpApi != null) {
            socketUdpApi.stopUdp();
        }
        stopConfig();
        if (registerApi != null) {
            registerApi.release();
        }
    }

}
