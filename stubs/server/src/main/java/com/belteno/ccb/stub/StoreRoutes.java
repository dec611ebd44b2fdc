/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(BackendStub s) {
    }
}
