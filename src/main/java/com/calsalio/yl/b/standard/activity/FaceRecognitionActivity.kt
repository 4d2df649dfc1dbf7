/*
 * Shows a face-recognition screen that only inflates its view binding, hands the root to
 * BaseActivity and has an empty setup step.
 */
package com.calsalio.yl.b.standard.activity

import android.view.View
import com.calsalio.yl.b.standard.databinding.ActivityFaceRecognitionBinding
import com.calsalio.yl.base.activity.BaseActivity

class FaceRecognitionActivity : BaseActivity() {
    private val binding: ActivityFaceRecognitionBinding by lazy {
        ActivityFaceRecognitionBinding.inflate(layoutInflater)
    }

    override fun getView(): View = binding.root

    override fun initView() {

    }
}
