/*
 * Watches every HTTP answer for the business codes that mean the login is no longer valid. When
 * one arrives while a token is stored, it wipes the stored login state and sends the user to the
 * login screen. intercept only peeks at a copy of the body, so the caller still reads the full
 * answer. onLoginInvalid makes the logout happen once, however many requests fail together.
 */
package com.calsalio.yl.b.standard

import android.content.Intent
import android.text.TextUtils
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.log.Logc
import com.calsalio.yl.b.standard.constant.AppConstant
import com.calsalio.yl.login.activity.LoginActivity
import com.calsalio.yl.login.constant.LoginConstant
import com.calsalio.yl.login.manager.HetUserManager
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * 拦截器 -- 登录失效处理
 *
 * Installed as OkHttpManager.publicInterceptor, so it runs after the SDK's path rewrite (which
 * OkHttpManager already applies through RequestUtils; nothing is rewritten here) and before the
 * header interceptor. It reads, without consuming, the business code of each JSON answer: 402
 * (the call needs a login token) or 403 (the token has expired) while a session is stored ends
 * that session and opens the login page. The response itself always goes on to the caller
 * unchanged, so the request still fails there with its ApiException.
 */
class HeTInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val contentType = response.body?.contentType()
        // Files, images and other non-JSON bodies are passed on without being read.
        if (contentType != null && contentType.subtype.lowercase() != "json") {
            return response
        }
        val code = try {
            // peekBody reads into a separate copy, so the original stream is left whole for the
            // caller.
            val text = response.peekBody(MAX_PEEK_BYTES).string()
            // A body {"code":403,...} gives 403, while an empty body or one without a code field
            // gives NO_CODE.
            if (text.isEmpty()) NO_CODE else JSONObject(text).optInt("code", NO_CODE)
        } catch (e: JSONException) {
            // A body that is not a JSON object, or one cut off at the peek limit, ends up here.
            NO_CODE
        }
        if (code == AppConstant.ErrorCode.CODE_NOT_LOGIN || code == AppConstant.ErrorCode.CODE_NOT_SAFE_LOGIN) {
            Logc.e("---> HeTInterceptor code $code on ${chain.request().url.encodedPath}")
            onLoginInvalid()
        }
        return response
    }

    /**
     * Only a stored token counts as a session to end. The first answer clears it, so the other
     * requests still in flight with the same token do not open the login page again, and the
     * login request itself (sent without a token) is never redirected.
     */
    private fun onLoginInvalid() {
        val context = AppNetDelegate.getAppContext() ?: return
        val token = SharePreferencesUtil.getString(context, LoginConstant.LOGIN_TOKEN_KEY)
        if (TextUtils.isEmpty(token)) {
            return
        }
        // The token is removed before the toast and the redirect, so a second failing answer finds
        // it empty and returns at the check above.
        SharePreferencesUtil.removeKey(context, LoginConstant.LOGIN_TOKEN_KEY)
        TokenManager.getInstance().clearAuth()
        HetUserManager.getInstance().clearUserModel()
        ToastUtil.showToast(context, context.getString(R.string.login_invalid_relogin))
        // Started from the application context, so it opens in a new task that replaces the
        // screens of the ended session.
        val intent = Intent(context, LoginActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK, which a start from a non-activity
        // context needs anyway.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    companion object {
        /**
         * -1 matches neither login code, so it means no action.
         */
        private const val NO_CODE = -1

        /**
         * Business answers are small; a larger body is only peeked up to this many bytes, which
         * then fails to parse and is left alone.
         */
        private const val MAX_PEEK_BYTES = 1024L * 1024L
    }
}
