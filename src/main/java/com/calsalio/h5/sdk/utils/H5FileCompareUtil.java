/*
 * Keeps SharedPreferences records of downloaded H5 plugin folders and the shared common folder in
 * line with what is on disk. Each record holds a stored path or version string plus the folder
 * size seen when it was recorded. The check methods compare the current folder size from
 * H5FileUtils with the stored size and wipe the record on any mismatch, missing value or missing
 * folder, which tells the caller to treat the files as unknown. Per-product records use keys built
 * from a prefix plus productId; common-folder records are keyed by appSign.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.utils.SharePreferencesUtil;

import java.io.File;

public class H5FileCompareUtil {

    //判断h5插件文件是否与记录一致
    public static boolean judgeH5PlugFolder(Context mContext, String productId){
        // True means the recorded plugin still matches the disk: the URL is recorded, its folder
        // exists, it contains "/page", and both sizes are positive and equal. Every other path
        // clears the record and returns false.
        boolean isChange;
        String preQRcodeUrl=SharePreferencesUtil.getString(mContext,"H5_PRODUCTID_URL_DEV"+productId);
        if (!TextUtils.isEmpty(preQRcodeUrl)){
            if (H5FileUtils.isPlugH5FolderExit(preQRcodeUrl)){//判断文件是否存在
                if (preQRcodeUrl.contains("/page")){
                    // replace removes every "/page" in the string. For example, ".../p1/page"
                    // becomes ".../p1", and that folder is the one measured.
                    String lastpage = preQRcodeUrl.replace("/page", "");//拼接出具体文件路径
                    long curFolderSize=H5FileUtils.getfolderSize(mContext,lastpage);//文件的大小

                    long lastSize=SharePreferencesUtil.getLong(mContext,"H5_PRODUCTID_SIZE"+productId);
                    // A stored size of 0, which clearH5plugRecord writes, can never match. For
                    // example, a stored 2048 and a current 2048 give true, while a current 2050
                    // gives false and clears the record.
                    if (lastSize > 0 && curFolderSize > 0 && curFolderSize == lastSize) {//文件中的插件没有变
                        isChange=true;
                    }else{//插件文件大小与记录不符
                        isChange=false;
                        clearH5plugRecord(mContext,productId);
                    }
                }else{
                    isChange=false;
                    clearH5plugRecord(mContext,productId);
                }
            }else{//文件夹不存在
                isChange=false;
                clearH5plugRecord(mContext,productId);
            }
        }else{//没有记录
            isChange=false;
            clearH5plugRecord(mContext,productId);
        }
        return isChange;
    }

    //判断common路径存不存在
    public static String isComFolderExit(Context mContext){
        // Returns the folder root with "/common/" appended, trailing slash included, or null when
        // the root is empty or that folder does not exist.
        String path=H5FileUtils.getfolderPath(mContext);
        if (TextUtils.isEmpty(path)){
            return null;
        }
        path=path+"/common/";
        File filePath = new File(path);
        if (filePath.exists()) {
            return path;
        }else{
            return null;
        }
    }
    //判断用户目录下common路径存不存在
    public static String isComFolderExit(Context mContext,String userId){
        String path=H5FileUtils.getfolderPath(mContext);
        if (TextUtils.isEmpty(path)){
            return null;
        }
        // Same check, with the common folder placed under a per-user directory named by userId.
        path=path+"/"+userId+"/common/";
        File filePath = new File(path);
        if (filePath.exists()) {
            return path;
        }else{
            return null;
        }
    }

    //判断用户目录下common文件中文件有没有改变
    public static void judgeCommonFolderChange(Context mContext,String appSign,String userId){
        // The record for appSign survives only when its version string is set, the user's common
        // folder exists, and both sizes are positive and equal. Any other case sets the version to
        // null and the size to 0.
        String lastVersion=SharePreferencesUtil.getString(mContext,appSign);
        if (!TextUtils.isEmpty(lastVersion)){
            String comPath=isComFolderExit(mContext,userId);
            if (!TextUtils.isEmpty(comPath)){
                long curFolderSize=H5FileUtils.getfolderSize(mContext,comPath);
                long lastfolderSize=SharePreferencesUtil.getLong(mContext,"H5_COMMON_SIZE"+appSign);
                if (curFolderSize>0&&lastfolderSize>0){
                    // Equal sizes write nothing, so the record stays as it was. For example, a
                    // stored 5120 and a current 5120 keep it, while a current 5000 clears it.
                    if (curFolderSize!=lastfolderSize){
                        SharePreferencesUtil.putString(mContext,appSign,null);
                        SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
                    }
                }else{
                    SharePreferencesUtil.putString(mContext,appSign,null);
                    SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
                }
            }else{
                SharePreferencesUtil.putString(mContext,appSign,null);
                SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
            }
        }else{
            SharePreferencesUtil.putString(mContext,appSign,null);
            SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
        }
    }
    //判断common文件中文件有没有改变
    public static void judgeCommonFolderChange(Context mContext,String appSign){
        // Same rule as the per-user overload, but it measures the common folder directly under the
        // root instead of one under a userId directory.
        String lastVersion=SharePreferencesUtil.getString(mContext,appSign);
        if (!TextUtils.isEmpty(lastVersion)){
            String comPath=isComFolderExit(mContext);
            if (!TextUtils.isEmpty(comPath)){
                long curFolderSize=H5FileUtils.getfolderSize(mContext,comPath);
                long lastfolderSize=SharePreferencesUtil.getLong(mContext,"H5_COMMON_SIZE"+appSign);
                // Both sizes must be positive, so an empty folder or a record whose size was reset
                // to 0 always leads to clearing.
                if (curFolderSize>0&&lastfolderSize>0){
                    if (curFolderSize!=lastfolderSize){
                        SharePreferencesUtil.putString(mContext,appSign,null);
                        SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
                    }
                }else{
                    SharePreferencesUtil.putString(mContext,appSign,null);
                    SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
                }
            }else{
                SharePreferencesUtil.putString(mContext,appSign,null);
                SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
            }
        }else{
            SharePreferencesUtil.putString(mContext,appSign,null);
            SharePreferencesUtil.putLong(mContext,"H5_COMMON_SIZE"+appSign,0);
        }
    }

    //清空H5记录的缓存
    public static void clearH5plugRecord(Context mContext,String productId){
        // Resets the product's size, URL and version records together, so a later
        // judgeH5PlugFolder finds no URL and returns false.
        SharePreferencesUtil.putLong(mContext,"H5_PRODUCTID_SIZE"+productId,0 );
        SharePreferencesUtil.putString(mContext,"H5_PRODUCTID_URL_DEV"+productId,null );
        SharePreferencesUtil.putString(mContext,"H5_PRODUCTID_VERSION"+productId,null );
    }

}
