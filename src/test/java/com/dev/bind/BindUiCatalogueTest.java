/*
 * Covers the catalogue side of the bind UI after BindUi.start(): the by-type catalogue and the
 * simple list loaded from the local cloud, search over the products kept in the local database, a
 * device QR code read through cameraSees, and the library list screen. Each flow test checks which
 * screen a tap starts and the product id that screen carries.
 */
package com.dev.bind;

import static com.dev.bind.BindUi.carried;
import static com.dev.bind.BindUi.next;
import static com.dev.bind.BindUi.shows;
import static com.dev.bind.BindUi.tap;
import static com.dev.bind.BindUi.tapText;
import static com.dev.bind.BindUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calsalio.bind.util.DbUtils;
import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.InstructionActivity;
import com.dev.bind.ui.activity.MainBindActivity;
import com.dev.bind.ui.activity.QrCodeScanActivity;
import com.dev.bind.ui.activity.SearchActivity;
import com.dev.bind.ui.activity.SimpleMainActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;
import com.dev.bind.ui.view.ReadLibraryActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * D1, D2: the bind UI opened from the app through IBindUIService: the cloud's catalogue by device
 * type, the simple list, search over the kept catalogue, and a device's QR code read by the camera;
 * D3: the library list the bind UI adds to the app's extra screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BindUiCatalogueTest {

    @Before
    public void setUp() throws Exception {
        BindUi.start();
    }

    /**
     * Waits for the grid's first load. "AP kettle" is shown before any type is picked, and "BLE
     * scale" is not.
     */
    private MainBindActivity catalogue() {
        Activity host = BindUi.host();
        BindUi.service().startDevBind(host, BindUi.LISTENER);
        MainBindActivity main = next(host, MainBindActivity.class);
        until(() -> shows(main.findViewById(R.id.lv_home), "AP kettle"));
        return main;
    }

    @Test
    public void catalogueByTypeThenProductOpensWiFiEntry() {
        MainBindActivity main = catalogue();
        View menu = main.findViewById(R.id.lv_menu);
        View grid = main.findViewById(R.id.lv_home);
        assertTrue(shows(menu, "GSM tracker"));
        // The grid holds one type's products; tapping "BLE scale" in the menu swaps "AP kettle"
        // out.
        assertFalse(shows(grid, "BLE scale"));

        tapText(menu, "BLE scale");
        until(() -> shows(grid, "BLE scale"));
        assertFalse(shows(grid, "AP kettle"));
        tapText(grid, "BLE scale");
        WiFiInfoActivity wifi = next(main, WiFiInfoActivity.class);
        // 1007 is the BLE scale's product id.
        assertEquals(1007, carried(wifi).getProductId());
    }

    @Test
    public void simpleListShowsTheProductsOfEveryType() {
        Activity host = BindUi.host();
        // startDevSimpleBind opens the single list with every type's products instead of the
        // by-type catalogue.
        BindUi.service().startDevSimpleBind(host, BindUi.LISTENER);
        SimpleMainActivity list = next(host, SimpleMainActivity.class);
        until(() -> shows(list, "GSM tracker"));
        assertTrue(shows(list, "AP kettle") && shows(list, "BLE thermometer"));

        tapText(list, "GSM tracker");
        InstructionActivity guide = next(list, InstructionActivity.class);
        assertEquals(1012, carried(guide).getProductId());
    }

    @Test
    public void searchNarrowsTheKeptCatalogueAsLettersAreTyped() {
        MainBindActivity main = catalogue();
        // Search reads the products stored through DbUtils, so it waits until the catalogue has
        // been saved.
        until(() -> !DbUtils.getAllProducts1().isEmpty()); // the catalogue is kept for search
        tap(main, R.id.search_edit);
        SearchActivity search = next(main, SearchActivity.class);
        until(() -> shows(search, "BLE thermometer") && shows(search, "AP kettle"));

        // The upper-case "THERMO" still keeps "BLE thermometer", so the match ignores case.
        BindUi.type(search, R.id.et_search, "THERMO");
        until(() -> !shows(search, "AP kettle"));
        assertTrue(shows(search, "BLE thermometer"));
        tapText(search, "BLE thermometer");
        InstructionActivity guide = next(search, InstructionActivity.class);
        assertEquals(1008, carried(guide).getProductId());
    }

    @Test
    public void scannedDeviceCodeOpensWiFiEntryForItsProductAndMac() {
        MainBindActivity main = catalogue();
        tap(main, R.id.common_top_bar_right_image);
        QrCodeScanActivity scanner = next(main, QrCodeScanActivity.class);

        // The param JSON carries "a":1001 and "m":"A1B2C3D4E5F6". The assertions below expect them
        // as the product id and the MAC.
        BindUi.cameraSees(scanner, BarcodeFormat.QR_CODE,
                "https://care.example/d?param={\"a\":1001,\"m\":\"A1B2C3D4E5F6\"}");
        // The scanner finishes and hands back to the catalogue screen, which is the one that
        // starts the Wi-Fi entry.
        until(() -> BindUi.started(main) != null);
        assertTrue(scanner.isFinishing());
        WiFiInfoActivity wifi = next(main, WiFiInfoActivity.class);
        assertEquals(1001, carried(wifi).getProductId());
        assertEquals("A1B2C3D4E5F6", carried(wifi).getDeviceMacAddr());
    }

    @Test
    public void libraryListShowsTheLibrariesBuiltIntoTheApp() {
        // Built directly rather than through next(), since no screen starts it here.
        ReadLibraryActivity libraries = Robolectric.buildActivity(ReadLibraryActivity.class).setup().get();
        // The title is filled asynchronously, so the test waits for its heading before looking for
        // the bind UI's own library, hetbinduisdkv4, in the list.
        until(() -> BindUi.title(libraries).startsWith("依赖列表["));
        until(() -> shows(libraries, "库名称:hetbinduisdkv4"));
    }
}
