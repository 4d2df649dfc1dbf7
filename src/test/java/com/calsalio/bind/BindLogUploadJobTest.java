/*
 * Runs a failed bind in the app, then the log upload that follows. First a leftover debug log is
 * written where earlier failures leave theirs. Then a meter bind by IMEI fails, and the log
 * service is started by hand. The test waits until the cloud has an upload and the leftover file
 * is gone. It then checks the upload's fileType, that its zip holds the bind-state line with the
 * not-online code, and that the leftover's bytes were stored under its own name.
 */
package com.calsalio.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.until;

import android.content.Intent;

import cloud.CloudServer;

import com.calsalio.bind.service.HeTLogIntentService;
import com.calsalio.bind.util.LogcIntentService;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.sdk.LibraryService;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.Cloud;

/**
 * D4 log upload on failure, in the app (MyApplication joins the log SDK and rewrites each cloud call
 * to its proxy path): after a failed bind, the bind-failed screen's call
 * (LogcIntentService.startService) uploads the bind's HeT log lines as a zip and the debug logs
 * left by earlier failures (GiteeSDK), each removed once the cloud stored it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class BindLogUploadJobTest {

    @Test
    public void failedBindUploadsItsLogAndTheDebugLogsLeftOver() throws Exception {
        CloudServer cloud = AppCloud.start();
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        // This file plays the part of a debug log from an earlier failure; the test expects it to
        // be uploaded and then deleted.
        File left = new File(Cloud.app().getExternalFilesDir("gitee/log"), "2026-12-01-101010_Pixel.txt");
        Files.write(left.toPath(), "earlier bind log".getBytes(StandardCharsets.UTF_8));

        @SuppressWarnings("unchecked")
        IBindSDK<ModuleBean, ?> sdk = LibraryService.getService(IBindSDK.class);
        // The module carries no router SSID or password; the bind goes by the IMEI set next.
        ModuleBean meter = BindSession.moduleFor(BindSession.product(8368), null, null);
        meter.setImei("860000000009999");
        BindEvents bind = new BindEvents();
        sdk.bind(meter, bind);
        until(() -> !bind.failures.isEmpty());
        sdk.release();

        LogcIntentService.startService(Cloud.app());
        // Robolectric records a started service instead of running it. The recorded intent is
        // therefore used to build HeTLogIntentService and deliver one start command directly.
        Intent started = Screen.startedService(HeTLogIntentService.class);
        Robolectric.buildIntentService(HeTLogIntentService.class, started).create().startCommand(0, 1);
        // Waits for both the upload request and the leftover's removal, since either can be seen
        // before the other.
        until(() -> !cloud.requestsTo("/v1/app/cms/app/upgrade/upload").isEmpty() && !left.exists());

        CloudServer.Request upload = cloud.requestsTo("/v1/app/cms/app/upgrade/upload").get(0);
        assertEquals("7", upload.params.get("fileType"));
        // The log parameter names the uploaded file part that holds the zip.
        String zip = unzip(upload.files.get(upload.params.get("log")));
        assertTrue(zip, zip.contains("getBindState.code:100022006"));
        assertArrayEquals("earlier bind log".getBytes(StandardCharsets.UTF_8), cloud.file(left.getName()));
    }

    /**
     * Reads every zip entry in order to its end and appends its text as UTF-8; a zip with no
     * entries gives an empty string.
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
