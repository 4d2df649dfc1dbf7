/*
 * Drives the bind UI as a user would. start() brings up the local cloud, the app's life cycle and
 * a logged-in account, and puts the phone on Wi-Fi. Tests then open screens with pick() and
 * next(), act on them with tap, type and cameraSees, and wait with until(). Each screen is built
 * from the intent its predecessor started, and next() keeps its controller in a static map so
 * close() can end its life cycle. results, token and that map are static and shared by all
 * helpers, so start() must run first in every test. All waiting advances the main looper's clock
 * in small steps.
 */
package com.dev.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cloud.CloudServer;

import com.dev.bind.ui.HeTBindUILifeCycle;
import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.MainBindActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.HeTBindSdkLifeCycle;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.library.bind.ui.IBindUIService;
import com.calsalio.library.bind.ui.inter.OnDevBindListener;
import com.calsalio.qrcodelib.CaptureActivity;
import com.calsalio.qrcodelib.CaptureHelper;
import com.calsalio.qrcodelib.CodeScanView;
import com.calsalio.qrcodelib.camera.CameraManager;
import com.calsalio.sdk.HService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import testsupport.Cloud;

/**
 * The bind screens as the staff member meets them: the app started as MyApplication starts it
 * (bind UI life cycle registered with HLifeCycleManager, then onCreate), a staff account logged in,
 * a phone on Wi-Fi, and the bind UI opened through the IBindUIService found in HService. Each
 * screen the flow starts is opened from the intent it started.
 */
final class BindUi {

    /**
     * Shared by every test in the JVM, so each start() takes a new number.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    /**
     * The SSID start() puts the phone on; the Wi-Fi entry screen is expected to show it.
     */
    static final String HOME_WIFI = "CareHome-2F";

    /** What the caller of the bind UI (the device list) hears back. */
    static final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Passed to startDevBind. Successes and failures both go into results in arrival order, so
     * tests tell them apart by type: a DeviceBean or an Exception.
     */
    static final OnDevBindListener<DeviceBean> LISTENER = new OnDevBindListener<DeviceBean>() {
        @Override
        public void onDevBindSucess(DeviceBean device) {
            results.add(device);
        }

        @Override
        public void onDevBindFailed(Exception error) {
            results.add(error);
        }
    };

    /** The staff member's session on the cloud. */
    static String token;

    private BindUi() {
    }

    /** App start with the bind UI, a logged-in account and a phone on the home Wi-Fi. */
    static CloudServer start() throws Exception {
        // Frames come every 16 ms of the looper's clock, as on a phone, so the endless animations of
        // the search screen do not keep the main looper busy at one instant.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // a tall phone, so that the whole catalogue is laid out at once
        RuntimeEnvironment.setQualifiers("+h900dp");
        // a new staff account each time, so the cloud's device list holds only this test's devices
        CloudServer cloud = Cloud.start();
        // The first start() in a JVM logs in as "nurse1" and the next as "nurse2", so no account
        // is reused within a run.
        String account = "nurse" + ACCOUNTS.incrementAndGet();
        cloud.addAccount(account, "pass1234", "Wang Fang");
        Application app = Cloud.app();
        // As MyApplication does: its companion block, then the parts of onCreate the bind UI rests on.
        HeTBindSdkLifeCycle.debug = false;
        HLifeCycleManager.getInstance().register(HeTBindUILifeCycle.class);
        AppDelegate.init(app);
        AppDelegate.initActiveAndroid();
        HLifeCycleManager.getInstance().onCreate(app);
        // the catalogue kept in memory belongs to the previous run's database
        DevAllBean.data = null;
        // results is static, so events left by an earlier test in the same JVM are dropped here.
        // Tests can then read results.get(0) as their own first event.
        results.clear();

        // Success and error both land in got, so either one ends the wait. An error value then
        // fails the test at the cast below.
        AtomicReference<Object> got = new AtomicReference<>();
        new LoginApi().login("", account, "pass1234").subscribe(got::set, got::set);
        // The login answer is delivered on the main thread, so got is only set once until() runs
        // the looper.
        until(() -> got.get() != null);
        @SuppressWarnings("unchecked")
        ApiResult<AuthModel> login = (ApiResult<AuthModel>) got.get();
        // The login is stored in TokenManager as the app keeps it. token keeps the same access
        // token for owned(), which sends it in its own form.
        TokenManager.getInstance().setAuthModel(login.getData());
        token = login.getData().getAccessToken();

        // Granted ahead of time, so a screen's permission check never finds one of these missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // 2437 MHz is channel 6 of the 2.4 GHz band.
        onWiFi(HOME_WIFI, 2437);
        // One back-facing camera, id 0 and orientation 0, is registered so the scan screens have a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
        return cloud;
    }

    /**
     * A Wi-Fi or cellular device (the stand-in is the test) reporting in to the cloud by itself,
     * as it does once powered and online: its MAC or IMEI, with no credential.
     */
    static void reportsIn(CloudServer cloud, String field, String address) {
        // field is "mac" or "imei", so the form reads, for example, "imei=860000000012398". post()
        // fails the test unless the cloud accepts it.
        post(cloud, "/v1/device/report", field + "=" + address);
    }

