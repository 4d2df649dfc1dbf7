/*
 * Data-binding class for the view_home_page_no_data layout that exposes no child views, only the
 * root binding, plus static factories to inflate or bind it. The overloads without a component
 * pass DataBindingUtil's default component to the deprecated overloads, which hand the layout id
 * to ViewDataBinding's inflateInternal or bind.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public abstract class ViewHomePageNoDataBinding extends ViewDataBinding {
  /**
   * No view fields are declared, so the superclass state is the only state set here.
   */
  protected ViewHomePageNoDataBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static ViewHomePageNoDataBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageNoDataBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // root and attachToRoot go to the inflation unchanged, so attaching happens only when
    // attachToRoot is true and root is non-null.
    return ViewDataBinding.<ViewHomePageNoDataBinding>inflateInternal(inflater, R.layout.view_home_page_no_data, root, attachToRoot, component);
  }

  public static ViewHomePageNoDataBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageNoDataBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates without a parent: the root is null and attachToRoot is false.
    return ViewDataBinding.<ViewHomePageNoDataBinding>inflateInternal(inflater, R.layout.view_home_page_no_data, null, false, component);
  }

  public static ViewHomePageNoDataBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageNoDataBinding bind(View view, Object component) {
    // The cast assumes the view was inflated from view_home_page_no_data.
    return (ViewHomePageNoDataBinding)bind(component, view, R.layout.view_home_page_no_data);
  }
}
