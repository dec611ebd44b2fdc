/*
 * Consumes an editor action only when its key event is Enter.
 */
package com.erp.ccb.activity.mine.delivery

import android.view.KeyEvent
import android.widget.TextView

class EnterKeyEditorActionListener : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // A null event gives false, leaving the action to default handling.
        return event?.keyCode == KeyEvent.KEYCODE_ENTER
    }
}
