package ru.lanvivan.vvvshop.net.yandex;

/**
 * Receives the position found by {@link WifiAndCellCollector#requestMyLocation()}
 * (called on the thread that asked for it).
 */
public interface LbsLocationListener {

    void onLocationChange(LbsInfo lbsInfo);
}
