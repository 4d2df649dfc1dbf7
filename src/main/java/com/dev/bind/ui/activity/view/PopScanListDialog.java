/*
 * Shows a bottom-anchored, full-width list of scanned device entries and hands the tapped entry to
 * a caller callback. Construction builds the list inside a generic container and binds an adapter
 * to an initially empty list; setListAll later replaces the adapter's data. A tap on an entry that
 * is bound, when the settings require a bind check for its module, only shows a toast and keeps
 * the dialog open; other non-null taps close it.
 */
package com.dev.bind.ui.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.adpter.PopupAdapter;
import com.dev.bind.ui.util.CustomSettings;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：扫描结果列表<br>
 */
public class PopScanListDialog extends BaseDialog {
    private XRecyclerView xRecyclerView;
    private PopupAdapter popupAdpter;
    private LinearLayout mContainer;
    private Context mContext;
    /**
     * Given to the adapter at construction, so the list starts with no rows until setListAll is
     * called.
     */
    private List<DevProductBean> mData = new ArrayList<>();
    private OnPopItemClick onPopItemClick;

    public PopScanListDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        this.mContext = context;
        initUI();
    }

    private void initUI() {
        //竖向
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.common_vertical_dialog_layout, null);
        mContainer = (LinearLayout) dlgView.findViewById(R.id.common_dialog_content_container);
        setContentView(dlgView);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.HetUi_AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewContent(getDefaultView());
    }

    /*
     * 设置显示在预留区的视图
     * */

    public void setViewContent(View view) {
        // Replaces whatever the container shows; after this, setListAll still feeds the original
        // adapter, whose rows are then no longer in the container.
        mContainer.removeAllViews();
        mContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getDefaultView() {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.activity_pop_scan_result, null);
        initListView(dlgView);
        return dlgView;
    }

    /**
     * Pull-to-refresh and load-more are both turned off, so the rows change only through
     * setListAll.
     */
    private void initListView(View view) {
        xRecyclerView = (XRecyclerView) view.findViewById(R.id.pop_recyclerview);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        popupAdpter = new PopupAdapter(mContext, R.layout.dev_pop_layout);
        popupAdpter.setListAll(mData);
        xRecyclerView.setAdapter(popupAdpter);

        popupAdpter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object data, int position) {
                // A null item is ignored and the dialog stays open.
                if (data == null) {
                    return;
                }

                if (data instanceof DevProductBean) {
                    //根据配置，控制是否判断布尔的此值
                    if (CustomSettings.isRequireCheckBindStatus(((DevProductBean) data).getModuleId()) && ((DevProductBean) data).isBind()) {
                        Toast.makeText(itemView.getContext(), R.string.device_is_bound_prompt, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (onPopItemClick != null) {
                        onPopItemClick.onPopItem((DevProductBean) data);
                    }
                }
                // Reached for any non-null item that passes the check, including items that are
                // not DevProductBean, which close the dialog without a callback.
                dismiss();
            }
        });
    }

    public void setOnPopItemClick(OnPopItemClick onPopItemClick) {
        this.onPopItemClick = onPopItemClick;
    }

    /**
     * Passes the list straight to the adapter, which exists from construction on.
     */
    public void setListAll(List<DevProductBean> data) {
        popupAdpter.setListAll(data);
    }

    @Override
    public void show() {
        if (!this.isShowing())
            super.show();
    }

}
