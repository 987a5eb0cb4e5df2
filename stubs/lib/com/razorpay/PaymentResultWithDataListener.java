// Stand-in for Razorpay's PaymentResultWithDataListener: billing cannot run on this host; how a
// checkout reports its outcome to the activity that opened it.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
