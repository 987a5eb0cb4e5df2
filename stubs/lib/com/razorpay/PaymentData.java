// Stand-in for Razorpay's PaymentData: billing cannot run on this host; the ids and signature that
// come with a payment outcome.
package com.razorpay;

public class PaymentData {
    private String paymentId;
    private String orderId;
    private String signature;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
