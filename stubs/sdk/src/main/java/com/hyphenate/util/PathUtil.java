// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: where chat files go: directories under the app's files dir (ChatClient.init
// gives it the Context).
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private Context context;

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public void initDirs(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getImagePath() {
        if (context == null) throw new IllegalStateException("ChatClient.init has not run");
        File dir = new File(context.getFilesDir(), "helpdesk/image");
        dir.mkdirs();
        return dir;
    }
}
