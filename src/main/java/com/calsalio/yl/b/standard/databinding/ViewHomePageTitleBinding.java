/*
 * Data-binding class for the view_home_page_title layout whose only exposed child is the TextView
 * tvBigTitle. The inflate and bind overloads without a component add DataBindingUtil's default
 * component and defer to the deprecated overloads. Those pass R.layout.view_home_page_title to
 * ViewDataBinding.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public abstract class ViewHomePageTitleBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and, being final, never reassigned.
   */
  public final TextView tvBigTitle;

  protected ViewHomePageTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvBigTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvBigTitle = tvBigTitle;
  }

  public static ViewHomePageTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageTitleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // When attachToRoot is false but root is non-null, root still supplies layout params while the
    // view stays unattached.
    return ViewDataBinding.<ViewHomePageTitleBinding>inflateInternal(inflater, R.layout.view_home_page_title, root, attachToRoot, component);
  }

  public static ViewHomePageTitleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageTitleBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates the same layout with no parent at all.
    return ViewDataBinding.<ViewHomePageTitleBinding>inflateInternal(inflater, R.layout.view_home_page_title, null, false, component);
  }

  public static ViewHomePageTitleBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewHomePageTitleBinding bind(View view, Object component) {
    // The cast assumes the view was inflated from view_home_page_title.
    return (ViewHomePageTitleBinding)bind(component, view, R.layout.view_home_page_title);
  }
}
