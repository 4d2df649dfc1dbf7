/*
 * An activity that lists entries from LibsUtil.getLibrarys in an XRecyclerView. initUI sets up a
 * vertical list with load-more turned off and ends by putting it into the refreshing state.
 * onRefresh and onLoadMore both call getData. getData reads the list on an IO thread and delivers
 * it on the main thread. There the adapter gets the whole list, the title shows the count, and the
 * refreshing state ends.
 */
package com.dev.bind.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.library.util.LibsBean;
import com.calsalio.library.util.LibsUtil;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @desc 读取 jar的名字
 */

public class ReadLibraryActivity extends BaseBindActivity implements XRecyclerView.LoadingListener {

    private XRecyclerView mRecyclerView;
    private LibraryListAdapter adpter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initUI() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.device_list_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setLoadingMoreEnabled(false);
        // The listener is registered before setRefreshing(true) below, so a refresh started there
        // can reach onRefresh.
        mRecyclerView.setLoadingListener(this);
        adpter = new LibraryListAdapter(this);
        mRecyclerView.setAdapter(adpter);
        mRecyclerView.setRefreshing(true);
    }

    @Override
    protected void initData() {
        setTopTitle("依赖列表");
        setLeftClick(v -> baseActivity.finish());
    }


    private void getData() {
        // Emits one list and sends no onCompleted.
        Observable.create(new Observable.OnSubscribe<List<LibsBean>>() {
            @Override
            public void call(Subscriber<? super List<LibsBean>> subscriber) {
                Logc.i("subscriber:" + Thread.currentThread().getName());
                // Runs on an IO thread because of subscribeOn.
                List<LibsBean> lists = LibsUtil.getLibrarys(getApplicationContext());
                subscriber.onNext(lists);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LibsBean>>() {
                    @Override
                    public void call(List<LibsBean> lists) {
                        Logc.i("AndroidSchedulers:" + Thread.currentThread().getName());
                        // A null list leaves the adapter and title unchanged, but refreshComplete
                        // still runs, so the refresh indicator stops.
                        if (lists != null && adpter != null) {
                            adpter.setListAll(lists);
                            // With 12 entries, the title reads 依赖列表[12].
                            setTopTitle("依赖列表[" + lists.size() + "]");
                        }
                        mRecyclerView.refreshComplete();
                    }
                });
    }

    @Override
    public void onRefresh() {
        Logc.i("onRefresh:" + Thread.currentThread().getName());
        getData();
    }

    @Override
    public void onLoadMore() {
        Logc.i("onLoadMore:" + Thread.currentThread().getName());
        // Reloads the full list, although initUI turns load-more off.
        getData();
    }

    @Deprecated
    public class LibraryListAdpter extends LibraryListAdapter {

        public LibraryListAdpter(Context context) {
            super(context);
        }
    }

    public static class LibraryListAdapter extends HelperRecyclerViewAdapter<LibsBean> {


        public LibraryListAdapter(Context context) {
            super(context, R.layout.lib_item_lay);

        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, LibsBean item) {
            viewHolder.setText(R.id.app_id, "库包名:" + item.getAppId());
            viewHolder.setText(R.id.time_id, "编译日期:" + item.getBuildtime());
            viewHolder.setText(R.id.name_id, "库名称:" + item.getLib_name());
            viewHolder.setText(R.id.group_id, item.getLib_group());
        }

    }
}
