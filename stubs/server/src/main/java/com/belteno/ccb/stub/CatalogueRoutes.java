/* Part of the stand-in for the app's backend. */
package com.belteno.ccb.stub;

final class CatalogueRoutes {
    private CatalogueRoutes() {
    }

    static void register(BackendStub s) {
    }
}
