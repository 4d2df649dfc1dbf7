/*
 * Runs a looping six-dot progress animation on six ImageViews of an activity. startBindView starts
 * a background thread that posts a frame step to the main thread every 500 ms; the posted step
 * picks a frame from the shared index, and the thread then advances that index. Each frame shifts
 * the six drawables one view to the right, and stop interrupts the thread and resets the index.
 */
package com.dev.bind.ui.activity.view.bind;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dev.bind.ui.R;

public class BinddingView {
    private Activity activity;
    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    private ImageView view4;
    private ImageView view5;
    private ImageView view6;

    /**
     * Holds only the latest animation thread; call stop before starting again, or the earlier
     * thread keeps running with no reference to it.
     */
    private Thread thread;
    private long sleeptime = 500;
    /**
     * Shared by the background thread, which increments it, and the main thread, which reads it
     * and resets it to 0 after the last frame.
     */
    private int index = 0;
    /**
     * Bound to the main looper so the posted steps can change the views although they are posted
     * from the background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BinddingView(Activity activity) {
        this.activity = activity;
        index = 0;
        // The six views must already be in the activity's layout, so this needs to run after its
        // content view is set.
        view1 = activity.findViewById(R.id.b_p_1);
        view2 = activity.findViewById(R.id.b_p_2);
        view3 = activity.findViewById(R.id.b_p_3);
        view4 = activity.findViewById(R.id.b_p_4);
        view5 = activity.findViewById(R.id.b_p_5);
        view6 = activity.findViewById(R.id.b_p_6);
    }

    /**
     * The interrupt ends the loop through the InterruptedException from sleep; if it arrives
     * outside sleep, the set interrupt flag makes the next sleep throw at once.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        index = 0;
    }

    public void startBindView() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The step reads index when it runs on the main thread, not when it is
                        // posted.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (index == 0) {
                                    showView1();
                                } else if(index == 1){
                                    showView2();
                                }else if(index == 2){
                                    showView3();
                                }else if(index == 3){
                                    showView4();
                                }else if(index == 4){
                                    showView5();
                                }else if(index == 5){
                                    showView6();
                                }else{
                                    // At index 6 nothing is redrawn and index goes back to 0; the
                                    // background thread's next increment follows that reset.
                                    hideView();
                                    index = 0;
                                }
                            }
                        });
                        Thread.sleep(sleeptime);
                        ++index;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        thread.start();
    }


    private void hideView() {
    }

    /**
     * Frame for index 0 puts bind_point_6 in view1 with points 1 to 5 after it; each later frame
     * shifts all six one view to the right, until showView6 leaves them in order 1 to 6.
     */
    private void showView1() {

        view1.setImageResource(R.drawable.bind_point_6);
        view2.setImageResource(R.drawable.bind_point_1);
        view3.setImageResource(R.drawable.bind_point_2);
        view4.setImageResource(R.drawable.bind_point_3);
        view5.setImageResource(R.drawable.bind_point_4);
        view6.setImageResource(R.drawable.bind_point_5);

    }

    private void showView2() {

        view1.setImageResource(R.drawable.bind_point_5);
        view2.setImageResource(R.drawable.bind_point_6);
        view3.setImageResource(R.drawable.bind_point_1);
        view4.setImageResource(R.drawable.bind_point_2);
        view5.setImageResource(R.drawable.bind_point_3);
        view6.setImageResource(R.drawable.bind_point_4);


    }

    private void showView3() {

        view1.setImageResource(R.drawable.bind_point_4);
        view2.setImageResource(R.drawable.bind_point_5);
        view3.setImageResource(R.drawable.bind_point_6);
        view4.setImageResource(R.drawable.bind_point_1);
        view5.setImageResource(R.drawable.bind_point_2);
        view6.setImageResource(R.drawable.bind_point_3);


    }

    private void showView4() {

        view1.setImageResource(R.drawable.bind_point_3);
        view2.setImageResource(R.drawable.bind_point_4);
        view3.setImageResource(R.drawable.bind_point_5);
        view4.setImageResource(R.drawable.bind_point_6);
        view5.setImageResource(R.drawable.bind_point_1);
        view6.setImageResource(R.drawable.bind_point_2);


    }

    private void showView5() {

        view1.setImageResource(R.drawable.bind_point_2);
        view2.setImageResource(R.drawable.bind_point_3);
        view3.setImageResource(R.drawable.bind_point_4);
        view4.setImageResource(R.drawable.bind_point_5);
        view5.setImageResource(R.drawable.bind_point_6);
        view6.setImageResource(R.drawable.bind_point_1);
    }

    private void showView6() {

        view1.setImageResource(R.drawable.bind_point_1);
        view2.setImageResource(R.drawable.bind_point_2);
        view3.setImageResource(R.drawable.bind_point_3);
        view4.setImageResource(R.drawable.bind_point_4);
        view5.setImageResource(R.drawable.bind_point_5);
        view6.setImageResource(R.drawable.bind_point_6);
    }
}
