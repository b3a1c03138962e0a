/*
 * Holds a traffic event report made of two integer counts and a list of per-event records, all
 * plain fields filled through setters and read back through getters. The nested record keeps every
 * value as a String, including coordinates and mileages, so readers must parse them and handle
 * null themselves. Nothing here checks that the counts agree with the list size.
 */
package com.belrero.guanshenguangle.model;

import java.util.List;

public class EventMDL {

    /**
     * Both counts are int, so a count that was never set reads 0 rather than null.
     */
    private int outburstcount;
    private int accidentcount;

    /**
     * Null until setDetailslist is called; the getter returns the stored list reference itself, so
     * changes made through it are seen by every holder of this object.
     */
    private List<DetailslistBean> detailslist;

    public int getOutburstcount() {
        return outburstcount;
    }

    public void setOutburstcount(int outburstcount) {
        this.outburstcount = outburstcount;
    }

    public int getAccidentcount() {
        return accidentcount;
    }

    public void setAccidentcount(int accidentcount) {
        this.accidentcount = accidentcount;
    }

    public List<DetailslistBean> getDetailslist() {
        return detailslist;
    }

    /**
     * Stores the given list as it is, null or empty included, so callers iterating getDetailslist
     * must check for null.
     */
    public void setDetailslist(List<DetailslistBean> detailslist) {
        this.detailslist = detailslist;
    }

    /**
     * Static nested, so it can be created without an EventMDL instance, e.g. new
     * EventMDL.DetailslistBean().
     */
    public static class DetailslistBean {
        private String eventid;
        private String content;
        private String updatetime;
        private String occtime;
        private String roadid;
        private String eventtype;
        private String startstation;
        /**
         * Mileages are strings, so comparing or ordering events by position needs a numeric parse
         * first; as text, "10.5" sorts before "9".
         */
        private String startmiles;
        private String endstation;
        private String endmiles;
        private String direction;
        /**
         * Longitude and latitude are strings in this order; they can be passed straight to
         * MapUtils.openGaoDeap(context, longitude, latitude), which puts latitude first in the geo
         * URI.
         */
        private String longitude;
        private String latitude;
        private String trafficcolor;
        private String eventcausename;
        private String dir;
        private String pubid;

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getOcctime() {
            return occtime;
        }

        public void setOcctime(String occtime) {
            this.occtime = occtime;
        }

        public String getRoadid() {
            return roadid;
        }

        public void setRoadid(String roadid) {
            this.roadid = roadid;
        }

        public String getEventtype() {
            return eventtype;
        }

        public void setEventtype(String eventtype) {
            this.eventtype = eventtype;
        }

        public String getStartstation() {
            return startstation;
        }

        public void setStartstation(String startstation) {
            this.startstation = startstation;
        }

        public String getStartmiles() {
            return startmiles;
        }

        public void setStartmiles(String startmiles) {
            this.startmiles = startmiles;
        }

        public String getEndstation() {
            return endstation;
        }

        public void setEndstation(String endstation) {
            this.endstation = endstation;
        }

        public String getEndmiles() {
            return endmiles;
        }

        public void setEndmiles(String endmiles) {
            this.endmiles = endmiles;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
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

        public String getTrafficcolor() {
            return trafficcolor;
        }

        public void setTrafficcolor(String trafficcolor) {
            this.trafficcolor = trafficcolor;
        }

        public String getEventcausename() {
            return eventcausename;
        }

        public void setEventcausename(String eventcausename) {
            this.eventcausename = eventcausename;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getPubid() {
            return pubid;
        }

        public void setPubid(String pubid) {
            this.pubid = pubid;
        }
    }
}
