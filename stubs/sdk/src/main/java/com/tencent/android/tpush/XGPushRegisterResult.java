// Stand-in for Tencent TPNS push (com.tencent.android.tpush): the registration result XGPushBaseReceiver hands
// to onRegisterResult (the app reads it only through toString()).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) { this.token = token; }

    @Override
    public String toString() { return "XGPushRegisterResult [token=" + token + "]"; }
}
