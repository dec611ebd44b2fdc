// Stand-in for the Matisse picker fork (com.zhihu.matisse), which no registry here serves: the picker's settings. forResult asks the system for content of the chosen
// types (ACTION_GET_CONTENT; several items when maxSelectable > 1). The look of the picker (status bar, theme,
// toolbar, orientation) has no picker here to apply to and is only kept.
package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Set;

public final class SelectionCreator {
    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    private boolean showSingleMediaType;
    private boolean statusBarTextDark;
    private int orientation;
    private boolean autoHideToolbar;
    private int theme;

    SelectionCreator(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator changeStatusBarTextColor(boolean dark) { statusBarTextDark = dark; return this; }

    public SelectionCreator maxSelectable(int maxSelectable) { this.maxSelectable = maxSelectable; return this; }

    public SelectionCreator showSingleMediaType(boolean single) { showSingleMediaType = single; return this; }

    public SelectionCreator restrictOrientation(int orientation) { this.orientation = orientation; return this; }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean hide) { autoHideToolbar = hide; return this; }

    public SelectionCreator theme(int theme) { this.theme = theme; return this; }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        String family = null;
        for (MimeType type : mimeTypes) {
            types[i++] = type.toString();
            String f = type.toString().substring(0, type.toString().indexOf('/'));
            family = family == null || family.equals(f) ? f : "*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType((family == null ? "*" : family) + "/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }
}
