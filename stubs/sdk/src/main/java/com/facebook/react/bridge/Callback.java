// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a JavaScript function handed to a native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
