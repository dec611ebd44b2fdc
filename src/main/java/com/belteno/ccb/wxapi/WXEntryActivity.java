/*
 * Receives WeChat Open SDK callbacks and closes itself after each one. onCreate builds the SDK API
 * and handles the launching intent, and onNewIntent passes each later intent in too, so the SDK
 * can dispatch to onReq or onResp. For a mini-program launch response, onResp reads the returned
 * extMsg. Unless it is "0" or "2", it then routes the result by a pay type kept in shared
 * preferences, either as a receiver broadcast or by opening the recharge callback screen.
 */
package com.belteno.ccb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvevo.pub.util.ReceiverUtilKt;
import com.velvevo.pub.util.SharedPreUtilKt;
import com.velvevo.pub.util.ToastUtilKt;
import com.erp.ccb.activity.mine.recharge.RechargeCallbackActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belteno.ccb.R;

import java.util.ArrayList;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //微信api
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest one, not the
        // one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat get no handling beyond closing the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
        WXEntryActivity.this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The default is empty when no pay type was saved, and an empty value matches none of "1",
        // "0" or "3". It then falls to the final else and broadcasts NOTIFY_RECHARGE_MEMBER.
        String payType=SharedPreUtilKt.getSharedPreString("SP_WX_ZFB_PAY_TYPE", "");
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp resp1 = (WXLaunchMiniProgram.Resp)resp;
            String extraData =resp1.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
            Log.d("WXEntryActivity", "##==>>extraData:"+extraData);
            // Results "0" and "2" each show a toast and return early, so neither the pay-type
            // routing nor the errCode logging below runs.
            if(extraData.equals("0")){
                ToastUtilKt.showToast("\u672a\u652f\u4ed8");
                WXEntryActivity.this.finish();
                return;
            }
            if(extraData.equals("2")){
                ToastUtilKt.showToast("\u652f\u4ed8\u5931\u8d25");
                WXEntryActivity.this.finish();
                return;
            }

            // Each notifyReceivers call below gets this same empty list.
            ArrayList<String> filterList =new ArrayList<>();
            // For example, pay type "3" broadcasts NOTIFY_RECHARGE_JD_PAY with the key "xm", while
            // pay type "0" opens the recharge callback screen.
            if("1".equals(payType)){
                ReceiverUtilKt.notifyReceivers("NOTIFY_RECHARGE_REBACK_ORDER_DETAIL", filterList, "isShow", 0, "");
            }else  if("0".equals(payType)){
                startActivity(new Intent(WXEntryActivity.this, RechargeCallbackActivity.class));
                overridePendingTransition(R.anim.activity_top_in, R.anim.activity_bottom_out);
            }else  if("3".equals(payType)){
                ReceiverUtilKt.notifyReceivers("NOTIFY_RECHARGE_JD_PAY", filterList, "xm", 0, "");
            }else{
                ReceiverUtilKt.notifyReceivers("NOTIFY_RECHARGE_MEMBER", filterList, "xm", 0, "");
            }
        }

        // This logging runs for every response type, mini-program or not, unless an early return
        // above has already closed the activity.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("WXEntryActivity", "onResp\u5fae\u4fe1\u6536\u5230\u56de\u8c03\uff1a" + "\u6210\u529f\u4e86");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("WXEntryActivity", "onResp\u5fae\u4fe1\u6536\u5230\u56de\u8c03\uff1a" + "\u53d6\u6d88\u4e86");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("WXEntryActivity", "onResp\u5fae\u4fe1\u6536\u5230\u56de\u8c03\uff1a" + "\u88ab\u62d2\u7edd\u4e86");
                break;
            default:
                Log.d("WXEntryActivity", "onResp\u5fae\u4fe1\u6536\u5230\u56de\u8c03\uff1a" + "\u6b63\u5e38\u8fd4\u56de");
                break;
        }
        WXEntryActivity.this.finish();
    }
}
