/*
 * Binds an inflated item_work_table view tree with ten views that have ids, including a nested
 * ConstraintLayout and a RecyclerView. mapBindings fills an eleven-slot array in which slot 0 is
 * the root and slots 1 to 10 follow the static id map. The private constructor passes those ten
 * slots to the superclass and keeps the root. The rest is the dirty-flag cycle: invalidateAll sets
 * bit 0 and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether
 * it is still set.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Binding for R.layout.item_work_table. The layout has no variables or expressions,
 * so this class only finds views and its dirty-flag cycle applies nothing.
 */
public class ItemWorkTableBindingImpl extends ItemWorkTableBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Shared by every instance; an id missing from the inflated tree leaves its slot null, and
     * casting null passes it on unchanged.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Each id gets a slot in the bindings array. Slot 0 is the root, so these ids fill slots 1
        // to 10.
        sViewsWithIds.put(R.id.bgItemHeader, 1);
        sViewsWithIds.put(R.id.bgItemTitle, 2);
        sViewsWithIds.put(R.id.tvItemTitle, 3);
        sViewsWithIds.put(R.id.clOnSiteService, 4);
        sViewsWithIds.put(R.id.tvSignIn, 5);
        sViewsWithIds.put(R.id.tvSignOut, 6);
        sViewsWithIds.put(R.id.tvBook, 7);
        sViewsWithIds.put(R.id.tvReorder, 8);
        sViewsWithIds.put(R.id.viewItemLine, 9);
        sViewsWithIds.put(R.id.listFunctionMenu, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemWorkTableBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root slot 0 plus the 10 id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 4 (clOnSiteService) is cast to ConstraintLayout and slot 10 (listFunctionMenu) to
     * RecyclerView, and both come before the TextViews from slots 7, 3, 8, 5 and 6. Any mismatched
     * type makes its cast throw.
     */
    private ItemWorkTableBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order (field names), not slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root tag mapBindings used to place the root in slot 0.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so a later bind on the same view can find it.
        setRootTag(root);
        // Runs after setRootTag, so a binding looked up from the root is already stored when the
        // first rebind is requested.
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
        // The same lock guards every access to mDirtyFlags, so this read sees the latest write
        // whole.
        synchronized(this) {
            if (mDirtyFlags != 0) {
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

    /**
     * The binding observes nothing, so no field change ever requests a rebind.
     */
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
