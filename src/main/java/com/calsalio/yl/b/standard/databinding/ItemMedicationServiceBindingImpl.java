/*
 * Binds one medication-service row. A MedicationServiceBean supplies a head-image URL, drug names,
 * a progress string and a senior's name, and an ItemClickListener receives the bean when the root
 * ConstraintLayout is tapped. The setters set bits in mDirtyFlags and request a rebind, and
 * executeBindings takes and clears them. It rewrites the four data views when the bean bit or the
 * full-rebind bit is set, and attaches the click callback only on a full rebind. tvProgress and
 * ivItemArrow are located by id but never written.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalio.yl.b.standard.R;

public class ItemMedicationServiceBindingImpl extends ItemMedicationServiceBinding implements com.calsalio.yl.b.standard.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two views have ids but no bound values, so mapBindings finds them by id and puts
        // tvProgress in slot 5 and ivItemArrow in slot 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvProgress, 5);
        sViewsWithIds.put(R.id.ivItemArrow, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public ItemMedicationServiceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 7 slots: slot 0 is the root, slots 1 to 4 are the bound views and slots 5 and
        // 6 are the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemMedicationServiceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order: ivItemArrow from slot 6,
        // ivSeniorPic 1, tvDrugInfo 3, tvProgress 5, tvProgressVal 4 and tvSeniorName 2.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Only views that take bound data have their tags cleared; tvProgress and ivItemArrow are
        // left as they are.
        this.ivSeniorPic.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDrugInfo.setTag(null);
        this.tvProgressVal.setTag(null);
        this.tvSeniorName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.calsalio.yl.b.standard.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback1 is built, so the first scheduled pass can attach it to the root.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting exactly 0x4 forces a full pass, because 0x4 passes both the 0x6 test and
                // the 0x4 test.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero mask, including the -1 held before invalidateAll, means executeBindings
            // still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 goes to the listener and id 3 goes to the bean, the same ids the setters send to
        // notifyPropertyChanged; other ids return false.
        if (1 == variableId) {
            setItemClick((com.calsalio.yl.b.standard.adapter.ItemClickListener) variable);
        }
        else if (3 == variableId) {
            setMedicationServiceBean((com.calsalio.yl.b.standard.model.MedicationServiceBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemClick(@Nullable com.calsalio.yl.b.standard.adapter.ItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x1 matches no mask in executeBindings, so a new listener redraws nothing and is
            // read at tap time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setMedicationServiceBean(@Nullable com.calsalio.yl.b.standard.model.MedicationServiceBean MedicationServiceBean) {
        this.mMedicationServiceBean = MedicationServiceBean;
        synchronized(this) {
            // Bit 0x2 is within 0x6, so the next pass re-reads all four bean strings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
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
            // The mask is taken and cleared together under the lock, so a change made during the
            // pass sets new bits and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String medicationServiceBeanProcessStr = null;
        java.lang.String medicationServiceBeanDrugNamesStr = null;
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        java.lang.String medicationServiceBeanSeniorName = null;
        com.calsalio.yl.b.standard.model.MedicationServiceBean medicationServiceBean = mMedicationServiceBean;
        java.lang.String medicationServiceBeanHeadImg = null;

        if ((dirtyFlags & 0x6L) != 0) {



                // With a null bean all four strings stay null, and null is handed to the image
                // adapter and to each TextView.
                if (medicationServiceBean != null) {
                    // read medicationServiceBean.processStr
                    medicationServiceBeanProcessStr = medicationServiceBean.getProcessStr();
                    // read medicationServiceBean.drugNamesStr
                    medicationServiceBeanDrugNamesStr = medicationServiceBean.getDrugNamesStr();
                    // read medicationServiceBean.seniorName
                    medicationServiceBeanSeniorName = medicationServiceBean.getSeniorName();
                    // read medicationServiceBean.headImg
                    medicationServiceBeanHeadImg = medicationServiceBean.getHeadImg();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindCircleImageFromUrl(this.ivSeniorPic, medicationServiceBeanHeadImg);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDrugInfo, medicationServiceBeanDrugNamesStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvProgressVal, medicationServiceBeanProcessStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSeniorName, medicationServiceBeanSeniorName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Attached only on a full rebind; later setter calls leave the existing listener in
            // place.
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemClick
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        // medicationServiceBean
        com.calsalio.yl.b.standard.model.MedicationServiceBean medicationServiceBean = mMedicationServiceBean;
        // itemClick != null
        boolean javaLangObjectNull = false;



        // Without a listener a tap is ignored; with one, it receives the current bean, which may
        // be null.
        javaLangObjectNull = (itemClick) != (null);
        if (javaLangObjectNull) {



            itemClick.onItemClick(medicationServiceBean);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemClick
        flag 1 (0x2L): medicationServiceBean
        flag 2 (0x4L): null
    flag mapping end*/
}
