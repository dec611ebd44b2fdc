// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a map from JavaScript. isNull is true for a missing key too.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean isNull(String name);

    String getString(String name);

    ReadableMap getMap(String name);
}
