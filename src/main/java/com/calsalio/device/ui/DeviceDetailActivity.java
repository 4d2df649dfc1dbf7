/*
 * Builds the device detail screen from the device passed in the intent, then keeps it in step with
 * the presenter. Every request goes through DeviceDetailPresent, and each answer comes back as an
 * event registered in registerEvents, which updates the fields and views. The version check feeds
 * onFirmware, which opens the upgrade dialog only when the user asked for it. startUpgrade then
 * picks an upgrade module, and the deviceUpgrade callbacks end the upgrade. The upgrading flag is
 * shared by the upgrade button, startUpgrade and the callbacks, so only one upgrade runs at a time
 * and each end is handled once.
 */
package com.calsalio.device.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 设备详情: opened by the device control pages with the device as the Serializable extra
 * "DeviceBean". Shows the device, renames it, moves it to a room, checks and upgrades its firmware
 * and unbinds it. The upgrade runs through the module registered in DeviceUpgradeManager under the
 * device's module id (the Bluetooth pages register theirs before opening this screen), otherwise
 * through the Wi-Fi module upgrade.
 */
public class DeviceDetailActivity extends BaseActivity implements DeviceDetailContract.View {

    /**
     * Intent extra key. When the extra is absent, initView shows a tip and finishes before
     * anything else is set up.
     */
    public static final String EXTRA_DEVICE_BEAN = "DeviceBean";

    /**
     * Replaced by each device info answer after its missing MAC address and module id are copied
     * from the previous bean. Every later request reads the device id from this field.
     */
    private DeviceBean<?, ?> deviceBean;
    private DeviceDetailPresent present;
    /**
     * Module of the running upgrade, or null when none runs. endUpgrade or onDestroy releases it
     * and sets it back to null.
     */
    private IModuleUpgradeFactory upgradeModule;
    /**
     * Last version check answer. startUpgrade does nothing until one has arrived.
     */
    private FirmwareUpdateBean firmwareUpdateBean;
    /**
     * Set when the user asked for the check, so its answer opens the upgrade dialog; the check
     * made on opening only shows the version.
     */
    private boolean upgradeAsked = false;
    /**
     * True from startUpgrade until the first success or failure callback. While it is set, the
     * upgrade button only shows a tip and late callbacks do nothing.
     */
    private boolean upgrading = false;
    /**
     * Set when the user added a room from the room list, so the list opens again with it.
     */
    private boolean reopenRooms = false;
    /**
     * Set when a room is picked and cleared by the next update answer, which then writes it into
     * the room line.
     */
    private String pendingRoomName;

