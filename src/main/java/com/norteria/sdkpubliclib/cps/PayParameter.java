package com.norteria.sdkpubliclib.cps;

/** What the host tells of a payment. */
public class PayParameter {

    private final String order_number;

    public PayParameter(String order_number) {
        this.order_number = order_number;
    }

    public String getOrder_number() {
        return order_number;
    }
}
