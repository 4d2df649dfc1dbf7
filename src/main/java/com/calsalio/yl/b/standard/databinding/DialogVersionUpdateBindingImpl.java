/*
 * Connects the dialog_version_update layout to its binding base. The public constructor maps the
 * inflated tree into a seven-slot array. The private one casts slot 4 to a MaxHeightRecyclerView,
 * slots 1, 2, 3, 5 and 6 to TextViews, and slot 0 to the LinearLayout root. It then marks the
 * binding dirty so the base schedules one executeBindings pass, which only clears the flag.
 * mDirtyFlags is the only mutable state, read and written under this object's lock in every
 * method.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Binding for R.layout.dialog_version_update. The layout has no variables or expressions,
 * so this class only finds views and its dirty-flag cycle applies nothing.
 */
public class DialogVersionUpdateBindingImpl extends DialogVersionUpdateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Each id gets a slot in the bindings array. Slot 0 is the root, so these ids fill slots 1
        // to 6.
        sViewsWithIds.put(R.id.tvNewVersion, 1);
        sViewsWithIds.put(R.id.tvCurVersion, 2);
        sViewsWithIds.put(R.id.tvVersionExplain, 3);
        sViewsWithIds.put(R.id.listExplain, 4);
        sViewsWithIds.put(R.id.tvCancel, 5);
        // Slot 6 is the highest, so the array passed to mapBindings needs 7 entries.
        sViewsWithIds.put(R.id.tvUpdate, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogVersionUpdateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the root slot 0 plus the 6 id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * For example the MaxHeightRecyclerView comes first in parameter order but from slot 4, since
     * R.id.listExplain was put at 4. A view of the wrong type at an id throws ClassCastException
     * here.
     */
    private DialogVersionUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order (field names), not slot order.
        super(bindingComponent, root, 0
            , (com.calsalio.yl.b.standard.view.MaxHeightRecyclerView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag after mapping; setRootTag below keeps the binding under a
        // separate key.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so a later bind on the same view can find it.
        setRootTag(root);
        // Field initialisers set mDirtyFlags to all ones; this call narrows it to bit 0 and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. Setting it keeps hasPendingBindings true until
                // executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Stays true from construction until the first executeBindings, since the flags
                // are 0x1 right after the constructor.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables. Nothing is stored, and any id and value returns true.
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
            // The flags are read and cleared in one locked step, so hasPendingBindings reports
            // false afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
