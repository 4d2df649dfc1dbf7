/*
 * Creates the ActivityTakingPicturesBinding for R.layout.activity_taking_pictures. mapBindings
 * scans the inflated tree into a 16-slot array using sViewsWithIds, and the private constructor
 * casts each slot into the parent's constructor. Slot 0 holds the root, which the parent exposes
 * as activityMain. mDirtyFlags, read and written only under synchronized(this), records whether a
 * rebind is pending. executeBindings only resets it, since setVariable stores nothing and
 * onFieldChange ignores every change.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalio.yl.b.standard.R;

public class ActivityTakingPicturesBindingImpl extends ActivityTakingPicturesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Fifteen ids take slots 1 to 15. The root has no entry here and lands in slot 0, which
        // gives the 16 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivShowPic, 1);
        sViewsWithIds.put(R.id.previewView, 2);
        sViewsWithIds.put(R.id.tvCurTime, 3);
        sViewsWithIds.put(R.id.tvCurDate, 4);
        sViewsWithIds.put(R.id.groupInfo, 5);
        sViewsWithIds.put(R.id.ivLocation, 6);
        sViewsWithIds.put(R.id.tvLocation, 7);
        sViewsWithIds.put(R.id.ivCapture, 8);
        sViewsWithIds.put(R.id.tvCancelPhoto, 9);
        sViewsWithIds.put(R.id.ivCameraChange, 10);
        sViewsWithIds.put(R.id.groupTakingPictures, 11);
        sViewsWithIds.put(R.id.tvARemake, 12);
        sViewsWithIds.put(R.id.tvConfirm, 13);
        sViewsWithIds.put(R.id.groupConfirm, 14);
        sViewsWithIds.put(R.id.tvSignIn, 15);
    }

    public ActivityTakingPicturesBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityTakingPicturesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observables are tracked. Arguments follow the parent's
        // parameter order; for example, groupConfirm reads slot 14 and tvSignIn reads slot 15.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Group) bindings[14]
            , (androidx.constraintlayout.widget.Group) bindings[5]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (androidx.camera.view.PreviewView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            );
        // The root is both the bound root and activityMain, so its tag is cleared through that
        // field before setRootTag stores the binding on it.
        this.activityMain.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the constant 1 rather than OR-ing, because there is only the single
                // dirty bit.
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
        // Reading and zeroing the flags under one lock means a concurrent invalidateAll is either
        // seen here or left pending afterwards, never lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
