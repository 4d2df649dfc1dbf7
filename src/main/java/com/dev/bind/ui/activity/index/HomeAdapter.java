/*
 * Backs the home category list with the product list of one DevTypeIdBean, drawing each product's
 * name, code and icon into item_home_category rows.
 */
package com.dev.bind.ui.activity.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.index.callback.OnProductItemClick;
import com.dev.bind.ui.util.CustomSettings;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class HomeAdapter extends HelperRecyclerViewAdapter<DevProductBean>{

    private Context context;
    private DevTypeIdBean devTypeIdBean;

    private OnProductItemClick onProductItemClick;

    public HomeAdapter(Context c, DevTypeIdBean devT) {
        // The adapter's list is the type bean's product list, and every row uses
        // item_home_category.
        super(devT.getProduct(), c, R.layout.item_home_category);
        this.context = c;
        this.devTypeIdBean=devT;
    }


    public void setOnProductItemClick(OnProductItemClick onItemClick){
        onProductItemClick=onItemClick;
    }


    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder,final int position, final DevProductBean homeSubCategory) {
            final DevProductBean bean = mList.get(position);
            helperRecyclerViewHolder.setText(R.id.item_home_name,bean.getProductName());
            helperRecyclerViewHolder.setText(R.id.item_home_code,bean.getProductCode());
            // The code view is only ever switched to visible here, never hidden, so its default
            // visibility comes from the layout.
            if(CustomSettings.isShowDeviceTypeInMainBindActivity()){
                helperRecyclerViewHolder.getView(R.id.item_home_code).setVisibility(View.VISIBLE);
            }
            // An empty or null icon URL skips the image load, leaving whatever the view already
            // shows.
            if (!TextUtils.isEmpty(bean.getProductIcon())) {
                helperRecyclerViewHolder.setImageUrl(R.id.item_album, bean.getProductIcon());
            }

    }



}
