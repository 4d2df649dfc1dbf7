/*
 * Binds the fragment_warning_message layout without exposing any child view. Its constructor only
 * forwards the component, root and observable-field count. The static inflate and bind overloads
 * create or wrap the layout and return the typed binding, and the short overloads fill in
 * DataBindingUtil's default component.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentWarningMessageBinding extends ViewDataBinding {
/**
 * Takes no view arguments, so only the root, reached through the base class, is available from
 * this binding.
 */
protected FragmentWarningMessageBinding(Object _bindingComponent, View _root, int _localFieldCount
) {
    super(_bindingComponent, _root, _localFieldCount);
    }
        @NonNull
    public static FragmentWarningMessageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentWarningMessageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable java.lang.Object component) {
        // Inflates R.layout.fragment_warning_message and casts the binding created for it.
        return (FragmentWarningMessageBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_warning_message, root, attachToRoot, component);
    }
        @NonNull
    public static FragmentWarningMessageBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentWarningMessageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable java.lang.Object component) {
        // Inflates with no parent and without attaching.
        return (FragmentWarningMessageBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.calsalio.yl.b.standard.R.layout.fragment_warning_message, null, false, component);
    }
        @NonNull
    public static FragmentWarningMessageBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
        @NonNull
    @Deprecated
    public static FragmentWarningMessageBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from this layout, using the layout id to build the
        // binding.
        return (FragmentWarningMessageBinding)bind(component, view, com.calsalio.yl.b.standard.R.layout.fragment_warning_message);
    }
}
