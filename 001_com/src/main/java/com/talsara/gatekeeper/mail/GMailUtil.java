/*
 * Sends one mail with a single file attachment through GMailSender, logging in with the sender's
 * address and password. Any exception is logged and swallowed, so callers cannot tell whether
 * sending worked.
 */
package com.talsara.gatekeeper.mail;

import app.device.AppLogger;

import java.io.File;

public class GMailUtil {

    private static final String TAG = GMailUtil.class.getSimpleName();

    public static void sendMailMultiPart(String strFrom, String strFromPw, String strTo, String strSubject, String strBody, String strFileName, String strFilePath){
        try {
            GMailSender sender = new GMailSender(strFrom, strFromPw);
            sender.sendMailMultiPart(strTo,
                                     strSubject,
                                     strBody,
                                     strFileName,
                                     new File(strFilePath));
        }
        catch(Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }
}
