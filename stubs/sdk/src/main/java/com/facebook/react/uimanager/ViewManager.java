// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: makes native views for JavaScript (the app registers none).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
