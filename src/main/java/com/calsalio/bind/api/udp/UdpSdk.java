/*
 * Wraps a UdpSDK socket bound to a local port and turns each received datagram into a
 * UdpSDKDataBean for the listener. init must be called first, and until it succeeds send,
 * setLocalIp and close do nothing. Incoming bytes are copied into the bean raw and then parsed
 * with PacketUtils.in to fill the body, device and command fields.
 */
package com.calsalio.bind.api.udp;

import com.calsalio.module.api.callback.IUdpSDK;
import com.calsalio.module.api.callback.OnUdpSDKDataListener;
import com.calsalio.module.bean.UdpSDKDataBean;
import com.calsalio.module.util.Logc;
import com.calsalio.udp.UdpSDK;
import com.calsalio.udp.wifi.callback.IRecevie;
import com.calsalio.udp.wifi.model.PacketBuffer;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.packet.PacketParseException;
import com.calsalio.udp.wifi.packet.PacketUtils;

import java.net.SocketException;

public class UdpSdk implements IUdpSDK {


    /**
     * Assigned only when the UdpSDK constructor in init succeeds; on SocketException it keeps its
     * earlier value.
     */
    private UdpSDK udpSDK;
    @Override
    public void init(int localPort, final OnUdpSDKDataListener onUdpSDKDataListener) {
        try {
            udpSDK = new UdpSDK(localPort);
            udpSDK.setCallback(new IRecevie() {
                @Override
                public void onRecevie(PacketBuffer packetBuffer) {
                 if (onUdpSDKDataListener!= null) {
                     byte[] data = packetBuffer.getData();
                     // Empty datagrams are dropped, which also keeps the read of data[0] below in
                     // range.
                     if (data == null || data.length == 0) return;

                     UdpSDKDataBean sdkDataBean = new UdpSDKDataBean();
                     sdkDataBean.setIp(packetBuffer.getIp());
                     sdkDataBean.setLength(packetBuffer.getLength());
                     sdkDataBean.setPort(packetBuffer.getPort());
                     sdkDataBean.setData(data);

                     // On PacketParseException the bean is still delivered, with only ip, port,
                     // length and raw data set.
                     try {
                         PacketModel packetModel = new PacketModel();
                         packetModel.setPacketStart(data[0]);
                         packetModel.setData(data);
                         PacketUtils.in(packetModel);

                         sdkDataBean.setBody(packetModel.getBody());
                         sdkDataBean.setDeviceType(packetModel.getDeviceInfo().getDeviceType());
                         sdkDataBean.setDevMac(packetModel.getMacAddr());
                         sdkDataBean.setCommand(packetModel.getCommand());
                         sdkDataBean.setDevSubType(packetModel.getDeviceInfo().getDeviceSubType());
                     } catch (PacketParseException e) {
                         e.printStackTrace();
                     }

                     onUdpSDKDataListener.onUdpData(sdkDataBean);
                 }
                }
            });
        } catch (SocketException e) {
            e.printStackTrace();
            Logc.e("uu==udp exception :"+e.getMessage());
        }

    }

    @Override
    public void send(String ip, int port, byte[] data) {
        // No-op until init has created the socket; the same guard protects setLocalIp and close.
        if (udpSDK== null) return;
        udpSDK.send(data,ip,port);
    }

    @Override
    public void setLocalIp(String localIp) {
        if (udpSDK== null) return;
        udpSDK.setLocalIp(localIp);
    }

    @Override
    public void close() {
        if (udpSDK== null) return;
        udpSDK.close();
    }
}
