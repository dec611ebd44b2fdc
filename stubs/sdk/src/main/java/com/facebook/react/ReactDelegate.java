// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric and whose
// package pulls appcompat 1.4 / okhttp 4: joins an activity or fragment to the host's ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class ReactDelegate {
    private final Activity activity;
    private final ReactNativeHost host;
    private final String mainComponentName;
    private final Bundle launchOptions;
    private ReactRootView reactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost host, String appKey, Bundle launchOptions) {
        this.activity = activity;
        this.host = host;
        this.mainComponentName = appKey;
        this.launchOptions = launchOptions;
    }

    public void loadApp() {
        if (reactRootView != null) throw new IllegalStateException("Cannot loadApp while app is already running.");
        reactRootView = new ReactRootView(activity);
        reactRootView.startReactApplication(host.getReactInstanceManager(), mainComponentName, launchOptions);
    }

    public ReactRootView getReactRootView() {
        return reactRootView;
    }

    public void onHostResume() {
        if (host.hasInstance()) host.getReactInstanceManager().onHostResume(activity);
    }

    public void onHostPause() {
        if (host.hasInstance()) host.getReactInstanceManager().onHostPause(activity);
    }

    public void onHostDestroy() {
        reactRootView = null;
        if (host.hasInstance()) host.getReactInstanceManager().onHostDestroy(activity);
    }

    /** No module here listens for activity results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
    }

    /** True when React took the back press (it then calls the handler's default). */
    public boolean onBackPressed() {
        if (!host.hasInstance()) return false;
        host.getReactInstanceManager().onBackPressed();
        return true;
    }

    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        if (host.hasInstance() && host.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MENU) {
            host.getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return false;
    }
}
