/*
 * Shows each AppIdBean as one row of the fixed clink_appid_list_item layout. The app name and id
 * share one text view, and the secret has its own. Click handling is left to the listener set by
 * the owner.
 */
package com.meltezo.common.ui.adpter;

import android.content.Context;

import com.meltezo.common.R;
import com.meltezo.common.ui.AppIdBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class AppIdListAdpter extends HelperRecyclerViewAdapter<AppIdBean> {
    public AppIdListAdpter(Context context) {
        super(context, R.layout.clink_appid_list_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position,  AppIdBean item) {
        viewHolder.setText(R.id.appid, item.getAppname()+ "     AppId："+ item.getAppId());
        viewHolder.setText(R.id.appsecret, "AppSecret："+ item.getAppSecret());
    }
}
