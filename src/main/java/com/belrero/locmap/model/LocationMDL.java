/*
 * Carries one fix from LocationHelper: coordinates copied from the system Location, and city and
 * address strings from reverse geocoding. city and addrStr start as empty strings, and
 * LocationHelper passes an empty string in place of null to both setters.
 */
package com.belrero.locmap.model;

/**
 * 定位结果：经纬度，以及地理编码得到的城市和地址（取不到时为空串）
 */
public class LocationMDL {

    private double latitude;
    private double longitude;
    private String city = "";
    private String addrStr = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    @Override
    public String toString() {
        // The city and address are wrapped in single quotes, so an empty value prints as ''.
        return "LocationMDL{latitude=" + latitude + ", longitude=" + longitude
                + ", city='" + city + "', addrStr='" + addrStr + "'}";
    }
}
