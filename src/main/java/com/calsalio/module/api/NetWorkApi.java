/*
 * Bundles the UDP socket, HTTP and UDP SDK interfaces as one ModuleApi; they are set through a
 * constructor or the setters and read back through the getters.
 */
package com.calsalio.module.api;

import com.calsalio.module.api.callback.IHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.IUdpSDK;
import com.calsalio.module.base.ModuleApi;

public class NetWorkApi extends ModuleApi {
    private ISocketUdpApi socketUdp;
    private IHttpApi httpApi;
    private IUdpSDK udpSDK;

    /**
     * Leaves all three interfaces null until the setters are called.
     */
    public NetWorkApi() {
        super();
    }

    public NetWorkApi(ISocketUdpApi socketUdp, IHttpApi httpApi, IUdpSDK udpSDK) {
        this.socketUdp = socketUdp;
        this.httpApi = httpApi;
        this.udpSDK = udpSDK;
    }

    /**
     * Leaves udpSDK null until setUdpSDK is called.
     */
    public NetWorkApi(ISocketUdpApi socketUdp, IHttpApi httpApi) {
        this.socketUdp = socketUdp;
        this.httpApi = httpApi;
    }

    public ISocketUdpApi getSocketUdp() {
        return socketUdp;
    }

    public void setSocketUdp(ISocketUdpApi socketUdp) {
        this.socketUdp = socketUdp;
    }

    public IHttpApi getHttpApi() {
        return httpApi;
    }

    public void setHttpApi(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public IUdpSDK getUdpSDK() {
        return udpSDK;
    }

    public void setUdpSDK(IUdpSDK udpSDK) {
        this.udpSDK = udpSDK;
    }


}
