// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric and whose
// package pulls appcompat 1.4 / okhttp 4: holds the app's one ReactInstanceManager, made on first use from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    public Application getApplication() {
        return application;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }
}
