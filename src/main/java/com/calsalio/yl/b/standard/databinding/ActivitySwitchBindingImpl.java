/*
 * Builds the ActivitySwitchBinding for R.layout.activity_switch by walking the inflated tree once
 * and passing each found view to the parent constructor. sViewsWithIds assigns every id a slot in
 * an 11-entry array, with slot 0 left for the root. mDirtyFlags is guarded by synchronized(this).
 * Construction and invalidateAll set it, hasPendingBindings reads it, and executeBindings clears
 * it without touching any view.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalio.yl.b.standard.R;

public class ActivitySwitchBindingImpl extends ActivitySwitchBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids map to array slots 1 to 10, and mapBindings stores each view found under an id at
        // its slot; for example, R.id.cb_gray goes to slot 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llNetworkContainer, 1);
        sViewsWithIds.put(R.id.rgNetwork, 2);
        sViewsWithIds.put(R.id.rbTest, 3);
        sViewsWithIds.put(R.id.rbITest, 4);
        sViewsWithIds.put(R.id.rbApi, 5);
        sViewsWithIds.put(R.id.rbRelease, 6);
        sViewsWithIds.put(R.id.rbLinYing, 7);
        sViewsWithIds.put(R.id.rbLuohe, 8);
        sViewsWithIds.put(R.id.rbPre, 9);
        sViewsWithIds.put(R.id.cb_gray, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivitySwitchBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count: the root plus the ten views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivitySwitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's parameter order, not slot order, so cbGray comes first but
        // reads slot 10.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, so every invalidation sets the same value, 1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
