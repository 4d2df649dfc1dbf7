/*
 * Collects app-wide compile-time constants: app identifiers, a database version, menu codes, and
 * shared-preference key names. It also holds backend error codes in ErrorCode and API endpoint
 * paths in PathUrl, most of which are built from one common prefix. Every value is a const val, so
 * it is inlined wherever it is used.
 */
package com.calsalio.yl.b.standard.constant

/**
 * 应用相关常量
 */
object AppConstant {

    const val APP_ID = "YOUR_APP_ID"
    const val APP_SECRET = "YOUR_APP_SECRET"
    const val APP_SIGN = "com.calsalio.sleep.common"
    /**
     * Because this is a const val, each use site is compiled with the literal 9. Code in other
     * modules that reads it must be recompiled to see a change.
     */
    const val DB_VERSION = 9
    const val HOME_PAGE_MENU = "M001084"                            //首页导航menuCode
    const val WORK_TABLE_MENU = "M001082"                           //工作台导航menuCode

    const val REHABILITATION_MENU = "M0022299"                        //导航menuCode

    const val MEDICATION_SERVICE_MENU = "M001102"                   //用药服务导航menuCode
    const val LIFE_CARE_MENU = "M001104"                            //生活照护导航menuCode
    /**
     * These are key names, not stored values. Readers and writers must use the same constant, or
     * they will address different entries.
     */
    const val SP_FUN_KEY = "SP_FUN_KEY"
    const val PROMPT_SWITCH = "promptSwitch"

    /**
     * These numbers match standard HTTP status codes but carry this backend's own meanings. For
     * example, 402 and 403 both concern login state here.
     */
    object ErrorCode {

        //参数异常，前后端接口约定异常
        const val CODE_INVALID_REQUEST = 400

        //该接口需要登录后，携带token才可调用
        const val CODE_NOT_SAFE_LOGIN = 402

        //token失效，需要重新登录
        const val CODE_NOT_LOGIN = 403

        //服务器内部错误，请参考接口返回msg排查问题
        const val CODE_ERROR = 500
    }

    /**
     * Every path except WEB_ENV is a template over COMMON_PATH, so SCHEDULING_PAGE resolves to
     * "/v1/saas/senior/core/schedulingSettings/page". Editing the prefix moves all of those
     * endpoints at once, and the results remain compile-time constants.
     */
    object PathUrl {

        /**
         * 通用前缀
         */
        const val COMMON_PATH = "/v1/saas/senior/"

        /**
         * 排班设置分页
         */
        const val SCHEDULING_PAGE = "${COMMON_PATH}core/schedulingSettings/page"

        /**
         * 获取菜单
         */
        const val GET_BY_LOGIN_USER = "${COMMON_PATH}core/tenantMenu/getByLoginUser"

        /**
         * web环境
         */
        const val WEB_ENV = "/v1/web/env/"

        /**
         * 获取上传图片凭证
         */
        const val GET_CREDENTIAL = "${COMMON_PATH}public/fileUpload/getCredential"

        /**
         * 针对存储服务
         */
        const val GET_BUCKET_INFO = "${COMMON_PATH}public/fileUpload/getBucketInfo"

        /**
         * 获取未读消息数
         */
        const val GET_MESSAGE_UNREAD = "${COMMON_PATH}message/msgDetail/getTotalIsReadedCount"

        /**
         * 正在执行的药物
         */
        const val MEDICINE_LIST = "${COMMON_PATH}his/medicalOrderPlan/app/getMedicineRecordList"

        /**
         * 康复训练执行
         */
        const val TRAINING_PLAN = "${COMMON_PATH}health/drillRecord/listTaskListForApp"

        /**
         * 生活照料执行
         */
        const val LIST_TASK = "${COMMON_PATH}health/careDone/listTaskListForApp"

        /**
         *  获取当天现场服务信息
         */
        const val GET_ON_SITE_SERVICE_TODAY = "${COMMON_PATH}rcfgWorkOrderCenter/workOrder/getTodayStatistics"

        /**
         *  获取预约和重新安排列表
         */
        const val GET_ORDER_HOME_LIST = "${COMMON_PATH}optimalaging/app/order/listOrderHome"

        /**
         * 获取当前登录用户相关考勤的信息
         */
        const val GET_DUTY_MANAGE_LIST = "${COMMON_PATH}core/dutyManage/listData"

    }

}
