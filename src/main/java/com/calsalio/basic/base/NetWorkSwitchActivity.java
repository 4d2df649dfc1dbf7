/*
 * Lets the user pick which cloud host the app talks to. onCreate() inflates the layout, preselects
 * a box from the intent extra or from the current host, and wires the four boxes into a
 * single-choice group. onConfirm() turns the checked box into a host type, asks InternetManager to
 * switch, notifies the static listener and callback, and then finishes. Those static fields
 * outlive the screen until InternetManager.release() clears them.
 */
package com.calsalio.basic.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.R;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.base.helper.InternetManager;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.databinding.ActivityNetWorkSwitchBinding;

/**
 * Host switch screen: test, pre, release or a host typed in by hand. Confirming points the app at
 * the chosen host, tells the listener and the callback that AppDelegate.switchNet() handed over,
 * and closes. The intent extra "host" fills the custom host field.
 */
public class NetWorkSwitchActivity extends HetBaseActivity {
    /**
     * Set by AppDelegate.switchNet() before the screen starts.
     */
    public static INetWorkChangeListener listener;
    /**
     * Receives the host type that switchHost() returns; while it is null, nobody is told.
     */
    public static INetWorkChangeCallback<Integer> netWorkChangeCallback;

    private ActivityNetWorkSwitchBinding binding;
    private CheckBox[] hostBoxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNetWorkSwitchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.commonDialogTitle.setText(R.string.common_basic_switch_host_title);

        // host_id_1..3 follow AppDelegate.switchNet1(): test, pre, release; host_id_4 is the
        // custom host.
        hostBoxes = new CheckBox[]{binding.hostId1, binding.hostId2, binding.hostId3, binding.hostId4};
        String host = getIntent().getStringExtra("host");
        // A host passed in the extra wins over the current setting. Without it, the box of the
        // matching environment is checked, and a host that matches none is shown in the custom
        // field.
        if (!TextUtils.isEmpty(host)) {
            binding.hostEditId.setText(host);
            binding.hostId4.setChecked(true);
        } else if (AppDelegate.isTestHost()) {
            binding.hostId1.setChecked(true);
        } else if (AppDelegate.isPreHost()) {
            binding.hostId2.setChecked(true);
        } else if (AppDelegate.isReleaseHost()) {
            binding.hostId3.setChecked(true);
        } else {
            binding.hostEditId.setText(AppGlobalHost.getHost());
            binding.hostId4.setChecked(true);
        }

        // The boxes behave as one group: checking one unchecks the others.
        CompoundButton.OnCheckedChangeListener single = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returning on uncheck prevents recursion, because setChecked(false) below fires
                // this listener again and only checked events do any work. Unchecking the checked
                // box by hand leaves no box checked, which onConfirm() reports with a tip.
                if (!isChecked) {
                    return;
                }
                for (CheckBox box : hostBoxes) {
                    if (box != buttonView && box.isChecked()) {
                        box.setChecked(false);
                    }
                }
            }
        };
        for (CheckBox box : hostBoxes) {
            box.setOnCheckedChangeListener(single);
        }

        binding.hostDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void onConfirm() {
        int hostType;
        String customHost = null;
        if (binding.hostId1.isChecked()) {
            hostType = InternetManager.HOST_TYPE_TEST;
        } else if (binding.hostId2.isChecked()) {
            hostType = InternetManager.HOST_TYPE_PRE;
        } else if (binding.hostId3.isChecked()) {
            hostType = InternetManager.HOST_TYPE_RELEASE;
        } else if (binding.hostId4.isChecked()) {
            // The custom host is trimmed, so input made only of spaces counts as empty and the
            // screen stays open with a tip.
            customHost = binding.hostEditId.getText().toString().trim();
            if (TextUtils.isEmpty(customHost)) {
                tips(getString(R.string.common_basic_switch_host_input));
                return;
            }
            hostType = InternetManager.HOST_TYPE_CUSTOM;
        } else {
            tips(getString(R.string.common_basic_switch_host_choose));
            return;
        }

        // switchHost() returns AppConstant.hostType after the switch. For a custom host that
        // matches no known environment, that is the previous type, not HOST_TYPE_CUSTOM.
        int newType = InternetManager.getInstnce().switchHost(this, hostType, customHost);
        if (listener != null) {
            listener.onNetWorkChange(newType, AppGlobalHost.getHost());
        }
        if (netWorkChangeCallback != null) {
            netWorkChangeCallback.onChange(newType);
        }
        // The screen finishes only after both notifications and only on a valid choice; the early
        // returns above keep it open.
        finish();
    }
}
