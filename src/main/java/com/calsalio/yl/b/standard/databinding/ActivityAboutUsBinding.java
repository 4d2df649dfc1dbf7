/*
 * Gives typed access to the views of the about-us layout and creates or attaches that layout
 * through the data binding library. All inflate overloads end in inflateInternal with the layout
 * id, and both bind overloads look up the binding by the same id, so they only work for that
 * layout. The shorter forms fill in the default component before they delegate.
 */
package com.calsalio.yl.b.standard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.b.standard.R;

/**
 * Holds the views of R.layout.activity_about_us: the version-update row is the only view with
 * an id; the logo, app name and version text are plain views of the layout.
 */
public abstract class ActivityAboutUsBinding extends ViewDataBinding {
  /**
   * It is never null once the binding exists and is filled from the view with that id.
   */
  @NonNull
  public final TextView tvVersionUpdate;

  /**
   * _localFieldCount is the number of observable fields the binding watches, and the subclass
   * passes 0.
   */
  protected ActivityAboutUsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvVersionUpdate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvVersionUpdate = tvVersionUpdate;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<ActivityAboutUsBinding>inflateInternal(inflater, R.layout.activity_about_us, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form with a null root, so the view is never attached on
    // creation.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is created detached and has no layout
    // params from a parent.
    return ViewDataBinding.<ActivityAboutUsBinding>inflateInternal(inflater, R.layout.activity_about_us, null, false, component);
  }

  /**
   * The view must be the root of a activity_about_us layout, since that layout id is passed on to the lookup.
   */
  public static ActivityAboutUsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  public static ActivityAboutUsBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup returns the binding already stored on the view if there is one and otherwise
    // builds one; the cast relies on that binding being of this type.
    return (ActivityAboutUsBinding)bind(component, view, R.layout.activity_about_us);
  }
}
