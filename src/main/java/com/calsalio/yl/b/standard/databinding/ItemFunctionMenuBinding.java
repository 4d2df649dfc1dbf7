/*
 * Binds one function-menu item layout: an icon view, a name view and two bindable variables, a
 * PermissionsMenuBean and an ItemClickListener. A concrete subclass supplies the two views and
 * implements the abstract setters, which store each variable. The getters return whatever was
 * stored last, or null before any setter call. The static inflate and bind overloads create or
 * wrap item_function_menu, and the short overloads fill in DataBindingUtil's default component.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemFunctionMenuBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivFunctionMenu;
    @NonNull
    public final android.widget.TextView tvFunctionMenuName;
    // variables
    @Bindable
    protected com.calsalio.yl.b.standard.model.PermissionsMenuBean mPermissionsMenuBean;
    /**
     * Stays null until setItemClick is called, and the getter returns null until then.
     */
    @Bindable
    protected com.calsalio.yl.b.standard.adapter.ItemClickListener mItemClick;
/**
 * Only the two child views are passed in. The variables are set later through the abstract
 * setters, not here.
 */
protected ItemFunctionMenuBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivFunctionMenu
        , android.widget.TextView tvFunctionMenuName
) {
    // The base constructor runs first, then the two views are stored once.
    super(_bindingComponent, _root, _localFieldCount);
        this.ivFunctionMenu = ivFunctionMenu;
        this.tvFunctionMenuName = tvFunctionMenuName;
    }
    //getters and abstracts
    public abstract void setPermissionsMenuBean(@Nullable com.calsalio.yl.b.standard.model.PermissionsMenuBean PermissionsMenuBean);
    /**
     * Both setters accept null, which clears the stored variable.
     */
    public abstract void setItemClick(@Nullable com.calsalio.yl.b.standard.adapter.ItemClickListener ItemClick);
    @Nullable
    public com.calsalio.yl.b.standard.model.PermissionsMenuBean getPermissionsMenuBean() {
        // Returns the field directly, so it reflects the latest setter call.
        return mPermissionsMenuBean;
    }
    @Nullable
    public com.calsalio.yl.b.standard.adapter.ItemClickListener getItemClick() {
        return mItemClick;
    }
        @NonNull
    public static ItemFunctionMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true the item is added to root. A list adapter would pass false and
        // let the list attach it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static ItemFunctionMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable java.lang.Object component) {
        // Inflates R.layout.item_function_menu and casts the binding created for it.
        return (ItemFunctionMenuBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.item_function_menu, root, attachToRoot, component);
    }
        @NonNull
    public static ItemFunctionMenuBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static ItemFunctionMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable java.lang.Object component) {
        // With a null parent the item gets default layout parameters.
        return (ItemFunctionMenuBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.item_function_menu, null, false, component);
    }
        @NonNull
    public static ItemFunctionMenuBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static ItemFunctionMenuBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from item_function_menu, using that layout id.
        return (ItemFunctionMenuBinding)bind(component, view, com.calsalio.yl.b.standard.R.layout.item_function_menu);
    }
}
