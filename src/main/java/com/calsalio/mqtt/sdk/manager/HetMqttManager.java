package com.calsalio.mqtt.sdk.manager;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.api.MqttApi;
import com.calsalio.mqtt.sdk.bean.MqttConfigBean;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 功能说明:mqtt连接管理
 * <p>
 * Keeps the one connection of the app to the cloud's MQTT broker and the devices whose frames it
 * listens to.
 * <ul>
 * <li>Connection: init asks the cloud for the broker (MqttApi.getMqttConfig) and connects to it
 * with the client id, user name and password of the reply (clean session, automatic reconnect).
 * registerDevice starts the connection itself when none is open or being opened, so a device
 * screen works without an earlier init; after a failed start the next registration tries
 * again.</li>
 * <li>Devices: registerDevice(deviceId, type) subscribes (QoS 1) to "device/{deviceId}/{type}"
 * and, once subscribed, publishes the control frame
 * {"action":"register","deviceId":..,"type":..,"clientId":..,"timestamp":..} to
 * "device/{deviceId}/{type}/control"; unRegisterDevice publishes the same frame with action
 * "unregister" and unsubscribes. Registrations are counted, so a device registered by two screens
 * stays subscribed until both have unregistered it. Every registered topic is subscribed again
 * after a reconnect.</li>
 * <li>Frames: a frame on a device topic is a JSON object {"deviceId":..,"code":..,"data":..,
 * "msg":..} (deviceId defaults to the topic's). It is handed on as an MqttMsgData, posted on
 * RxManage under deviceId + type and given to the HeTDevMqttSDK observers. jsonData is the data as
 * JSON text, a string data as it is; for the online-status frame (code 110) an object data becomes
 * its "key=value" list, for example "{deviceId=12, onlineStatus=1}".</li>
 * </ul>
 */
public class HetMqttManager {

    private static final String TAG = HetMqttManager.class.getSimpleName();

    private static final String TOPIC_DEVICE_PREFIX = "device/";
    private static final String TOPIC_CONTROL_SUFFIX = "/control";
    private static final int QOS = 1;
    private static final int CONNECTION_TIMEOUT = 10;
    private static final int CODE_ONLINE_STATUS = 110;

    private static volatile HetMqttManager instance;

    private Context context;
    private MqttAsyncClient client;
    private String clientId;
    /**
     * True from the config request until the first connect attempt has ended.
     */
    private boolean starting = false;
    private Subscription configSubscription;

    /**
     * Device topic to its registration, in registration order.
     */
    private final Map<String, Registration> registrations = new LinkedHashMap<>();

    private static class Registration {
        final String deviceId;
        final String type;
        int count;

        Registration(String deviceId, String type) {
            this.deviceId = deviceId;
            this.type = type;
        }
    }

    private HetMqttManager() {
    }

    public static HetMqttManager getInstances() {
        if (instance == null) {
            synchronized (HetMqttManager.class) {
                if (instance == null) {
                    instance = new HetMqttManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the broker's connection info from the cloud and connects; nothing happens while a
     * connection is open or being opened.
     */
    public void init(Context context) {
        synchronized (this) {
            if (context != null) {
                this.context = context.getApplicationContext();
            }
            if (starting || client != null) {
                return;
            }
            starting = true;
        }
        Logc.d(TAG, "mqtt init: request connection info");
        Subscription subscription = MqttApi.getInstance().getMqttConfig().subscribe(new Action1<MqttConfigBean>() {
            @Override
            public void call(MqttConfigBean config) {
                connect(config);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e(TAG, "mqtt getConfig failed: " + throwable);
                synchronized (HetMqttManager.this) {
                    starting = false;
                    configSubscription = null;
                }
            }
        });
        synchronized (this) {
            if (starting) {
                configSubscription = subscription;
            }
        }
    }

    /**
     * Closes the connection and forgets every registered device.
     */
    public void destroy() {
        final MqttAsyncClient old;
        synchronized (this) {
            if (configSubscription != null) {
                configSubscription.unsubscribe();
                configSubscription = null;
            }
            starting = false;
            registrations.clear();
            old = client;
            client = null;
            clientId = null;
        }
        if (old != null) {
            Logc.d(TAG, "mqtt destroy");
            closeClient(old);
        }
    }

    /**
     * Starts listening to the frames of type for the device; starts the connection when none is
     * open or being opened.
     */
    public void registerDevice(String deviceId, String type) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        String topic = deviceTopic(deviceId, type);
        boolean first;
        MqttAsyncClient c;
        synchronized (this) {
            Registration registration = registrations.get(topic);
            if (registration == null) {
                registration = new Registration(deviceId, type);
                registrations.put(topic, registration);
            }
            registration.count++;
            first = registration.count == 1;
            c = client;
        }
        Logc.d(TAG, "mqtt registerDevice " + topic);
        if (c == null) {
            init(context != null ? context : AppDelegate.getAppContext());
        } else if (first && c.isConnected()) {
            subscribe(c, topic, deviceId, type);
        }
        // A client that is (re)connecting subscribes every registered topic once connected.
    }

    /**
     * Stops listening to the frames of type for the device, once every registration of it is
     * undone.
     */
    public void unRegisterDevice(String deviceId, String type) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        String topic = deviceTopic(deviceId, type);
        MqttAsyncClient c;
        synchronized (this) {
            Registration registration = registrations.get(topic);
            if (registration == null) {
                return;
            }
            registration.count--;
            if (registration.count > 0) {
                return;
            }
            registrations.remove(topic);
            c = client;
        }
        Logc.d(TAG, "mqtt unRegisterDevice " + topic);
        if (c != null && c.isConnected()) {
            publishControl(c, "unregister", deviceId, type);
            try {
                c.unsubscribe(topic);
            } catch (MqttException e) {
                Logc.e(TAG, "mqtt unsubscribe " + topic + " failed: " + e);
            }
        }
    }

    private static String deviceTopic(String deviceId, String type) {
        return TOPIC_DEVICE_PREFIX + deviceId + "/" + type;
    }

    private void connect(MqttConfigBean config) {
        String serverUri = config == null ? null : config.getServerUri();
        if (TextUtils.isEmpty(serverUri)) {
            Logc.e(TAG, "mqtt getConfig gave no broker: " + config);
            synchronized (this) {
                starting = false;
                configSubscription = null;
            }
            return;
        }
        final MqttAsyncClient c;
        synchronized (this) {
            configSubscription = null;
            if (!starting) {
                // destroyed while the request was under way
                return;
            }
            String id = config.getClientId();
            if (TextUtils.isEmpty(id)) {
                id = defaultClientId();
            }
            try {
                c = new MqttAsyncClient(serverUri, id, new MemoryPersistence());
            } catch (MqttException | IllegalArgumentException e) {
                Logc.e(TAG, "mqtt client for " + serverUri + " failed: " + e);
                starting = false;
                return;
            }
            client = c;
            clientId = id;
        }
        c.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Logc.i(TAG, "mqtt connected to " + serverURI + (reconnect ? " (reconnect)" : ""));
                subscribeAll(c);
            }

            @Override
            public void connectionLost(Throwable cause) {
                Logc.w("mqtt connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMessage(c, topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setConnectionTimeout(CONNECTION_TIMEOUT);
        if (config.getKeepAlive() > 0) {
            options.setKeepAliveInterval(config.getKeepAlive());
        }
        if (!TextUtils.isEmpty(config.getUserName())) {
            options.setUserName(config.getUserName());
        }
        if (config.getPassword() != null) {
            options.setPassword(config.getPassword().toCharArray());
        }
        Logc.d(TAG, "mqtt connect " + serverUri + " as " + clientId);
        try {
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    synchronized (HetMqttManager.this) {
                        if (client == c) {
                            starting = false;
                        }
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logc.e(TAG, "mqtt connect failed: " + exception);
                    connectFailed(c);
                }
            });
        } catch (MqttException e) {
            Logc.e(TAG, "mqtt connect failed: " + e);
            connectFailed(c);
        }
    }

    /**
     * Drops a client whose first connect failed, so the next registration starts again.
     */
    private void connectFailed(MqttAsyncClient c) {
        synchronized (this) {
            if (client != c) {
                return;
            }
            client = null;
            clientId = null;
            starting = false;
        }
        closeClient(c);
    }

    private String defaultClientId() {
        String androidId = null;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(androidId) ? MqttAsyncClient.generateClientId() : "android_" + androidId;
    }

    /**
     * Disconnect and close off the caller's thread: disconnecting waits for the client's threads.
     */
    private static void closeClient(final MqttAsyncClient c) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    c.disconnectForcibly(0, 1000);
                } catch (MqttException e) {
                    Logc.d(TAG, "mqtt disconnect: " + e);
                }
                try {
                    c.close();
                } catch (MqttException e) {
                    Logc.d(TAG, "mqtt close: " + e);
                }
            }
        }, "mqtt-close").start();
    }

    private void subscribeAll(MqttAsyncClient c) {
        List<Registration> list;
        synchronized (this) {
            if (client != c) {
                return;
            }
            list = new ArrayList<>(registrations.values());
        }
        for (Registration registration : list) {
            subscribe(c, deviceTopic(registration.deviceId, registration.type), registration.deviceId, registration.type);
        }
    }

    private void subscribe(final MqttAsyncClient c, final String topic, final String deviceId, final String type) {
        try {
            c.subscribe(topic, QOS, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logc.d(TAG, "mqtt subscribed " + topic);
                    publishControl(c, "register", deviceId, type);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logc.e(TAG, "mqtt subscribe " + topic + " failed: " + exception);
                }
            });
        } catch (MqttException e) {
            Logc.e(TAG, "mqtt subscribe " + topic + " failed: " + e);
        }
    }

    /**
     * Publishes a control frame of the device's registration to its control topic.
     */
    private void publishControl(MqttAsyncClient c, String action, String deviceId, String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("action", action);
        frame.addProperty("deviceId", deviceId);
        frame.addProperty("type", type);
        frame.addProperty("clientId", c.getClientId());
        frame.addProperty("timestamp", System.currentTimeMillis());
        String topic = deviceTopic(deviceId, type) + TOPIC_CONTROL_SUFFIX;
        try {
            c.publish(topic, frame.toString().getBytes(StandardCharsets.UTF_8), QOS, false);
        } catch (MqttException e) {
            Logc.e(TAG, "mqtt publish " + topic + " failed: " + e);
        }
    }

    private void onMessage(MqttAsyncClient c, String topic, MqttMessage message) {
        Registration registration;
        synchronized (this) {
            if (client != c) {
                return;
            }
            registration = registrations.get(topic);
        }
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (registration == null) {
            Logc.d(TAG, "mqtt frame on unregistered topic " + topic + ": " + payload);
            return;
        }
        MqttMsgData data = parseFrame(payload, registration);
        if (data == null) {
            Logc.e(TAG, "mqtt unreadable frame on " + topic + ": " + payload);
            return;
        }
        Logc.d(TAG, "mqtt frame " + data);
        RxManage.getInstance().post(data.getDeviceId() + registration.type, data);
        HeTDevMqttSDK.getInstance().notifyObservers(data);
    }

    /**
     * The frame as an MqttMsgData, or null when it is no JSON object.
     */
    private static MqttMsgData parseFrame(String payload, Registration registration) {
        JsonObject frame;
        try {
            JsonElement element = JsonParser.parseString(payload);
            if (!element.isJsonObject()) {
                return null;
            }
            frame = element.getAsJsonObject();
        } catch (JsonParseException e) {
            return null;
        }
        MqttMsgData data = new MqttMsgData();
        data.setType(registration.type);
        String deviceId = text(frame.get("deviceId"));
        data.setDeviceId(TextUtils.isEmpty(deviceId) ? registration.deviceId : deviceId);
        JsonElement code = frame.get("code");
        try {
            data.setCode(code == null || code.isJsonNull() ? 0 : code.getAsInt());
        } catch (RuntimeException e) {
            return null;
        }
        data.setErrMsg(text(frame.get("msg")));
        JsonElement body = frame.get("data");
        String jsonData;
        if (body == null || body.isJsonNull()) {
            jsonData = "";
        } else if (body.isJsonPrimitive()) {
            jsonData = body.getAsString();
        } else if (body.isJsonObject() && data.getCode() == CODE_ONLINE_STATUS) {
            jsonData = keyValues(body.getAsJsonObject());
        } else {
            jsonData = body.toString();
        }
        data.setJsonData(jsonData);
        return data;
    }

    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * {"deviceId":"12","onlineStatus":1} as "{deviceId=12, onlineStatus=1}".
     */
    private static String keyValues(JsonObject object) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append('=').append(text(entry.getValue()));
        }
        return sb.append('}').toString();
    }
}
