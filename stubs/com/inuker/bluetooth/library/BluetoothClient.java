// Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library, no registry serves it):
// BLE search, connect with retries and service discovery, characteristic writes and indications, and
// Bluetooth / link state listeners, handed on to android.bluetooth (BluetoothManager / BluetoothAdapter /
// BluetoothLeScanner / BluetoothGatt), so Robolectric's shadows of those drive it in tests. As in the
// library, every response and listener is called on the main thread, and the operations on one device
// run one at a time, each waiting for the device's answer.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {
    private static final String TAG = "BluetoothClient";
    /** Client Characteristic Configuration descriptor, written to switch notifications on or off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Milliseconds a write or a notification switch may wait for the device's answer. */
    private static final int REQUEST_TIMEOUT = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> connectStatusListeners = new HashMap<>();
    private final List<BluetoothStateListener> bluetoothStateListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver bluetoothStateReceiver;
    private Search currentSearch;

    public BluetoothClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---------------------------------------------------------------- adapter state

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks Android to switch Bluetooth on; registered BluetoothStateListeners hear when it is on. */
    public boolean openBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            return false;
        }
        try {
            return adapter.enable();
        } catch (SecurityException e) {
            Log.e(TAG, "openBluetooth not permitted: " + e.getMessage());
            return false;
        }
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener == null) {
            return;
        }
        bluetoothStateListeners.add(listener);
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        boolean open = state == BluetoothAdapter.STATE_ON;
                        if (!open) {
                            onBluetoothOff();
                        }
                        for (BluetoothStateListener l : bluetoothStateListeners) {
                            l.onBluetoothStateChanged(open);
                        }
                    }
                }
            };
            context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        bluetoothStateListeners.remove(listener);
        if (bluetoothStateListeners.isEmpty() && bluetoothStateReceiver != null) {
            try {
                context.unregisterReceiver(bluetoothStateReceiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            bluetoothStateReceiver = null;
        }
    }

    /** Bluetooth went off: searches end and every link is gone. */
    private void onBluetoothOff() {
        stopSearch();
        List<Connection> all;
        synchronized (connections) {
            all = new ArrayList<>(connections.values());
        }
        for (Connection connection : all) {
            connection.onLinkLost();
        }
    }

    // ---------------------------------------------------------------- search

    /** Runs the request's scan windows one after another; a search already running is canceled. */
    public void search(SearchRequest request, SearchResponse response) {
        if (request == null || response == null) {
            return;
        }
        stopSearch();
        // Only the request's BLE scan windows run here: this stub never starts classic Bluetooth
        // discovery, unlike the library, whose search can also run classic device searches.
        Search search = new Search(request.getLeScanDurations(), response);
        currentSearch = search;
        search.start();
    }

    public void stopSearch() {
        Search search = currentSearch;
        currentSearch = null;
        if (search != null) {
            search.cancel();
        }
    }

    private class Search {
        private final LinkedList<Integer> windows;
        private final SearchResponse response;
        private BluetoothLeScanner scanner;
        private boolean running = false;
        private boolean done = false;

        private final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                if (results == null) {
                    return;
                }
                for (ScanResult result : results) {
                    found(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "scan failed: " + errorCode);
            }
        };

        private final Runnable windowEnd = new Runnable() {
            @Override
            public void run() {
                stopScanner();
                nextWindow();
            }
        };

        Search(List<Integer> windows, SearchResponse response) {
            this.windows = new LinkedList<>(windows);
            this.response = response;
        }

        void start() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    response.onSearchStarted();
                    nextWindow();
                }
            });
        }

        private void nextWindow() {
            if (done) {
                return;
            }
            Integer duration = windows.poll();
            if (duration == null) {
                done = true;
                if (currentSearch == this) {
                    currentSearch = null;
                }
                response.onSearchStopped();
                return;
            }
            BluetoothAdapter adapter = adapter();
            scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                // Bluetooth off: the window ends at once with nothing found.
                Log.w(TAG, "BluetoothLeScanner unavailable, Bluetooth may be off");
                handler.post(windowEnd);
                return;
            }
            try {
                running = true;
                scanner.startScan(scanCallback);
            } catch (RuntimeException e) {
                running = false;
                Log.e(TAG, "startScan failed: " + e.getMessage());
            }
            handler.postDelayed(windowEnd, duration);
        }

        private void found(final ScanResult result) {
            if (result == null || result.getDevice() == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!done && running) {
                        // The result holds only the device. The library's search results also
                        // carry the signal strength and the advertising record of each found
                        // device, which this stub leaves out.
                        response.onDeviceFounded(new SearchResult(result.getDevice()));
                    }
                }
            });
        }

        private void stopScanner() {
            if (scanner != null && running) {
                try {
                    scanner.stopScan(scanCallback);
                } catch (RuntimeException e) {
                    Log.e(TAG, "stopScan failed: " + e.getMessage());
                }
            }
            running = false;
            scanner = null;
        }

        void cancel() {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(windowEnd);
            stopScanner();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }
    }

    // ---------------------------------------------------------------- connection

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        if (options == null) {
            options = new BleConnectOptions.Builder().build();
        }
        Connection connection = connection(mac);
        if (connection == null) {
            respond(response, Constants.REQUEST_FAILED, null);
            return;
        }
        connection.connect(options, response);
    }

    public void disconnect(String mac) {
        Connection connection;
        synchronized (connections) {
            connection = mac != null ? connections.get(mac.toUpperCase()) : null;
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** One of Constants.STATUS_DEVICE_*. */
    public int getConnectStatus(String mac) {
        Connection connection;
        synchronized (connections) {
            connection = mac != null ? connections.get(mac.toUpperCase()) : null;
        }
        return connection != null ? connection.status : Constants.STATUS_DEVICE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (mac == null || listener == null) {
            return;
        }
        synchronized (connectStatusListeners) {
            List<BleConnectStatusListener> list = connectStatusListeners.get(mac.toUpperCase());
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                connectStatusListeners.put(mac.toUpperCase(), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (mac == null) {
            return;
        }
        synchronized (connectStatusListeners) {
            List<BleConnectStatusListener> list = connectStatusListeners.get(mac.toUpperCase());
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Writes the value to the characteristic, with the device's acknowledgement. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Connection connection = existing(mac);
        if (connection == null || value == null) {
            respond(response, Constants.REQUEST_FAILED);
            return;
        }
        connection.enqueue(new WriteRequest(connection, service, character, value, response));
    }

    /** Switches indication on; the response then receives each indicated value through onNotify. */
    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection connection = existing(mac);
        if (connection == null) {
            respond(response, Constants.REQUEST_FAILED);
            return;
        }
        connection.enqueue(new NotifyRequest(connection, service, character, true, response));
    }

    /** Switches indication off. */
    public void unindicate(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Connection connection = existing(mac);
        if (connection == null) {
            respond(response, Constants.REQUEST_FAILED);
            return;
        }
        connection.enqueue(new NotifyRequest(connection, service, character, false, response));
    }

    private Connection connection(String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            Log.e(TAG, "invalid mac: " + mac);
            return null;
        }
        synchronized (connections) {
            Connection connection = connections.get(mac.toUpperCase());
            if (connection == null) {
                connection = new Connection(mac);
                connections.put(mac.toUpperCase(), connection);
            }
            return connection;
        }
    }

    private Connection existing(String mac) {
        synchronized (connections) {
            return mac != null ? connections.get(mac.toUpperCase()) : null;
        }
    }

    private void notifyConnectStatus(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> list;
                synchronized (connectStatusListeners) {
                    List<BleConnectStatusListener> registered = connectStatusListeners.get(mac.toUpperCase());
                    list = registered != null ? new ArrayList<>(registered) : new ArrayList<BleConnectStatusListener>();
                }
                for (BleConnectStatusListener listener : list) {
                    listener.onConnectStatusChanged(mac, status);
                }
            }
        });
    }

    private void respond(final BleResponse response, final int code) {
        if (response == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    private void respond(final BleConnectResponse response, final int code, final BleGattProfile profile) {
        if (response == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, profile);
            }
        });
    }

    /** One device: its GATT link, the connect attempts and the queue of operations. */
    private class Connection {
        private final String mac;
        volatile int status = Constants.STATUS_DEVICE_DISCONNECTED;
        private BluetoothGatt gatt;
        private BleGattProfile profile;
        private BleConnectOptions options;
        private final List<BleConnectResponse> connectResponses = new ArrayList<>();
        private int connectAttempts;
        private int discoverAttempts;
        private final LinkedList<Request> queue = new LinkedList<>();
        private Request current;
        private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "connect timeout: " + mac);
                attemptFailed();
            }
        };

        private final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "service discovery timeout: " + mac);
                discoverFailed();
            }
        };

        private final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                Request request = current;
                if (request != null) {
                    Log.w(TAG, "request timeout: " + request);
                    finish(request, Constants.REQUEST_TIMEDOUT);
                }
            }
        };

        private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    onLinkUp(g);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (status == Constants.STATUS_DEVICE_CONNECTING) {
                        handler.removeCallbacks(connectTimeout);
                        handler.removeCallbacks(discoverTimeout);
                        attemptFailed();
                    } else {
                        onLinkLost();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
                handler.removeCallbacks(discoverTimeout);
                if (status != Constants.STATUS_DEVICE_CONNECTING) {
                    return;
                }
                if (gattStatus == BluetoothGatt.GATT_SUCCESS) {
                    onConnected(g);
                } else {
                    discoverFailed();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
                Request request = current;
                if (request instanceof WriteRequest && request.matches(characteristic)) {
                    finish(request, gattStatus == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
                Request request = current;
                if (request instanceof NotifyRequest && request.matches(descriptor.getCharacteristic())) {
                    finish(request, gattStatus == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                onNotify(characteristic, characteristic.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                onNotify(characteristic, value);
            }
        };

        Connection(String mac) {
            this.mac = mac;
        }

        synchronized void connect(BleConnectOptions options, BleConnectResponse response) {
            if (status == Constants.STATUS_DEVICE_CONNECTED && profile != null) {
                respond(response, Constants.REQUEST_SUCCESS, profile);
                return;
            }
            if (response != null) {
                connectResponses.add(response);
            }
            if (status == Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            this.options = options;
            connectAttempts = 0;
            startAttempt();
        }

        private synchronized void startAttempt() {
            closeGatt();
            status = Constants.STATUS_DEVICE_CONNECTING;
            discoverAttempts = 0;
            BluetoothAdapter adapter = adapter();
            if (adapter == null || !adapter.isEnabled()) {
                Log.w(TAG, "Bluetooth is off, cannot connect " + mac);
                connectFailed();
                return;
            }
            handler.postDelayed(connectTimeout, options.getConnectTimeout());
            try {
                BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
                BluetoothGatt g = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                if (gatt == null) {
                    gatt = g;
                }
                if (g == null) {
                    handler.removeCallbacks(connectTimeout);
                    attemptFailed();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "connectGatt failed: " + e.getMessage());
                handler.removeCallbacks(connectTimeout);
                attemptFailed();
            }
        }

        private synchronized void onLinkUp(BluetoothGatt g) {
            if (status != Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            handler.removeCallbacks(connectTimeout);
            gatt = g;
            startDiscovery();
        }

        private synchronized void startDiscovery() {
            handler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            if (gatt == null || !gatt.discoverServices()) {
                handler.removeCallbacks(discoverTimeout);
                discoverFailed();
            }
        }

        private synchronized void discoverFailed() {
            if (status != Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            if (discoverAttempts < options.getServiceDiscoverRetry() && gatt != null) {
                discoverAttempts++;
                Log.i(TAG, "service discovery retry " + discoverAttempts + ": " + mac);
                startDiscovery();
            } else {
                attemptFailed();
            }
        }

        /** One connect attempt failed: try again while retries are left, otherwise give up. */
        private synchronized void attemptFailed() {
            if (status != Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            closeGatt();
            if (connectAttempts < options.getConnectRetry()) {
                connectAttempts++;
                Log.i(TAG, "connect retry " + connectAttempts + ": " + mac);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Connection.this) {
                            if (status == Constants.STATUS_DEVICE_CONNECTING) {
                                startAttempt();
                            }
                        }
                    }
                });
            } else {
                connectFailed();
            }
        }

        private synchronized void connectFailed() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            closeGatt();
            status = Constants.STATUS_DEVICE_DISCONNECTED;
            answerConnect(Constants.REQUEST_FAILED, null);
        }

        private synchronized void onConnected(BluetoothGatt g) {
            gatt = g;
            List<BluetoothGattService> services = g.getServices();
            profile = new BleGattProfile(services);
            status = Constants.STATUS_DEVICE_CONNECTED;
            answerConnect(Constants.REQUEST_SUCCESS, profile);
            notifyConnectStatus(mac, Constants.STATUS_CONNECTED);
            next();
        }

        private void answerConnect(int code, BleGattProfile data) {
            List<BleConnectResponse> responses = new ArrayList<>(connectResponses);
            connectResponses.clear();
            for (BleConnectResponse response : responses) {
                respond(response, code, data);
            }
        }

        /** The link is gone (device dropped it, this side disconnected, or Bluetooth went off). */
        synchronized void onLinkLost() {
            boolean wasConnected = status == Constants.STATUS_DEVICE_CONNECTED
                    || status == Constants.STATUS_DEVICE_DISCONNECTING;
            boolean wasConnecting = status == Constants.STATUS_DEVICE_CONNECTING;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            closeGatt();
            status = Constants.STATUS_DEVICE_DISCONNECTED;
            profile = null;
            notifyResponses.clear();
            failRequests();
            if (wasConnecting) {
                answerConnect(Constants.REQUEST_FAILED, null);
            }
            if (wasConnected) {
                notifyConnectStatus(mac, Constants.STATUS_DISCONNECTED);
            }
        }

        synchronized void disconnect() {
            if (status == Constants.STATUS_DEVICE_CONNECTING) {
                // No link yet: the attempt is abandoned.
                handler.removeCallbacks(connectTimeout);
                handler.removeCallbacks(discoverTimeout);
                closeGatt();
                status = Constants.STATUS_DEVICE_DISCONNECTED;
                answerConnect(Constants.REQUEST_CANCELED, null);
                return;
            }
            if (status != Constants.STATUS_DEVICE_CONNECTED || gatt == null) {
                return;
            }
            status = Constants.STATUS_DEVICE_DISCONNECTING;
            BluetoothGatt g = gatt;
            try {
                g.disconnect();
            } catch (RuntimeException e) {
                Log.e(TAG, "disconnect failed: " + e.getMessage());
                onLinkLost();
            }
        }

        private void closeGatt() {
            BluetoothGatt g = gatt;
            gatt = null;
            if (g != null) {
                try {
                    g.close();
                } catch (RuntimeException e) {
                    Log.e(TAG, "close failed: " + e.getMessage());
                }
            }
        }

        synchronized void enqueue(Request request) {
            if (status != Constants.STATUS_DEVICE_CONNECTED) {
                request.answer(Constants.REQUEST_FAILED);
                return;
            }
            queue.add(request);
            if (current == null) {
                next();
            }
        }

        private synchronized void next() {
            while (current == null && !queue.isEmpty() && status == Constants.STATUS_DEVICE_CONNECTED) {
                Request request = queue.poll();
                current = request;
                handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
                if (!request.start(gatt)) {
                    handler.removeCallbacks(requestTimeout);
                    current = null;
                    request.answer(Constants.REQUEST_FAILED);
                }
            }
        }

        private synchronized void finish(Request request, int code) {
            if (current != request) {
                return;
            }
            handler.removeCallbacks(requestTimeout);
            current = null;
            request.completed(code);
            // The next operation starts once this callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
        }

        private void failRequests() {
            handler.removeCallbacks(requestTimeout);
            List<Request> pending = new ArrayList<>(queue);
            queue.clear();
            if (current != null) {
                pending.add(0, current);
                current = null;
            }
            for (Request request : pending) {
                request.answer(Constants.REQUEST_FAILED);
            }
        }

        private void onNotify(BluetoothGattCharacteristic characteristic, final byte[] value) {
            if (characteristic == null || characteristic.getService() == null) {
                return;
            }
            final UUID service = characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            final BleNotifyResponse response;
            synchronized (this) {
                response = notifyResponses.get(key(service, character));
            }
            if (response == null) {
                return;
            }
            final byte[] copy = value != null ? value.clone() : null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onNotify(service, character, copy);
                }
            });
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private abstract class Request {
        final Connection connection;
        final UUID service;
        final UUID character;

        Request(Connection connection, UUID service, UUID character) {
            this.connection = connection;
            this.service = service;
            this.character = character;
        }

        BluetoothGattCharacteristic characteristic(BluetoothGatt gatt) {
            if (gatt == null || service == null || character == null) {
                return null;
            }
            BluetoothGattService gattService = gatt.getService(service);
            return gattService != null ? gattService.getCharacteristic(character) : null;
        }

        boolean matches(BluetoothGattCharacteristic characteristic) {
            return characteristic != null && character.equals(characteristic.getUuid())
                    && (characteristic.getService() == null || service.equals(characteristic.getService().getUuid()));
        }

        /** Issues the GATT operation; false when Android refused it. */
        abstract boolean start(BluetoothGatt gatt);

        /** The device answered (or the request timed out). */
        void completed(int code) {
            answer(code);
        }

        abstract void answer(int code);
    }

    private class WriteRequest extends Request {
        private final byte[] value;
        private final BleWriteResponse response;

        WriteRequest(Connection connection, UUID service, UUID character, byte[] value, BleWriteResponse response) {
            super(connection, service, character);
            this.value = value.clone();
            this.response = response;
        }

        @Override
        boolean start(BluetoothGatt gatt) {
            BluetoothGattCharacteristic characteristic = characteristic(gatt);
            if (characteristic == null) {
                Log.e(TAG, "characteristic not found: " + service + " " + character);
                return false;
            }
            characteristic.setValue(value);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            return gatt.writeCharacteristic(characteristic);
        }

        @Override
        void answer(int code) {
            respond(response, code);
        }

        @Override
        public String toString() {
            return "write " + character;
        }
    }

    private class NotifyRequest extends Request {
        private final boolean enable;
        private final BleResponse response;

        NotifyRequest(Connection connection, UUID service, UUID character, boolean enable, BleResponse response) {
            super(connection, service, character);
            this.enable = enable;
            this.response = response;
        }

        @Override
        boolean start(BluetoothGatt gatt) {
            BluetoothGattCharacteristic characteristic = characteristic(gatt);
            if (characteristic == null) {
                Log.e(TAG, "characteristic not found: " + service + " " + character);
                return false;
            }
            if (!gatt.setCharacteristicNotification(characteristic, enable)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                Log.e(TAG, "no client characteristic configuration on " + character);
                return false;
            }
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }

        @Override
        void completed(int code) {
            if (code == Constants.REQUEST_SUCCESS) {
                synchronized (connection) {
                    if (enable && response instanceof BleNotifyResponse) {
                        connection.notifyResponses.put(key(service, character), (BleNotifyResponse) response);
                    } else if (!enable) {
                        connection.notifyResponses.remove(key(service, character));
                    }
                }
            }
            answer(code);
        }

        @Override
        void answer(int code) {
            respond(response, code);
        }

        @Override
        public String toString() {
            return (enable ? "indicate " : "unindicate ") + character;
        }
    }
}
