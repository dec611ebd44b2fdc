package com.belteno.ccb.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Form posts to the stand-in, carrying the session cookie the login handed out. */
final class Client {
    final BackendStub stub;
    String session;

    Client(BackendStub stub) {
        this.stub = stub;
    }

    JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(stub.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (session != null) c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        JsonObject o = JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
        if (o.has("data") && o.get("data").isJsonObject() && o.getAsJsonObject("data").has("jsessionid")) {
            session = o.getAsJsonObject("data").get("jsessionid").getAsString();
        }
        return o;
    }

    /** Logs in by password and picks the store. */
    Client login(String loginId, String password, String storeId) throws Exception {
        post("/user/login/", "loginId", loginId, "password", password, "loginType", "1", "loginChannel", "2");
        post("/user/selectSubCustomer/", "subCustomerId", storeId);
        return this;
    }
}
