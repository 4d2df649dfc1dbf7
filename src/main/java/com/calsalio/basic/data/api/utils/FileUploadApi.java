/*
 * Declares one multipart POST whose whole path is substituted unescaped and whose parts list is
 * sent in order; Api.uploadDeviceFiles creates it on each call.
 */
package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.model.ApiResult;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Multipart uploads; the parts (files and the signed common parameters) come from
 * HetParamsMerge.buildParts().
 */
public interface FileUploadApi {

    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadFilesWithParts(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);
}
