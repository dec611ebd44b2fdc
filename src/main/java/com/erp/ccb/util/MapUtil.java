/*
 * Converts between JSON strings and maps, and resolves an image Uri to a File on disk through the
 * MediaStore DATA column.
 */
package com.erp.ccb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MapUtil {

    /**
     * Gson parses into a raw Map, so JSON numbers come back as Double and nested objects come back
     * as maps.
     */
    public static Map<String, Object> getMapForStr(String str) {
        return new Gson().fromJson(str, Map.class);
    }

    /**
     * JSONObject serialises the map's string entries into a single JSON object string.
     */
    public static String getStrForMap(Map<String, String> map) {
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static File uriToFile(Uri uri, Context activity) {//根据图片的uri路径获取到File的文件路径
        // For file Uris, the decoded path is looked up in the MediaStore images table; when rows
        // match, the DATA of the last row replaces the path, and the row id only serves to print a
        // content Uri.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = activity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=")
                    .append("?")
                    .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }

                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            // Without a matching row, the decoded path itself is returned.
            if (path != null) {
                return new File(path);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // For content Uris, the path comes from the first row's DATA column; schemes other
            // than file and content return null.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            String path = null;
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
            return new File(path);
        }
        return null;
    }
}
