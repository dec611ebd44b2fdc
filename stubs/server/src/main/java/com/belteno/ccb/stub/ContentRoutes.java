/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(BackendStub s) {
    }
}
