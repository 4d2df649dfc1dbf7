/*
 * Holds the views of the "mine" screen layout and binds none of its data. The static table gives
 * each of twelve view ids a slot in a 13-entry array, and mapBindings fills that array from the
 * inflated root. The private constructor passes those views to the superclass and keeps slot 0 as
 * the root. With no variables or observable fields, the only state is the dirty flag, which
 * records whether a rebind is pending.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public class FragmentHomeMineBindingImpl extends FragmentHomeMineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Each id's number is its index in the bindings array. Index 0 is kept for the root view,
        // so numbering starts at 1.
        sViewsWithIds.put(R.id.ivMineHeader, 1);
        sViewsWithIds.put(R.id.ivUserPortrait, 2);
        sViewsWithIds.put(R.id.tvUserName, 3);
        sViewsWithIds.put(R.id.tvUserPhone, 4);
        sViewsWithIds.put(R.id.ivHeaderArrow, 5);
        sViewsWithIds.put(R.id.groupInfo, 6);
        sViewsWithIds.put(R.id.viewPaiBanCalendar, 7);
        sViewsWithIds.put(R.id.ivMenuMessageCenter, 8);
        sViewsWithIds.put(R.id.ivFeedback, 9);
        sViewsWithIds.put(R.id.ivMenuQuestionnaireRecords, 10);
        sViewsWithIds.put(R.id.ivMenuQuestionnaireMessage, 11);
        sViewsWithIds.put(R.id.ivMenuSetting, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentHomeMineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 13 is the root plus the twelve mapped ids. A null sIncludes means
        // there are no included layouts to resolve.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentHomeMineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's real type in the layout. The index comes from
        // sViewsWithIds, so bindings[6] is groupInfo and bindings[9] is ivFeedback, passed in the
        // superclass constructor's parameter order.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (com.calsalio.yl.b.standard.view.MineMenuItemView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (com.calsalio.yl.b.standard.view.MineMenuItemView) bindings[8]
            , (com.calsalio.yl.b.standard.view.MineMenuItemView) bindings[11]
            , (com.calsalio.yl.b.standard.view.MineMenuItemView) bindings[10]
            , (com.calsalio.yl.b.standard.view.MineMenuItemView) bindings[12]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.calsalio.yl.b.standard.view.PaiBanCalendarView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the root layout view carried once mapBindings has read it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because nothing is bound. A nonzero value is all that
                // hasPendingBindings and executeBindings test.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; it asks for executeBindings to run later.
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
        // Reports any variable id as set without storing the value, since no field here holds a
        // variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields, no change notice ever marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means an invalidateAll that arrives after this
            // point sets the flag again and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
