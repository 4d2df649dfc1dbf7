/*
 * Base class for fragments: a subclass supplies its root view and its setup, and the base adds
 * toast, loading-dialog and activity-launch helpers. onCreateView calls getCurView before
 * initView, and the shared dialog is dismissed when the view is destroyed.
 */
package com.calsalio.yl.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.yl.base.view.LoadingDialog

abstract class BaseFragment : Fragment() {

    /**
     * Created on first use, so requireActivity runs only once the fragment is attached. The back
     * button can cancel the dialog, but taps outside it cannot.
     */
    private val loadingDialog by lazy {
        LoadingDialog(requireActivity()).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
    }

    protected abstract fun getCurView(inflater: LayoutInflater, container: ViewGroup?): View
    protected abstract fun initView()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = getCurView(inflater, container)
        // Runs before the view is returned, so initView must find views on the inflated root,
        // because getView is still null at this point.
        initView()
        return view
    }

    override fun onDestroyView() {
        hideDialog()
        super.onDestroyView()
    }


    protected fun showToast(msg: String) {
        ToastUtil.showToast(requireActivity(), msg)
    }

    protected fun showToast(msg: Int) {
        showToast(getString(msg))
    }

    protected fun showDialog(msg: String?) {
        // The check makes repeated calls do nothing, so a new message is not shown while a dialog
        // is already open.
        if (!loadingDialog.isShowing) {
            loadingDialog.show(msg)
        }
    }

    protected fun showDialog() {
        showDialog(null)
    }

    protected fun hideDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    protected fun startActivity(classVal: Class<*>) {
        val intent = Intent(requireActivity(), classVal)
        startActivity(intent)
    }

}
