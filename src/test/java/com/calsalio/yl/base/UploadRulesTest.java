/*
 * Builds a large photo of random pixels and uploads it twice through a private helper. The helper
 * wraps both UploadUtils entry points and blocks until a callback fires. The first try runs before
 * sign-in: it must come back as the cloud's token refusal, and no credential request may be
 * recorded. After sign-in, the second try passes a limit of half the photo's size. The test then
 * checks that a renamed JPEG no larger than that limit landed in the account's bucket.
 */
package com.calsalio.yl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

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
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of uploading: a photo over the size limit goes up as a smaller JPEG copy (the camera
 * screens' 10 MB limit); without a live session the cloud's refusal reaches the caller and
 * nothing is put.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UploadRulesTest {

    /**
     * Returns the callback's outcome as one string: the address on success, or code, space,
     * message on failure. A maxKb of zero or less picks the plain upload; any positive value picks
     * the size-limited one.
     */
    private static String upload(Activity screen, String path, int maxKb) {
        AtomicReference<String> result = new AtomicReference<>();
        UploadCallBack callBack = new UploadCallBack() {
            @Override
            public void onSuccess(String url) {
                result.set(url);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        };
        if (maxKb > 0) {
            UploadUtils.upLoadWithMaxSize(screen, path, maxKb, callBack);
        } else {
            UploadUtils.upLoad(screen, path, callBack);
        }
        Screen.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void bigPhotosGoUpAsASmallerCopyAndNoSessionIsRefused() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000701";
        Screen.staff(cloud, account);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(screen.getFilesDir(), "wound-check.jpg");
        int[] noise = new int[1200 * 1200];
        Random random = new Random(7);
        // Each pixel is fully opaque with a random RGB value. Noise compresses badly as JPEG, so
        // even at quality 100 the file stays large enough that halving its size forces a smaller
        // copy. The fixed seed makes the same file on every run.
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap big = Bitmap.createBitmap(noise, 1200, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            big.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        String refused = upload(screen, photo.getPath(), 0);
        // The failure string begins with the code. Matching TOKEN_INVALID followed by a space
        // accepts that code only, not a longer code that starts with the same digits.
        assertTrue(refused, refused.startsWith(CloudServer.TOKEN_INVALID + " "));
        assertTrue(cloud.requestsTo("/getCredential").isEmpty());

        Screen.signIn(account);
        // Half the file's size in KB, rounded down: a 900 KB photo gives 450. The original cannot
        // pass that limit, so a copy must be made.
        int limitKb = (int) (photo.length() / 1024 / 2);
        String url = upload(screen, photo.getPath(), limitKb);
        // Drops the cloud address and the slash after it, leaving the object key. That key is
        // checked and then read back from the cloud.
        String object = url.substring(cloud.getAddress().length() + 1);
        assertTrue(object, object.startsWith(H5Routes.bucket(account) + "/JPEG_") && object.endsWith(".jpg"));
        assertTrue(cloud.file(object).length / 1024 <= limitKb);
        assertEquals(account, H5Routes.uploaderOf(cloud, object));
    }
}
