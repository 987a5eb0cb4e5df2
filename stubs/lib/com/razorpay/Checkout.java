// Stand-in for Razorpay's Checkout: billing cannot run on this host. It always answers unpaid: open()
// reports a cancelled payment to the activity's onPaymentError. Nothing here can make it answer paid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private String keyId;
    private int imageResId;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int imageResId) {
        this.imageResId = imageResId;
    }

    public void open(final Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) {
            return;
        }
        final PaymentData data = new PaymentData();
        data.setOrderId(options.optString("order_id", null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_CANCELED,
                        "Payment not completed: no payment gateway on this device", data);
            }
        });
    }
}
