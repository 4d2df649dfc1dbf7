/*
 * Runs a looping pair of animations on two views and can replace a scanning label with a bind
 * message. startBarAnim starts both views and posts a runnable on a main-looper handler. The
 * runnable reposts itself on each pass and swaps which view gets which animation. stop removes the
 * pending post, which ends the loop. All views and animations are looked up once, at construction,
 * so the activity's layout must already hold the four ids.
 */
package com.dev.bind.ui.activity.view.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dev.bind.ui.R;

public class ProBarView {
    private TextView scanText;
    private TextView bindText;
    private View view1;
    private View view2;
    private Animation anim1;
    private Animation anim2;
    int index = 0;
    /**
     * 循环播放动画时用到
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // On even passes view1 gets anim1 and view2 gets anim2, and odd passes swap them.
            // startBarAnim has already played the odd arrangement, so the first pass (index 0)
            // flips it.
            if (index % 2 == 0) {
                view2.startAnimation(anim2);
                view1.startAnimation(anim1);
            } else {
                view2.startAnimation(anim1);
                view1.startAnimation(anim2);
            }
            index++;
            // Reposting after anim2's duration starts the next swap as the current run ends.
            handler.postDelayed(runnable, anim2.getDuration());
        }
    };
    private Activity activity;

    public ProBarView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {

        anim1 = AnimationUtils.loadAnimation(activity, R.anim.trans_anim_1);
        anim2 = AnimationUtils.loadAnimation(activity, R.anim.trans_anim_2);
        view1 = activity.findViewById(R.id.animation_top_left);
        view2 = activity.findViewById(R.id.animation_top_right);
        scanText = activity.findViewById(R.id.scan_text);
        bindText = activity.findViewById(R.id.bind_text);
    }

    /**
     * 播放动画
     */
    public void startBarAnim() {
        view2.startAnimation(anim1);
        view1.startAnimation(anim2);
        handler.postDelayed(runnable, anim1.getDuration());
    }

    public void showBindText(String msg) {
        scanText.setVisibility(View.GONE);
        bindText.setVisibility(View.VISIBLE);
        bindText.setText(msg);
    }

    /**
     * 停止动画
     */
    public void stop() {
        handler.removeCallbacks(runnable);
    }
}
