// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: a host that checks and requests permissions for React.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    int checkPermission(String permission, int pid, int uid);

    int checkSelfPermission(String permission);

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
