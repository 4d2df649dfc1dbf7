/*
 * Holds typed references to the views of the hetbasic_layout_confirm_dialog layout: cancel and
 * confirm buttons, a SimpleDraweeView icon and three TextViews. inflate creates the tree
 * unattached, optionally adds it to the parent, then passes it to bind. bind resolves every view
 * by id in a fixed order and throws a NullPointerException naming the first one not found. The
 * root is cast to LinearLayout, so the layout's outer element must be one.
 */
package com.calsalio.basic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.R;

public final class HetbasicLayoutConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancel;

  @NonNull
  public final AppCompatButton confirm;

  @NonNull
  public final SimpleDraweeView icon;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView title;

  private HetbasicLayoutConfirmDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancel, @NonNull AppCompatButton confirm,
      @NonNull SimpleDraweeView icon, @NonNull TextView text, @NonNull TextView text2,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.icon = icon;
    this.text = text;
    this.text2 = text2;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HetbasicLayoutConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HetbasicLayoutConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout parameters apply to the root. Attaching happens
    // separately, so bind always receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.hetbasic_layout_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HetbasicLayoutConfirmDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in the order cancel, confirm, icon, text, text2, title, and when several are
    // missing only the first in that order is reported.
    missingId: {
      id = R.id.cancel;
      AppCompatButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      AppCompatButton confirm = rootView.findViewById(id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.icon;
      // SimpleDraweeView is Fresco's image view; the result is cast to it, so a view with this id
      // of another type fails with ClassCastException.
      SimpleDraweeView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new HetbasicLayoutConfirmDialogBinding((LinearLayout) rootView, cancel, confirm, icon,
          text, text2, title);
    }
    // For a missing text2 the message ends in ":id/text2", the full resource name returned by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
