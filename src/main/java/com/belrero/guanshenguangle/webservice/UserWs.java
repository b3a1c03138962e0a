/*
 * Holds user-account endpoint paths and builds each request's parameter map by adding the method's
 * arguments to a fresh getBaseParams map under fixed key names. The keys must match what the
 * server expects, and their spelling and case differ between methods. For example,
 * registerAccountParams sends "verifycode" while bindingPhoneParams sends "verifyCode", so they
 * should not be unified. Values pass through unchanged, with no trimming, hashing or null checks.
 */
package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

public class UserWs extends BaseWs {

    /**
     * This is the only final path here, and the only one in upper case; the others are mutable
     * statics in lower camel case, so code refers to this one as UPDATE_USER_INFO.
     */
    public static final String UPDATE_USER_INFO = "/App/User/updateUserInfo";
    public static String sendVerifyCode = "/App/User/sendVerifyCode";
    public static String userLogin = "/App/User/userLogin";
    public static String registerAccount = "/App/User/registerAccount";
    public static String forgetPassword = "/App/User/forgetPassword";
    public static String wechatLogin = "/App/User/wechatLogin";
    public static String resetPassword = "/App/User/resetPassword";
    public static String getShareInfo = "/App/User/getShareInfo";
    public static String bindingPhone = "/App/User/bindingPhone";
    public static String bindingWechat = "/App/User/bindingWechat";
    public static String unbundlingWechat = "/App/User/unbundlingWechat";

    /**
     * @param phone
     * @param smstype
     * @return
     */
    public static HashMap sendVerifyCodeParams(String phone, String smstype) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        params.put("smstype", smstype);

        return params;
    }

    public static HashMap userLoginParams(String phone, String password) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        // The password is sent exactly as the caller passes it, so any encoding must happen before
        // this call.
        params.put("password", password);

        return params;
    }

    /**
     * 注册
     *
     * @param phone
     * @param password
     * @param verifycode
     * @return
     */
    public static HashMap registerAccountParams(String phone, String password, String verifycode) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("verifycode", verifycode);
        return params;
    }

    /**
     * 忘记密码
     *
     * @param phone
     * @param password
     * @param verifycode
     * @return
     */
    public static HashMap forgetPasswordParams(String phone, String password, String verifycode) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("verifycode", verifycode);
        return params;
    }

    /**
     * 微信登录
     */
    public static HashMap wechatLoginParams(String wechatcode, String username, String avatar) {
        // Sends the code, name and avatar together; a missing avatar still adds the "avatar" key,
        // with a null value.
        HashMap params = getBaseParams();
        params.put("wechatcode", wechatcode);
        params.put("username", username);
        params.put("avatar", avatar);
        return params;
    }

    /**
     * 更新用户信息
     *
     * @param userid
     * @param nickname
     * @return
     */
    public static HashMap updateUserInfoParams(String userid, String nickname) {
        HashMap params = getBaseParams();
        params.put("userid", userid);
        params.put("nickname", nickname);
        return params;
    }


    /**
     * 重置密码
     *
     * @param phone
     * @param oldPassword
     * @param newPassword
     * @return
     */
    public static HashMap resetPasswordParams(String phone, String oldPassword, String newPassword) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        // Unlike the other password methods, the keys here are in camel case; e.g. arguments ("p",
        // "a", "b") give {phone=p, oldPassword=a, newPassword=b}.
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);

        return params;
    }

    /**
     * 获取分享信息
     *
     * @return
     */
    public static HashMap getShareInfoParams() {
        // Returns an empty map, so the share-info request carries no fields of its own.
        return getBaseParams();
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param wechatCode
     * @param verifyCode
     * @param password
     * @return
     */
    public static HashMap bindingPhoneParams(String phone, String wechatCode, String verifyCode, String password) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        // The camel-case "wechatCode" and "verifyCode" here, and the same "wechatCode" in
        // bindingWechatParams, differ from the lowercase "wechatcode" sent by wechatLoginParams.
        params.put("wechatCode", wechatCode);
        params.put("verifyCode", verifyCode);
        params.put("password", password);
        return params;
    }


    /**
     * 绑定微信号
     *
     * @return
     */
    public static HashMap bindingWechatParams(String phone, String wechatCode) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        params.put("wechatCode", wechatCode);
        return params;
    }

    /**
     * 解绑微信
     *
     * @param phone
     * @return
     */
    public static HashMap unbundlingWechatParams(String phone) {
        HashMap params = getBaseParams();
        params.put("phone", phone);
        // Only the phone identifies the account to unbind; no WeChat code is sent.
        return params;
    }
}
