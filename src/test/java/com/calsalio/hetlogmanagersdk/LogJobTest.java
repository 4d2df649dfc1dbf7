/*
 * Checks that the log SDK writes its records to files under its log root, and that
 * LogUploadService posts them to the cloud as a zip. startedOnWifi starts the SDK through
 * HLifeCycleManager, as the app does, and reports the active network as connected Wi-Fi. Each test
 * logs, runs the upload service once and unzips the recorded Upload.zip part to search its text.
 * The block test drives the main Looper's Printer by hand. The last test checks that a save after
 * an upload goes to a file under a new name.
 */
package com.calsalio.hetlogmanagersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import cloud.CloudServer;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.hetlogmanagersdk.upload.LogUploadService;
import com.calsalio.library.log.ILogSDK;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.block.LogMonitor;
import com.calsalio.log.save.LogConstant;
import com.calsalio.sdk.HService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import testsupport.Cloud;

/** F2: records kept by Logc are written by the log writer and reach the cloud in the upload service's POST. */
@RunWith(RobolectricTestRunner.class)
public class LogJobTest {

    @Test
    public void savedExceptionIsUploadedAsZip() throws Exception {
        CloudServer cloud = startedOnWifi();

        @SuppressWarnings("unchecked")
        ILogSDK<Object> log = HService.getService(ILogSDK.class);
        log.hetMobLogError("pump 3 stopped");
        log.saveException(new IllegalStateException("sensor lost"));

        // Builds the upload service and delivers one start command, which begins its upload.
        Robolectric.buildIntentService(LogUploadService.class, new Intent()).create().startCommand(0, 1);

        // Waits for the request, since it arrives later than startCommand returns.
        Cloud.until(() -> !cloud.requestsTo("/app/cms/app/upgrade/upload").isEmpty());
        CloudServer.Request upload = cloud.requestsTo("/app/cms/app/upgrade/upload").get(0);
        assertEquals("POST", upload.method);
        // The "log" parameter names the file part, and the upload's files are keyed by that name.
        assertEquals("Upload.zip", upload.params.get("log"));
        String content = unzip(upload.files.get("Upload.zip"));
        // The error message logged before the exception reached the uploaded zip.
        assertTrue(content, content.contains("pump 3 stopped"));
        assertTrue(HetLogRecord.getInstance().getLogROOTPath() != null);
    }

    @Test
    public void slowMainThreadMessageIsUploadedAsBlockLog() throws Exception {
        CloudServer cloud = startedOnWifi();

        // Robolectric's paused looper never calls the Looper's Printer, so the two lines the main
        // Looper prints around a message are fed to the Printer the SDK installed on it.
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // The first of the two lines the Printer receives: a message dispatch begins.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {5e2de80} null: 0");
        SystemClock.sleep(LogMonitor.DEFAULT_DURATION + 100); // the message runs 1.1 s (Robolectric's clock)
        Cloud.until(() -> LogMonitor.getStackTrace() != null); // the monitor thread took the main stack
        // The closing line ends the message after 1.1 s, longer than the monitor's limit.
        printer.println("<<<<< Finished to Handler (android.os.Handler) {5e2de80} null");

        // Block logs sit in the BLOCK_LOG folder under "HetLog" in the log root.
        File blockLogs = new File(HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.BLOCK_LOG);
        Cloud.until(() -> blockLogs.listFiles() != null && blockLogs.listFiles().length > 0
                && blockLogs.listFiles()[0].length() > 0);
        Robolectric.buildIntentService(LogUploadService.class, new Intent()).create().startCommand(0, 1);

        Cloud.until(() -> !cloud.requestsTo("/app/cms/app/upgrade/upload").isEmpty());
        String content = unzip(cloud.requestsTo("/app/cms/app/upgrade/upload").get(0).files.get("Upload.zip"));
        // The record's name carries the measured 1100 ms: DEFAULT_DURATION plus the 100 slept past
        // it.
        assertTrue(content, content.contains("\"name\":\"Block 1100ms\""));
        assertTrue(content, content.contains("\"tp\":\"Block\""));
    }

    @Test
    public void aLogSavedAfterAnUploadGoesToANewFileNotUnderTheUploadedName() throws Exception {
        CloudServer cloud = startedOnWifi();
        @SuppressWarnings("unchecked")
        ILogSDK<Object> log = HService.getService(ILogSDK.class);
        File debugLogs = new File(HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + LogConstant.DEBUG_LOG);

        log.saveException(new IllegalStateException("sensor lost"));
        // The saved exception has to reach a single non-empty debug log file before its name is
        // taken.
        Cloud.until(() -> debugLogs.listFiles() != null && debugLogs.listFiles().length == 1
                && debugLogs.listFiles()[0].length() > 0);
        String uploaded = debugLogs.listFiles()[0].getName();
        Robolectric.buildIntentService(LogUploadService.class, new Intent()).create().startCommand(0, 1);
        Cloud.until(() -> !cloud.requestsTo("/app/cms/app/upgrade/upload").isEmpty());

        log.saveException(new IllegalStateException("sensor back"));
        // After the upload, the next save leaves one file again, under a different name.
        Cloud.until(() -> debugLogs.listFiles().length == 1 && debugLogs.listFiles()[0].length() > 0);
        assertNotEquals(uploaded, debugLogs.listFiles()[0].getName());
    }

    /** The cloud, with the log SDK started as the app starts it and the phone on Wi-Fi. */
    private static CloudServer startedOnWifi() throws Exception {
        CloudServer cloud = Cloud.start();
        AppDelegate.init(Cloud.app());
        // Registers and creates the log manager's lifecycle the way the app's start does.
        HLifeCycleManager.getInstance().register(LogManagerLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        ConnectivityManager cm = (ConnectivityManager) Cloud.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The tests expect their uploads to go ahead with the network reported as connected Wi-Fi.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return cloud;
    }

    /**
     * Concatenates every entry's text as UTF-8, so one contains() check searches all the files in
     * the zip.
     */
    private static String unzip(byte[] zip) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                sb.append(out.toString("UTF-8"));
            }
        }
        return sb.toString();
    }
}
