/*
 * Connects the activity_webview layout to its binding. A FrameLayout root and the SDK WebView are
 * mapped into a two-slot array, and the web view is passed to the superclass. Nothing is
 * data-bound, so the dirty-mask methods only keep track of pending rebind requests. invalidateAll
 * sets the mask, and executeBindings reads and clears it.
 */
package com.calsalio.yl.login.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsalio.yl.login.R;

public class ActivityWebviewBindingImpl extends ActivityWebviewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each id'd view gets a slot in the bindings array; slot 0 is the root, so the numbers here
    // start at 1.
    sViewsWithIds = new SparseIntArray();
    // This number is the index the private constructor casts to the SDK WebView. Change both
    // together.
    sViewsWithIds.put(R.id.webView, 1);
  }
  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public ActivityWebviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots = the root plus the 1 id'd view listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  /**
   * Slot 0 is the FrameLayout root and slot 1 the web view.
   */
  private ActivityWebviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable local fields. Each cast takes the slot that sViewsWithIds gave that view, in
    // the order the superclass constructor expects.
    super(bindingComponent, root, 0
      , (com.tencent.smtt.sdk.WebView) bindings[1]
      );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // The layout tag is cleared once the views are mapped.
    this.mboundView0.setTag(null);
    // Stores this binding on the root so it can be found from the view later.
    setRootTag(root);
    // Sets the mask to 0x1 and asks for a rebind. Until that rebind runs, hasPendingBindings
    // returns true.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Flag 0 is the only flag, since the layout binds no variables.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // The mask is non-zero only between an invalidateAll and the executeBindings that follows
        // it.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables are declared, yet true is returned for every id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observable ever reaches here.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are read and cleared under the lock; nothing else needs applying, as there are
      // no bound expressions.
      dirtyFlags = mDirtyFlags;
      // Zeroed under the same lock that invalidateAll uses, so the two cannot interleave partway
      // through.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
