package com.velvevo.pub.util;

import java.util.List;

/**
 * Hears the app's in-process notifications (see ReceiverUtil.kt). Declared in Java so that
 * implementations may take the list as List or MutableList, with nullable elements or not.
 */
public interface Receiver {

    /**
     * Called by notifyReceivers, as is the two-argument form after it; each hears every notice once.
     */
    default void receive(String type, List<String> list, String orderQty, int index, Object any) {
    }

    default void receive(String type, Object any) {
    }
}
