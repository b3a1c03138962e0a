/*
 * Plain data holder for one scene record. It has seven String fields whose getters and setters
 * store and return values unchanged, without parsing or validation.
 */
package com.belrero.guanshenguangle.model;

/**
 * 景点信息
 */
public class SceneMDL {

    private String name;
    private String place;
    private String opentime;
    /**
     * stars and highestprice are text, not numbers, so they must be parsed before sorting or
     * comparing them numerically.
     */
    private String stars;
    private String highestprice;
    /**
     * Coordinates are kept as Strings, but OpenLocalMapUtil takes doubles. They must be parsed
     * first, and Double.parseDouble throws on null or malformed text.
     */
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getHighestprice() {
        return highestprice;
    }

    public void setHighestprice(String highestprice) {
        this.highestprice = highestprice;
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
}
