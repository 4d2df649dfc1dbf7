/*
 * Contrasts the two send throttles, with recorders in place of the real senders. SenderRule is
 * timed on Robolectric's main-looper clock, and each record notes when it ran off the main looper,
 * so the exact list comparisons also prove that every send ran on the main looper.
 * DeviceSendDataStrategy is checked to pass packets straight through.
 */
package com.calsalio.device;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.device.sdk.util.SenderRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** How fast commands leave: the SDK facades' SenderRule and the control delegates' DeviceSendDataStrategy. */
@RunWith(RobolectricTestRunner.class)
public class SendRateRulesTest {

    /**
     * toString gives each listener a name, so the record shows which listener travelled with which
     * command.
     */
    private static OnSendListener named(String name) {
        return new OnSendListener() {
            @Override
            public void onSucess() {
            }

            @Override
            public void onFailed(int code, Throwable throwable) {
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void theFacadesSendAtOnceThenAtMostOnceASecondKeepingOnlyTheNewestCommand() {
        List<String> sent = new CopyOnWriteArrayList<>();
        SenderRule rule = new SenderRule((data, listener) -> sent.add(data + "/" + listener
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")));

        // The first command goes out synchronously, inside notifyData.
        rule.notifyData("25", named("first"));
        assertEquals(Arrays.asList("25/first"), sent);

        // At 400 ms two more commands arrive. The window opened by the first send closes at 1000
        // ms, so nothing goes out at 999 ms and only the newest, 27 with third, goes at 1000; 26
        // is dropped.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        rule.notifyData("26", named("second"));
        rule.notifyData("27", named("third"));
        ShadowLooper.idleMainLooper(599, TimeUnit.MILLISECONDS);
        assertEquals(1, sent.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("25/first", "27/third"), sent);

        // At 1999 ms, less than a second after 27, command 28 waits and leaves at 2000.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        rule.notifyData("28", named("fourth"));
        assertEquals(2, sent.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("28/fourth", sent.get(2));

        // At 3000 ms a full second has passed since the last send, so 29 goes out at once.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        rule.notifyData("29", named("fifth"));
        assertEquals("29/fifth", sent.get(3));
    }

    @Test
    public void theDelegatesHandEveryCommandOnAtOnceAndInOrder() {
        List<String> sent = new CopyOnWriteArrayList<>();
        DeviceSendDataStrategy strategy = new DeviceSendDataStrategy(
                packet -> sent.add(((SendPacketData<?>) packet).getJson()));

        // Each packet is handed on inside addFilter, with none merged or held back.
        strategy.addFilter(new SendPacketData<>("{\"temp\":25}", null));
        strategy.addFilter(new SendPacketData<>("{\"temp\":26}", null));
        strategy.addFilter(new SendPacketData<>("{\"temp\":27}", null));
        assertEquals(Arrays.asList("{\"temp\":25}", "{\"temp\":26}", "{\"temp\":27}"), sent);
    }
}
