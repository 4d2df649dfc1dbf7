/*
 * Entry points for H5 page requests that upload files and compress images. uploadFile parses a
 * JSON request, shows a loading text chosen by file type and passes the path to upLoad. upLoad
 * fetches bucket settings, then temporary credentials, then hands the file to the COS transfer
 * manager. Results come back through UploadCallBack and are turned into JSON for IH5CallBack.
 * upLoadWithMaxSize picks a JPEG quality with MediaUtils and, below 100, first runs compressImage,
 * which decodes, straightens, optionally rescales and re-encodes a picture into the app's images
 * folder, then uploads that copy.
 */
package com.calsalio.h5.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.BucketInfoBean;
import com.calsalio.h5.sdk.bean.CallBackFailBean;
import com.calsalio.h5.sdk.bean.CredentialBean;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.UploadCallBack;
import com.calsalio.h5.sdk.down.api.UploadApi;
import com.calsalio.h5.sdk.provider.MySessionCredentialProvider;
import com.calsalio.log.Logc;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.JvmStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {

    /**
     * FILEPATH is the key compressImage writes its saved path under, and upLoadWithMaxSize reads
     * it back. FILE_PATH is the request key read by uploadFile. The two must stay distinct.
     */
    private static final String FILEPATH = "tempFilePath";
    private static final String FILE_PATH = "filePath";
    private static final String FILE_TYPE = "fileType";
    private static final String QUALITY = "quality";
    private static final String SRC = "src";
    private static final String IMAGES_FILE_PATH = "/images/";
    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    private static final String FILE = "file";
    /**
     * Every rejection here reports code -2 through onFailed as GSON JSON. A request without
     * fileType falls back to "file", which gets the generic loading text.
     */
    public static void uploadFile(Activity activity, String json, IH5CallBack ih5CallBack) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has(FILE_PATH)){
                String filePath = jsonObject.getString(FILE_PATH);
                // An empty filePath is rejected the same way as a missing key.
                if(!TextUtils.isEmpty(filePath)){
                    String fileType;
                    if(jsonObject.has(FILE_TYPE)){
                        fileType = jsonObject.getString(FILE_TYPE);
                    } else{
                        fileType = FILE;
                    }
                    uploadFileToTencentCloud(activity, fileType, filePath, ih5CallBack);
                } else {
                    CallBackFailBean result = new CallBackFailBean(-2, "文件路径为空");
                    ih5CallBack.onFailed(GsonUtil.getInstance().toJson(result));
                }
            } else {
                CallBackFailBean result = new CallBackFailBean(-2, "文件路径为空");
                ih5CallBack.onFailed(GsonUtil.getInstance().toJson(result));
            }
        } catch (JSONException e) {
            // Reached for malformed JSON text, or when a present key cannot be read as a string.
            CallBackFailBean result = new CallBackFailBean(-2, "数据解析错误");
            ih5CallBack.onFailed(GsonUtil.getInstance().toJson(result));
        }

    }

    private static void uploadFileToTencentCloud(Activity activity, String fileType, String filePath, IH5CallBack ih5CallBack) {
        // Any type other than image, video or audio keeps the generic file upload text.
        int strResId = R.string.file_upload_ing;
        switch (fileType) {
            case IMAGE:
                strResId = R.string.image_upload_ing;
                break;
            case VIDEO:
                strResId = R.string.video_upload_ing;
                break;
            case AUDIO:
                strResId = R.string.audio_upload_ing;
                break;
            default:
        }
        // The loading indicator is shown, and later hidden, only for HetBaseActivity hosts. Each
        // result callback hides it before forwarding the result.
        if(activity instanceof HetBaseActivity){
            ((HetBaseActivity)activity).showNetLoading(activity.getString(strResId));
        }
        upLoad(activity, filePath, new UploadCallBack() {
                @Override
                public void onSuccess(String url) {
                    if(activity instanceof HetBaseActivity){
                        ((HetBaseActivity)activity).hideNetLoading();
                    }
                    // Success hands on the bare access URL rather than a JSON object.
                    ih5CallBack.onSucess(url);
                }

                @Override
                public void onFailed(int code, String message) {
                    if(activity instanceof HetBaseActivity){
                        ((HetBaseActivity)activity).hideNetLoading();
                    }
                    // The failure code and message from upLoad are wrapped into the same
                    // CallBackFailBean JSON shape that the parse errors use.
                    CallBackFailBean result = new CallBackFailBean(code, message);
                    ih5CallBack.onFailed(GsonUtil.getInstance().toJson(result));
                }
         });
    }


    /**
     * Two requests run in sequence: credentials are fetched only after the bucket info comes back
     * ok. Non-ok results are wrapped in ApiException, so they and thrown errors alike reach the
     * caller through handleFail.
     */
    public static void upLoad(Activity activity, String filePath, UploadCallBack uploadCallBack) {
        UploadApi.getBucketInfo().subscribe(result -> {
            if(result.isOk()){
                BucketInfoBean bucketInfoBean = result.getData();
                // Channel 1 is the only upload channel handled; any other value fails with -1.
                if (bucketInfoBean.getChannel() == 1){

                    UploadApi.getCredential().subscribe( result1 -> {
                        if(result1.isOk()){
                            CredentialBean credentialBean = result1.getData();
                            // A new service, credential provider and transfer manager are built
                            // for every upload, using the bucket's region and HTTPS.
                            CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                                    .setRegion(bucketInfoBean.getRegion())
                                    .isHttps(true) // 使用 HTTPS 请求
                                    .builder();
                            MySessionCredentialProvider myCredentialProvider = new MySessionCredentialProvider(credentialBean);
                            CosXmlSimpleService cosXmlService = new CosXmlSimpleService(activity, serviceConfig, myCredentialProvider);
                            TransferConfig transferConfig = new TransferConfig.Builder().build();
                            //初始化 TransferManager
                            TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
                            // The object key is the text after the last slash, so
                            // /x/images/JPEG_1.jpg becomes JPEG_1.jpg, and files with the same
                            // name map to the same key. With no slash, lastIndexOf gives -1 and
                            // the whole path is used.
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            Logc.e("filePath:" + filePath + "  fileName:" + fileName);
                            COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucketInfoBean.getBucket(), fileName, filePath, null);
                            cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                                @Override
                                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                    Logc.e("--------upload onSuccess----" + GsonUtil.getInstance().toJson(result));
                                    // Only HTTP 200 counts as success; its accessUrl is what the
                                    // caller receives.
                                    if (result.httpCode == 200) {
                                        uploadCallBack.onSuccess(result.accessUrl);
                                    } else {
                                        uploadCallBack.onFailed(result.httpCode, result.httpMessage);
                                    }
                                }

                                @Override
                                public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                                    Logc.e("------upload onFail------");
                                    // A client-side exception takes precedence over a service
                                    // exception when choosing the code and message.
                                    if (clientException != null) {
                                        clientException.printStackTrace();
                                        uploadCallBack.onFailed(clientException.errorCode, clientException.getMessage());
                                    } else if (serviceException != null) {
                                        serviceException.printStackTrace();
                                        uploadCallBack.onFailed(serviceException.getStatusCode(), serviceException.getMessage());
                                    }
                                }
                            });
                        } else {
                            handleFail(new ApiException(result1.getCode(), result1.getMsg()), uploadCallBack);
                        }

                    }, throwable -> {
                        handleFail(throwable, uploadCallBack);
                    });
                } else {
                    uploadCallBack.onFailed(-1, "不支持的上传通道");
                }
            } else {
                handleFail(new ApiException(result.getCode(), result.getMsg()), uploadCallBack);
            }
        }, throwable -> {
            handleFail(throwable, uploadCallBack);
        });
    }

    /**
     * maxSize is in KB, as getFinalQuality measures it. If the image already fits at quality 100,
     * the original file is uploaded unchanged and is not rotated. Otherwise compressImage saves a
     * copy at the chosen quality, with no width or height, so it is not scaled but is turned
     * upright, and that copy is uploaded. For example, an image that first fits at quality 70 is
     * re-encoded at 70.
     */
    public static void upLoadWithMaxSize(Activity activity, String filePath, int maxSize, UploadCallBack uploadCallBack) {
        Bitmap image = BitmapFactory.decodeFile(filePath);
        int quality = MediaUtils.getFinalQuality(image, maxSize);
        JSONObject json = new JSONObject();
        try {
            json.put(SRC, filePath);
            json.put(QUALITY, quality);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (quality == 100) {
            upLoad(activity, filePath, uploadCallBack);
        } else {
            compressImage(activity, json.toString(), new IH5CallBack() {
                @Override
                public void onSucess(String callBackInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(callBackInfo);
                        // compressImage reports its saved file under tempFilePath, which becomes
                        // the path handed to upLoad.
                        if (jsonObject.has(FILEPATH)) {
                            String path = jsonObject.getString(FILEPATH);
                            upLoad(activity, path, uploadCallBack);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadCallBack.onFailed(-1, "压缩图片失败");
                    }
                }

                @Override
                public void onFailed(String callBackInfo) {
                    uploadCallBack.onFailed(-1, "压缩图片失败");
                }
            });
        }
    }

    /**
     * An ApiException keeps its server code and message. Any other Throwable uses its hashCode as
     * the code, so that number only tells errors apart.
     */
    private static void handleFail(Throwable throwable, UploadCallBack uploadCallBack){
        throwable.printStackTrace();
        if(throwable instanceof ApiException){
            uploadCallBack.onFailed(((ApiException) throwable).code, ((ApiException) throwable).msg);
        }else{
            uploadCallBack.onFailed(throwable.hashCode(), throwable.getMessage());
        }
    }



    /**
     * Reads src (required), quality (default 80) and optional width and height from the JSON. On
     * success it answers with JSON holding tempFilePath; otherwise it sends a CallBackFailBean.
     */
    @JvmStatic
    public static void compressImage(Activity activity, String data, IH5CallBack callBack){
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has(SRC)) {
                String src = jsonObject.getString(SRC);
                if (!TextUtils.isEmpty(src)) {
                    int quality = 80;
                    if(jsonObject.has(QUALITY)){
                        quality = jsonObject.getInt(QUALITY);
                    }
                    // The EXIF rotation is applied right after decoding, so the saved JPEG is
                    // upright. rotateBitmapByDegree recycles the decoded bitmap whenever it
                    // returns a new one.
                    Bitmap bitmap = BitmapFactory.decodeFile(src);
                    //解决图片的旋转
                    Bitmap finalBitmap = MediaUtils.rotateBitmapByDegree(bitmap, MediaUtils.getBitmapDegree(src));
                    String path = activity.getFilesDir().toString() + IMAGES_FILE_PATH;
                    Logc.d("Save Bitmap", "Save Path=" + path);
                    // fileIsExist creates the images folder when it is missing, so only a failed
                    // mkdirs reaches this branch.
                    if(!fileIsExist(path)){
                        CallBackFailBean result = new CallBackFailBean(-2, "文件路径为空");
                        callBack.onFailed(GsonUtil.getInstance().toJson(result));
                        return;
                    }

                    // The name changes once per second, so calls within the same second use the
                    // same file name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
                    String imageName = "JPEG_" + timeStamp + ".jpg";
                    File saveFile = new File(path, imageName);
                    FileOutputStream saveImgOutput = null;
                    try {
                        saveImgOutput = new FileOutputStream(saveFile);
                        int finalWidth = finalBitmap.getWidth();
                        int finalHeight = finalBitmap.getHeight();
                        int expectedWidth = 0;
                        int expectedHeight = 0;
                        if(jsonObject.has("width")) {
                            expectedWidth = jsonObject.getInt("width");
                        }
                        if(jsonObject.has("height")) {
                            expectedHeight = jsonObject.getInt("height");
                        }
                        Logc.d("finalBitmap size", "width:"+finalWidth + " height:"+finalHeight);
                        // Rescales only when a requested dimension is nonzero and differs from the
                        // bitmap. A zero dimension borrows the other ratio to keep the aspect: a
                        // 4000x3000 image with width 1000 and no height gives sx 0.25 and sy 0, so
                        // both scales become 0.25 and the result is 1000x750.
                        if( ((expectedWidth != 0) && finalWidth != expectedWidth) || (expectedHeight!= 0) && finalHeight != expectedHeight) {
                            Matrix matrix = new Matrix();
                            float sx = (float)expectedWidth/finalWidth;
                            float sy = (float)expectedHeight/finalHeight;
                            matrix.setScale(sx != 0 ? sx : sy , sy != 0 ? sy : sx);
                            Logc.d("matrix scale", "sx:"+sx+"   sy:"+sy);
                            finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalWidth, finalHeight, matrix, true);
                        }


                        // The quality goes straight to compress, which expects a value from 0 to
                        // 100.
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, saveImgOutput);
                        saveImgOutput.flush();
                        saveImgOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CallBackFailBean result = new CallBackFailBean(-1, "压缩图片失败");
                        callBack.onFailed(GsonUtil.getInstance().toJson(result));
                        return;
                    }
                    // A JSONException from this put falls to the outer handler and is reported as
                    // a parse error.
                    JSONObject resultInfo = new JSONObject();
                    resultInfo.put(FILEPATH, saveFile.toString());

                    callBack.onSucess(resultInfo.toString());
                } else {
                    CallBackFailBean result = new CallBackFailBean(-2, "文件路径为空");
                    callBack.onFailed(GsonUtil.getInstance().toJson(result));
                }
            } else {
                CallBackFailBean result = new CallBackFailBean(-2, "文件路径为空");
                callBack.onFailed(GsonUtil.getInstance().toJson(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallBackFailBean result = new CallBackFailBean(-2, "数据解析错误");
            callBack.onFailed(GsonUtil.getInstance().toJson(result));
        }
    }

    /**
     * Returns true when the path already exists or mkdirs creates it along with any missing
     * parents. An existing plain file at that path also returns true.
     */
    private static Boolean fileIsExist(String fileName){
        boolean result = true;
        File file = new File(fileName);
        if (!file.exists()) {
            result = false;
        }
        if(!result){
            result = file.mkdirs();
        }
        return result;
    }

}
