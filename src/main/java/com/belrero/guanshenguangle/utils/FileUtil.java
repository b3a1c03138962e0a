/*
 * Writes a byte array to a named file inside a directory, first creating the directory if it is
 * missing, and closes the streams whether or not the write succeeds.
 */
package com.belrero.guanshenguangle.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static void byte2File(byte[] buf, String filePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File dir = null;
        File file = null;
        try {
            dir = new File(filePath);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            file = new File(filePath + File.separator + fileName);
            // Opening the stream replaces any existing file of that name with the new bytes.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            // Any exception, e.g. a null buf or an unwritable path, is only printed, and the
            // method returns normally either way.
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing bos flushes its buffer and also closes fos, so the later fos.close
                    // has no further effect.
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
