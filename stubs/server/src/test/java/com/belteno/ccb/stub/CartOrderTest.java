package com.belteno.ccb.stub;

import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class CartOrderTest {
    private BackendStub stub;
    private Client c;

    @Before
    public void start() throws Exception {
        stub = BackendStub.start(0);
        c = new Client(stub).login("13800000001", "123456", "s1");
    }

    @After
    public void stop() {
        stub.stop();
    }

    private static JsonObject data(JsonObject envelope) {
        assertEquals(envelope.toString(), 0, envelope.get("status").getAsInt());
        return envelope.getAsJsonObject("data");
    }

    @Test
    public void cartQuantitiesFollowTheProductRulesAndTheTotalsAreComputed() throws Exception {
        String l1 = data(c.post("/cart/save/", "productId", "p1", "dcId", "dc1", "orderQty", "3")).get("id").getAsString();
        JsonObject second = data(c.post("/cart/save/", "productId", "p2", "dcId", "dc1", "orderQty", "2"));
        assertEquals(2, second.get("totalQty").getAsInt());
        assertNotEquals(0, c.post("/cart/save/", "productId", "p2", "dcId", "dc1", "orderQty", "1").get("status").getAsInt());
        assertNotEquals(0, c.post("/cart/save/", "productId", "p4", "dcId", "dc1", "orderQty", "1.25").get("status").getAsInt());
        assertNotEquals(0, c.post("/cart/save/", "productId", "p7", "dcId", "dc1", "orderQty", "1").get("status").getAsInt());

        JsonObject list = data(c.post("/cart/listProduct", "pageIndex", "0", "pageSize", "0"));
        assertEquals("163.20", list.getAsJsonObject("sumInfo").get("totalAmount").getAsString());
        assertEquals(2, list.getAsJsonArray("list").size());

        data(c.post("/cart/save/", "productId", "p1", "dcId", "dc1", "orderQty", "0"));
        list = data(c.post("/cart/listProduct", "pageIndex", "0", "pageSize", "0"));
        assertEquals("91.20", list.getAsJsonObject("sumInfo").get("totalAmount").getAsString());
        assertEquals(1, list.getAsJsonObject("sumInfo").get("totalQty").getAsInt());
        assertNotEquals(l1, list.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void anOrderTakesTheCartLinesAndIsPaidFromTheBalance() throws Exception {
        String a = data(c.post("/cart/save/", "productId", "p1", "dcId", "dc1", "orderQty", "3")).get("id").getAsString();
        String b = data(c.post("/cart/save/", "productId", "p2", "dcId", "dc1", "orderQty", "2")).get("id").getAsString();
        JsonObject preview = data(c.post("/cart/settlement/", "ids", a + "," + b, "couponIds", ""));
        assertEquals("173.20", preview.get("taotalPayAmount").getAsString());
        assertEquals("10.00", preview.getAsJsonObject("deliveryDcFeeCalcAmount").get("北京仓").getAsString());
        assertEquals(2, preview.getAsJsonArray("products").size());

        String orderId = data(c.post("/order/createorder", "ids", a + "," + b, "isUsePoint", "0", "couponIds", "",
                "description", "", "payOrderType", "1", "chargeType", "2")).get("orderId").getAsString();
        assertEquals(0, data(c.post("/cart/listProduct", "pageIndex", "0", "pageSize", "0")).getAsJsonArray("list").size());
        assertEquals(0, data(c.post("/order/detail/", "id", orderId)).get("status").getAsInt());
        assertEquals(1, data(c.post("/order/ordercount/")).get("pendingOrderCount").getAsInt());

        data(c.post("/order/send/", "orderId", orderId));
        assertEquals(1, data(c.post("/order/detail/", "id", orderId)).get("status").getAsInt());
        assertEquals("4826.80", data(c.post("/user/balance/", "pageIndex", "1", "pageSize", "0")).get("balance").getAsString());
        assertNotEquals(0, c.post("/order/send/", "orderId", orderId).get("status").getAsInt());
    }

    @Test
    public void anOnlinePaymentStaysPendingUntilSettledAndThenPaysTheOrder() throws Exception {
        String a = data(c.post("/cart/save/", "productId", "p1", "dcId", "dc1", "orderQty", "10")).get("id").getAsString();
        String orderId = data(c.post("/order/createorder", "ids", a, "isUsePoint", "0", "couponIds", "")).get("orderId").getAsString();
        JsonObject pay = data(c.post("/transfer/onlineRecharge/", "payType", "1", "transferAmount", "0", "chargeType", "2",
                "payOrderType", "1", "orderId", orderId));
        String paymentId = pay.get("paymentId").getAsString();
        assertEquals("240.00", pay.get("chargeAmount").getAsString());
        assertEquals("0", data(c.post("/transfer/payStatus/", "paymentId", paymentId)).get("payStatus").getAsString());
        synchronized (stub.state()) {
            stub.state().markPaymentPaid(stub.state().latestPendingPaymentId());
        }
        assertEquals("1", data(c.post("/transfer/payStatus/", "paymentId", paymentId)).get("payStatus").getAsString());
        assertEquals(1, data(c.post("/order/detail/", "id", orderId)).get("status").getAsInt());
        assertEquals("5000.00", data(c.post("/user/balance/", "pageIndex", "1")).get("balance").getAsString());
    }
}
