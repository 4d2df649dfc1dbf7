/*
 * Binds each DevProductBean to a popup list row, showing its upper-cased MAC address, product name
 * and icon URL. Products whose module requires a bind-status check also get a bound or not-bound
 * label, all written into the row layout given to the constructor.
 */
package com.dev.bind.ui.activity.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.util.CustomSettings;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 适配器主页面
 */
public class PopupAdapter extends HelperRecyclerViewAdapter<DevProductBean> {

    /**
     * 设备品牌标签
     */
    private boolean showBrandLable = true;

    /**
     * 品牌颜色
     */
    private   Map<String, Integer> brandColors = new HashMap<>();
    private   int index=0;
    public PopupAdapter(Context context, int layoutId) {
        super(context, layoutId);
        brandColors.clear();
    }

    public void setBrandLable(boolean showBrandLable){
        this.showBrandLable = showBrandLable;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, DevProductBean item) {
        // A null item leaves the row's views untouched.
        if(item == null){
            return;
        }
        String devMac = item.getDeviceMacAddr();
        if(!TextUtils.isEmpty(devMac)){
            // The MAC is shown in capitals, and only when the bean carries a non-empty one.
            viewHolder.setText(R.id.dev_detail_content,devMac.toUpperCase());
        }
        String name =  item.getProductName();
        viewHolder.setText(R.id.dev_pro_name,name);
        viewHolder.setImageUrl(R.id.dev_pop_icon_url,item.getProductIcon());
        // The label is made visible and filled only when CustomSettings says this module needs a
        // check; the text picks the bound or not-bound string from isBind().
        if (CustomSettings.isRequireCheckBindStatus(item.getModuleId())) {
            viewHolder.getView(R.id.tv_is_bind).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.getView(R.id.tv_is_bind)).setText(item.isBind()?R.string.device_is_bound:R.string.device_is_not_bound);
        }
    }
}
