/*
 * Stand-in for the Tune attribution SDK's com.tune.TuneEvent (see Tune): an event with what it was given,
 * written out by toString.
 */
package com.tune;

import java.util.List;

public class TuneEvent {

    private final StringBuilder text;

    public TuneEvent(String eventName) {
        text = new StringBuilder(eventName);
    }

    /**
     * Each with-call only appends " name=value" to the text that toString returns, whereas the
     * Tune SDK's TuneEvent keeps the values as fields.
     */
    private TuneEvent with(String name, Object value) {
        text.append(' ').append(name).append('=').append(value);
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        return with("items", items);
    }

    public TuneEvent withRevenue(double revenue) {
        return with("revenue", revenue);
    }

    public TuneEvent withAdvertiserRefId(String refId) {
        return with("refId", refId);
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        return with("currency", currencyCode);
    }

    public TuneEvent withReceipt(String signedData, String signature) {
        return with("receipt", signedData).with("signature", signature);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
