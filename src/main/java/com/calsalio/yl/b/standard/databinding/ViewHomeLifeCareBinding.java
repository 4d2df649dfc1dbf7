/*
 * Exposes the four views of the view_home_life_care layout, an image, a title, a height-capped
 * list and an ExpandableView, through static factories that inflate the layout or bind an existing
 * instance. There are no binding variables; callers fill the list and configure the expandable
 * view through the public fields.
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
import com.calsalio.yl.b.standard.view.ExpandableView;
import com.calsalio.yl.b.standard.view.MaxHeightRecyclerView;

public abstract class ViewHomeLifeCareBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLifeCare;

  /**
   * This is the app's MaxHeightRecyclerView rather than a plain RecyclerView, so code using the
   * field can call that class's own methods.
   */
  @NonNull
  public final MaxHeightRecyclerView listLifeCare;

  @NonNull
  public final TextView tvLifeCareTitle;

  /**
   * The field's type is the app's ExpandableView class, so that class's own API is available
   * through it.
   */
  @NonNull
  public final ExpandableView viewExpandable;

  /**
   * The four views are stored once in final fields; the component, root and observable field count
   * go to the superclass.
   */
  protected ViewHomeLifeCareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLifeCare, MaxHeightRecyclerView listLifeCare, TextView tvLifeCareTitle,
      ExpandableView viewExpandable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLifeCare = ivLifeCare;
    this.listLifeCare = listLifeCare;
    this.tvLifeCareTitle = tvLifeCareTitle;
    this.viewExpandable = viewExpandable;
  }

  @NonNull
  public static ViewHomeLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null, which inflateInternal accepts.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ViewHomeLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // item_view_home_life_care is not the layout used here; R.layout.view_home_life_care is, and
    // that id decides the binding class inflateInternal creates.
    return ViewDataBinding.<ViewHomeLifeCareBinding>inflateInternal(inflater, R.layout.view_home_life_care, root, attachToRoot, component);
  }

  @NonNull
  public static ViewHomeLifeCareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ViewHomeLifeCareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root must be added to a container by the caller.
    return ViewDataBinding.<ViewHomeLifeCareBinding>inflateInternal(inflater, R.layout.view_home_life_care, null, false, component);
  }

  public static ViewHomeLifeCareBinding bind(@NonNull View view) {
    // Binds an existing view_home_life_care tree with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ViewHomeLifeCareBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewHomeLifeCareBinding)bind(component, view, R.layout.view_home_life_care);
  }
}
