/*
 * Acts as an HTTP module device in AP mode: a web server on loopback port 80 answers every POST at
 * "/". Each request's data is Base64-decoded and AES-decrypted into a config, and the answer
 * carries the device's identity, encrypted the same way, under the request's cmd plus one. The
 * first config whose SSID and key match the router is stored. The device then reports its MAC
 * (without colons) and the bindCode to the ip:port that config gave.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A device in AP mode for the HTTP AP module (232): its web server on the gateway address
 * (127.0.0.1:80 here) takes {"cmd":1000,"data":AES(config)} with config {ssid, key, ip, port,
 * bindCode, type}, AES/CBC/PKCS5 under the key and vector "1122334455667788", Base64. It answers
 * {"code":0,"cmd":1001,"data":AES(its identity)}, joins the router when the SSID and key are the
 * router's, and reports in with the bindCode to the server the config named.
 */
public final class ApHttpDevice implements AutoCloseable {
    /**
     * Null until a config with the router's SSID and key arrives; after that it holds that first
     * config, and later matches are not taken.
     */
    public volatile JSONObject config;
    /**
     * The value LanWifiDevice.report returned for the one report made.
     */
    public volatile int reported;
    private final HttpServer web;

    public ApHttpDevice(String mac, String routerSsid, String routerPassword) throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        web.createContext("/", ex -> {
            try {
                JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject c = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(request.getString("data"))),
                        StandardCharsets.UTF_8));
                JSONObject me = new JSONObject().put("deviceId", "").put("mac", mac).put("deviceCode", "0000000100200100")
                        .put("type", 1).put("moduleVer", "1.0.2").put("mcuVer", "2.1.0");
                // The answer's cmd is always the request's cmd plus one; for example, 1000 is
                // answered with 1001.
                JSONObject answer = new JSONObject().put("code", 0).put("cmd", request.getInt("cmd") + 1)
                        .put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, me.toString().getBytes(StandardCharsets.UTF_8))));
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                // The answer is sent before the router check, so a config with the wrong SSID or
                // key is still answered.
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
                if (config == null && routerSsid.equals(c.getString("ssid")) && routerPassword.equals(c.getString("key"))) {
                    config = c;
                    reported = LanWifiDevice.report("http://" + c.getString("ip") + ":" + c.getInt("port"),
                            "mac", mac.replace(":", ""), "bindCode", c.getString("bindCode"));
                }
            } catch (Exception e) {
                // Any failure in parsing, decrypting or reporting ends with a 400 and no body
                // (-1).
                ex.sendResponseHeaders(400, -1);
                ex.close();
            }
        });
        web.start();
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = "1122334455667788".getBytes(StandardCharsets.UTF_8);
        // The same 16 bytes serve as the AES key and the CBC vector, so this is AES-128, and both
        // directions use the same method.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    @Override
    public void close() {
        // Stops at once, with no delay for exchanges still running.
        web.stop(0);
    }
}
