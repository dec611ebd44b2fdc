/*
 * Reports entering and leaving the app by passing a type code to uploadAppTime: 1 for entering and
 * 2 for leaving.
 */
package com.erp.ccb.base

import android.content.Intent

/**
 * 记录进入app与离开app的时间
 */
object RecordAppTimeHelper {

    fun enterApp(intent: Intent? = null, enterAppType: String = "-1") {
        var inType = enterAppType
        // A caller-supplied type other than "-1" is used as is. Otherwise the type comes from the
        // intent: scheme "xhm" gives "1", a push_message_id extra gives that id, and anything
        // else, including a null intent, gives "2".
        if (inType == "-1") {
            inType = if (intent != null) {
                when (intent.scheme) {
                    "xhm" -> "1"
                    else -> {
                        if (intent.getStringExtra("push_message_id") != null) {
                            intent.getStringExtra("push_message_id")!!
                        } else {
                            "2"
                        }
                    }
                }
            } else {
                "2"
            }
        }
        uploadAppTime(1, inType)
    }

    fun leaveApp() {
        uploadAppTime(2)
    }

    private fun uploadAppTime(type: Int, intoTypeId: String = "-1") {}
}
