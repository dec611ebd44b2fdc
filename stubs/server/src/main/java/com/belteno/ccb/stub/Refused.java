/* Part of the stand-in for the app's backend: a refused request (status != 0 with a message). */
package com.belteno.ccb.stub;

import com.google.gson.JsonElement;

final class Refused extends RuntimeException {
    final int status;
    final JsonElement data;

    Refused(String message) {
        this(1, message);
    }

    Refused(int status, String message) {
        this(status, message, null);
    }

    Refused(int status, String message, JsonElement data) {
        super(message);
        this.status = status;
        this.data = data;
    }
}
