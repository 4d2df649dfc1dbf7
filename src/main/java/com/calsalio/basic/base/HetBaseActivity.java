/*
 * Base activity that wires shared plumbing into every screen: activity-result and permission
 * launchers, registration in ActivityManager, and RxBus subscriptions for sign-out and prompt
 * events. The result launchers are registered once in onCreate and forward to replaceable callback
 * fields, which lets startTaskWithBle chain a permission request into a Bluetooth enable request.
 * The sign-out subscription is made in onCreate under the concrete class. The prompt-dialog
 * subscription is held only between onStart and onStop. It also offers navigation shortcuts,
 * toasts, a network loading indicator that defers to a global listener when one is set, and a
 * single tracked confirm dialog.
 */
package com.calsalio.basic.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.calsalio.basic.R;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.databinding.HetbasicLayoutConfirmDialogBinding;
import com.calsalio.basic.dlg.HeTCustomNetWorkProgressDialog;
import com.calsalio.basic.dlg.HetCommPrompDialog;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.HetThemeManager;
import com.calsalio.log.Logc;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public abstract class HetBaseActivity extends AppCompatActivity {
    public Context mContext;
    private HeTCustomNetWorkProgressDialog loading;
    private Object loadDlg;
    Observable updateSubcribes;
    protected Dialog confirmDialog = null;
    /**
     * The two launchers always deliver to whichever callback field is current when the result
     * arrives. A null callback drops the result.
     */
    protected ActivityResultLauncher<Intent> activityResultLauncher;
    protected ActivityResultCallback<ActivityResult> activityResultCallback;
    protected ActivityResultLauncher<String[]> permissionsResultLauncher;
    protected ActivityResultCallback<Map<String, Boolean>> permissionsResultCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidX requires registerForActivityResult before the activity reaches STARTED, so both
        // launchers are created here and reused rather than registered on demand.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (activityResultCallback != null) activityResultCallback.onActivityResult(result);
                });

        permissionsResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (permissionsResultCallback != null) permissionsResultCallback.onActivityResult(result);
        });

        // Subclasses return a layout id. The default -1 means the subclass sets its own content
        // view.
        int resId = getActivityLayoutId();
        if (resId != -1) {
            setContentView(resId);
        }
        mContext = this;
        if (HetThemeManager.getInstance().hasTheme()) {
            setTheme(HetThemeManager.getInstance().getTheme());
        }
        ActivityManager.getInstance().addActivity(this);
        // Payloads on the loginout channel are dispatched by runtime type to the matching
        // overload, and anything other than a String or ApiResult is ignored. The subscription is
        // keyed by getClass(), the same key cleared in onDestroy.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object instanceof String) {
                    onLoginoutListener((String) object);
                } else if (object instanceof ApiResult) {
                    onLoginoutListener((ApiResult) object);
                }
            }
        }, getClass());
    }

    public static OnAttachBaseContext onAttachBaseContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = newBase;
        Logc.d(this + ".onAttachBaseContext=" + onAttachBaseContext);
        if (onAttachBaseContext != null) context = onAttachBaseContext.newContext(newBase);
        Logc.d(this + " attachBaseContext " + context + ", locale=" + context.getResources().getConfiguration().locale);
        super.attachBaseContext(context);
    }


    protected int getActivityLayoutId() {
        return -1;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The returned subscription is kept so onStop can unregister exactly this one. Posting
        // anything other than a HetPromptDialogEvent on this channel makes the cast below throw
        // ClassCastException.
        updateSubcribes = RxBus.getInstance().register("version_dialog", new Action1<Object>() {
            @Override
            public void call(Object object) {
                HetPromptDialogEvent event = (HetPromptDialogEvent) object;
                showPrompDialog(event);
            }
        }, getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxBus.getInstance().unregister("version_dialog", updateSubcribes);
    }

    /**
     * 监听app注销操作
     */
    protected void onLoginoutListener(String error) {
        Logc.e("uuuu*******" + getClass().getName() + "************" + error, false);
    }

    /**
     * 监听app注销操作
     */
    protected void onLoginoutListener(ApiResult error) {
        if (error != null) {
            Logc.e("uuuu*******" + getClass().getName() + "************" + error.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The confirm dialog is dismissed before super.onDestroy so its window is not left
        // attached to a destroyed activity. The RxBus clear uses getClass(), the key passed at
        // registration.
        dismissConfirmDialog();
        RxBus.getInstance().clear(getClass());
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
    private void showPrompDialog(final HetPromptDialogEvent event) {
        final HetCommPrompDialog mPromptDialog;
        HetCommPrompDialog.Builder mCommonBuilder = new HetCommPrompDialog.Builder(mContext);
        mCommonBuilder.setTitle(event.getTitle());
        mCommonBuilder.setMessage(event.getMsg());
        mCommonBuilder.setPositiveButton(event.getPositiveInfo(),
                event.getOnPositiveListener());
        // When the event has no cancel listener, the negative button only dismisses the dialog.
        mCommonBuilder.setNegativeButton(mContext.getResources().getString(R.string.common_basic_cancel),
                event.getOnCancelListener() == null ? new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : event.getOnCancelListener());
        mPromptDialog = mCommonBuilder.create();
        mPromptDialog.setCancelable(event.isCancelable());
        mPromptDialog.show();
    }

    /**
     * Show dialog that explain user
     * NEVER grant a permission even only NOT ask any more.
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_basic_help);
        builder.setMessage(R.string.common_basic_string_help_text);

        // Quit
        builder.setNegativeButton(R.string.common_basic_quit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Settings
        builder.setPositiveButton(R.string.common_basic_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Not cancelable, so the dialog closes only through Quit or Settings.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Start application's setting activity.
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI with this app's package name opens this app's own details screen, where
        // the user can grant denied permissions.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    @SuppressWarnings("unchecked")
    protected <VT extends View> VT findView(@IdRes int viewId) {
        // The cast is unchecked. Asking for a type that does not match the view fails with
        // ClassCastException at the caller's assignment, and an id that is not found yields null.
        return (VT) findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    protected <VT extends View> VT findView(View rootView, @IdRes int viewId) {
        return (VT) rootView.findViewById(viewId);
    }

    /**
     * 跳转到目标activity 默认不关闭当前activity
     */
    public void jumpToTarget(Class<?> desActivity) {
        this.jumpToTarget(desActivity, false);
    }

    /**
     * 跳转到目标界面
     *
     * @param isFinish    是否关闭当前界面
     */
    public void jumpToTarget(Class<?> desActivity, boolean isFinish) {
        AppTools.startForwardActivity(this, desActivity, isFinish);
    }

    /**
     * 跳转到目标界面，并传值
     */
    public void jumpToTarget(Class<?> desActivity, Bundle bund) {
        AppTools.startForwardActivity(this, desActivity, bund, false);
    }

    /**
     * 跳转到目标界面for result，并传值
     */
    public void jumpToForResultTarget(Class<?> desActivity, Bundle bund, int requestCode) {
        AppTools.startForResultActivity(this, desActivity, requestCode, bund, false);
    }

    public void tips(final String msg) {
        // Posted to the UI thread so tips may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast tt = Toast.makeText(HetBaseActivity.this, msg, Toast.LENGTH_SHORT);
                tt.setText(msg);
                tt.show();
            }
        });
    }


    protected void closeActivity() {
        // Finishing is delegated to ActivityManager, the same registry this activity joins in
        // onCreate.
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * 隐藏输入框
     */
    public void hideInputMethod() {
        View viewFocus = getCurrentFocus();
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示网络加载框
     */
    public void showNetLoading(String msg) {
        // A global loading listener from OkHttpManager takes precedence. The handle it returns is
        // stored in loadDlg and handed back to hideLoading, so show and hide must see the same
        // listener setting.
        NetworkLoadingListener loadingListener = OkHttpManager.getLoadingListener();
        if (loadingListener != null) {
            loadDlg = loadingListener.showLoading(this, msg);
        } else {
            // The fallback dialog is created lazily and reused across calls.
            if (loading == null) {
                loading = new HeTCustomNetWorkProgressDialog(this);
            }
            loading.showProgressDialog(msg);
        }
    }

    /**
     * 隐藏
     */
    public void hideNetLoading() {
        NetworkLoadingListener loadingListener = OkHttpManager.getLoadingListener();
        if (loadingListener != null) {
            loadingListener.hideLoading(loadDlg);
        } else {
            if (loading != null) {
                loading.hideProgressDialog();
                loading.dismiss();
            }
        }
    }

    /**
     * 请求蓝牙相关权限并确保蓝牙已开启
     */
    public void startTaskWithBle(final ActivityResultCallback<ActivityResult> bleback) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without a Bluetooth adapter returns here without ever calling bleback.
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // 当前android版本是否支持BlueTooth服务
        if (mBluetoothAdapter == null) {
            return;
        }
        // Installed before launching, so the permission result reaches it through the launcher
        // registered in onCreate.
        permissionsResultCallback = result -> {
            // Any denied or null entry reports RESULT_CANCELED and stops. An empty map skips the
            // loop and goes straight on to the Bluetooth check.
            for (String permission : result.keySet()) {
                Boolean authorised = result.get(permission);
                if (authorised == null || !authorised) {
                    Logc.e("Permission " + permission + " NOT granted!");
                    if (bleback != null) bleback.onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
                    return;
                }
            }
            if (mBluetoothAdapter.isEnabled()) {
                if (bleback != null) bleback.onActivityResult(new ActivityResult(Activity.RESULT_OK, null));
            } else {
                // The enable request's outcome reaches bleback through activityResultLauncher. The
                // callback field stays set afterwards, so later results from that launcher also go
                // to bleback until it is replaced.
                activityResultCallback = bleback;
                activityResultLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        };
        Logc.d("MODEL info SDK=" + Build.VERSION.SDK_INT + ", MODEL=" + Build.MODEL + ", MANUFACTURER=" + Build.MANUFACTURER);
        // From API 31, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are requested with fine location;
        // below that, the BLUETOOTH permission plus fine location is requested. For example, on
        // API 33 with BLUETOOTH_CONNECT denied, the map holds false for it and bleback gets
        // RESULT_CANCELED.
        if (Build.VERSION.SDK_INT >= 31) { // Android.S, Build.VERSION_CODES.S
            Logc.d("Requesting bluetooth connect permission");
            permissionsResultLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            permissionsResultLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH});
        }
    }


    /**
     * Supplies the replacement context used by attachBaseContext, which stores it in a static
     * field shared by all subclasses. Its result must be non-null, since its resources are read
     * right after to log the locale.
     */
    public interface OnAttachBaseContext {
        Context newContext(Context newBase);
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            // Nulling the field makes repeated calls, including the one in onDestroy, no-ops.
            confirmDialog = null;
        }
    }

    public void showConfirmDialog(String title, String text, String secondText, String icon, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Only one confirm dialog is tracked, so any previous one is closed first.
        dismissConfirmDialog();
        HetbasicLayoutConfirmDialogBinding inflate = HetbasicLayoutConfirmDialogBinding.inflate(getLayoutInflater());
        inflate.cancel.setOnClickListener(cancelListener);
        inflate.confirm.setOnClickListener(confirmListener);
        inflate.title.setText(title);
        inflate.text.setText(text);
        inflate.text2.setText(secondText);
        // Any failure while parsing or loading the icon is ignored and leaves the image view
        // unchanged, so a bad icon string does not stop the dialog.
        try {
            inflate.icon.setImageURI(Uri.parse(icon));
        } catch (Exception e) {
        }

        confirmDialog = new AlertDialog.Builder(this).setView(inflate.getRoot())
                .setCancelable(false).create();
        // The title feature is removed before show(), as window features must be requested before
        // content is added. The layout is widened after show() so it applies to the created
        // window.
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
        confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
}
