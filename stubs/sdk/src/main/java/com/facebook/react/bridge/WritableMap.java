// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a map for JavaScript, made by Arguments.createMap().
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putMap(String key, ReadableMap value);
}
