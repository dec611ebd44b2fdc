// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: holds the JavaScript module that device events are emitted to.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
