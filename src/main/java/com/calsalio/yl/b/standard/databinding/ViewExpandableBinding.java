/*
 * Wraps the arrow image and text view of the view_expandable layout and provides static factories
 * that inflate that layout or bind a view already built from it. With no binding variables, the
 * text and arrow are driven from outside through the two public fields.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

public abstract class ViewExpandableBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivExpandableArrow;

  @NonNull
  public final TextView tvExpandable;

  /**
   * Both views come from the subclass after mapping; only the observable field count and root go
   * to the superclass.
   */
  protected ViewExpandableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivExpandableArrow, TextView tvExpandable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivExpandableArrow = ivExpandableArrow;
    this.tvExpandable = tvExpandable;
  }

  @NonNull
  public static ViewExpandableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ViewExpandableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing attachToRoot as false with a non-null root keeps the root's layout params without
    // adding the view.
    return ViewDataBinding.<ViewExpandableBinding>inflateInternal(inflater, R.layout.view_expandable, root, attachToRoot, component);
  }

  @NonNull
  public static ViewExpandableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ViewExpandableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a root, layout_ attributes on the top element are not applied yet.
    return ViewDataBinding.<ViewExpandableBinding>inflateInternal(inflater, R.layout.view_expandable, null, false, component);
  }

  public static ViewExpandableBinding bind(@NonNull View view) {
    // Use this for a view_expandable tree that already exists, such as a child of a larger layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ViewExpandableBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on view_expandable being mapped to this binding type.
    return (ViewExpandableBinding)bind(component, view, R.layout.view_expandable);
  }
}
