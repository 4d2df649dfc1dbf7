/*
 * Runs the home screen, a ViewPager2 with tabs chosen by the logged-in user's menu permissions.
 * Tab codes 3 and 4 always appear, and 1 and 2 appear only when the menu tree holds given menu
 * codes. The sorted codes become pager pages and custom tab views. Tabs are built first from the
 * cached menu and again from the server's menu. onResume sends users without a model to login and
 * reloads the data tab's web page.
 */
package com.calsalio.yl.b.standard.activity

import android.content.Intent
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.reflect.TypeToken
import com.calsalio.library.version.IVersionSDK
import com.calsalio.library.version.VersionListener
import com.calsalio.sdk.HService
import com.calsalio.version.lib.bean.AppVersionBean
import com.calsalio.yl.b.standard.R
import com.calsalio.yl.b.standard.adapter.HomePagerFragmentAdapter
import com.calsalio.yl.b.standard.databinding.ActivityMainBinding
import com.calsalio.yl.b.standard.databinding.ItemHomeTabBinding
import com.calsalio.yl.b.standard.model.PermissionsMenuBean
import com.calsalio.yl.b.standard.utils.AppUtils
import com.calsalio.yl.b.standard.utils.DeepLinkUtils
import com.calsalio.yl.b.standard.utils.NotificationsUtils
import com.calsalio.yl.b.standard.view.VersionUpdateDialog
import com.calsalio.yl.base.activity.BaseActivity
import com.calsalio.yl.base.api.BaseApi
import com.calsalio.yl.base.fragment.CommonH5Fragment
import com.calsalio.yl.login.activity.LoginActivity
import com.calsalio.yl.login.manager.HetUserManager

class MainActivity : BaseActivity() {
    private var tabLayoutMediator: TabLayoutMediator? = null

