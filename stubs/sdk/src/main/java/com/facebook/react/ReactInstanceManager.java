// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric and whose
// package pulls appcompat 1.4 / okhttp 4: makes the ReactApplicationContext with the packages' native modules when
// a root view starts, and tracks the resumed host activity and its back-button handler. No JavaScript runs here,
// so a back press always falls through to the handler's default.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final Context appContext;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Context appContext, List<ReactPackage> packages) {
        this.appContext = appContext;
        this.packages = packages;
    }

    void createReactContext() {
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(appContext);
        for (ReactPackage reactPackage : packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
        }
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    void onHostResume(Activity activity) {
        backBtnHandler = activity instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) activity : null;
        if (currentReactContext != null) currentReactContext.setCurrentActivity(activity);
    }

    void onHostPause(Activity activity) {
    }

    void onHostDestroy(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
            backBtnHandler = null;
        }
    }

    void onBackPressed() {
        if (backBtnHandler != null) backBtnHandler.invokeDefaultOnBackPressed();
    }

    public void showDevOptionsDialog() {
        Log.i("ReactNative", "no developer menu in this stand-in");
    }

    public void onNewIntent(Intent intent) {
        Log.i("ReactNative", "new intent for JavaScript (none runs here): " + intent);
    }

    public void onWindowFocusChange(boolean hasFocus) {
    }
}
