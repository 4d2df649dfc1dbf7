/*
 * Gives typed access to the activity_set_nickname layout through its CustomEditText,
 * etSetNickname. Callers reach a binding in one of two ways. They can inflate it, where the
 * overloads without a component fill in the default and delegate to the deprecated ones that take
 * a component. Or they can bind a view that is already inflated. Both paths go through
 * ViewDataBinding, which builds the concrete binding for this layout id.
 */
package com.calsalio.yl.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;
import com.calsalio.yl.login.view.CustomEditText;

/**
 * Abstract typed handle for activity_set_nickname; the concrete object is
 * ActivitySetNicknameBindingImpl, built by the mapper.
 */
public abstract class ActivitySetNicknameBinding extends ViewDataBinding {
  /**
   * Final and assigned once in the constructor, so it names the same view for the binding's whole
   * life.
   */
  @NonNull
  public final CustomEditText etSetNickname;

  /**
   * Only subclasses call this. _localFieldCount is the number of observable fields the subclass
   * tracks.
   */
  protected ActivitySetNicknameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomEditText etSetNickname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSetNickname = etSetNickname;
  }

  @NonNull
  public static ActivitySetNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySetNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout id and returns the binding built for the new view. When attachToRoot is
    // true, that view has already been added to root.
    return ViewDataBinding.<ActivitySetNicknameBinding>inflateInternal(inflater, R.layout.activity_set_nickname, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySetNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, then takes the parentless path below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySetNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ActivitySetNicknameBinding>inflateInternal(inflater, R.layout.activity_set_nickname, null, false, component);
  }

  public static ActivitySetNicknameBinding bind(@NonNull View view) {
    // For a view already inflated from this layout. The binding is built from the view's tree and
    // the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetNicknameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ActivitySetNicknameBindingImpl for this layout and
    // throws if the view tag does not match.
    return (ActivitySetNicknameBinding)bind(component, view, R.layout.activity_set_nickname);
  }
}
