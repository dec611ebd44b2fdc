// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: what a host activity does with a back press that React leaves alone.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