    private val binding: ActivityMainBinding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }

    /**
     * Pager position of tab code 3, recomputed on each rebuild and used to find the web fragment
     * for reloads and back presses.
     */
    private var dataPageIndex = 0

    /**
     * Tab codes in display order: 3 and 4 are always present, and 1 and 2 are added from the menu.
     */
    private var list = mutableListOf<Int>(3, 4)

    val menuMap = mutableMapOf<String, Boolean>()

    private val updateDialog: VersionUpdateDialog by lazy {
        VersionUpdateDialog(this)
    }

    override fun getView(): View = binding.root

    override fun initView() {
        removeTitle()
        binding.viewpager.isUserInputEnabled = false
        DeepLinkUtils.handleDeepLink(this, intent)
        // Tabs show at once from the cached menu and are rebuilt when getByLoginUser receives the
        // server's answer.
        handleMenu(AppUtils.getMenuList(this))
        getByLoginUser()
        val versionSDK =
            HService.getService(IVersionSDK::class.java) as IVersionSDK<AppVersionBean>
        versionSDK.checkLatestVersionInfo(this, object : VersionListener<AppVersionBean> {
            override fun hasNewVersion(appVersionBean: AppVersionBean?) {
                // Skips the update dialog once the activity is finishing, since it would attach to
                // a closing window.
                if (isFinishing)
                    return
                appVersionBean?.let { updateDialog.show(it) }
            }

            override fun checkAppVersionFailure(code: Int, message: String?) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            NotificationsUtils.openPush(this)
        }
        val userInfoBean = HetUserManager.getInstance().getUserModel()
        // The user id is the JPush alias, and its integer value is passed as the call's sequence
        // number.
        userInfoBean?.let { JPushInterface.setAlias(this, it.userId?.toInt() ?: 0, it.userId) }
        // Without a stored user model the login screen opens; otherwise a visible data tab reloads
        // its web page.
        if (userInfoBean == null)
            LoginActivity.start(this, null)
        else
            if (binding.viewpager.currentItem == dataPageIndex) {
                (supportFragmentManager.findFragmentByTag("f${dataPageIndex}") as? CommonH5Fragment)?.webView?.reload()
            }
    }

    override fun onBackPressed() {
        // On the data tab, back steps through the web view's history and exits only when none is
        // left; other tabs exit at once.
        if (binding.viewpager.currentItem == dataPageIndex) {
            val f = supportFragmentManager.findFragmentByTag("f${dataPageIndex}") as CommonH5Fragment
            if (f.webView.canGoBack()) {
                f.webView.goBack()
            } else
                doExit()
        } else
            doExit()
    }

    /**
     * Maps the tab code at a position to its selector drawable; any code outside 1 to 4 throws.
     */
    private fun getTabIcon(position: Int): Int {
        return when (list[position]) {
            1 -> {//首页
                R.drawable.home_tab_home_page_selector
            }

            2 -> {//工作台
                R.drawable.home_tab_work_table_selector
            }

            3 -> {//数据
                R.drawable.home_tab_data_selector
            }

            4 -> {//我的
                R.drawable.home_tab_mine_selector
            }

            else -> throw IndexOutOfBoundsException()
        }
    }

    /**
     * Same mapping to title strings, but an unknown code gives null instead of throwing.
     */
    private fun getTabTitle(position: Int): String? {
        return when (list[position]) {
            1 -> {//首页
                getString(R.string.home_tab_home_page)
            }

            2 -> {//工作台
                getString(R.string.home_tab_work_table)
            }

            3 -> {//数据
                getString(R.string.home_tab_data)
            }

            4 -> {//我的
                getString(R.string.home_tab_mine)
            }

            else -> null
        }
    }

    /**
     * Fetches the menu tree, caches it for the next launch and rebuilds the tabs; on error only
     * the stack trace prints and the current tabs stay.
     */
    private fun getByLoginUser() {
        BaseApi.instance
            .get<List<PermissionsMenuBean>>(
                "/v1/saas/senior/core/tenantMenu/getByLoginUser",
                emptyMap<String, String>(),
                object : TypeToken<List<PermissionsMenuBean>>() {}.type
            )
            .subscribe({ menus ->
                AppUtils.setMenuList(this, menus)
                handleMenu(menus)
            }, { throwable ->
                throwable.printStackTrace()
            })
    }

    private fun handleMenu(data: List<PermissionsMenuBean>?) {
        // Resetting to 3, 4 and clearing the map keeps a second rebuild from adding onto the
        // first. Example: a tree with both codes gives 3, 4, 1, 2, sorted to 1, 2, 3, 4, so the
        // data tab's index is 2; with neither code the index is 0.
        list = mutableListOf<Int>(3, 4)
        menuMap.clear()
        handleList(data)
        list.sort()
        handleViewPager(list)
    }

    /**
     * Walks the tree depth-first, recursing into each node's menuRespList and recording every menu
     * code; a null list ends that branch.
     */
    private fun handleList(data: List<PermissionsMenuBean>?) {
        data?.forEach { bean ->
            bean.menuCode?.let { menuMap[it] = true }
            handleList(bean.menuRespList)
            if (bean.menuCode == "M001084") {
                list.add(1)
            } else if (bean.menuCode == "M001082") {
                list.add(2)
            }
        }
    }

    private fun handleViewPager(list: List<Int>) {
        dataPageIndex = list.indexOf(3)
        binding.viewpager.offscreenPageLimit = 1
        binding.viewpager.adapter = HomePagerFragmentAdapter(this, list.toList())
        // The old mediator is detached before a new one binds the same tabs and pager.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(
            binding.tabs, binding.viewpager
        ) { tab, position ->
            val inflate = ItemHomeTabBinding.inflate(layoutInflater, null, false)
            inflate.ivHomeTab.setImageResource(getTabIcon(position))
            inflate.tvHomeTab.text = getTabTitle(position)
            tab.customView = inflate.root
        }
        tabLayoutMediator?.attach()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DeepLinkUtils.handleDeepLink(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        tabLayoutMediator?.detach()
    }
}
