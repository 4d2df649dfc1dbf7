/*
 * Stands in for a gateway in access-point mode. An HTTP server on loopback port 80 takes the app's
 * URL-encoded form, keeps every field in settings, and checks three of them against the router
 * SSID and password given to the constructor. Only a full match earns the body "ok" and starts the
 * inherited UDP announcement, so a test sees either a device appearing on the LAN or an empty
 * reply followed by silence. close stops the web server before the parent's timer and socket.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A HoT gateway in AP mode (module 9): its web server on the gateway address (127.0.0.1:80 here)
 * takes the router settings at /boafrm/Xiaoluo_Receive_LEO; with the router's SSID, WPA2 and the
 * password it answers "ok", joins the router and then announces itself on the LAN (0x0400, open
 * head) as a {@link LanWifiDevice}.
 */
public final class HotGateway extends LanWifiDevice {
    /** The form the app posted. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    private final HttpServer web;

    public HotGateway(String mac, int type, int subType, String routerSsid, String routerPassword) throws IOException {
        super(mac, type, subType, true, 0);
        // Backlog 0 makes HttpServer use the system default queue length.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        web.createContext("/boafrm/Xiaoluo_Receive_LEO", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> got = new LinkedHashMap<>();
            for (String pair : form.split("&")) {
                // Each pair is expected to hold an '='; the key is the text before the first one
                // and the value all after it, so "a=b=c" gives key a and value b=c.
                int i = pair.indexOf('=');
                got.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            // Every posted field is kept even when the check fails, so a test can inspect what the
            // app sent.
            settings.putAll(got);
            boolean router = routerSsid.equals(got.get("WifiRepeater_ssid")) && "4".equals(got.get("WifiRepeater_Encryptionmethod"))
                    && routerPassword.equals(got.get("WifiRepeater_key"));
            byte[] answer = (router ? "ok" : "").getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer that no body follows, so a refused form gets a bare 200
            // rather than a chunked empty body.
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
            // The response is closed before announcing starts, so the app has its "ok" before the
            // first UDP frame.
            if (router) {
                announce((short) 0x0400);
            }
        });
        web.start();
    }

    @Override
    public void close() {
        web.stop(0);
        super.close();
    }
}
