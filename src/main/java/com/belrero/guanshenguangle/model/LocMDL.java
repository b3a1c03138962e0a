/*
 * Carries string fields for highway status, direction and two forward stations, each with a name,
 * distance and time, plus a list of nearby-station records, all read and written through getters
 * and setters. Every value except the record distance is a String, so callers parse numbers and
 * handle null themselves.
 */
package com.belrero.guanshenguangle.model;

import java.util.List;

public class LocMDL {

    /**
     * Stored as a String, not a boolean, so callers test its text rather than a truth value.
     */
    private String onHightway;
    private String dir;
    private String mappubid;
    private String pubid;
    /**
     * There are two fixed slots rather than a list, so at most two forward stations can be
     * carried; a third would need new fields and accessors.
     */
    private String forwardStation1Name;
    private String forwardStation1Dis;
    private String forwardStation1Time;
    private String forwardStation2Name;
    private String forwardStation2Dis;
    private String forwardStation2Time;

    /**
     * Returns the stored list reference, which is null until setClose_station is called.
     */
    public List<Close_station> getClose_station() {
        return close_station;
    }

    public void setClose_station(List<Close_station> close_station) {
        this.close_station = close_station;
    }

    /**
     * Declared after its accessors; field order does not affect them in Java, so it can be moved
     * freely.
     */
    private List<Close_station> close_station;

    public String getOnHightway() {
        return onHightway;
    }

    public void setOnHightway(String onHightway) {
        this.onHightway = onHightway;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getMappubid() {
        return mappubid;
    }

    public void setMappubid(String mappubid) {
        this.mappubid = mappubid;
    }

    public String getPubid() {
        return pubid;
    }

    public void setPubid(String pubid) {
        this.pubid = pubid;
    }

    public String getForwardStation1Name() {
        return forwardStation1Name;
    }

    public void setForwardStation1Name(String forwardStation1Name) {
        this.forwardStation1Name = forwardStation1Name;
    }

    public String getForwardStation1Dis() {
        return forwardStation1Dis;
    }

    public void setForwardStation1Dis(String forwardStation1Dis) {
        this.forwardStation1Dis = forwardStation1Dis;
    }

    public String getForwardStation1Time() {
        return forwardStation1Time;
    }

    public void setForwardStation1Time(String forwardStation1Time) {
        this.forwardStation1Time = forwardStation1Time;
    }

    public String getForwardStation2Name() {
        return forwardStation2Name;
    }

    public void setForwardStation2Name(String forwardStation2Name) {
        this.forwardStation2Name = forwardStation2Name;
    }

    public String getForwardStation2Dis() {
        return forwardStation2Dis;
    }

    public void setForwardStation2Dis(String forwardStation2Dis) {
        this.forwardStation2Dis = forwardStation2Dis;
    }

    public String getForwardStation2Time() {
        return forwardStation2Time;
    }

    public void setForwardStation2Time(String forwardStation2Time) {
        this.forwardStation2Time = forwardStation2Time;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing LocMDL, e.g. loc.new
     * Close_station(), and keeps a reference to it.
     */
    public class Close_station {
        private String near;
        private String longitude;
        private String latitude;
        private String name;
        /**
         * The only numeric field in the record, so nearby stations can be sorted directly, e.g.
         * with Double.compare on getDistance(); an unset value reads 0.0.
         */
        private double distance;
        private String poiid;

        public String getNear() {
            return near;
        }

        public void setNear(String near) {
            this.near = near;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getPoiid() {
            return poiid;
        }

        public void setPoiid(String poiid) {
            this.poiid = poiid;
        }
    }


}
