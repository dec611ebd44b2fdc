// Stand-in for the Matisse picker fork (com.zhihu.matisse), which no registry here serves: starts a pick from a fragment and reads the picked paths back from the
// result Intent: the extra EXTRA_RESULT_SELECTION_PATH, or else the file: Uris in its data / clip data.
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(fragment, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        List<String> extra = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (extra != null) return extra;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) addFilePath(paths, clip.getItemAt(i).getUri());
        } else {
            addFilePath(paths, data.getData());
        }
        return paths;
    }

    private static void addFilePath(List<String> paths, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) paths.add(uri.getPath());
    }
}
