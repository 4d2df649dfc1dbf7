/*
 * Plugs a device-guide step into the host's Wi-Fi input flow. init builds a ZigbeeView from the
 * supplied context and starts its device-list fetch. onInterceptor claims only parameters whose
 * module id is 190 and opens that view's dialog, and getArgs reports the same module id to the
 * host. init must have run with a non-null context before a matching onInterceptor call, because
 * the view is created only there.
 */
package com.dev.bind.ui.module.zigbee.interceptor;

import com.dev.bind.ui.module.zigbee.view.ZigbeeView;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;

/**
 * @desc Wifi设备拦截器实现
 */
public class InstrctionInterceptorImpl implements IWiFiInputActivityInterceptor {


    /**
     * Created only by init, and stays null when init gets no bean or no context.
     */
    private ZigbeeView zigbeeView;


    /**
     * 执行跳转
     *
     * @param paramBean
     * @param callback
     * @return 是否处理跳转
     */
    @Override
    public boolean onInterceptor(WiFiInputParamBean paramBean, OnWiFiInoutActivityCallback callback) {

        if (paramBean != null) {
            //判断是否自己做匹配操作, 可通过productId或moduleId匹配来判断
            if (paramBean.getModuleId() != 190) {
                // Returning false reports that this interceptor did not handle the jump.
                return false;
            } else {

                zigbeeView.show(callback);
                return true;
            }
        }
        return false;
    }

    @Override
    public DevGuideArgsBean getArgs() {
        DevGuideArgsBean devGuideArgsBean = new DevGuideArgsBean();
        //判断是否自己做匹配操作, 可通过productId或moduleId匹配来判断
        devGuideArgsBean.setModuleId(190);

        devGuideArgsBean.setBindType(0);
        return devGuideArgsBean;
    }

    /**
     * 初始化:
     * 目前用于实例化嵌入式模块的实例
     *
     * @param devArgsBean 传递进来的参数
     */
    @Override
    public void init(DevArgsBean devArgsBean) {
        if (devArgsBean == null || devArgsBean.getContext() == null ) {
            return;
        }
        zigbeeView = new ZigbeeView(devArgsBean.getContext());
        zigbeeView.init();

    }

}
