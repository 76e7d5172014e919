package ru.lanvivan.vvvshop.net.yandex;

/**
 * The device's position as found by {@link WifiAndCellCollector}: latitude, longitude and
 * precision (metres) as strings, or an error with its message.
 */
public class LbsInfo {

    public String lbsLatitude;
    public String lbsLongtitude;
    public String lbsPrecision;
    public boolean isError;
    public String errorMessage;
}
