/*
 * Receives a failure message through its single method, onFail.
 */
package com.belrero.upay;

/**
 * 支付过程的回调
 */
public interface IUPayTransferCallbackInterface {

    void onFail(String msg);
}
