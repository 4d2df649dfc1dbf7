/*
 * Binds one life-care row. A LifeCareBean supplies a background picture URL, a progress value, a
 * personnel name, a task name and a time-type code, and an ItemClickListener receives the bean
 * when the root FrameLayout is tapped. setItemClick and setLifeCareBean set bits in mDirtyFlags
 * and request a rebind. executeBindings then takes and clears the bits, refreshes the five views
 * when the bean bit or the full-rebind bit is set, and attaches the click callback only on a full
 * rebind.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemLifeCareBindingImpl extends ItemLifeCareBinding implements com.calsalio.yl.b.standard.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public ItemLifeCareBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 6 slots from the layout: slot 0 is the root FrameLayout and slots 1 to
        // 5 are the bound views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemLifeCareBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order, not slot order.
        // tvPersonnelName comes from slot 5, tvTaskName from slot 4 and tvTaskType from slot 3, so
        // swapping a cast or a slot number attaches the wrong TextView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.calsalio.yl.b.standard.view.ProgressView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Tags only serve to locate views during mapping, so every bound view's tag is reset to
        // null.
        this.ivTaskBg.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressView.setTag(null);
        this.tvPersonnelName.setTag(null);
        this.tvTaskName.setTag(null);
        this.tvTaskType.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.calsalio.yl.b.standard.generated.callback.OnClickListener(this, 1);
        // The callback has to exist before this call, because the scheduled first pass passes it
        // to setOnClickListener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 discards the other bits; that bit alone satisfies both the 0x6
                // test and the 0x4 test, so the next pass redraws everything.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including the -1 held before invalidateAll, means a change is
            // still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 maps to itemClick and id 2 maps to lifeCareBean, matching the ids sent by the
        // setters' notifyPropertyChanged calls; unknown ids return false.
        if (1 == variableId) {
            setItemClick((com.calsalio.yl.b.standard.adapter.ItemClickListener) variable);
        }
        else if (2 == variableId) {
            setLifeCareBean((com.calsalio.yl.b.standard.model.LifeCareBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemClick(@Nullable com.calsalio.yl.b.standard.adapter.ItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x1 is outside masks 0x6 and 0x4, so a new listener changes no view and is
            // picked up at tap time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setLifeCareBean(@Nullable com.calsalio.yl.b.standard.model.LifeCareBean LifeCareBean) {
        this.mLifeCareBean = LifeCareBean;
        synchronized(this) {
            // Bit 0x2 is inside mask 0x6, so the next pass re-reads every field of the bean.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setter called mid-pass leaves new bits
            // for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String lifeCareBeanPicture = null;
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        java.lang.String lifeCareBeanLastServiceSubtypeName = null;
        int lifeCareBeanTimeType = 0;
        java.lang.String lifeCareBeanLastSeniorName = null;
        int lifeCareBeanProcess = 0;
        com.calsalio.yl.b.standard.model.LifeCareBean lifeCareBean = mLifeCareBean;

        // When the bean is null, the strings stay null and timeType and process stay 0, so the
        // progress view is set to 0 and bindTimeTypeStr receives 0.
        if ((dirtyFlags & 0x6L) != 0) {



                if (lifeCareBean != null) {
                    // read lifeCareBean.picture
                    lifeCareBeanPicture = lifeCareBean.getPicture();
                    // read lifeCareBean.lastServiceSubtypeName
                    lifeCareBeanLastServiceSubtypeName = lifeCareBean.getLastServiceSubtypeName();
                    // read lifeCareBean.timeType
                    lifeCareBeanTimeType = lifeCareBean.getTimeType();
                    // read lifeCareBean.process
                    lifeCareBeanProcess = lifeCareBean.getProcess();
                    // read lifeCareBean.lastSeniorName
                    lifeCareBeanLastSeniorName = lifeCareBean.getLastSeniorName();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindTaskBgFromUrl(this.ivTaskBg, lifeCareBeanPicture);
            // The progress value is passed as an int straight from the bean, and nothing here
            // limits its range.
            this.progressView.setCurProcess(lifeCareBeanProcess);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPersonnelName, lifeCareBeanLastSeniorName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskName, lifeCareBeanLastServiceSubtypeName);
            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindTimeTypeStr(this.tvTaskType, lifeCareBeanTimeType);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Only the full-rebind bit attaches the listener, so later setter calls never reattach
            // it.
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemClick
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        // lifeCareBean
        com.calsalio.yl.b.standard.model.LifeCareBean lifeCareBean = mLifeCareBean;
        // itemClick != null
        boolean javaLangObjectNull = false;



        // A tap with no listener does nothing; otherwise the listener receives whatever bean is
        // current, which may be null.
        javaLangObjectNull = (itemClick) != (null);
        if (javaLangObjectNull) {



            itemClick.onItemClick(lifeCareBean);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemClick
        flag 1 (0x2L): lifeCareBean
        flag 2 (0x4L): null
    flag mapping end*/
}