    /** A device of the product bound to the staff member's account (as an earlier bind left it). */
    static void owned(CloudServer cloud, int productId, String mac) {
        // Needs token, so it only works after start(). Example form:
        // "productId=7710&mac=00158D00AA000001&accessToken=…".
        post(cloud, "/v1/device/bind", "productId=" + productId + "&mac=" + mac + "&accessToken=" + token);
    }

    /**
     * Sends a form-encoded POST to the cloud's address plus path. An IOException, including an
     * error status met when the reply is read, becomes an AssertionError.
     */
    private static void post(CloudServer cloud, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cloud.getAddress() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
            String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
            // A plain substring check on the raw JSON, so the reply must contain "code":0 written
            // without spaces.
            assertTrue(path + ": " + reply, reply.contains("\"code\":0"));
            c.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone joins a Wi-Fi network on the given channel frequency (MHz). */
    static void onWiFi(String ssid, int frequency) {
        Application app = Cloud.app();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("a4:50:46:10:20:30");
        shadowOf(info).setFrequency(frequency);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address low byte first: 0x7F, 0x00, 0x00, 0x01 read from the low end
        // give 127.0.0.1.
        dhcp.gateway = 0x0100007F; // 127.0.0.1: the network's gateway (a device AP's own address)
        // The phone's own address is the same loopback address.
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, and it must be set before the
        // broadcast below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Receivers registered for connectivity changes run and read the state set above. Later
        // calls to onWiFi rely on this to signal that the network changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The bind UI service the app finds in HService. */
    @SuppressWarnings("unchecked")
    static IBindUIService<DeviceBean, Object> service() {
        // The assertion turns a missing registration into a clear failure, instead of a
        // NullPointerException at the first startDevBind.
        IBindUIService<DeviceBean, Object> service = HService.getService(IBindUIService.class);
        assertNotNull("bind UI service registered", service);
        return service;
    }

    /** A screen of the host app (the device list) from which the bind UI is opened. */
    static Activity host() {
        // A bare Activity taken through its life cycle by setup(). It serves only as the context
        // whose started intents next() reads.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the given one started last, checking which it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This consumes the most recent started intent, so each started screen can be opened only
        // once. started() only peeks.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the screen gets its extras, such as the DevProductBean
        // that carried() reads.
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        opened.put(screen.get(), screen);
        return screen.get();
    }

    /**
     * Keyed by activity instance; holds only screens built by next().
     */
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    /** Closes a screen opened by next() as the system closes a finished one. */
    static void close(Activity screen) {
        // Only screens opened by next() may be passed. Any other screen makes remove return null,
        // which throws a NullPointerException here. idle() then runs the work posted while the
        // screen was torn down.
        opened.remove(screen).pause().stop().destroy();
        idle();
    }

    /** The next screen started, by class name, or null. */
    static String started(Activity from) {
        // Leaves the intent in place for a later next(). An intent with no component, such as the
        // Wi-Fi settings intent, yields its action instead, so tests can compare against
        // Settings.ACTION_WIFI_SETTINGS.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().getClassName();
    }

    /**
     * Opens the bind UI from the host screen as the device list does, picks the product's type
     * and taps the product; returns the catalogue screen (the product's next screen is started).
     */
    static MainBindActivity pick(String typeName, String productName) {
        Activity host = host();
        service().startDevBind(host, LISTENER);
        MainBindActivity main = next(host, MainBindActivity.class);
        View menu = main.findViewById(R.id.lv_menu);
        View grid = main.findViewById(R.id.lv_home);
        // The menu and the grid fill from cloud answers, so each tap waits until its text is
        // shown.
        until(() -> shows(menu, typeName));
        tapText(menu, typeName);
        until(() -> shows(grid, productName));
        tapText(grid, productName);
        return main;
    }

    /** Types into an edit field as the keyboard does. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // Clearing first replaces any earlier text, so a second call with a longer value, as in
        // the MAC tests, leaves only the new text.
        field.setText("");
        field.append(text);
        idle();
    }

    /** The toast shown last. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The product a screen was opened with. */
    static DevProductBean carried(Activity screen) {
        // Null if the screen was opened without this extra.
        return (DevProductBean) screen.getIntent().getSerializableExtra("DevProductBean");
    }

    // ---------------------------------------------------------------- camera

    /**
     * The phone's camera, pointed at a printed code, on the scan screen shown: the screen's
     * preview surface is created (as when it appears), and preview frames showing the code (an
     * NV21 picture, white around the black modules) are handed to the scanner until the screen
     * stops asking for frames.
     */
    static void cameraSees(Activity screen, BarcodeFormat format, String text) {
        SurfaceView surface = firstOf(screen.getWindow().getDecorView(), SurfaceView.class);
        assertNotNull("no camera preview on " + screen, surface);
        CameraManager cameras = cameraManager(screen);
        // The camera is opened only by the screen's own surface callbacks, fired here as they
        // would be when the surface appears. If the camera is already open, they are not fired
        // again.
        if (!cameras.isOpen()) {
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
            }
        }
        assertTrue("camera not open", cameras.isOpen());
        Point size = cameras.getCameraResolution();
        Rect box = cameras.getFramingRectInPreview();
        // An NV21 buffer is the full-size Y plane plus half as many bytes of interleaved chroma.
        // For example, 1920x1080 gives 2,073,600 + 1,036,800 = 3,110,400 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // 0xEB (235) is the top of video-range luma, which is white. The 0x10 (16) written for the
        // modules below is the bottom, which is black.
        Arrays.fill(frame, (byte) 0xEB);
        try {
            // The code takes 90% of the framing rect's shorter side. For a 600x400 box, side is
            // 360: a QR code is drawn 360x360, and a one-dimensional format 540x360.
            int side = Math.min(box.width(), box.height()) * 9 / 10;
            BitMatrix code = new MultiFormatWriter().encode(text, format,
                    format == BarcodeFormat.QR_CODE ? side : box.width() * 9 / 10, side);
            // The code is centred on the framing rect in preview coordinates, so a crop to that
            // rect holds all of it. The code must fit inside the frame, or the writes below go out
            // of bounds.
            int left = box.centerX() - code.getWidth() / 2;
            int top = box.centerY() - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Row-major index into the Y plane: row (top + y) times the preview width,
                        // plus the column.
                        frame[(top + y) * size.x + left + x] = 0x10;
                    }
                }
            }
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        Camera camera = cameras.getOpenCamera().getCamera();
        // the scanner asks for one frame at a time, each time it is done with the last one; it stops
        // asking once it has read a code
        for (int i = 0; i < 20 && cameras.isOpen() && shadowOf(camera).isPreviewing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A screen with a CodeScanView in its view tree uses that view's manager. Otherwise the screen
     * must be a CaptureActivity, whose private mCaptureHelper is read by reflection.
     */
    private static CameraManager cameraManager(Activity screen) {
        CodeScanView view = firstOf(screen.getWindow().getDecorView(), CodeScanView.class);
        if (view != null) {
            return view.getCameraManager();
        }
        try {
            Field f = CaptureActivity.class.getDeclaredField("mCaptureHelper");
            f.setAccessible(true);
            return ((CaptureHelper) f.get(screen)).getCameraManager();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, root included; returns the first match in child order, or null.
     */
    private static <V> V firstOf(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- views

    /** Taps the row or button showing exactly this text. */
    static void tapText(View root, String text) {
        // Matches the whole text exactly.
        View v = find(root, text);
        assertNotNull("no view shows \"" + text + "\"", v);
        // The text usually sits on a child TextView inside a clickable row, so the search climbs
        // to the nearest ancestor with a click listener. It stops at the view root, whose parent
        // is not a View.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing to tap around \"" + text + "\"", v);
        v.performClick();
        idle();
    }

    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        // Clicks even a disabled view, so tests check isEnabled themselves where that matters.
        v.performClick();
        idle();
    }

    /** Whether a shown view carries this text. */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // An INVISIBLE or GONE view hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Equality on the text's string value, so "AP kettle" does not match a longer label that
        // contains it.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        // ShadowDialog keeps the latest dialog even after it is dismissed. The isShowing check
        // makes a dismissed dialog count as none.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static boolean dialogShows(String text) {
        Dialog d = dialog();
        return d != null && shows(d.getWindow().getDecorView(), text);
    }

    static void tapInDialog(String text) {
        // Needs a dialog showing, or dialog() returns null and this throws. Call it after
        // dialogShows has held.
        tapText(dialog().getWindow().getDecorView(), text);
    }

    /** Ticks the guide's box and taps its start button. */
    static void startOn(Activity guide) {
        ((CheckBox) guide.findViewById(R.id.sureabove)).setChecked(true);
        // The box is ticked before the start button is tapped, as a user would do.
        tap(guide, R.id.start_scan);
    }

    /** Lets the main thread run what is due in the next 50 ms (layout passes included). */
    static void idle() {
        // With frames every 16 ms, 50 ms of looper clock runs about three frames.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper, moving its clock on by 10 ms a round, until the condition holds (cloud
     * answers arrive on the main thread; screens lay out on their frames).
     */
    static void until(BooleanSupplier condition) {
        // The default timeout is 20 seconds of real time.
        until(condition, 20);
    }

    static void until(BooleanSupplier condition, int seconds) {
        // The deadline is wall-clock time, while each round moves the looper's clock 10 ms and
        // sleeps at least 2 ms. A 20 s wait is therefore at most 10,000 rounds, or about 100 s of
        // looper time. A condition that is already true returns at once without running the
        // looper.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String title(Activity activity) {
        // Reads the common top bar's title; a screen without that bar makes this throw.
        return String.valueOf(((TextView) activity.findViewById(
                R.id.common_top_bar_title)).getText());
    }
}
