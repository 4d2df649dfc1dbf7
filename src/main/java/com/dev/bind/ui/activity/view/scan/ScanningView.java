/*
 * Shows four image views one at a time and then hides them all, repeating on a background thread.
 * The thread steps an index every sleeptime milliseconds. For each step it posts a visibility
 * change to the main looper, because views may only be changed on the UI thread. stop interrupts
 * the thread, and the loop ends when that interruption reaches Thread.sleep.
 */
package com.dev.bind.ui.activity.view.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dev.bind.ui.R;

public class ScanningView {

    private Activity activity;
    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    private ImageView view4;
    /**
     * Delay in milliseconds between steps. One full cycle has five steps (four shows and one
     * hide), so at 500 it takes 2.5 seconds.
     */
    private long sleeptime = 500;
    private Thread thread;
    public ScanningView(Activity activity) {
        this.activity=activity;
        initView();
    }

    private void initView() {
        view1 =  activity.findViewById(R.id.scan_id_1);
        view2 =  activity.findViewById(R.id.scan_id_2);
        view3 =  activity.findViewById(R.id.scan_id_3);
        view4 =  activity.findViewById(R.id.scan_id_4);
    }

    public void startScanView(){
        thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // 依次显示 4、3、2、1，然后全部隐藏，循环直到线程被中断
                int index = 3;
                try {
                    while (true) {
                        if (index == 0) {
                            showView1();
                        } else if (index == 1) {
                            showView2();
                        } else if (index == 2) {
                            showView3();
                        } else if (index == 3) {
                            showView4();
                        } else {
                            hideView();
                            index = 4;
                        }
                        // Sleep is the only point in the loop that can be interrupted, so an
                        // interrupt throws here and leaves the loop through the catch.
                        Thread.sleep(sleeptime);
                        index--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void showView1(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view1.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showView2(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view2.setVisibility(View.VISIBLE);
            }
        });
    }
    private void showView3(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view3.setVisibility(View.VISIBLE);
            }
        });
    }
    private void showView4(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view4.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * All four views become INVISIBLE rather than GONE, so the layout keeps their space between
     * cycles.
     */
    private void hideView(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                view4.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void stop(){
        if (thread!=null) {
            // The null check makes stop a no-op when startScanView was never called.
            thread.interrupt();
        }
    }
}
