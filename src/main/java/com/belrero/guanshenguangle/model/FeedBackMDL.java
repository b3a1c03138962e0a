/*
 * Plain data holder for one feedback record. It has six String fields, each with a getter and
 * setter that store and return the value unchanged, null included, with no parsing or checks.
 */
package com.belrero.guanshenguangle.model;

/**
 * 反馈信息
 */
public class FeedBackMDL {

    /**
     * Every field is kept as raw text, so callers that need another type must convert it
     * themselves.
     */
    private String feedbacktype;
    private String intime;
    private String content;
    private String picurl;
    private String replyer;
    private String replycontent;

    public String getFeedbacktype() {
        return feedbacktype;
    }

    public void setFeedbacktype(String feedbacktype) {
        this.feedbacktype = feedbacktype;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getReplyer() {
        return replyer;
    }

    public void setReplyer(String replyer) {
        this.replyer = replyer;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }
}
