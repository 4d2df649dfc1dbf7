/*
 * Binds each bound-device item from a GetBindRsp response to one row of a recycler list. The row
 * shows the product icon, device name, module id and an online/offline label. The item layout id
 * is supplied by the caller. Row removal is not handled here: a tap on the remove button is only
 * forwarded, with its position, to an optional ISwipeMenuClickListener registered by the owner.
 */
package com.meltezo.common.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tortanex.api.v5x.response.GetBindRsp;
import com.meltezo.common.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class AdapterDeviceListV5x extends HelperRecyclerViewAdapter<GetBindRsp.DeviceItem> {
    /**
     * Optional; when it is null, taps on the remove button do nothing.
     */
    private ISwipeMenuClickListener mDelBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        this.mDelBtnClickListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDelBtnCilck(View view, int position);
    }

    public AdapterDeviceListV5x(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, GetBindRsp.DeviceItem deviceModel) {
        String imageUrl = deviceModel.productIcon;
        SimpleDraweeView faceIcon = viewHolder.getView(R.id.iv_product_face);
        // A non-empty productIcon is loaded as a URI into the drawee view. A null or empty value
        // shows the bundled default image, so a recycled row never keeps the previous device's
        // icon.
        if (!TextUtils.isEmpty(imageUrl)) {
            Uri uri = Uri.parse(imageUrl);
            faceIcon.setImageURI(uri);
        } else {
            faceIcon.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.mipmap.defsb, null));
        }

        String name = deviceModel.deviceName;
        viewHolder.setText(R.id.tvw_device_name, TextUtils.isEmpty(name)?"":name);

        String model = String.valueOf(deviceModel.moduleId);
        viewHolder.setText(R.id.tvw_model, TextUtils.isEmpty(model)?"":model);


        // Only status 1 gets the online label and color; any other value, including unknown ones,
        // is shown as offline.
        if(deviceModel.onlineStatus==1) {
            viewHolder.setText(R.id.device_status, "在线");
            ((TextView)viewHolder.getView(R.id.device_status)).setTextColor(ContextCompat.getColor(mContext,R.color.color_68));
        }
        else {
            viewHolder.setText(R.id.device_status, "离线");
            ((TextView)viewHolder.getView(R.id.device_status)).setTextColor(ContextCompat.getColor(mContext,R.color.color_c8));
        }

        // The position is captured at bind time, so it is the adapter position as of the last bind
        // of this row.
        viewHolder.setOnClickListener(R.id.btRemove, v -> {
            if (mDelBtnClickListener != null) {
                mDelBtnClickListener.onDelBtnCilck(v, position);
            }
        });


    }
}
