/*
 * Follows the Wi-Fi bind path from the network page through the guide into the search, checking
 * what each screen passes on in its intent. The network page goes on only with a readable network
 * name. The guide's start button needs its box ticked. A password that led to the guide is filled
 * in again the next time the page opens.
 */
package com.dev.bind;

import static com.dev.bind.BindUi.HOME_WIFI;
import static com.dev.bind.BindUi.carried;
import static com.dev.bind.BindUi.next;
import static com.dev.bind.BindUi.pick;
import static com.dev.bind.BindUi.shows;
import static com.dev.bind.BindUi.tap;
import static com.dev.bind.BindUi.type;
import static com.dev.bind.BindUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.InstructionActivity;
import com.dev.bind.ui.activity.MainBindActivity;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D3: Wi-Fi entry, then the guide whose box must be ticked before the search starts. */
@RunWith(RobolectricTestRunner.class)
public class BindUiWiFiTest {
    @Before
    public void setUp() throws Exception {
        BindUi.start();
    }

    /**
     * Does not wait for the network name; each test waits for what it expects the page to show.
     */
    private WiFiInfoActivity wifiPage() {
        MainBindActivity main = pick("AP kettle", "AP kettle");
        return next(main, WiFiInfoActivity.class);
    }

    @Test
    public void networkAndPasswordGoToTheGuideAndThePasswordIsRemembered() {
        WiFiInfoActivity wifi = wifiPage();
        until(() -> shows(wifi, HOME_WIFI));
        type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);

        InstructionActivity guide = next(wifi, InstructionActivity.class);
        assertEquals(HOME_WIFI, carried(guide).getWiFiBean().getSsid());
        assertEquals("tea-garden-9", carried(guide).getWiFiBean().getPassword());
        // Going on finishes the Wi-Fi page, so the guide does not return to it on back.
        assertTrue(wifi.isFinishing());

        // A fresh Wi-Fi page fills in the remembered password asynchronously, hence the wait.
        WiFiInfoActivity again = wifiPage();
        until(() -> "tea-garden-9".equals(((TextView) again.findViewById(R.id.pass)).getText().toString()));
    }

    @Test
    public void aNetworkWithoutReadableNameIsRefused() {
        // Android reports this placeholder when the connected network's name can't be read, and
        // the page must treat it as no usable network.
        BindUi.onWiFi("<unknown ssid>", 2437);
        WiFiInfoActivity wifi = wifiPage();
        until(() -> shows(wifi, wifi.getString(R.string.dev_change_wifi)));
        tap(wifi, R.id.bind_next);

        // Next with no usable network opens nothing and only shows the toast asking to change
        // network.
        assertNull(BindUi.started(wifi));
        assertEquals(wifi.getString(R.string.dev_change_wifi_cur), BindUi.toast());
    }

    @Test
    public void theGuideStartsTheSearchOnlyOnceItsBoxIsTicked() {
        WiFiInfoActivity wifi = wifiPage();
        until(() -> shows(wifi, HOME_WIFI));
        type(wifi, R.id.pass, "tea-garden-9");
        tap(wifi, R.id.bind_next);
        InstructionActivity guide = next(wifi, InstructionActivity.class);

        // The start button stays disabled until the box below is ticked.
        assertFalse(guide.findViewById(R.id.start_scan).isEnabled());
        ((CheckBox) guide.findViewById(R.id.sureabove)).setChecked(true);
        assertTrue(guide.findViewById(R.id.start_scan).isEnabled());
        tap(guide, R.id.start_scan);
        ScanAndBindActivity scan = next(guide, ScanAndBindActivity.class);
        assertEquals(HOME_WIFI, carried(scan).getWiFiBean().getSsid());
        assertTrue(guide.isFinishing());
    }
}
