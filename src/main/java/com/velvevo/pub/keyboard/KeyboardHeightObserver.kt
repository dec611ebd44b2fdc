package com.velvevo.pub.keyboard

interface KeyboardHeightObserver {

    /**
     * height is the soft keyboard's height in px (0 when it is closed); orientation is the
     * Configuration orientation at that moment.
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
