/*
 * Declares the endpoints Retrofit turns into calls for ApiV5x. Every endpoint is a POST whose
 * parameters travel in the query string through QueryMap rather than in a form body, which lets
 * the signing interceptor hash them from the URL. The relative paths resolve against the base URL
 * given to Retrofit, and ApiV5x adds the schedulers to each returned Observable.
 */
package com.tortanex.api.v5x;

import com.tortanex.api.v5x.response.BaseRsp;
import com.tortanex.api.v5x.response.BindRsp;
import com.tortanex.api.v5x.response.GetBindRsp;
import com.tortanex.api.v5x.response.GetDataRsp;
import com.tortanex.api.v5x.response.GetDeviceInfoRsp;
import com.tortanex.api.v5x.response.GetPhysicalModelRsp;
import com.tortanex.api.v5x.response.SetConfigRsp;
import com.tortanex.api.v5x.response.UnbindRsp;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface ApiV5xService {
  @POST("device/getBind")
  Observable<GetBindRsp> getBind(@QueryMap Map<String, Object> param);

  @POST("device/getDeviceInfo")
  Observable<GetDeviceInfoRsp> getDeviceInfo(@QueryMap Map<String, Object> param);

  @POST("device/bind")
  Observable<BindRsp> bind(@QueryMap Map<String, Object> param);

  @POST("device/unbind")
  Observable<UnbindRsp> unbind(@QueryMap Map<String, Object> param);

  @POST("device/data/get")
  Observable<GetDataRsp> getData(@QueryMap Map<String, Object> param);

  @POST("device/config/set")
  Observable<SetConfigRsp> setConfig(@QueryMap Map<String, Object> param);

  @POST("product/physicalModel/get")
  Observable<GetPhysicalModelRsp> getPhysicalModel(@QueryMap Map<String, Object> param);

  /**
   * The only multipart call: the file is the body part, while the parameter map still goes into
   * the query string.
   */
  @Multipart
  @POST("appLog/uploadAppLogFile")
  Observable<BaseRsp<?>> uploadAppLogFile(@QueryMap Map<String, Object> param, @Part MultipartBody.Part file);
}
