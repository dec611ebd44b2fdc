// Stand-in for the LFilePicker fork (com.leon.lfilepickerlibrary), which no registry here serves: the file picker's settings. start() asks the system for any openable file
// (ACTION_GET_CONTENT, several when withMaxNum > 1, titled withTitle). The app reads the picked paths from the
// result's Constant.RESULT_INFO extra, which whoever answers the request supplies. Colours, theme and the size
// filter have no picker here to apply to and are only kept.
package com.leon.lfilepickerlibrary;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FilePicker {
    private Fragment fragment;
    private int requestCode;
    private boolean statusBarTextDark;
    private int maxNum = 1;
    private String title;
    private String titleColor;
    private boolean isGreater = true;
    private long fileSize;
    private int theme;

    public FilePicker withSupportFragment(Fragment fragment) { this.fragment = fragment; return this; }

    public FilePicker withRequestCode(int requestCode) { this.requestCode = requestCode; return this; }

    public FilePicker withChangeStatusBarTextColor(boolean dark) { statusBarTextDark = dark; return this; }

    public FilePicker withMaxNum(int maxNum) { this.maxNum = maxNum; return this; }

    public FilePicker withTitle(String title) { this.title = title; return this; }

    public FilePicker withTitleColor(String color) { titleColor = color; return this; }

    public FilePicker withIsGreater(boolean isGreater) { this.isGreater = isGreater; return this; }

    public FilePicker withFileSize(long fileSize) { this.fileSize = fileSize; return this; }

    public FilePicker withTheme(int theme) { this.theme = theme; return this; }

    public void start() {
        if (fragment == null) throw new IllegalStateException("withSupportFragment was not called");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNum > 1);
        if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }
}
