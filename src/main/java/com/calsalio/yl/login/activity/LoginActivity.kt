/*
 * Runs the login screen: it takes an account and password, enables the login button only when both
 * are filled, and requires the privacy box to be ticked before it signs in. If the box is not
 * ticked, it shakes the privacy text instead. Signing in is one Rx chain. It posts the credentials
 * with the password MD5-hashed, stores the returned token, fetches the logged-in user, then
 * fetches that user's organisation detail, merges two city names into the user, and saves the user
 * model. Launch extras decide whether success opens the message-center H5 page or the main route.
 */
package com.calsalio.yl.login.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.calsalio.basic.AppNetDelegate
import com.calsalio.basic.data.api.token.TokenManager
import com.calsalio.basic.data.api.token.model.AuthModel
import com.calsalio.basic.data.http.retrofit2.exception.ApiException
import com.calsalio.basic.utils.GsonUtil
import com.calsalio.basic.utils.SharePreferencesUtil
import com.calsalio.basic.utils.StringUtils
import com.calsalio.log.Logc
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.activity.CommonH5Activity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.constant.HttpUrl
import com.calsalio.yl.base.utils.dp
import com.calsalio.yl.login.BuildConfig
import com.calsalio.yl.login.R
import com.calsalio.yl.login.databinding.ActivityLoginBinding
import com.calsalio.yl.login.manager.HetUserManager
import com.calsalio.yl.login.model.LoginRequestBean
import com.calsalio.yl.login.model.LoginResponseBean
import com.calsalio.yl.login.model.NewUserInfoBean
import com.calsalio.yl.login.model.OrgDetailBean
import com.calsalio.yl.login.utils.FastClickUtils
import com.calsalio.yl.login.utils.encryptToMD5
import com.calsalio.yl.login.utils.setCheckedChange

class LoginActivity : BaseActivity() {
    /**
     * Trimmed text from the two field watchers; handleStatus reads both to enable the button, and
     * login sends them as the request body.
     */
    private var curAccount: String? = null
    private var curPwd: String? = null
    /**
     * Time of the last accepted tap on the privacy link, used for a 1000 ms debounce.
     */
    private var spanClickedTime: Long = 0
    /**
     * Read from the extras in initView and onNewIntent; when true, a successful login opens the
     * message-center H5 page instead of the main route.
     */
    private var isFromPush: Boolean = false
    private var notificationExtras: String? = null

    companion object {
        const val ACCOUNT_NAME = "loginAccount"
        const val IS_FROM_PUSH = "isFromPush"
        const val NOTIFICATION_EXTRAS = "notificationExtras"

        /**
         * Entry with an account to prefill; FLAG_ACTIVITY_CLEAR_TOP clears activities stacked
         * above an existing instance of this screen.
         */
        fun start(context: Context, account: String?) {
            val bundle = Bundle()
            bundle.putString(ACCOUNT_NAME, account)
            val intent: Intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Entry from a notification; FLAG_ACTIVITY_NEW_TASK is needed because Android refuses
         * startActivity from a non-Activity context without it.
         */
        @JvmStatic
        fun start(notificationExtras: String?,context: Context) {
            val bundle = Bundle()
            bundle.putString(NOTIFICATION_EXTRAS,notificationExtras)
            bundle.putBoolean(IS_FROM_PUSH,true)
            val intent: Intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
    /**
     * Inflated lazily on first access; getView hands its root to the base class.
     */
    internal val binding: ActivityLoginBinding by lazy {
        ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun getView(): View = binding.root

    override fun initView() {
        removeTitle()
        binding.etLoginAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Trimming means whitespace-only input counts as empty, so "   " keeps the login
            // button disabled.
            override fun afterTextChanged(p0: Editable?) {
                curAccount = p0.toString().trim()
                handleStatus()
            }

        })
        binding.etLoginPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Editing the password hides any error tip before the button state is recomputed.
            override fun afterTextChanged(p0: Editable?) {
                binding.tvErrorTips.visibility = View.GONE
                curPwd = p0.toString().trim()
                handleStatus()
            }

        })
        binding.cbShowPassword.setCheckedChange(binding.etLoginPassword)
        // Toggles the privacy icon and mirrors its state onto the text; ticking the box also hides
        // the "please tick" tip.
        binding.ivPrivacyPolicy.setOnClickListener {
            binding.ivPrivacyPolicy.isSelected = !binding.ivPrivacyPolicy.isSelected
            binding.tvPrivacyPolicy.isSelected = binding.ivPrivacyPolicy.isSelected
            if (binding.ivPrivacyPolicy.isSelected) binding.tvCheckTips.visibility = View.GONE
        }
        // With the box unticked, a tap runs the shake animation, whose end listener shows
        // tvCheckTips.
        binding.tvLogin.setOnClickListener {
            if (binding.ivPrivacyPolicy.isSelected) startLogin() else animator.start()
        }
        val textStr = binding.tvPrivacyPolicy.text
        val spannableString = SpannableString(textStr)
        // The span runs from the first "《" to the end of the text. With the 1000 ms debounce, taps
        // at 5000 and 5600 open the privacy page once, and a tap at 6100 opens it again.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val time = System.currentTimeMillis()
                if (time - spanClickedTime >= 1000) {
                    spanClickedTime = time
                    startActivity(H5PrivacyActivity::class.java)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, textStr.indexOf("《"), textStr.length, 0)
        // Colours the same range as the clickable span, so only the linked part looks like a link.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_327EFF)), textStr.indexOf("《"), textStr.length, 0)
        binding.tvPrivacyPolicy.text = spannableString
        //让TextView中的ClickableSpan可以响应点击
        binding.tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()

        // The saved account is filled in first, so a non-empty account in the extras below
        // overwrites it.
        val defaultAccount: String? = SharePreferencesUtil.getString(mContext, ACCOUNT_NAME)
        if (!StringUtils.isBlank(defaultAccount)) {
            binding.etLoginAccount.setText(defaultAccount)
        }
        val intent = intent
        if (intent != null) {
            var bundle = intent.extras
            if (bundle != null) {
                val account = bundle.getString(ACCOUNT_NAME)
                isFromPush = bundle.getBoolean(IS_FROM_PUSH,false)
                Logc.e("--isFromPush---"+isFromPush)
                notificationExtras = bundle.getString(NOTIFICATION_EXTRAS)
                if (!TextUtils.isEmpty(account)) {
                    binding.etLoginAccount.setText(account)
                }
            }
        }

        handleGestureDetector() // debug包下双击跳转切换页面
    }

