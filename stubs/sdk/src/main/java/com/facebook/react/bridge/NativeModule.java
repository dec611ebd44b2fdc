// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a native module, found by JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
