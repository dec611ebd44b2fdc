/*
 * Helpers for files: formats a byte count as a size label, maps a file's extension to a MIME type,
 * opens a file with a VIEW intent, and creates the parent directories of a path.
 */
package com.erp.ccb.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Picks the unit by range: below 1024 shows plain bytes, below 1024*1024 shows whole kilobytes
     * truncated by integer division, and above that megabytes with two decimals. For example, 1536
     * gives 1KB and 1572864 gives 1.50MB; a negative size falls into the byte branch.
     */
    public static String convertFileSize(long size) {
        String sizeString ;
        long kb = 1024;
        long mb = 1024*1024;

        if (size < kb) {
            sizeString = size+"B";
        } else if (size >= kb && size < mb){
            sizeString = String.valueOf(size / kb) + "KB";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            double n = size;
            double size_mb = n/mb;
            sizeString = decimalFormat.format(size_mb)+"MB";
        }
        return sizeString;
    }

    private static String getMIMEType(File file) {
        String type = "";
        String name = file.getName();
        // Takes the text after the last dot and lowercases it, so matching ignores case; a name
        // without a dot yields the whole name as its extension.
        String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        // Each negated test excludes one group of extensions, and its else branch assigns that
        // group's type; an extension that matches no group keeps the empty string.
        if (!ext.equals("doc") && !ext.equals("docx")) {
            if (!ext.equals("xls") && !ext.equals("xlsx")) {
                if (!ext.equals("ppt") && !ext.equals("pptx")) {
                    if (!ext.equals("txt") && !ext.equals("log") && !ext.equals("xml")) {
                        if (ext.equals("pdf")) {
                            type = "application/pdf";
                        } else if (ext.equals("zip")) {
                            type = "application/x-zip-compressed";
                        } else if (ext.equals("rtf")) {
                            type = "application/rtf";
                        } else if (!ext.equals("m4a") && !ext.equals("mp3") && !ext.equals("mid") && !ext.equals("xmf") && !ext.equals("ogg") && !ext.equals("wav")) {
                            if (!ext.equals("3gp") && !ext.equals("mp4") && !ext.equals("avi")) {
                                if (!ext.equals("jpg") && !ext.equals("gif") && !ext.equals("png") && !ext.equals("jpeg") && !ext.equals("bmp") && !ext.equals("ico")) {
                                    if (ext.equals("apk")) {
                                        type = "application/vnd.android.package-archive";
                                    } else if (ext.equals("chm")) {
                                        type = "application/x-chm";
                                    } else if (ext.equals("htm") || ext.equals("html")) {
                                        type = "text/html";
                                    }
                                } else {
                                    type = "image/*";
                                }
                            } else {
                                type = "video/*";
                            }
                        } else {
                            type = "audio/*";
                        }
                    } else {
                        type = "text/plain";
                    }
                } else {
                    type = "application/vnd.ms-powerpoint";
                }
            } else {
                type = "application/vnd.ms-excel";
            }
        } else {
            type = "application/msword";
        }

        return type;
    }

    public static void openFile(Context context, File file) {
        // File.length also reports zero for a missing file, so both empty and absent files show
        // the failure toast instead of launching.
        if (file.length() > 0L) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(268435456);
                intent.addCategory("android.intent.category.DEFAULT");
                String mimeType = getMIMEType(file);
                // The type from getMIMEType decides which apps can handle the intent; an empty
                // type from an unknown extension is passed as well.
                intent.setDataAndType(Uri.fromFile(file), mimeType);
                // Any exception from startActivity, such as no app handling the type, is caught
                // and shown as the same toast.
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "打开失败了", 0).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "打开失败了", 0).show();
        }

    }

    /**
     * Creates only the missing parent directories, never the file itself, and returns a File for
     * the path so the caller can create it.
     */
    public static File mkdirs(String path){
        File file =new File(path);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }
}
