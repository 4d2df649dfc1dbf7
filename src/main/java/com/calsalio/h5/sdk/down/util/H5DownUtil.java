/*
 * Reports whether the common plug folder exists for a user, treating an empty path from
 * H5FileCompareUtil.isComFolderExit as absent; on a true result it also logs once and sets the
 * manager's com-version-check flag, so later calls skip the log.
 */
package com.calsalio.h5.sdk.down.util;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.log.Logc;

public class H5DownUtil {

    /**
     * 判断是否存在
     */
    public static boolean isCommPlugExist(Context context, String userId){
        //目录是否需要存在
        if (TextUtils.isEmpty(H5FileCompareUtil.isComFolderExit(context, userId))){
            return false;
        }

        //打印日志
        if(!H5PlugManager.getInstance().isComVersionCheck()){
            Logc.d("check h5 com ");
            H5PlugManager.getInstance().setComVersionCheck(true);
        }
        return true;
    }
}
