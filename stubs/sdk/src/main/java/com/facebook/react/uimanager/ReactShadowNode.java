// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a node of the layout tree behind a native view (the app uses none).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
