/*
 * Binds one function-menu row: a PermissionsMenuBean supplies a picture URL for the ImageView and
 * a name for the TextView, and an ItemClickListener receives that bean when the root LinearLayout
 * is tapped. The two setters set a bit in mDirtyFlags and ask the ViewDataBinding base for a
 * rebind. executeBindings later takes and clears those bits and updates only the views whose
 * inputs changed. The click listener is attached only on a full rebind, and it reads the current
 * fields at tap time.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemFunctionMenuBindingImpl extends ItemFunctionMenuBinding implements com.calsalio.yl.b.standard.generated.callback.OnClickListener.Listener {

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
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public ItemFunctionMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 3-slot array from the layout, and the private constructor casts slot
        // 0 as the root LinearLayout, slot 1 as the ImageView and slot 2 as the TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemFunctionMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable fields to watch, so none are watched and onFieldChange
        // never has work to do.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Tags are only needed to find the views while mapping, so each bound view's tag is reset
        // to null.
        this.ivFunctionMenu.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvFunctionMenuName.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback1 = new com.calsalio.yl.b.standard.generated.callback.OnClickListener(this, 1);
        // This must run after mCallback1 exists, because the pass it schedules attaches that
        // callback to the root.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment leaves only bit 0x4, the full-rebind bit. Because 0x4 & 0x6 =
                // 0x4, the text and image are refreshed, and the 0x4 test also reattaches the
                // click listener.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has not yet used a change, including the initial
            // -1 before invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 goes to setItemClick and id 4 goes to setPermissionsMenuBean, the same ids those
        // setters send to notifyPropertyChanged. Any other id returns false, and a value of the
        // wrong type makes the cast throw.
        if (1 == variableId) {
            setItemClick((com.calsalio.yl.b.standard.adapter.ItemClickListener) variable);
        }
        else if (4 == variableId) {
            setPermissionsMenuBean((com.calsalio.yl.b.standard.model.PermissionsMenuBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemClick(@Nullable com.calsalio.yl.b.standard.adapter.ItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            // Bit 0x1 matches neither the 0x6 test nor the 0x4 test in executeBindings, so a new
            // listener redraws nothing. It takes effect because the click callback reads
            // mItemClick when the row is tapped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setPermissionsMenuBean(@Nullable com.calsalio.yl.b.standard.model.PermissionsMenuBean PermissionsMenuBean) {
        this.mPermissionsMenuBean = PermissionsMenuBean;
        synchronized(this) {
            // Bit 0x2 falls inside mask 0x6, so the next pass re-reads the bean's name and
            // picture.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared in one locked step, so a setter that runs during the pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String permissionsMenuBeanMenuName = null;
        java.lang.String permissionsMenuBeanMenuPicture = null;
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        com.calsalio.yl.b.standard.model.PermissionsMenuBean permissionsMenuBean = mPermissionsMenuBean;

        // With a null bean both strings stay null, and the adapters below receive null.
        if ((dirtyFlags & 0x6L) != 0) {



                if (permissionsMenuBean != null) {
                    // read permissionsMenuBean.menuName
                    permissionsMenuBeanMenuName = permissionsMenuBean.getMenuName();
                    // read permissionsMenuBean.menuPicture
                    permissionsMenuBeanMenuPicture = permissionsMenuBean.getMenuPicture();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.calsalio.yl.b.standard.adapter.BindingAdaptersKt.bindMenuUrl(this.ivFunctionMenu, permissionsMenuBeanMenuPicture);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFunctionMenuName, permissionsMenuBeanMenuName);
        }
        // Only the full-rebind bit attaches the listener, so it is set once after construction or
        // after invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // itemClick
        com.calsalio.yl.b.standard.adapter.ItemClickListener itemClick = mItemClick;
        // permissionsMenuBean
        com.calsalio.yl.b.standard.model.PermissionsMenuBean permissionsMenuBean = mPermissionsMenuBean;
        // itemClick != null
        boolean javaLangObjectNull = false;



        // A null listener makes a tap do nothing; the bean handed on may be null if none was set.
        javaLangObjectNull = (itemClick) != (null);
        if (javaLangObjectNull) {



            itemClick.onItemClick(permissionsMenuBean);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemClick
        flag 1 (0x2L): permissionsMenuBean
        flag 2 (0x4L): null
    flag mapping end*/
}
