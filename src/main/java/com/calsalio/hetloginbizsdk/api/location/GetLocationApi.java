/*
 * Builds the two signed GET requests of GetLocationContract.Model: a location lookup by city and a
 * list of app JSON file entries. Both calls are made through GetLocationService, inherited from
 * BaseRetrofit. Each method takes a path constant from UrlPath, passes it both as the Retrofit
 * path and to HetParamsMerge.setPath, and composes the result with RxSchedulers.apply_io_main.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AppJsonFileBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.constant.UrlPath;

import java.util.List;

import rx.Observable;

public class GetLocationApi extends BaseRetrofit<GetLocationService> implements GetLocationContract.Model {

    @Override
    public Observable<ApiResult<LocationBean>> getLocation(String loadingMsg,String msg) {
        String path = UrlPath.location;
        // Only getLocation registers a progress message, using the inherited activity field and
        // the request path; appJsonFile shows none.
        setProgressMessage(activity, loadingMsg,path);
        // The city is the only custom query parameter; every other entry in the map comes from the
        // HetParamsMerge flags.
        return buildHttps()
                .getLocation(path, new HetParamsMerge()
                        .add("city",msg)
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .timeStamp(true).signget(true).getParams()
                )
                .compose(RxSchedulers.<ApiResult<LocationBean>>apply_io_main());
    }

    @Override
    public Observable<ApiResult<List<AppJsonFileBean>>> appJsonFile() {
        String path = UrlPath.appJsonFile;
        // Unlike getLocation, this call goes through the inherited api field rather than
        // buildHttps().
        return api
                .appJsonFile(path, new HetParamsMerge()
                        .setPath(path)
                        .isHttps(true)
                        .accessToken(true)
                        .timeStamp(true).signget(true).getParams()
                )
                .compose(RxSchedulers.<ApiResult<List<AppJsonFileBean>>>apply_io_main());
    }
}
