// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: makes the maps passed between native code and JavaScript (kept in a
// HashMap here).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new MapImpl();
    }

    private static class MapImpl implements WritableMap {
        private final Map<String, Object> values = new HashMap<>();

        @Override public boolean isNull(String name) { return values.get(name) == null; }

        @Override public String getString(String name) { return (String) values.get(name); }

        @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }

        @Override public void putString(String key, String value) { values.put(key, value); }

        @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

        @Override public String toString() { return values.toString(); }
    }
}
