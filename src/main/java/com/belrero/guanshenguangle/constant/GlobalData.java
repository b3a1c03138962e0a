/*
 * Global settings shared across the app: a mutable debug flag and login-related string keys, each
 * key spelled the same as its field name.
 */
package com.belrero.guanshenguangle.constant;

public class GlobalData {
    public static boolean IsDebug = true;

    public static String SP_LOGIN = "SP_LOGIN";
    public static String SP_LOGIN_NAME = "SP_LOGIN_NAME";
    public static String SP_LOGIN_PASSWORD_MD5 = "SP_LOGIN_PASSWORD_MD5";//密码MD5
    public static String SP_LOGIN_WECHAT_UNIONID = "SP_LOGIN_WECHAT_UNIONID";
}
