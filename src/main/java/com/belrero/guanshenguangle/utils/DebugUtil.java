/*
 * Copies a string onto the system clipboard, using the clipboard service obtained from the given
 * Context.
 */
package com.belrero.guanshenguangle.utils;

import android.content.ClipboardManager;
import android.content.Context;

public class DebugUtil {

    /**
     * 拷贝文字到剪切板
     *
     * @param context
     * @param text
     */
    public static void copyTextToClipBroad(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Overwrites any earlier clipboard text.
        cm.setText(text);
    }
}
