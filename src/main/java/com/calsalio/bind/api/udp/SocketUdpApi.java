/*
 * Sends and receives device packets over UDP through the UdpDataManager singleton. startUdp stores
 * the listener and registers this object as the manager's data interceptor so incoming packets
 * reach receive, and stopUdp unbinds and clears the interceptor. The send overloads either forward
 * prebuilt bytes or PacketModels, or build a PacketModel with a header and run PacketUtils.out on
 * it before sending. Received packets are filtered, checked against the listener's isCmd, and
 * converted into ModuleBean. Exceptions from the manager are printed and swallowed, so callers get
 * no failure signal.
 */
package com.calsalio.bind.api.udp;

import com.calsalio.basic.AppDelegate;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.OnUdpDataListener;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;

public class SocketUdpApi implements ISocketUdpApi, IObserver {

    /**
     * Set by startUdp and left in place by stopUdp; while it is null, parsePackets drops every
     * received packet.
     */
    private OnUdpDataListener onUdpDataListener;

    @Override
    public void startUdp(OnUdpDataListener onUdpDataListener) {
        // Assigned even if init below throws, since that exception is only printed.
        this.onUdpDataListener = onUdpDataListener;
        try {
            UdpDataManager.getInstance().init(AppDelegate.getAppContext());
            UdpDataManager.getInstance().setDataInterceptor(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void stopUdp() {
        try {
            UdpDataManager.getInstance().unBind(AppDelegate.getAppContext());
            UdpDataManager.getInstance().setDataInterceptor(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends data as it is, with no header built here; the hex log line is written whether or not
     * the send threw.
     */
    @Override
    public void send(String ip, int port, byte[] data) {


        PacketModel pm = new PacketModel();
        pm.setData(data);
        pm.setIp(ip);
        pm.setPort(port);

        try {
            UdpDataManager.getInstance().send(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logc.i(ip + ":" + port + " " + ByteUtils.toHexString(data));


    }

    /**
     * Wraps data in a header carrying cmd and a fresh frame number, then logs the packed bytes; if
     * packing or sending throws, nothing is logged.
     */
    @Override
    public void send(String ip, int port, short cmd, byte[] data) {

        try {
            PacketModel pp = pack(ip, port, cmd, data);
            UdpDataManager.getInstance().send(pp);
            Logc.i(ip + ":" + port + " " + ByteUtils.toHexString(pp.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null dev is ignored without notice; otherwise the packet takes dev's address and protocol
     * header, and body is logged even if sending failed.
     */
    @Override
    public void send(ModuleBean dev, short cmd, byte[] body) {
        if (dev == null) {
            return;
        }

        try {
            PacketModel packetModel = pack(dev, cmd, body);

            UdpDataManager.getInstance().send(packetModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logc.i("send:" + ByteUtils.toHexString(body));
    }

    /**
     * Accepts only PacketModel instances; anything else, including null, is dropped without
     * notice.
     */
    @Override
    public void send(Object data) {
        if (data == null || !(data instanceof PacketModel)) {
            return;
        }

        try {
            PacketModel pm = (PacketModel) data;

            Logc.i("send:" + pm.toString());
            UdpDataManager.getInstance().send(pm);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Interceptor entry point called by UdpDataManager after startUdp registers this object.
     */
    @Override
    public void receive(PacketModel packet) {
        if (packet == null) return;
        parsePackets(packet.getCommand(), packet);
    }


    private void parsePackets(int cmd, PacketModel data) {
        if (data == null) {
            return;
        }

        UdpDeviceDataBean dev = data.getDeviceInfo();
        if (dev == null) {
            return;
        }

        // Packets whose device MAC ByteUtils.isNull flags are dropped before the listener is
        // consulted.
        if (ByteUtils.isNull(dev.getDeviceMac()))
            return;

        if (onUdpDataListener != null) {

            // isCmd works as a three-way filter: 1 logs the payload and forwards it, -1 forwards
            // without logging, and any other value, such as 0, drops the packet.
            int isCmd = -1;

            isCmd = onUdpDataListener.isCmd(data.getCommand());

            if (isCmd == 1) {
                Logc.e("parsePackets:" + ByteUtils.toHexString(data.getData()));
                onUdpDataListener.onUdpDataRecv(convertUdpData(data));

            } else if (isCmd == -1) {
                onUdpDataListener.onUdpDataRecv(convertUdpData(data));

            }
        }
    }

    /**
     * Copies addressing and header fields into a ModuleBean and keeps the whole PacketModel as its
     * data; the device type fields stay unset when the packet has no device info.
     */
    private ModuleBean convertUdpData(PacketModel pm) {
        if (pm == null) {
            return null;
        }

        ModuleBean ud = new ModuleBean();

        ud.setCommand(pm.getCommand());
        ud.setDevMacAddr(pm.getMacAddr());
        ud.setIp(pm.getIp());
        ud.setPort(pm.getPort());
        ud.setProtocolHead(pm.getPacketStart());
        ud.setProtocolVersion((byte) pm.getProtocolVersion());

        if(pm.getDeviceInfo() != null){
            ud.setDevType(pm.getDeviceInfo().getDeviceType());
            ud.setDevSubType(pm.getDeviceInfo().getDeviceSubType());
        }


        ud.setData(pm);

        return ud;


    }


    /**
     * Builds an outgoing model that reuses dev's protocol head and version; the MAC is left null
     * and no frame number is set, unlike the ip/port overload.
     */
    private PacketModel pack(ModuleBean dev, short cmd, byte[] body) {
        Logc.i("pack info :" + ByteUtils.toHexStrings(body));
        PacketModel p = new PacketModel();
        UdpDeviceDataBean udpDevice = new UdpDeviceDataBean();
        udpDevice.setDeviceMac(null);
        udpDevice.setPacketStart(dev.getProtocolHead());
        udpDevice.setProtocolVersion(dev.getProtocolVersion());
        udpDevice.setCommandType(cmd);
        p.setDeviceInfo(udpDevice);

        p.setIp(dev.getIp());

        p.setPort(dev.getPort());
        p.setBody(body);

        // PacketUtils.out runs last so that it works on the fully filled model.
        PacketUtils.out(p);
        return p;
    }

    private PacketModel pack(String ip, int port, short cmd, byte[] body) {
        Logc.i("pack info :" + ByteUtils.toHexStrings(body));
        PacketModel p = new PacketModel();
        UdpDeviceDataBean udpDevice = new UdpDeviceDataBean();
        udpDevice.setDeviceMac(null);
        // Fixed start byte for packets addressed by ip and port; the protocol version is not set
        // on this path.
        udpDevice.setPacketStart((byte) 0x5a);
        udpDevice.setCommandType(cmd);
        int s = 0;
        // Masking to 16 bits keeps the frame number non-negative: a value of -1 becomes 0xffff, so
        // s is 65535 rather than -1.
        s |= (ByteUtils.calcFrameShort() & 0xffff);
        udpDevice.setFrameSN(s);
        p.setDeviceInfo(udpDevice);

        p.setIp(ip);
        p.setPort(port);
        p.setBody(body);
        PacketUtils.out(p);
        return p;
    }


}
