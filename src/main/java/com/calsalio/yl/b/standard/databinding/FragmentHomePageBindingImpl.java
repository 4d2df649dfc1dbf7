/*
 * Holds the views of fragment_home_page and binds none of its data. A static table gives each of
 * 23 view ids a slot in a 24-entry array. mapBindings fills that array from the inflated root, and
 * the private constructor hands the views to the superclass in its parameter order, keeping slot 0
 * as the root LinearLayout. The only state is a dirty flag: invalidateAll sets it,
 * hasPendingBindings tests it, and executeBindings clears it.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public class FragmentHomePageBindingImpl extends FragmentHomePageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The number is the view's index in the bindings array. Index 0 is reserved for the root,
        // so ids start at 1 and the highest, llNoData, is 23.
        sViewsWithIds.put(R.id.swipeRefreshLayout, 1);
        sViewsWithIds.put(R.id.clLifeCare, 2);
        sViewsWithIds.put(R.id.ivLifeCare, 3);
        sViewsWithIds.put(R.id.tvLifeCareTitle, 4);
        sViewsWithIds.put(R.id.edSearch, 5);
        sViewsWithIds.put(R.id.ivEditDelete, 6);
        sViewsWithIds.put(R.id.tvSearchNoData, 7);
        sViewsWithIds.put(R.id.listLifeCare, 8);
        sViewsWithIds.put(R.id.viewExpandable, 9);
        sViewsWithIds.put(R.id.clTranPlan, 10);
        sViewsWithIds.put(R.id.ivTranningPlan, 11);
        sViewsWithIds.put(R.id.tvsportRehabilitationTitle, 12);
        sViewsWithIds.put(R.id.edSportSearch, 13);
        sViewsWithIds.put(R.id.ivSportEditDelete, 14);
        sViewsWithIds.put(R.id.tvSearchSportNoData, 15);
        sViewsWithIds.put(R.id.listSportRehibilitation, 16);
        sViewsWithIds.put(R.id.viewExpandableSport, 17);
        sViewsWithIds.put(R.id.clMedicationService, 18);
        sViewsWithIds.put(R.id.ivMedicationService, 19);
        sViewsWithIds.put(R.id.tvMedicationServiceTitle, 20);
        sViewsWithIds.put(R.id.listMedicationService, 21);
        sViewsWithIds.put(R.id.viewExpandable2, 22);
        sViewsWithIds.put(R.id.llNoData, 23);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentHomePageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 is the root plus 23 mapped ids. Adding an id to the table means raising this size to
        // match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentHomePageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow sViewsWithIds, not parameter order. For example bindings[2] is
        // clLifeCare, passed first, and bindings[18] is clMedicationService, passed second. Each
        // cast must match the view's type in the layout.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[13]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[11]
            , (com.calsalio.yl.b.standard.view.MaxHeightRecyclerView) bindings[8]
            , (com.calsalio.yl.b.standard.view.MaxHeightRecyclerView) bindings[21]
            , (com.calsalio.yl.b.standard.view.MaxHeightRecyclerView) bindings[16]
            , (android.widget.LinearLayout) bindings[23]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (com.calsalio.yl.b.standard.view.ExpandableView) bindings[9]
            , (com.calsalio.yl.b.standard.view.ExpandableView) bindings[22]
            , (com.calsalio.yl.b.standard.view.ExpandableView) bindings[17]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the root LinearLayout carried once mapBindings has read it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        // invalidateAll then schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit this binding uses. Any nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        // Runs outside the lock and asks for executeBindings to run later.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from the constructor until executeBindings clears the flag, and again
            // after each invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is reported as set, but the value is dropped because no field stores a
        // variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are zero observed fields, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together under the lock keeps a concurrent invalidateAll from
            // being lost. The copied value is not used further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
