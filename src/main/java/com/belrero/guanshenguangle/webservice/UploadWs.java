/*
 * Builds the upload request's parameters, placing the File object itself, not its path, under
 * "userfile".
 */
package com.belrero.guanshenguangle.webservice;

import java.io.File;
import java.util.HashMap;

public class UploadWs extends BaseWs {

    public static String do_upload = "/API/upload/do_upload";

    public static HashMap do_uploadParams(File userfile) {
        HashMap params = getBaseParams();
        params.put("userfile", userfile);
        return params;
    }
}
