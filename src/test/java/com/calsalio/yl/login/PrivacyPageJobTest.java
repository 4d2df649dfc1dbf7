/*
 * Finds the clickable span in the login screen's privacy line, checks that it covers 《用户隐私协议》 and
 * clicks it directly. The activity it starts is created from the next started intent. The test
 * checks that this is the privacy screen and that it shows the agreement title. It then reads the
 * URL the inner WebView last loaded and confirms that the page the cloud serves there contains the
 * agreement's name.
 */
package com.calsalio.yl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.login.activity.H5PrivacyActivity;
import com.calsalio.yl.login.activity.LoginActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A4: the 《用户隐私协议》 link of the login screen opens the agreement page of the H5 host in a web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrivacyPageJobTest {

    @Test
    public void theLinkOpensTheAgreementPage() throws Exception {
        CloudServer cloud = AppCloud.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView line = login.findViewById(R.id.tvPrivacyPolicy);
        Spanned text = (Spanned) line.getText();
        // Only the first clickable span is used; its start and end offsets give the linked text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户隐私协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling the span's onClick does what a tap on that part of the line would do.
        links[0].onClick(line);

        Activity page = AppCloud.open(AppCloud.nextStarted());
        assertEquals(H5PrivacyActivity.class, page.getClass());
        assertTrue(AppCloud.texts(page).contains(login.getString(R.string.user_privacy_agreement)));
        WebView web = page.findViewById(R.id.webView);
        // The code casts the first child of the Tencent WebView to android.webkit.WebView, whose
        // shadow records the last loaded URL.
        String url = shadowOf((android.webkit.WebView) web.getChildAt(0)).getLastLoadedUrl();
        assertEquals(cloud.getAddress() + "/" + AppRoutes.PRIVACY_PAGE, url);
        // Fetching the URL proves the cloud actually serves a page there, not just that the
        // address was built right.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户隐私协议"));
        }
    }
}
