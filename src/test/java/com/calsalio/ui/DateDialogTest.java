/*
 * Shows the date wheel dialog on a Robolectric activity, opened on a day past the end of its
 * month, presses the right-hand button and checks the date the callback receives.
 */
package com.calsalio.ui;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F6: the date wheel dialog clamps the day to the month and hands the chosen date to its callback. */
@RunWith(RobolectricTestRunner.class)
public class DateDialogTest {

    @Test
    public void confirmReportsTheClampedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // February 31 of 2020 does not exist, and 2020 is a leap year, so the expected clamp is
        // 29, not 28.
        CommonDateDialog dialog = new CommonDateDialog(activity, 2020, 2, 31);
        // An array rather than a local int, so the anonymous callback can write the result back.
        final int[] got = new int[3];
        dialog.setOnDateSelectCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                got[0] = year;
                got[1] = month;
                got[2] = day;
            }

            @Override
            public void onDateRepeatClick(boolean isRepeat) {
            }

            @Override
            public void onDateEveryDayClick(boolean isEveryday) {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.base_wheel_view_btn_right).performClick();
        assertArrayEquals(new int[]{2020, 2, 29}, got);
    }
}
