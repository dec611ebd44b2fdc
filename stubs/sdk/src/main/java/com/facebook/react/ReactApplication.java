// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric and whose
// package pulls appcompat 1.4 / okhttp 4: the Application side that hands out the host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
