/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

import com.google.gson.JsonObject;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(BackendStub s) {
    }

    static void settlePayment(State state, State.Ctx c, JsonObject payment) {
        payment.addProperty("payStatus", "1");
    }
}
