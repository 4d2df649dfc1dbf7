/*
 * End-to-end runs of the search-and-bind screen, each on a fresh account from BindUi.start(). Each
 * test walks from the catalogue through a product's guide or entry screen to ScanAndBindActivity.
 * It then watches the progress label, the listener's results or the next screen started. The
 * devices' side is played by the test itself: BLE advertising, reports and binds posted to the
 * cloud, Wi-Fi scan results and connectivity broadcasts. The cloud's record of requests lets the
 * Zigbee test check what the app sent.
 */
package com.dev.bind;

import static com.dev.bind.BindUi.carried;
import static com.dev.bind.BindUi.dialogShows;
import static com.dev.bind.BindUi.next;
import static com.dev.bind.BindUi.pick;
import static com.dev.bind.BindUi.shows;
import static com.dev.bind.BindUi.startOn;
import static com.dev.bind.BindUi.tap;
import static com.dev.bind.BindUi.tapInDialog;
import static com.dev.bind.BindUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import cloud.CloudServer;

import com.calsalio.basic.model.DeviceBean;
import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.ConnectApActivity;
import com.dev.bind.ui.activity.FailedActivity;
import com.dev.bind.ui.activity.InstructionActivity;
import com.dev.bind.ui.activity.MacAndImeiActivity;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import testsupport.BlePeer;
import testsupport.Cloud;

/** D3: the search and bind screen with its progress, to the device bound or to the failed page. */
@RunWith(RobolectricTestRunner.class)
public class BindUiBindTest {

    /**
     * Used for reportsIn, owned and the request checks.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = BindUi.start();
    }

    /**
     * Read against the devbind_step1 to devbind_step3 strings to follow the bind's progress.
     */
    private static String progress(Activity scan) {
        return String.valueOf(((TextView) scan.findViewById(R.id.bind_text)).getText());
    }

