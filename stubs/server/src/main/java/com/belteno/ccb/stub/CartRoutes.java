/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class CartRoutes {
    private CartRoutes() {
    }

    static void register(BackendStub s) {
    }
}
