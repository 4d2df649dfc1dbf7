/*
 * Holds shared names for the login module: storage keys, avatar file names, the password pattern,
 * numeric server result codes and relative API paths.
 */
package com.calsalio.yl.login.constant

import com.calsalio.yl.base.constant.GlobalConstant

object LoginConstant {
    const val LOGIN_TOKEN_KEY = "loginToken"
    const val AVATAR_DIR_NAME = "Avatar"
    const val AVATAR_TEMP_NAME = "temp.jpg"
    const val AVATAR_CROP_NAME = "crop.jpg"
    /**
     * Requires 8–20 ASCII letters or digits, and the lookaheads reject all-digit or all-letter
     * input. For example, "abc12345" matches, while "12345678" and "abcdefgh" fail.
     */
    const val PASSWORD_RULES = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}\$"
    const val UN_REGISTER = 100021001
    const val NO_ACCESS_TOKEN = 100010100
    const val LOGIN_EXCEPTION_SAFETY = 100021104
    const val LONG_DISTANCE_LOGIN = 100021103
    const val CURRENT_PWD_WRONG = 100021500

    //注册用户协议和隐私政策
    val h5_PRIVACY =
        GlobalConstant.h5PathUrl + "/app" + "/saasService/privacyAgreement.html"

    /**
     * Relative endpoint paths passed to BaseApi calls, e.g. UPDATE_INFO in SetNicknameActivity.
     */
    object PathUrl {
        const val LOGIN = "/v1/saas/senior/core/login"
        const val LOGOUT = "/v1/saas/senior/core/logout"
        const val GET_ORG_DETAIL = "/v1/saas/senior/core/org/getOrgDetail"
        const val GET_USER_INFO = "/v1/saas/senior/core/user/getByLoginUser"
        const val UPDATE_INFO = "/v1/saas/senior/core/user/updateInfo"
        const val CHANGE_PASSWORD = "/v1/saas/senior/core/changePassword"
    }

}
