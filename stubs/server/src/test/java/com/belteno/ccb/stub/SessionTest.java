package com.belteno.ccb.stub;

import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

public class SessionTest {
    private BackendStub stub;

    @Before
    public void start() throws Exception {
        stub = BackendStub.start(0);
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void aRequestWithoutAKnownSessionGets4002AndTheSilentCodeLogsBackIn() throws Exception {
        Client c = new Client(stub);
        assertEquals(4002, c.post("/user/selectSubCustomer/", "subCustomerId", "s1").get("status").getAsInt());
        c.session = "NOT-A-SESSION";
        assertEquals(4002, c.post("/ccbapp/user/subCustomerList").get("status").getAsInt());

        JsonObject wrong = c.post("/user/login/", "loginId", "13800000001", "password", "bad", "loginType", "1");
        assertNotEquals(0, wrong.get("status").getAsInt());
        assertFalse(wrong.get("message").getAsString().isEmpty());

        JsonObject ok = c.post("/user/login/", "loginId", "13800000001", "password", "123456", "loginType", "1");
        assertEquals(0, ok.get("status").getAsInt());
        String code = ok.getAsJsonObject("data").get("md5RandomCode").getAsString();
        assertEquals(2, ok.getAsJsonObject("data").get("size").getAsInt());
        assertEquals("", ok.getAsJsonObject("data").get("subCustomerName").getAsString());
        assertEquals(0, c.post("/user/subCustomerList/").get("status").getAsInt());

        c.post("/user/logOut/");
        assertEquals(4002, c.post("/user/subCustomerList/").get("status").getAsInt());
        JsonObject silent = c.post("/user/login/", "loginId", "13800000001", "password", code, "loginType", "3",
                "subCustomerId", "s2");
        assertEquals("二号店", silent.getAsJsonObject("data").get("subCustomerName").getAsString());
        assertEquals(0, c.post("/user/subCustomerList/").get("status").getAsInt());
    }

    @Test
    public void aCancelledAccountGets4003() throws Exception {
        Client c = new Client(stub).login("13800000002", "123456", "s1");
        assertNotEquals(0, c.post("/user/cancel/pass", "reason", "不再使用").get("status").getAsInt());
        assertEquals(0, c.post("/user/cancel/verify/password", "loginId", "13800000002", "password", "123456")
                .get("status").getAsInt());
        assertEquals(0, c.post("/user/cancel/pass", "reason", "不再使用").get("status").getAsInt());
        assertEquals(4003, c.post("/user/subCustomerList/").get("status").getAsInt());
        assertNotEquals(0, c.post("/user/login/", "loginId", "13800000002", "password", "123456", "loginType", "1")
                .get("status").getAsInt());
    }
}
