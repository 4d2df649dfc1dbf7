// Stands in for the Hiflying SmartLink library (com.hiflying.smartlink, no registry serves it):
// the module that answered a SmartLink run.
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private final String mac;
    private final String ip;
    private final String mid;

    public SmartLinkedModule(String mac, String ip, String mid) {
        this.mac = mac;
        this.ip = ip;
        this.mid = mid;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "SmartLinkedModule{mac=" + mac + ", ip=" + ip + ", mid=" + mid + "}";
    }
}
