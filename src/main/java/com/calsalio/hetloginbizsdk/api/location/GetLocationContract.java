/*
 * Declares the model calls as Observables: getLocation takes a loading message and a query string,
 * while appJsonFile takes nothing and yields a list of area file beans.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AppJsonFileBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;

import rx.Observable;

/**
 * Location and area-file requests of the account SDK.
 */
public interface GetLocationContract {

    interface Model {

        Observable<ApiResult<LocationBean>> getLocation(String loadingMsg, String msg);

        Observable<ApiResult<List<AppJsonFileBean>>> appJsonFile();
    }
}
