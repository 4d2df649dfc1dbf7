/*
 * Groups fixed strings: the debug build-type name, server paths for fetching file upload
 * credentials and bucket info, and ARouter routes for the photo, ID card and face check screens.
 */
package com.calsalio.yl.base.constant

object Constant {

    /**
     * debug 环境
     */
    const val BUILD_TYPE_DEBUG = "debug"


    /**
     * 请求地址Url
     */
    object PathUrl {

        /**
         * 获取文件上传参数地址
         */
        const val GET_CREDENTIAL = "/v1/saas/senior/public/fileUpload/getCredential"


        /**
         * 获取文件上传参数地址
         */
        const val GET_BUCKET_INFO = "/v1/saas/senior/public/fileUpload/getBucketInfo"

    }

    /**
     * Each route must match the path its target activity registers with ARouter, or navigation
     * finds no destination.
     */
    object ARouterUrl {
        const val COMMON_TAKING_PHOTO = "/standard/activity/CommonTakingPhotoActivity"
        const val TAKING_PICTURES = "/standard/activity/TakingPicturesActivity"
        const val ID_CARD_PHOTO = "/standard/activity/IdCardPhotoActivity"
        const val FACE_RECOGNITION = "/standard/activity/FaceCheckActivity"

    }

}
