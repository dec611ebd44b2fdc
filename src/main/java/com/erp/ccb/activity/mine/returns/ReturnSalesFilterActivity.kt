/*
 * Lets the user edit a return code as a filter. The code arrives as an intent extra and pre-fills
 * the input field. The filter button returns the field's current text with RESULT_OK and closes
 * the screen. The toolbar text button clears the field without closing.
 */
package com.erp.ccb.activity.mine.returns

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_return_sales_filter.*

class ReturnSalesFilterActivity : BaseActivity() {

    // Assigned in initView from the intent extra.
    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_sales_filter)
        toolbarStyle(1, text = "重置", title = "筛选")

        initView()
        initListener()
    }

    override fun doTimeTask() {
    }

    private fun initView() {
        // The extra must be present: `!!` throws otherwise.
        code = intent.getStringExtra(BUNDLE_RETURN_CODE)!!
        if (this::code.isInitialized) {
            rl_code.visibility = View.VISIBLE
            dsCode.initFilterEditText(etInputText = true)
            dsCode.editText.setText(code)
        }
    }

    private fun initListener() {
        filter.setOnClickListener {
            val intent = Intent()
            if (this::code.isInitialized) {
                // The field's text is sent back, not `code`, so the user's typed edits reach the
                // caller.
                intent.putExtra(BUNDLE_RETURN_CODE, dsCode.editText.text.toString())
            }
            setResult(Activity.RESULT_OK, intent)
            finishAndAnimation()
        }

        // Reset clears both the stored code and the field, and leaves the screen open.
        toolbar_text.setOnClickListener {
            if (this::code.isInitialized) {
                code = ""
                dsCode.editText.setText("")
            }
        }
    }
}
