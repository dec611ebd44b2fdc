/*
 * Hosts the chat conversation list screen. onCreateView inflates the layout. Once the activity
 * exists, onActivityCreated starts the list, hides a group when the shared conversation list
 * already has entries, and sends the back icon to the host activity.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible

import com.velvevo.chat.ChatConstant
import com.velvevo.chat.widget.ChatConversationListView
import com.velvevo.pub.VelveVoFragment
import com.erp.ccb.R

class MsgFragment : VelveVoFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root, the layout's own root layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_main_msg, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so requireView finds the inflated view here
        // and does not throw.
        requireView().findViewById<ChatConversationListView>(R.id.list).init()
        // The group stays visible only when the shared list is empty. The check runs once, when
        // the activity is created.
        if (ChatConstant.CHAT_CONVERSATION_LIST.size > 0) {
            val group = requireView().findViewById<Group>(R.id.group)
            group.isVisible = false
        }
        requireView().findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
           getVelveVoActivity().clickBack()
        }
    }

}
