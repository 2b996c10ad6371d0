package galnofen.android.appevent.impl;

/**
 * One in-app purchase as the purchase flow reports it.
 */
public interface TrackIapInfo {

    String getPurchaseResponse();

    String getAppStoreSku();

    String getCurrency();

    int getQuantity();

    double getPrice();

    double getRevenue();

    String getOrderId();
}
