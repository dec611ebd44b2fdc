/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class AfterSalesRoutes {
    private AfterSalesRoutes() {
    }

    static void register(BackendStub s) {
    }
}