    /**
     * 手势检测
     */
    private fun handleGestureDetector(){
        // Only debug builds get the double-tap shortcut; the root touch listener returns true, so
        // it consumes every touch that reaches the root view.
        if (BuildConfig.BUILD_TYPE == "debug") {
            // 开启手势检测
            val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    Logc.d("onDoubleTap()")
                    ARouter.getInstance().build("/standard/activity/SwitchActivity").navigation()
                    return true
                }

                override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                    return false
                }

                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    Logc.d("onSingleTapConfirmed()")
                    return false
                }
            })

            //设置触摸事件
            binding.root.setOnTouchListener { view, motionEvent ->
                gestureDetector.onTouchEvent(motionEvent)//让手势识别器对象处理触摸事件
                true
            }
        }
    }

    /**
     * Moves the privacy text 0 → 10dp → 0 over 150 ms; repeatCount 2 with REVERSE runs it three
     * times, 450 ms in all. The tip is hidden while it runs and shown when it ends.
     */
    private val animator: ObjectAnimator by lazy {
        val delta = 10.dp(this@LoginActivity).toFloat()
        ObjectAnimator.ofFloat(binding.tvPrivacyPolicy, "translationX", 0.0f, delta, 0f).apply {
            duration = 150
            repeatCount = 2
            repeatMode = ObjectAnimator.REVERSE
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {
                    binding.tvCheckTips.visibility = View.GONE
                }

                override fun onAnimationEnd(p0: Animator?) {
                    binding.tvCheckTips.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationRepeat(p0: Animator?) {}
            })
        }
    }

    /**
     * 处理UI状态
     */
    private fun handleStatus() {
        // The button is enabled only when both trimmed fields are non-empty.
        binding.tvLogin.isEnabled = !curAccount.isNullOrEmpty() && !curPwd.isNullOrEmpty()
    }

    /**
     * 开始登录
     */
    private fun startLogin() {
        // The dialog is hidden on every exit: fast-click rejection, success, or failure.
        showDialog(getString(R.string.login_ing_tip))
        accountLogin()
    }

    /**
     * 账号登录
     */
    private fun accountLogin() {
        // Making the button unclickable blocks repeat taps while the request is in flight; the
        // fast-click branch, loginSuccess and loginFailure each restore it.
        binding.tvLogin.isClickable = false
        if (FastClickUtils.isClickAvailable)
            login()
        else {
            binding.tvLogin.isClickable = true
            hideDialog()
        }
    }

    /**
     * 登录后依次获取用户信息和机构详情
     */
    private fun login() {
        // Kept outside the chain because the final subscriber receives only the organisation
        // detail, not the user.
        var userInfoBean: NewUserInfoBean? = null
        // The password goes out as its MD5 hash; a null password sends null.
        val bean = LoginRequestBean(curAccount, curPwd?.encryptToMD5)
        BaseApi.instance
            .postBody("/v1/saas/senior/core/login", bean, LoginResponseBean::class.java)
            .flatMap { responseBean ->
                if (responseBean != null) {
                    // The token is stored in TokenManager and in preferences inside this stage, so
                    // it is in place before the user-info request is issued. A null response skips
                    // storing the token but the chain still continues.
                    val authModel = AuthModel<Any>()
                    authModel.accessToken = responseBean.token
                    TokenManager.getInstance().authModel = authModel
                    setLoginToken(responseBean.token)
                }
                BaseApi.instance
                    .get("/v1/saas/senior/core/user/getByLoginUser", emptyMap(), NewUserInfoBean::class.java)
            }
            .flatMap { saasUserInfoBean ->
                userInfoBean = saasUserInfoBean
                // The organisation is looked up by the user's orgId, converted to a string query
                // parameter.
                BaseApi.instance
                    .get("/v1/saas/senior/core/org/getOrgDetail", mapOf("orgId" to saasUserInfoBean.orgId.toString()), OrgDetailBean::class.java)
            }
            .subscribe({ orgDetailBean ->
                userInfoBean?.orgCityName = orgDetailBean?.orgCityName
                userInfoBean?.serviceCityName = orgDetailBean?.serviceCityName
                Logc.d("---userInfoBean----- " + GsonUtil.getInstance().toJson(userInfoBean))
                HetUserManager.getInstance().setUserModel(userInfoBean)
                loginSuccess(userInfoBean)
            }, { throwable ->
                throwable.printStackTrace()
                // The error's code selects the message shown by loginFailure.
                val ex = throwable as ApiException
                loginFailure(ex.code, ex.message)
            })
    }

    /**
     * 显示错误提示
     */
    private fun showErrorTip(msg: Int) {
        binding.tvErrorTips.visibility = View.VISIBLE
        binding.tvErrorTips.text = getString(msg)
    }

    /**
     * 保存登录token
     */
    private fun setLoginToken(token: String?) {
        // Stored under "loginToken"; loginSuccess reads it back to build the H5 URL.
        SharePreferencesUtil.putString(AppNetDelegate.getAppContext(), "loginToken", token)
    }

    /**
     * 登录成功回调
     *
     * @param userInfoBean 用户信息
     */
    private fun loginSuccess(userInfoBean: NewUserInfoBean?) {
        hideDialog()
        showToast(R.string.login_success)
        // Saving the account lets initView prefill it on the next visit.
        SharePreferencesUtil.putString(mContext, ACCOUNT_NAME, curAccount)

        // For a push launch, the H5 URL carries the token, userId, tenantId and fixed sysid and
        // recipientType query values; otherwise the main route opens. Either way this screen then
        // finishes.
        if (isFromPush){
            val token = SharePreferencesUtil.getString(this, "loginToken")
            val h5Url = HttpUrl.MESSAGE_CENTER_H5_URL
            CommonH5Activity.start(this@LoginActivity, "$h5Url?token=$token&sysid=4&userId=${userInfoBean?.userId}&tenantId=${userInfoBean?.tenantId}&recipientType=8",true)
        } else {
            ARouter.getInstance().build("/standard/activity/MainActivity").navigation()
        }
        finish()

        binding.tvLogin.isClickable = true
    }

    /**
     * 登录失败回调
     *
     * @param errorCode
     * @param errorMsg
     */
    private fun loginFailure(errorCode: Int, errorMsg: String?) {
        binding.tvLogin.isClickable = true
        var errorTip = errorMsg
        // Known codes are replaced with local string resources, and any other code keeps the
        // server message. If the message is still null, no toast is shown.
        when (errorCode) {
            100010100 -> errorTip = mContext.getString(R.string.login_error_code_100010100)
            100021103 -> errorTip = mContext.getString(R.string.login_error_code_100021103)
            100021104 -> errorTip = mContext.getString(R.string.login_error_code_100021104)
            100021001 -> errorTip = mContext.getString(R.string.login_error_tip_2)
            100021500 -> errorTip = mContext.getString(R.string.login_error_tip_4)
        }

        if (errorTip != null) {
            showToast(errorTip)
        }
        hideDialog()
    }

    /**
     * Back presses go to doExit rather than the default finish.
     */
    override fun onBackPressed() {
        doExit()
    }

    /**
     * Only the push flag and extras are refreshed here; the account field is not refilled from the
     * new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val intent = intent
        if (intent != null) {
            var bundle = intent.extras
            if (bundle != null) {
                isFromPush = bundle.getBoolean(IS_FROM_PUSH,false)
                Logc.e("--isFromPush---"+isFromPush)
                notificationExtras = bundle.getString(NOTIFICATION_EXTRAS)
            }
        }
    }
}
