/*
 * Shows one push message's title, content and send time, fetched through MessagePresenter by the
 * id and type in the intent extras. Before fetching, it marks the message read unless the caller
 * opted out.
 */
package com.erp.ccb.activity.msg

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.erp.ccb.MessagePresenter
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.changeDate
import com.belteno.ccb.R

/**
 * 消息详情页
 */
class PushDetailActivity : BaseActivity() {

    private val mMessagePresenter = MessagePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_detail)
        toolbarStyle(0,"消息详情",isShowBack = true)

        mMessagePresenter.attachView(this)
        // Both extras are required; a missing id or type throws here.
        val pushMessageId = intent.getStringExtra(BUNDLE_PUSH_MESSAGE_ID)!!
        val messageType = intent.getStringExtra(BUNDLE_PUSH_MESSAGE_TYPE)!!
        // Defaults to true, so bundles without this key, such as the one built by PushActivity,
        // trigger the read change; list items pass false.
        val messageStatus = intent.getBooleanExtra(BUNDLE_PUSH_MESSAGE_STATUS,true)
        if(messageStatus)
            mMessagePresenter.changeMsgReadStatus(pushMessageId = pushMessageId,msgType = messageType)

        mMessagePresenter.msgDetail(isLoadingVisible = true,pushMessageId = pushMessageId,msgType = messageType) {
            // The layout is made visible only once detail data arrives in this callback.
            val layout: ConstraintLayout = findViewById(R.id.layout)
            layout.visibility = View.VISIBLE
            val msgTitle:TextView = findViewById(R.id.msg_title)
            msgTitle.text = it.title
            val msgContent:TextView = findViewById(R.id.msg_content)
            msgContent.text = it.content
            val msgDate:TextView = findViewById(R.id.msg_date)
            msgDate.text = changeDate(it.sendTime)
        }

    }
}
