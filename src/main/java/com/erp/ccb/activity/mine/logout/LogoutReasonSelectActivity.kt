/*
 * Third stage of account cancellation: the user picks one of three fixed reasons or types their
 * own, then confirms in a dialog. After that, the presenter submits the reason text and the
 * success screen opens. The field type records the chosen row as "1" to "4" and decides at confirm
 * time which text is sent. updateSelectView keeps a single radio image marked. Confirm is enabled
 * after a fixed reason or when the free-text field is non-empty.
 */
package com.erp.ccb.activity.mine.logout

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_logout_reason_select.*

/*** 文 件 名: LogoutReasonSelectActivity <br></br>
 * 功 能 描 述: 账号注销<br></br>
 */
class LogoutReasonSelectActivity : BaseActivity(), LoginView {

    private val loginPresenter: LoginPresenter = LoginPresenter()
    // Empty until a reason row is tapped; at confirm, any value other than "1" to "3" falls
    // through to the free-text field.
    private var type: String = ""

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            LOGOUT_SUCESS -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_reason_select)
        toolbarStyle(0, title = "注销申请")
        initListeners()
        initData()
    }

    private fun initListeners() {
        // Fixed reasons clear and disable the free-text field and enable confirm, through
        // updateBottomView.
        reason1_cl.setOnClickListener {
            type = "1"
            updateSelectView(reason1_iv)
            updateBottomView()
        }
        reason2_cl.setOnClickListener {
            type = "2"
            updateSelectView(reason2_iv)
            updateBottomView()
        }
        reason3_cl.setOnClickListener {
            type = "3"
            updateSelectView(reason3_iv)
            updateBottomView()
        }
        reason_other_cl.setOnClickListener {
            type = "4"
            // Choosing the other reason enables typing and sets confirm from the current text.
            // Right after a fixed reason cleared the field, confirm therefore starts disabled.
            reason_other_et.isEnabled = true
            updateSelectView(reason_other_iv)
            if (reason_other_et.text.toString().isEmpty()) {
                confirm.isEnabled = false
            } else {
                confirm.isEnabled = true
            }
        }
        // Keeps confirm in step with the field while typing; it also fires when updateBottomView
        // clears the text.
        reason_other_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    confirm.isEnabled = false
                } else {
                    confirm.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        confirm.setOnClickListener {
            // Example: type "2" sends the second fixed string, while type "4" sends whatever was
            // typed.
            val reason = when (type) {
                "1" -> {
                    "有多个账号/想要注册新账号"

                }
                "2" -> {
                    "不想使用青松了"
                }
                "3" -> {
                    "不想接受营销信息"
                }
                else -> {
                    reason_other_et.text.toString()
                }
            }

            // The first click listener is empty. The second submits the reason and opens the
            // success screen once the presenter calls back.
            createMsgDialog(this@LogoutReasonSelectActivity
                    , "温馨提示"
                    , "确认要注销账号吗，注销后将不可恢复。"
                    , true
                    , View.OnClickListener {
            }
                    , View.OnClickListener {
                loginPresenter.loginCancelReason("https://api.store.example/user/cancel/pass", reason) {
                    jumpNewPage(this, LogoutSucessActivity::class.java)
                }
            })

        }
    }

    private fun updateSelectView(selectView: ImageView) {
        reason1_iv.setImageResource(R.mipmap.logout_select_default)
        reason2_iv.setImageResource(R.mipmap.logout_select_default)
        reason3_iv.setImageResource(R.mipmap.logout_select_default)
        reason_other_iv.setImageResource(R.mipmap.logout_select_default)
        selectView.setImageResource(R.mipmap.logout_select)
    }

    private fun updateBottomView() {
        // Clearing the text triggers the TextWatcher, which disables confirm, so confirm must be
        // re-enabled after setText, not before.
        reason_other_et.setText("")
        confirm.isEnabled = true
        reason_other_et.isEnabled = false
    }

    private fun initData() {
    }
}
