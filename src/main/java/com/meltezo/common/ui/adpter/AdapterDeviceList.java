/*
 * Binds each DeviceBean to a list row. The row shows the icon from the product icon URL or a
 * default picture, the device and product names, and online or offline text with a matching
 * colour. The row's delete button calls the listener set through setISwipeMenuClickListener,
 * passing the position the row was bound with.
 */
package com.meltezo.common.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.meltezo.common.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 已绑定设备列表（DeviceBean）。每行显示产品图标、设备名、产品名和在线状态；行的删除按钮通过
 * ISwipeMenuClickListener 报告该行的位置。
 */
public class AdapterDeviceList extends HelperRecyclerViewAdapter<DeviceBean> {
    /**
     * Stays null until set; delete clicks are ignored until then.
     */
    private ISwipeMenuClickListener mDelBtnClickListener;

    public AdapterDeviceList(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        this.mDelBtnClickListener = listener;
    }

    /**
     * 删除按钮的回调：被点击的 view 和行位置。
     */
    public interface ISwipeMenuClickListener {
        void onDelBtnCilck(View view, int position);
    }

    /**
     * Accepts a long-click listener typed for any DeviceBean parameterisation (the list page declares
     * it for DeviceBean&lt;?, ?&gt;); the rows are DeviceBean either way.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        super.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, DeviceBean deviceModel) {
        String imageUrl = deviceModel.getProductIcon();
        SimpleDraweeView faceIcon = viewHolder.getView(R.id.iv_product_face);
        // An empty icon URL shows the default picture, so a recycled row never keeps another
        // device's image.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The URL string is parsed into a Uri because that is what the image view loads from.
            faceIcon.setImageURI(Uri.parse(imageUrl));
        } else {
            faceIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.mipmap.defsb, null));
        }

        String name = deviceModel.getDeviceName();
        // A null or empty name is shown as empty text.
        viewHolder.setText(R.id.tvw_device_name, TextUtils.isEmpty(name) ? "" : name);

        String model = deviceModel.getProductName();
        viewHolder.setText(R.id.tvw_model, TextUtils.isEmpty(model) ? "" : model);

        // onlineStatus 1 is online; every other value shows offline.
        TextView status = viewHolder.getView(R.id.device_status);
        // Each branch sets both the text and the colour, so a recycled row never keeps the
        // previous device's status colour.
        if (deviceModel.getOnlineStatus() == 1) {
            viewHolder.setText(R.id.device_status, "在线");
            status.setTextColor(ContextCompat.getColor(mContext, R.color.color_68));
        } else {
            viewHolder.setText(R.id.device_status, "离线");
            status.setTextColor(ContextCompat.getColor(mContext, R.color.color_c8));
        }

        // The listener gets the position captured at bind time. After items are removed or moved,
        // rows must be rebound before that position matches the data again.
        viewHolder.setOnClickListener(R.id.btRemove, v -> {
            if (mDelBtnClickListener != null) {
                mDelBtnClickListener.onDelBtnCilck(v, position);
            }
        });
    }
}
