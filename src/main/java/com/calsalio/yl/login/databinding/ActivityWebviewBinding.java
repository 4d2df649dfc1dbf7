/*
 * Gives typed access to the activity_webview layout, whose only id'd view is a WebView from
 * com.tencent.smtt.sdk, not android.webkit. Callers can inflate the layout, either into a parent
 * or standalone, or bind an already inflated view. In every case ViewDataBinding picks the
 * concrete binding by the layout id.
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
import com.tencent.smtt.sdk.WebView;

/**
 * Abstract typed handle for activity_webview; the concrete object is ActivityWebviewBindingImpl,
 * built by the mapper.
 */
public abstract class ActivityWebviewBinding extends ViewDataBinding {
  /**
   * This is the SDK WebView type. Code expecting android.webkit.WebView cannot take this field
   * without going through the SDK API.
   */
  @NonNull
  public final WebView webView;

  /**
   * Only subclasses call this. The count is how many observable fields the subclass tracks.
   */
  protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the new view is left
    // unattached.
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // The caller gets a detached root view to add or set as content.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the caller must add the returned root view itself.
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, null, false, component);
  }

  public static ActivityWebviewBinding bind(@NonNull View view) {
    // Fills in the default component and builds the binding from the given view's tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns ActivityWebviewBindingImpl for this layout and
    // throws if the view tag does not match.
    return (ActivityWebviewBinding)bind(component, view, R.layout.activity_webview);
  }
}
