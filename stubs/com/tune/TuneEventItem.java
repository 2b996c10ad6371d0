/*
 * Stand-in for the Tune attribution SDK's com.tune.TuneEventItem (see Tune): an event item with what it was
 * given, written out by toString.
 */
package com.tune;

public class TuneEventItem {

    private final StringBuilder text;

    public TuneEventItem(String itemName) {
        text = new StringBuilder(itemName);
    }

    private TuneEventItem with(String name, Object value) {
        text.append(' ').append(name).append('=').append(value);
        return this;
    }

    public TuneEventItem withQuantity(int quantity) {
        return with("quantity", quantity);
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        return with("unitPrice", unitPrice);
    }

    public TuneEventItem withAttribute1(String attribute) {
        return with("attribute1", attribute);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
