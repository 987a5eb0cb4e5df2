/*
 * Nests the recharge answer in read-only holders. The gateway key is reached through
 * getGateways().getRazorpay().getKey(), and each step may be null if that key was absent.
 */
package com.veltarel.model;

/**
 * The whole answer of api/recharge/plans: the options, the currency and the payment gateway.
 */
public class Plan {
    /**
     * The options arrive as an array, so callers must tell a null array apart from an empty one.
     */
    private Option[] options;
    private String currency_symbol;
    private String currency_code;
    private String merchant_name;
    private String merchant_description;
    private Gateways gateways;

    public Option[] getOptions() {
        return options;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchant_description() {
        return merchant_description;
    }

    public Gateways getGateways() {
        return gateways;
    }

    public static class Gateways {
        private Razorpay razorpay;

        public Razorpay getRazorpay() {
            return razorpay;
        }
    }

    /**
     * This is a separate static class rather than one nested inside Gateways, but Gateways is the
     * only code here that refers to it.
     */
    public static class Razorpay {
        private String key;

        public String getKey() {
            return key;
        }
    }
}
