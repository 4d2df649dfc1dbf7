/*
 * Drives the real bind screens under Robolectric to check the rule each step enforces: which Wi-Fi
 * passwords enable the next button, the 5 GHz warning, what the code scanner accepts, how the
 * guide changes with the product's bind type, the exit prompt on the search screen, and refusing
 * an offline gateway. Each test walks the screens with the BindUi helpers, where next builds the
 * activity that the previous screen's intent names. It waits with until wherever a screen fills
 * itself in or reacts asynchronously.
 */
package com.dev.bind;

import static com.dev.bind.BindUi.HOME_WIFI;
import static com.dev.bind.BindUi.carried;
import static com.dev.bind.BindUi.dialogShows;
import static com.dev.bind.BindUi.next;
import static com.dev.bind.BindUi.pick;
import static com.dev.bind.BindUi.shows;
import static com.dev.bind.BindUi.startOn;
import static com.dev.bind.BindUi.tap;
import static com.dev.bind.BindUi.tapInDialog;
import static com.dev.bind.BindUi.type;
import static com.dev.bind.BindUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cloud.CloudServer;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.InstructionActivity;
import com.dev.bind.ui.activity.MainBindActivity;
import com.dev.bind.ui.activity.QrCodeScanActivity;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D2, D3: the rules the bind screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BindUiRulesTest {
    /**
     * The test cloud returned by BindUi.start, kept so a test can give the signed-in user devices
     * before a screen reads them.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = BindUi.start();
    }

    /**
     * Picks the Wi-Fi product, then waits until its page shows the network the phone is on, so
     * typing only starts once the page has read the current network.
     */
    private static WiFiInfoActivity wifiPage() {
        WiFiInfoActivity wifi = next(pick("AP kettle", "AP kettle"), WiFiInfoActivity.class);
        until(() -> shows(wifi, HOME_WIFI));
        return wifi;
    }

    @Test
    public void wifiPasswordNeedsEightCharactersWithoutChineseOrTheNoPasswordBox() {
        WiFiInfoActivity wifi = wifiPage();
        View next = wifi.findViewById(R.id.bind_next);
        // Seven characters is one short of the eight needed, so next stays disabled; the
        // nine-character password below enables it.
        type(wifi, R.id.pass, "short7!");
        assertFalse(next.isEnabled());
        type(wifi, R.id.pass, "garden-88");
        assertTrue(next.isEnabled());

        // Chinese characters are not kept: the field is emptied and a toast says why, so next goes
        // back to disabled even though the text was long enough.
        type(wifi, R.id.pass, "花园1234567");
        assertEquals("", ((TextView) wifi.findViewById(R.id.pass)).getText().toString());
        assertEquals(wifi.getString(R.string.dev_wifi_pass_no_chinese), BindUi.toast());
        assertFalse(next.isEnabled());

        ((CheckBox) wifi.findViewById(R.id.emptypass)).setChecked(true);
        // Ticking the no-password box enables next with an empty field and locks the field.
        assertTrue(next.isEnabled());
        assertFalse(wifi.findViewById(R.id.pass).isEnabled());
    }

    @Test
    public void fiveGigahertzNetworkAsksBeforeGoingOn() {
        // 5180 MHz lies in the 5 GHz band, so the page must warn before the guide opens.
        BindUi.onWiFi(HOME_WIFI, 5180);
        WiFiInfoActivity wifi = wifiPage();
        type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);

        assertTrue(dialogShows(wifi.getString(R.string.txt_5g_tips)));
        // Nothing starts while the warning is up; only go on leads to the guide, which receives
        // the network name.
        assertNull(BindUi.started(wifi));
        tapInDialog(wifi.getString(R.string.txt_goon));
        assertEquals(HOME_WIFI, carried(next(wifi, InstructionActivity.class)).getWiFiBean().getSsid());
    }

    @Test
    public void scannerRefusesWhatIsNoDeviceCodeThenTakesAProductBarCode() {
        // The bind flow is started from a plain host activity through the service, then the
        // scanner is opened from the top bar of the main bind screen.
        Activity host = BindUi.host();
        BindUi.service().startDevBind(host, BindUi.LISTENER);
        MainBindActivity main = next(host, MainBindActivity.class);
        tap(main, R.id.common_top_bar_right_image);
        QrCodeScanActivity scanner = next(main, QrCodeScanActivity.class);

        // A URL in a QR code is not a device code: a dialog offers another scan and the scanner
        // stays open.
        BindUi.cameraSees(scanner, BarcodeFormat.QR_CODE, "https://www.example.com/canteen/menu");
        until(() -> dialogShows(scanner.getString(R.string.re_qr_scan_msg)));
        assertFalse(scanner.isFinishing());
        tapInDialog(scanner.getString(R.string.re_scan_qr));

        // A product bar code is accepted, and the main bind screen goes on to the Wi-Fi page for
        // the product the code names.
        BindUi.cameraSees(scanner, BarcodeFormat.EAN_13, "6901234567892");
        until(() -> BindUi.started(main) != null);
        assertEquals(1004, carried(next(main, WiFiInfoActivity.class)).getProductId());
    }

    @Test
    public void guideFollowsTheBindType() {
        // The Wi-Fi product's guide shows its steps and a button that starts the device search.
        WiFiInfoActivity wifi = wifiPage();
        type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);
        InstructionActivity wifiGuide = next(wifi, InstructionActivity.class);
        assertEquals(View.VISIBLE, wifiGuide.findViewById(R.id.step_view).getVisibility());
        assertEquals(wifiGuide.getString(R.string.start_scan_dev), button(wifiGuide));

        // A Bluetooth product's guide hides the steps, asks the system to turn Bluetooth on, and
        // labels its button next.
        InstructionActivity bleGuide = next(pick("BLE thermometer", "BLE thermometer"), InstructionActivity.class);
        assertEquals(View.GONE, bleGuide.findViewById(R.id.step_view).getVisibility());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bleGuide).getNextStartedActivity().getAction());
        assertEquals(bleGuide.getString(R.string.next), button(bleGuide));

        // The GSM tracker's guide also hides the steps but starts nothing, not even the Bluetooth
        // request.
        InstructionActivity macGuide = next(pick("GSM tracker", "GSM tracker"), InstructionActivity.class);
        assertEquals(View.GONE, macGuide.findViewById(R.id.step_view).getVisibility());
        assertNull(BindUi.started(macGuide));
        assertEquals(macGuide.getString(R.string.next), button(macGuide));
    }

    /**
     * Text of the guide's main button, which holds a different string for each bind type.
     */
    private static String button(Activity guide) {
        return ((Button) guide.findViewById(R.id.start_scan)).getText().toString();
    }

    @Test
    public void leavingTheSearchAsksFirstAndReturnsToWiFiEntry() {
        WiFiInfoActivity wifi = wifiPage();
        type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);
        InstructionActivity guide = next(wifi, InstructionActivity.class);
        // startOn moves past the guide into the search, the screen where back must ask first.
        startOn(guide);
        ScanAndBindActivity scan = next(guide, ScanAndBindActivity.class);

        // The first back press is answered with cancel, so the search screen stays.
        scan.onBackPressed();
        assertTrue(dialogShows(scan.getString(R.string.sure_exit)));
        BindUi.dialog().findViewById(R.id.common_dialog_cancel).performClick();
        assertFalse(scan.isFinishing());

        // The second back press is confirmed: the search screen finishes and reopens the Wi-Fi
        // page for the same product.
        scan.onBackPressed();
        BindUi.dialog().findViewById(R.id.common_dialog_confirm).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(1001, carried(next(scan, WiFiInfoActivity.class)).getProductId());
    }

    @Test
    public void offlineZigbeeGatewayCannotTakeASubDevice() {
        BindUi.owned(cloud, 7710, "00158D00AA000009"); // never reported in: offline
        // For a sub-device under a gateway, the guide lists the user's gateways instead of
        // searching at once.
        InstructionActivity guide = next(pick("HoT gateway", "Zigbee 3.0 switch"), InstructionActivity.class);
        startOn(guide);

        // The offline gateway is still listed by its identifier; choosing it shows the
        // zig_dev_online_txt toast and opens no screen.
        until(() -> dialogShows("00158D00AA000009"));
        tapInDialog("00158D00AA000009");
        assertEquals(guide.getString(R.string.zig_dev_online_txt), BindUi.toast());
        assertNull(BindUi.started(guide));
    }
}