    @Test
    public void bleDeviceFoundIsPickedAndBoundWithProgressToTheCaller() {
        // The phone reports Bluetooth LE support.
        shadowOf(Cloud.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new BlePeer("C4:7C:8D:6A:10:08", "het-t-9-4").advertise();  // Bluetooth on, location on

        InstructionActivity guide = next(pick("BLE thermometer", "BLE thermometer"), InstructionActivity.class);
        // the guide asks for Bluetooth on entry; the user allows it
        ShadowActivity.IntentForResult ask = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // Answers the request with RESULT_OK, as the system prompt would when the user allows it.
        shadowOf(guide).receiveResult(ask.intent, Activity.RESULT_OK, null);
        startOn(guide);
        ScanAndBindActivity scan = next(guide, ScanAndBindActivity.class);

        // The MAC "C4:7C:8D:6A:10:08" is shown without colons, as "C47C8D6A1008".
        until(() -> dialogShows("C47C8D6A1008")); // the thermometer in the list of devices found
        tapInDialog("C47C8D6A1008");
        until(() -> progress(scan).equals(scan.getString(R.string.devbind_step3)));
        until(() -> !BindUi.results.isEmpty());
        DeviceBean device = (DeviceBean) BindUi.results.get(0);
        assertEquals(1008, device.getProductId());
        assertEquals("C47C8D6A1008", device.getMacAddress());
        // The bind screen finishes itself once the listener has heard of the device.
        assertTrue(scan.isFinishing());

        // the screen closes (releasing its bind SDK); a second bind in the session, of a tracker's
        // IMEI typed in, gets a bind SDK of its own with the tracker's module
        BindUi.close(scan);
        // The tracker reports in before the bind, as in typedMacOfAReportedTrackerIsBound.
        BindUi.reportsIn(cloud, "imei", "860000000012398");
        MacAndImeiActivity entry = macEntry();
        tap(entry, R.id._zbar_input);
        BindUi.type(entry, R.id.macandimei, "860000000012398");
        tap(entry, R.id.go_conn_ap);
        next(entry, ScanAndBindActivity.class);
        // The second event in results belongs to this bind; 1012 is the tracker's product id.
        until(() -> BindUi.results.size() == 2);
        assertEquals(1012, ((DeviceBean) BindUi.results.get(1)).getProductId());
    }

    /** The MAC/IMEI screen reached from the guide of the GSM tracker. */
    private static MacAndImeiActivity macEntry() {
        // The tracker's guide opens no Bluetooth request, so startOn runs straight away.
        InstructionActivity guide = next(pick("GSM tracker", "GSM tracker"), InstructionActivity.class);
        startOn(guide);
        return next(guide, MacAndImeiActivity.class);
    }

    @Test
    public void typedMacOfAReportedTrackerIsBound() {
        // Reporting in first makes the cloud know this MAC as online before the app asks to bind
        // it.
        BindUi.reportsIn(cloud, "mac", "A0B1C2D3E4F5");
        MacAndImeiActivity entry = macEntry();
        tap(entry, R.id._zbar_input);
        assertEquals(entry.getString(R.string.dev_bind_ap_scan_title), BindUi.title(entry));
        // Ten characters, "A0B1C2D3E4", leave the go button disabled; the full twelve below are
        // typed before it is tapped.
        BindUi.type(entry, R.id.macandimei, "A0B1C2D3E4");
        assertFalse(entry.findViewById(R.id.go_conn_ap).isEnabled());
        BindUi.type(entry, R.id.macandimei, "A0B1C2D3E4F5");
        tap(entry, R.id.go_conn_ap);

        ScanAndBindActivity bind = next(entry, ScanAndBindActivity.class);
        until(() -> !BindUi.results.isEmpty());
        DeviceBean device = (DeviceBean) BindUi.results.get(0);
        assertEquals(1012, device.getProductId());
        assertEquals("A0B1C2D3E4F5", device.getMacAddress());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void labelScannedOfATrackerNotYetOnlineEndsOnTheFailedPage() {
        MacAndImeiActivity entry = macEntry();
        // A CODE_128 label with a MAC that never reported in, unlike A0B1C2D3E4F5 above.
        BindUi.cameraSees(entry, BarcodeFormat.CODE_128, "A0B1C2D3E4F6");
        ScanAndBindActivity bind = next(entry, ScanAndBindActivity.class);

        // Waits for the bind screen to start any screen at all, then checks that it is the failed
        // page.
        until(() -> BindUi.started(bind) != null);
        FailedActivity failed = next(bind, FailedActivity.class);
        assertEquals(failed.getString(R.string.devbind_failed_titile), BindUi.title(failed));
        BindUi.tapText(failed, failed.getString(R.string.dev_bind_ui_retry));
        // Retry leads back to the guide with the same product, 1012.
        assertEquals(1012, carried(next(failed, InstructionActivity.class)).getProductId());
    }

    @Test
    @Config(shadows = AppCannotJoinWifi.class)
    public void deviceHotspotTheAppCannotJoinIsJoinedByTheUser() {
        WiFiInfoActivity wifi = next(pick("AP kettle", "AP kettle"), WiFiInfoActivity.class);
        // The Wi-Fi entry shows the phone's current network, set by start().
        until(() -> shows(wifi, BindUi.HOME_WIFI));
        BindUi.type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);
        InstructionActivity guide = next(wifi, InstructionActivity.class);
        startOn(guide);
        ScanAndBindActivity scan = next(guide, ScanAndBindActivity.class);

        // the kettle's hotspot in the phone's Wi-Fi scans
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "HET_00A101";
        hotspot.BSSID = "5c:cf:7f:00:a1:01";
        hotspot.capabilities = "[ESS]";
        hotspot.frequency = 2412;
        WifiManager wifiManager = (WifiManager) Cloud.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(hotspot));
        // The broadcast is sent every round, because the screen may start listening for scan
        // results only after the first one.
        until(() -> {
            Cloud.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return dialogShows("5CCF7F00A101");
        });
        tapInDialog("5CCF7F00A101");
        assertEquals(scan.getString(R.string.devbind_step1), progress(scan));

        // the app's own attempts to join the hot spot fail; after a while it asks the user
        until(() -> ConnectApActivity.class.getName().equals(BindUi.started(scan)), 90);
        ConnectApActivity connect = next(scan, ConnectApActivity.class);
        assertEquals("HET_00A101", ((TextView) connect.findViewById(R.id.target_ap)).getText().toString());
        BindUi.tapText(connect, connect.getString(R.string.dev_bind_ui_conn_ap_btn));
        // The settings intent has no component, so started() returns its action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, BindUi.started(connect));
        // The user joins the hot spot in settings. The connectivity broadcast this sends lets
        // ConnectApActivity finish.
        BindUi.onWiFi("HET_00A101", 2412);
        until(connect::isFinishing);
        until(() -> progress(scan).equals(scan.getString(R.string.devbind_step2)), 30);
    }

    @Test
    public void zigbeeSubDeviceJoinsThroughTheOnlineGatewayPicked() {
        // Gateway product 7710 is bound to this account, then reported online, so the app can
        // offer it.
        BindUi.owned(cloud, 7710, "00158D00AA000001");
        BindUi.reportsIn(cloud, "mac", "00158D00AA000001"); // the gateway is on and online
        InstructionActivity guide = next(pick("HoT gateway", "Zigbee 3.0 switch"), InstructionActivity.class);
        startOn(guide);

        // The gateways on offer are listed by MAC.
        until(() -> dialogShows("00158D00AA000001")); // the account's gateways to choose from
        tapInDialog("00158D00AA000001");
        ScanAndBindActivity bind = next(guide, ScanAndBindActivity.class);
        until(() -> !cloud.requestsTo("/device/config/set").isEmpty());
        // The first config the app sends carries "bdb":1.
        assertTrue(cloud.requestsTo("/device/config/set").get(0).params.get("json").contains("\"bdb\":1"));
        // the gateway, opened for joining, lets the switch in: the cloud binds it to the gateway's owner
        BindUi.owned(cloud, 7711, "00158D00BB000002");

        // The bind ends with the screen finishing, within 30 seconds.
        until(bind::isFinishing, 30);
        List<CloudServer.Request> configs = cloud.requestsTo("/device/config/set");
        // Several configs may be sent, so the last one is checked: it carries "bdb":0.
        assertTrue(configs.get(configs.size() - 1).params.get("json").contains("\"bdb\":0"));
    }
}
