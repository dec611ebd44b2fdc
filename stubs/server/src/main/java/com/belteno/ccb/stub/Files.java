/*
 * Part of the stand-in for the app's backend: the files its data names (and any other file path asked of it),
 * made in code (a small PNG in a colour
 * taken from the name, a one-page PDF, placeholder video and APK bytes), and the photos uploaded by PUT.
 */
package com.belteno.ccb.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Files {
    private Files() {
    }

    /** Uploads are kept under their path less the bucket segment, so /ccb/x and /x name the same file. */
    static String key(String path) {
        return path.startsWith("/" + State.BUCKET + "/") ? path.substring(State.BUCKET.length() + 1) : path;
    }

    static byte[] get(State state, String path) {
        byte[] up = state.files.get(key(path));
        if (up != null) return up;
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            int h = path.hashCode();
            return png(64, 64, (h >> 16) & 0xff | 0x40, (h >> 8) & 0xff | 0x40, h & 0xff | 0x40, null);
        }
        if (name.endsWith(".pdf")) return pdf(name);
        if (name.endsWith(".mp4") || name.endsWith(".apk") || name.endsWith(".zip") || name.endsWith(".doc")
                || name.endsWith(".docx") || name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><p>"
                    + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    static String contentType(String path, byte[] bytes) {
        String n = path.toLowerCase();
        if (bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P') return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    /**
     * A truecolour PNG of w x h pixels in one colour; where mask is given (mask[y][x] true) the pixel is dark.
     */
    static byte[] png(int w, int h, int r, int g, int b, boolean[][] mask) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean dark = mask != null && mask[y][x];
                    raw.write(dark ? 0x20 : r);
                    raw.write(dark ? 0x20 : g);
                    raw.write(dark ? 0x40 : b);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream dh = new DataOutputStream(ihdr);
            dh.writeInt(w);
            dh.writeInt(h);
            dh.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Glyphs 0-9 as 3x5 bitmaps (rows top to bottom, 3 bits each). */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A PNG that shows the given digits (the captcha image). */
    static byte[] digitsPng(String digits) {
        int scale = 6, pad = 6, w = pad * 2 + digits.length() * 4 * scale, h = pad * 2 + 5 * scale;
        boolean[][] mask = new boolean[h][w];
        for (int i = 0; i < digits.length(); i++) {
            int[] glyph = DIGITS[digits.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] >> (2 - col) & 1) == 0) continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            mask[pad + row * scale + dy][pad + (i * 4 + col) * scale + dx] = true;
                        }
                    }
                }
            }
        }
        return png(w, h, 0xe8, 0xf0, 0xff, mask);
    }

    private static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 40 100 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
