/*
 * Concrete binding for item_traning_plan that copies a TraningPlanBean's fields into the item
 * views and forwards clicks on the root view to an ItemClickListener. The setters record which
 * input changed as bits in mDirtyFlags and request a rebind. Later, executeBindings takes and
 * clears those bits under the object lock and updates only the views whose inputs changed. Clicks
 * arrive through a callback object that calls _internalCallbackOnClick, which reads the bean and
 * the listener when the click happens, so the newest values are used without a rebind.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalio.yl.b.standard.R;

public class ItemTraningPlanBindingImpl extends ItemTraningPlanBinding implements com.calsalio.yl.b.standard.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get a fixed slot in the bindings array.
        // tv_Unit is the only such view and lands at index 7, the last of the 8 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_Unit, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemTraningPlanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns 8 views, indexed in the order the
        // constructor below reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemTraningPlanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are: 0 root, 1 ivSportBg, 2 tvTaskType, 3 tvTaskName, 4 tvPersonnelName, 5
        // tvPercent, 6 progress bar, 7 tvUnit. The 0 passed on means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the marker tags that data binding puts on bound views for mapBindings. tvUnit is
        // skipped because it was found by its id.
        this.horizontalProgressBar.setTag(null);
        this.ivSportBg.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPercent.setTag(null);
        this.tvPersonnelName.setTag(null);
        this.tvTaskName.setTag(null);
        this.tvTaskType.setTag(null);
        // Tags the root with this binding so later bind calls on the same view can find it.
        setRootTag(root);
        // listeners
        mCallback2 = new com.calsalio.yl.b.standard.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones value from the field initializer and schedules the first binding
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone is enough here, because executeBindings tests 0x5 for the bean
                // views and 0x4 for the click listener, so both blocks run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a binding pass still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 and 1 are the same ids the setters pass to notifyPropertyChanged. Any other id returns
        // false so the caller knows it was not handled. A value of the wrong type fails the cast
        // with ClassCastException.
        if (5 == variableId) {
            setTraningPlainBean((com.calsalio.yl.b.standard.model.TraningPlanBean) variable);
        }
        else if (1 == variableId) {
            setItemClick((com.calsalio.yl.b.standard.adapter.ItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTraningPlainBean(@Nullable com.calsalio.yl.b.standard.model.TraningPlanBean TraningPlainBean) {
        // The field is written before the dirty bit is set, so the pass requested below sees the
        // new bean.
        this.mTraningPlainBean = TraningPlainBean;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setItemClick(@Nullable com.calsalio.yl.b.standard.adapter.ItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // No block in executeBindings tests bit 0x2, so the rebind this requests leaves every
            // view unchanged.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setter that runs during
            // this pass sets a fresh bit and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String traningPlainBeanItemUrl = null;
        java.lang.String stringValueOfTraningPlainBeanProcess = null;
        com.calsalio.yl.b.standard.model.TraningPlanBean traningPlainBean = mTraningPlainBean;
        java.lang.String traningPlainBeanItemName = null;
        com.calsalio.yl.b.standard.adapter.ItemClickListener mItemClick = this.mItemClick;
        int traningPlainBeanItemPeriod = 0;
        java.lang.String traningPlainBeanSeniorNameStr = null;
        int traningPlainBeanProcess = 0;

        // Runs for a bean change or a full invalidate. With a null bean every value keeps its
        // default: null texts and image url, period 0, progress 0 and percent text "0".
        if ((dirtyFlags & 0x5L) != 0) {



                if (traningPlainBean != null) {
                    // read traningPlainBean.itemUrl
                    traningPlainBeanItemUrl = traningPlainBean.getItemUrl();
                    // read traningPlainBean.itemName
                    traningPlainBeanItemName = traningPlainBean.getItemName();
                    // read traningPlainBean.itemPeriod
                    traningPlainBeanItemPeriod = traningPlainBean.getItemPeriod();
                    // read traningPlainBean.seniorNameStr
                    traningPlainBeanSeniorNameStr = traningPlainBean.getSeniorNameStr();
                    // read traningPlainBean.process
                    traningPlainBeanProcess = traningPlainBean.getProcess();
                }


                // read String.valueOf(traningPlainBean.process)
                stringValueOfTraningPlainBeanProcess = java.lang.String.valueOf(traningPlainBeanProcess);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // For example, a process of 42 sets the bar's progress to 42 and tvPercent's text to
            // "42".
            this.horizontalProgressBar.setProgress(traningPlainBeanProcess);
            // Image loading and the conversion of period to text go through the app's own binding
            // adapters rather than plain setters.
            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindSportBgFromUrl(this.ivSportBg, traningPlainBeanItemUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPercent, stringValueOfTraningPlainBeanProcess);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPersonnelName, traningPlainBeanSeniorNameStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTaskName, traningPlainBeanItemName);
            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindTimeTypeStr(this.tvTaskType, traningPlainBeanItemPeriod);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Set only on a full invalidate, since mCallback2 never changes after construction.
            this.mboundView0.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // traningPlainBean
        com.calsalio.yl.b.standard.model.TraningPlanBean traningPlainBean = mTraningPlainBean;
        // itemClick
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        // itemClick != null
        boolean itemClickJavaLangObjectNull = false;



        // A null listener turns the click into a no-op. sourceId is not checked because this
        // binding creates one callback.
        itemClickJavaLangObjectNull = (itemClick) != (null);
        if (itemClickJavaLangObjectNull) {




            // Passes the bean as it is at click time, which may be null.
            itemClick.onItemClick(traningPlainBean);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): traningPlainBean
        flag 1 (0x2L): itemClick
        flag 2 (0x4L): null
    flag mapping end*/
}
