/*
 * One record of eight String fields. The getters and setters pass values through unchanged, null
 * included.
 */
package com.belrero.guanshenguangle.model;

/**
 * 收费站信息
 */
public class TollgatesMDL {

    private String name;
    private String city;
    /**
     * latitude and longitude are Strings. Convert them, for example with Double.parseDouble,
     * before handing them to OpenLocalMapUtil, which expects doubles.
     */
    private String latitude;
    private String longitude;
    /**
     * The four *lanes fields hold text rather than ints, so a value such as "4" must be parsed
     * before any sum or comparison. A null or non-numeric value would make Integer.parseInt throw.
     */
    private String exportlanes;
    private String exportetclanes;
    private String entralanes;
    private String entraetclanes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getExportlanes() {
        return exportlanes;
    }

    public void setExportlanes(String exportlanes) {
        this.exportlanes = exportlanes;
    }

    public String getExportetclanes() {
        return exportetclanes;
    }

    public void setExportetclanes(String exportetclanes) {
        this.exportetclanes = exportetclanes;
    }

    public String getEntralanes() {
        return entralanes;
    }

    public void setEntralanes(String entralanes) {
        this.entralanes = entralanes;
    }

    public String getEntraetclanes() {
        return entraetclanes;
    }

    public void setEntraetclanes(String entraetclanes) {
        this.entraetclanes = entraetclanes;
    }
}
