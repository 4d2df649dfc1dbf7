/*
 * Uploads one small text file for a signed-in staff account and checks where it landed and how the
 * cloud was asked for storage details. The file is written into the activity's files directory and
 * passed to UploadUtils.upLoad. The callback stores either the returned address or a failure
 * string in a shared reference, and the test waits on that reference. The address, the stored
 * bytes and the uploader are then checked against the cloud's record. Last, the first bucket-info
 * request and the first credential request are read back for their cache header and their token.
 */
package com.calsalio.yl.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.h5.sdk.callback.UploadCallBack;
import com.calsalio.h5.sdk.utils.UploadUtils;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A19: a file the app uploads (UploadUtils) goes to the object storage the cloud hands out: the
 * bucket info and temporary credentials of the session (asked for with no-store, so never cached),
 * then one signed PUT of the file; the callback gets its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UploadJobTest {

    @Test
    public void fileGoesToTheSessionsBucketWithFreshCredentials() throws Exception {
        // Order matters here: staff is given the running cloud and the account, and signIn follows
        // so the upload runs inside a session.
        CloudServer cloud = AppCloud.start();
        String account = "13900000019";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File record = new File(screen.getFilesDir(), "care-record-1214.txt");
        // These exact bytes are later compared byte for byte with what the cloud stored. The
        // encoding only has to be the same on both sides, and both sides read this one array.
        Files.write(record.toPath(), "08:05 助浴 张秀英".getBytes("UTF-8"));

        // Stays null until a callback fires. A failure is stored as text too, so the wait below
        // ends on either outcome, and the address assertion then shows the failure message instead
        // of hanging.
        AtomicReference<String> url = new AtomicReference<>();
        UploadUtils.upLoad(screen, record.getPath(), new UploadCallBack() {
            @Override
            public void onSuccess(String address) {
                url.set(address);
            }

            @Override
            public void onFailed(int code, String msg) {
                url.set("failed " + code + " " + msg);
            }
        });
        Screen.until(() -> url.get() != null);

        // The expected key is the account's bucket path plus the file's own name, e.g.
        // bucket/care-record-1214.txt. The public address is the cloud address, a slash and that
        // key.
        String object = H5Routes.bucket(account) + "/care-record-1214.txt";
        assertEquals(cloud.getAddress() + "/" + object, url.get());
        assertArrayEquals(Files.readAllBytes(record.toPath()), cloud.file(object));
        assertEquals(account, H5Routes.uploaderOf(cloud, object));
        // Only the first request to each path is checked. Each must carry cache-control no-store
        // and an access token that the cloud maps back to the signed-in account.
        for (String path : new String[]{"/fileUpload/getBucketInfo", "/fileUpload/getCredential"}) {
            CloudServer.Request asked = cloud.requestsTo(path).get(0);
            assertEquals("no-store", asked.headers.get("cache-control"));
            assertEquals(account, cloud.accountOf(asked.params.get("accessToken")));
        }
    }
}
