/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class ReserveRoutes {
    private ReserveRoutes() {
    }

    static void register(BackendStub s) {
    }
}
