// Stand-in for React Native (com.facebook.react), whose native libraries cannot load under Robolectric: hears a permission result; true when it is done listening.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
