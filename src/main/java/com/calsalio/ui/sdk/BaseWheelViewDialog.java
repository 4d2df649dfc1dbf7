/*
 * Abstract bottom dialog with up to three scroll wheels, each with a caption, plus a title, cancel
 * and confirm buttons and an optional row of repeat and every-day toggles. Every constructor first
 * stores its options, then inflates the layout, binds the views and calls the subclass's initData,
 * so subclasses fill the wheels with adapters during construction. Clicks go to abstract hooks.
 * setWheelViewType hides the second and third wheels as needed, and show refuses to open while a
 * visible wheel has no adapter.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.ui.sdk.wheelview.WheelView;

public abstract class BaseWheelViewDialog extends CommonBottomDialog implements View.OnClickListener {
	private View contentView1;
	private View contentView2;
	private View contentView3;
	
    protected WheelView wheelView1;
    protected WheelView wheelView2;
    protected WheelView wheelView3;

    protected TextView titleView;
    protected TextView btnLeft;
    protected TextView btnRight;

    private View bottomView;
    protected TextView repeatView;
    protected TextView everyDayView;
    
    protected TextView wheelViewText1;
    protected TextView wheelViewText2;
    protected TextView wheelViewText3;
    
    public BaseWheelViewDialog(Context context) {
        super(context);
        initView();
    }

    private View rootView;
    
    /**
     * Defaults to three wheels, so show checks all three adapters unless setWheelViewType is
     * called.
     */
    private WheelViewType wheelViewType = WheelViewType.THREE;
    
    public static enum WheelViewType {
    	ONE,
    	TWO,
    	THREE
    }
    
    protected boolean mSetGradient;
    protected String mItemColor;
    protected int mBackgroundRes;
    
    /**
     * Each constructor assigns its options before initView, because initView reads mBackgroundRes
     * and mSetGradient and subclasses read mItemColor inside initData.
     */
    public BaseWheelViewDialog(Context context, boolean setGradient) {
        super(context);
        mSetGradient = setGradient;
        initView();
    }
    
    public BaseWheelViewDialog(Context context, boolean setGradient, String itemColor) {
        super(context);
        mSetGradient = setGradient;
        mItemColor = itemColor;
        initView();
    }
    
    public BaseWheelViewDialog(Context context, boolean setGradient, String itemColor, int backgroundRes) {
        super(context);
        mSetGradient = setGradient;
        mItemColor = itemColor;
        mBackgroundRes = backgroundRes;
        initView();
    }
    
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_wheel_view_dialog, null, false);
        // Zero means no background was given, so setBackgroundResource is skipped.
        if (mBackgroundRes != 0) {
        	rootView.setBackgroundResource(mBackgroundRes);
        }
        // The view is handed to setViewContent before the views are looked up and before initData
        // runs.
        setViewContent(rootView);

        initDialog();
        // The subclass hook runs last, after every wheel and text view is bound but before the
        // subclass constructor has run its own field initializers.
        initData();
    }

    private void initDialog() {
    	contentView1 = rootView.findViewById(R.id.base_wheel_view_content1);
    	contentView2 = rootView.findViewById(R.id.base_wheel_view_content2);
    	contentView3 = rootView.findViewById(R.id.base_wheel_view_content3);
        wheelView1 = (WheelView) rootView.findViewById(R.id.base_wheel_view_1);
        wheelView2 = (WheelView) rootView.findViewById(R.id.base_wheel_view_2);
        wheelView3 = (WheelView) rootView.findViewById(R.id.base_wheel_view_3);
        wheelView1.setGradient(mSetGradient);
        wheelView2.setGradient(mSetGradient);
        wheelView3.setGradient(mSetGradient);
        // Each wheel shows three rows at once.
        wheelView1.setVisibleItems(3);
        wheelView2.setVisibleItems(3);
        wheelView3.setVisibleItems(3);

        titleView = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_title);
        btnLeft = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_left);
        btnRight = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        bottomView = rootView.findViewById(R.id.base_wheel_view_bottom);
        repeatView = (TextView) rootView.findViewById(R.id.base_wheel_view_bottom_repeat);
        everyDayView = (TextView) rootView.findViewById(R.id.base_wheel_view_bottom_everyday);
        repeatView.setOnClickListener(this);
        everyDayView.setOnClickListener(this);
        
        wheelViewText1 = (TextView) rootView.findViewById(R.id.base_wheel_view_1_text);
        wheelViewText2 = (TextView) rootView.findViewById(R.id.base_wheel_view_2_text);
        wheelViewText3 = (TextView) rootView.findViewById(R.id.base_wheel_view_3_text);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the four views given this listener in initDialog;
        // any other view is ignored.
        if (view == btnLeft) {
            onCancelClick();
        } else if (view == btnRight) {
            onConfirmClick();
        } else if (view == repeatView) {
            onRepeatClick();
        } else if (view == everyDayView) {
            onEveryDayClick();
        }
    }

    protected void setWheelViewType(WheelViewType wheelViewType) {
    	this.wheelViewType = wheelViewType;
    	// ONE hides wheels two and three, TWO hides only wheel three, and THREE shows all of them;
    	// wheel one is always shown.
    	contentView2.setVisibility(wheelViewType == WheelViewType.ONE ? View.GONE : View.VISIBLE);
    	contentView3.setVisibility(wheelViewType == WheelViewType.THREE ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void show() {
    	// Only the wheels that wheelViewType makes visible need an adapter. The check runs before
    	// super.show, so a missing adapter throws IllegalArgumentException and the dialog does not
    	// open.
    	switch (wheelViewType) {
		case THREE:
			if (wheelView1.getViewAdapter() == null || wheelView2.getViewAdapter() == null || wheelView3.getViewAdapter() == null) {
				throw new IllegalArgumentException("wheelView1 or wheelView2 or wheelView3 Adapter is null");
			}
			break;
		case TWO:
			if (wheelView1.getViewAdapter() == null || wheelView2.getViewAdapter() == null) {
				throw new IllegalArgumentException("wheelView1 or wheelView2 Adapter is null");
			}
			break;
		case ONE:
			if (wheelView1.getViewAdapter() == null) {
				throw new IllegalArgumentException("wheelView1 Adapter is null");
			}
			break;
		default:
			break;
		}
        super.show();
    }

    // 显示或者隐藏底部重复和每天的View
    public void setBottomViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden row takes no layout space.
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 初始化数据
    protected abstract void initData();

    // 点击确定按钮
    protected abstract void onConfirmClick();

    // 点击取消按钮
    protected abstract void onCancelClick();

    // 点击了重复按钮
    protected abstract void onRepeatClick();

    // 点击了每天按钮
    protected abstract void onEveryDayClick();
}
