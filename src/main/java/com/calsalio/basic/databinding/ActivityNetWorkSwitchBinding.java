/*
 * Holds typed references to the views of the activity_net_work_switch layout: two LinearLayout
 * sections, a title and a confirm TextView, an EditText and four CheckBoxes. inflate builds the
 * view tree without attaching it, optionally adds it to the parent, then passes it to bind. bind
 * looks up each required view by id and fails on the first one that is absent. The root must
 * itself be a LinearLayout, since bind casts it.
 */
package com.calsalio.basic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calsalio.basic.R;

public final class ActivityNetWorkSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout commonDialogBottom;

  @NonNull
  public final TextView commonDialogTitle;

  @NonNull
  public final LinearLayout commonDialogTop;

  @NonNull
  public final TextView hostDialogConfirm;

  @NonNull
  public final EditText hostEditId;

  @NonNull
  public final CheckBox hostId1;

  @NonNull
  public final CheckBox hostId2;

  @NonNull
  public final CheckBox hostId3;

  @NonNull
  public final CheckBox hostId4;

  private ActivityNetWorkSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout commonDialogBottom, @NonNull TextView commonDialogTitle,
      @NonNull LinearLayout commonDialogTop, @NonNull TextView hostDialogConfirm,
      @NonNull EditText hostEditId, @NonNull CheckBox hostId1, @NonNull CheckBox hostId2,
      @NonNull CheckBox hostId3, @NonNull CheckBox hostId4) {
    this.rootView = rootView;
    this.commonDialogBottom = commonDialogBottom;
    this.commonDialogTitle = commonDialogTitle;
    this.commonDialogTop = commonDialogTop;
    this.hostDialogConfirm = hostDialogConfirm;
    this.hostEditId = hostEditId;
    this.hostId1 = hostId1;
    this.hostId2 = hostId2;
    this.hostId3 = hostId3;
    this.hostId4 = hostId4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the layout's outer LinearLayout, which is the view to hand to setContentView or add
    // to a container.
    return rootView;
  }

  @NonNull
  public static ActivityNetWorkSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetWorkSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent's layout parameters apply to the
    // root, while attachment is left to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_net_work_switch, parent, false);
    // parent is nullable, but a null parent with attachToParent true fails here with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetWorkSwitchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Views are checked in a fixed order starting at common_dialog_bottom, so if several are
    // missing only the first in this order is reported.
    missingId: {
      id = R.id.common_dialog_bottom;
      LinearLayout commonDialogBottom = rootView.findViewById(id);
      if (commonDialogBottom == null) {
        break missingId;
      }

      id = R.id.common_dialog_title;
      TextView commonDialogTitle = rootView.findViewById(id);
      if (commonDialogTitle == null) {
        break missingId;
      }

      id = R.id.common_dialog_top;
      LinearLayout commonDialogTop = rootView.findViewById(id);
      if (commonDialogTop == null) {
        break missingId;
      }

      id = R.id.host_dialog_confirm;
      TextView hostDialogConfirm = rootView.findViewById(id);
      if (hostDialogConfirm == null) {
        break missingId;
      }

      id = R.id.host_edit_id;
      EditText hostEditId = rootView.findViewById(id);
      if (hostEditId == null) {
        break missingId;
      }

      id = R.id.host_id_1;
      CheckBox hostId1 = rootView.findViewById(id);
      if (hostId1 == null) {
        break missingId;
      }

      id = R.id.host_id_2;
      CheckBox hostId2 = rootView.findViewById(id);
      if (hostId2 == null) {
        break missingId;
      }

      id = R.id.host_id_3;
      CheckBox hostId3 = rootView.findViewById(id);
      if (hostId3 == null) {
        break missingId;
      }

      id = R.id.host_id_4;
      CheckBox hostId4 = rootView.findViewById(id);
      if (hostId4 == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; a root that is not a LinearLayout fails here
      // with a ClassCastException.
      return new ActivityNetWorkSwitchBinding((LinearLayout) rootView, commonDialogBottom,
          commonDialogTitle, commonDialogTop, hostDialogConfirm, hostEditId, hostId1, hostId2,
          hostId3, hostId4);
    }
    // getResourceName gives the full package:type/entry form, so a missing host_id_3 is reported
    // as "Missing required view with ID: <package>:id/host_id_3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
