/*
 * Plain data holder for one user record. It has five String fields whose getters and setters store
 * and return values unchanged, with no validation.
 */
package com.belrero.guanshenguangle.model;

/**
 * 用户信息
 */
public class UserMDL {

    /**
     * No field is normalized: a phone string keeps any spaces it was set with, and a null stays
     * null.
     */
    private String userid;
    private String phone;
    private String nickname;
    private String picurl;
    private String wechatcode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getWechatcode() {
        return wechatcode;
    }

    public void setWechatcode(String wechatcode) {
        this.wechatcode = wechatcode;
    }
}
