/*
 * Empty subclass that uses Umeng's Weibo share callback activity unchanged.
 */
package com.belrero.sharelib;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
