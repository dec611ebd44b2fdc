// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: an interface whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