    private TextView tvName;
    private TextView tvProduct;
    private TextView tvMac;
    private TextView tvStatus;
    private TextView tvRoom;
    private TextView tvUpgrade;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView tvProgress;

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_detail;
    }

    @Override
    public void initView() {
        tvName = findViewById(R.id.device_detail_name);
        tvProduct = findViewById(R.id.device_detail_product);
        tvMac = findViewById(R.id.device_detail_mac);
        tvStatus = findViewById(R.id.device_detail_status);
        tvRoom = findViewById(R.id.device_detail_room);
        tvUpgrade = findViewById(R.id.device_detail_upgrade);
        progressLayout = findViewById(R.id.device_detail_progress_layout);
        progressBar = findViewById(R.id.device_detail_progress);
        tvProgress = findViewById(R.id.device_detail_progress_text);
        TextView tvRename = findViewById(R.id.device_detail_rename);
        Button btnUnbind = findViewById(R.id.device_detail_unbind);

        // getSerializableExtra gives null when the extra is absent, which the check below handles.
        deviceBean = (DeviceBean<?, ?>) getIntent().getSerializableExtra(EXTRA_DEVICE_BEAN);
        if (deviceBean == null) {
            tips(getString(R.string.device_detail_no_device));
            finish();
            return;
        }

        present = new DeviceDetailPresent();
        // productFlag 1 sets the presenter's isV5xModule. The device info handler sets it again
        // from the cloud reply.
        present.isV5xModule = deviceBean.getProductFlag() == 1;
        present.setDeviceUpgrade(deviceUpgrade);
        // The events are registered before the first getDeviceInfo and version check below, so
        // those answers reach their handlers.
        registerEvents();
        present.setVM(this, new DeviceDetailModel());

        tvRename.setOnClickListener(v -> showRenameDialog());
        // Both arguments are null. The answer arrives as EVENT_ROOM_LIST and opens showRoomDialog.
        tvRoom.setOnClickListener(v -> present.getRoomList(null, null));
        tvUpgrade.setOnClickListener(v -> {
            if (upgrading) {
                tips(getString(R.string.device_detail_upgrading));
                return;
            }
            // Tells onFirmware that this answer should open the upgrade dialog instead of only
            // showing the version.
            upgradeAsked = true;
            present.checkFirewareVerion(deviceBean.getDeviceId());
        });
        btnUnbind.setOnClickListener(v -> showUnbindDialog());

        // Shows the intent's copy at once. getDeviceInfo then replaces it with the cloud reply,
        // and this check, made without upgradeAsked, only fills in the version line.
        showDevice(deviceBean);
        present.getDeviceInfo(deviceBean.getDeviceId());
        present.checkFirewareVerion(deviceBean.getDeviceId());
    }

    private void registerEvents() {
        present.mRxManage.register(DeviceDetailPresent.EVENT_DEVICE_INFO, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The instanceof test also drops a null payload.
                if (o instanceof DeviceBean) {
                    DeviceBean<?, ?> info = (DeviceBean<?, ?>) o;
                    // The cloud reply may leave out what the control page already knew.
                    if (TextUtils.isEmpty(info.getMacAddress())) {
                        info.setMacAddress(deviceBean.getMacAddress());
                    }
                    if (info.getModuleId() == 0) {
                        info.setModuleId(deviceBean.getModuleId());
                    }
                    deviceBean = info;
                    present.isV5xModule = info.getProductFlag() == 1;
                    showDevice(info);
                }
            }
        });
        present.mRxManage.register(DeviceDetailPresent.EVENT_DEVICE_UPDATED, new Action1<Object>() {
            @Override
            public void call(Object o) {
                tips(getString(R.string.device_detail_saved));
                // Only a room pick sets pendingRoomName, so the answer to a rename only shows the
                // tip and refreshes.
                if (pendingRoomName != null) {
                    tvRoom.setText(getString(R.string.device_detail_room_value, pendingRoomName));
                    pendingRoomName = null;
                }
                // Reloads the device so the screen shows the values as saved.
                present.getDeviceInfo(deviceBean.getDeviceId());
            }
        });
        present.mRxManage.register(DeviceDetailPresent.EVENT_DEVICE_UNBOUND, new Action1<Object>() {
            @Override
            public void call(Object o) {
                tips(getString(R.string.device_detail_unbind_success));
                // The device is gone from the account, so the screen closes.
                finish();
            }
        });
        present.mRxManage.register(DeviceDetailPresent.EVENT_FIRMWARE, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof FirmwareUpdateBean) {
                    onFirmware((FirmwareUpdateBean) o);
                }
            }
        });
        present.mRxManage.register(DeviceDetailPresent.EVENT_ROOM_LIST, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Payloads that are not lists and items that are not RoomBean are dropped. An
                // empty result still opens the dialog, with only the add-room item.
                List<RoomBean> rooms = new ArrayList<>();
                if (o instanceof List) {
                    for (Object item : (List<?>) o) {
                        if (item instanceof RoomBean) {
                            rooms.add((RoomBean) item);
                        }
                    }
                }
                showRoomDialog(rooms);
            }
        });
        present.mRxManage.register(DeviceDetailPresent.EVENT_ROOM_CHANGED, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only an add from the room dialog reopens the list. The flag is cleared first, so
                // one change reopens the list once.
                if (reopenRooms) {
                    reopenRooms = false;
                    present.getRoomList(null, null);
                }
            }
        });
    }

    private void showDevice(DeviceBean<?, ?> bean) {
        // An empty device name falls back to the product name.
        tvName.setText(TextUtils.isEmpty(bean.getDeviceName()) ? bean.getProductName() : bean.getDeviceName());
        tvProduct.setText(getString(R.string.device_detail_product, nonNull(bean.getProductName())));
        // For productFlag 1 the physical address is shown when present, otherwise the MAC address.
        // For example, flag 1 with an empty physicalAddr shows the MAC address.
        String mac = bean.getProductFlag() == 1 && !TextUtils.isEmpty(bean.getPhysicalAddr()) ? bean.getPhysicalAddr() : bean.getMacAddress();
        tvMac.setText(getString(R.string.device_detail_mac, nonNull(mac)));
        // Any status other than OFFLINE's value is shown as online.
        tvStatus.setText(bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()
                ? R.string.device_detail_offline : R.string.device_detail_online);
    }

    /**
     * Keeps null out of the formatted strings, where getString would print "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void onFirmware(FirmwareUpdateBean bean) {
        // Kept even for a check the user did not ask for, so an upgrade starts from the latest
        // answer.
        firmwareUpdateBean = bean;
        if (!TextUtils.isEmpty(bean.getOldDeviceVersion())) {
            tvUpgrade.setText(getString(R.string.device_detail_version, bean.getOldDeviceVersion()));
        }
        // The check made on opening, or after a finished upgrade, stops here.
        if (!upgradeAsked) {
            return;
        }
        upgradeAsked = false;
        String newVersion = bean.getNewDeviceVersion();
        // Versions are compared as plain text. For example, old 1.0.3 with new 1.0.3 gives the
        // latest tip, and new 1.0.4 opens the dialog.
        if (TextUtils.isEmpty(newVersion) || newVersion.equals(bean.getOldDeviceVersion())) {
            tips(getString(R.string.device_detail_latest));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_detail_new_version, newVersion))
                .setMessage(nonNull(bean.getReleaseNote()))
                .setPositiveButton(R.string.device_detail_upgrade_now, (dialog, which) -> startUpgrade())
                .setNegativeButton(R.string.device_detail_cancel, null)
                .show();
    }

    @SuppressWarnings("unchecked")
    private void startUpgrade() {
        // Ignores a second tap on the dialog button and a tap made before any version answer.
        if (firmwareUpdateBean == null || upgrading) {
            return;
        }
        int moduleId = deviceBean.getModuleId();
        if (DeviceUpgradeManager.getInstance().isModuleExist(moduleId)) {
            upgradeModule = DeviceUpgradeManager.getInstance().getModule(moduleId);
        } else {
            upgradeModule = new WiFiModuleUpgrade();
        }
        // Set before the module starts, so callbacks that arrive at once are accepted rather than
        // dropped.
        upgrading = true;
        showProgress(0);
        // Hands the module the callbacks and the presenter before startDeviceUpgrade runs.
        upgradeModule.initUiUpgrade(this, deviceUpgrade, present);
        upgradeModule.startDeviceUpgrade(deviceBean, firmwareUpdateBean);
    }

    private void showProgress(int progress) {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        // progress is 0 to 100; upgradeProgress clamps it.
        tvProgress.setText(progress + "%");
    }

    /**
     * Shared end of success and failure: clears the flag, hides the progress bar and releases the
     * module once.
     */
    private void endUpgrade() {
        upgrading = false;
        progressLayout.setVisibility(View.GONE);
        if (upgradeModule != null) {
            upgradeModule.release();
            upgradeModule = null;
        }
    }

    /**
     * Upgrade callbacks may come from the poll or Bluetooth threads; the screen is updated on the
     * main thread, once per upgrade end.
     */
    private final IDeviceUpgrade deviceUpgrade = new IDeviceUpgrade() {
        @Override
        public void upgradeProgress(final int progress) {
            runOnUiThread(() -> {
                // Progress that arrives after the end is ignored. Values are clamped, so 120 shows
                // 100% and -5 shows 0%.
                if (upgrading) {
                    showProgress(Math.max(0, Math.min(100, progress)));
                }
            });
        }

        @Override
        public void upgradeSuccess() {
            runOnUiThread(() -> {
                // Only the first end callback acts; a repeat finds upgrading already false.
                if (!upgrading) {
                    return;
                }
                endUpgrade();
                tips(getString(R.string.device_detail_upgrade_success));
                // Checks again with upgradeAsked false, so the version line shows the new firmware
                // without opening a dialog.
                present.checkFirewareVerion(deviceBean.getDeviceId());
            });
        }

        @Override
        public void upgradeFailed(final Throwable throwable) {
            runOnUiThread(() -> {
                if (!upgrading) {
                    return;
                }
                endUpgrade();
                // A null throwable or null message gives an empty reason in the tip.
                String msg = throwable == null ? "" : nonNull(throwable.getMessage());
                tips(getString(R.string.device_detail_upgrade_failed, msg));
            });
        }
    };

    private void showRenameDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.device_detail_rename_hint);
        input.setText(deviceBean.getDeviceName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_detail_rename)
                .setView(input)
                .setPositiveButton(R.string.device_detail_ok, (dialog, which) -> {
                    // A name made only of spaces becomes empty after trim and is refused.
                    String name = input.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        tips(getString(R.string.device_detail_name_empty));
                        return;
                    }
                    // Sends the new name with a null room id. The answer arrives as
                    // EVENT_DEVICE_UPDATED.
                    present.update(deviceBean.getDeviceId(), name, null);
                })
                .setNegativeButton(R.string.device_detail_cancel, null)
                .show();
    }

    /**
     * Lists the rooms, the last item adds a new one.
     */
    private void showRoomDialog(final List<RoomBean> rooms) {
        // One extra slot holds the add-room item at index rooms.size(). For example, 3 rooms use
        // indices 0 to 2 and the add item is index 3.
        String[] items = new String[rooms.size() + 1];
        for (int i = 0; i < rooms.size(); i++) {
            items[i] = nonNull(rooms.get(i).getRoomName());
        }
        items[rooms.size()] = getString(R.string.device_detail_add_room);
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_detail_room)
                .setItems(items, (dialog, which) -> {
                    // An index below the room count picks a room; the last index opens the add
                    // dialog.
                    if (which < rooms.size()) {
                        RoomBean room = rooms.get(which);
                        // Remembered so the room line changes only once the update succeeds.
                        pendingRoomName = room.getRoomName();
                        present.update(deviceBean.getDeviceId(), null, room.getRoomId());
                    } else {
                        showAddRoomDialog();
                    }
                })
                .show();
    }

    private void showAddRoomDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.device_detail_room_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_detail_add_room)
                .setView(input)
                .setPositiveButton(R.string.device_detail_ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        tips(getString(R.string.device_detail_room_hint));
                        return;
                    }
                    // Set before addRoom, so the EVENT_ROOM_CHANGED answer reopens the room list.
                    reopenRooms = true;
                    present.addRoom(name, null);
                })
                .setNegativeButton(R.string.device_detail_cancel, null)
                .show();
    }

    /**
     * A device shared with the user (share 1) is released from the user's account; an owned one is
     * unbound.
     */
    private void showUnbindDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.device_detail_unbind_confirm)
                .setPositiveButton(R.string.device_detail_ok, (dialog, which) -> {
                    if (deviceBean.getShare() == 1) {
                        present.unsharebind(deviceBean.getDeviceId(), "");
                    } else {
                        present.unbind(deviceBean.getDeviceId());
                    }
                })
                .setNegativeButton(R.string.device_detail_cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Releases a module still held when the screen closes during an upgrade.
        if (upgradeModule != null) {
            upgradeModule.release();
            upgradeModule = null;
        }
        if (present != null) {
            // present is null when initView returned early because no device was passed.
            present.onDestroy();
        }
        super.onDestroy();
    }
}
