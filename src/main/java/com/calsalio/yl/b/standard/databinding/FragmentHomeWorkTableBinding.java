/*
 * Exposes four views of the fragment_home_work_table layout to calling code. A concrete subclass
 * locates them and passes them once to the protected constructor. The static inflate overloads
 * build the tree through ViewDataBinding.inflateInternal, and the bind overloads attach to a tree
 * that already exists. The short overloads fill in DataBindingUtil's default component.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentHomeWorkTableBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivPositionClockIn;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView listService;
    @NonNull
    public final android.widget.LinearLayout llNoData;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;
/**
 * Parameters follow the field order. All four have different types, so a swapped argument fails to
 * compile instead of wiring the wrong view.
 */
protected FragmentHomeWorkTableBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivPositionClockIn
        , androidx.recyclerview.widget.RecyclerView listService
        , android.widget.LinearLayout llNoData
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout
) {
    // The base constructor runs first, and _localFieldCount sets how many observable fields the
    // base tracks.
    super(_bindingComponent, _root, _localFieldCount);
        this.ivPositionClockIn = ivPositionClockIn;
        this.listService = listService;
        this.llNoData = llNoData;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
        /**
         * attachToRoot decides whether the new tree is added to root. A non-null root also
         * supplies layout parameters.
         */
        @NonNull
    public static FragmentHomeWorkTableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomeWorkTableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable java.lang.Object component) {
        // Inflates R.layout.fragment_home_work_table and casts the binding created for it.
        return (FragmentHomeWorkTableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_home_work_table, root, attachToRoot, component);
    }
        @NonNull
    public static FragmentHomeWorkTableBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomeWorkTableBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable java.lang.Object component) {
        // Always inflates detached, with a null parent and attachToRoot false.
        return (FragmentHomeWorkTableBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_home_work_table, null, false, component);
    }
        @NonNull
    public static FragmentHomeWorkTableBinding bind(@NonNull View view) {
        // For a view already inflated from fragment_home_work_table.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentHomeWorkTableBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes this layout's id so the binding is built for that layout, then casts the result.
        return (FragmentHomeWorkTableBinding)bind(component, view, com.calsalio.yl.b.standard.R.layout.fragment_home_work_table);
    }
}
