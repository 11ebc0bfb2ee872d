/*
 * Maps a server error message to a ResponseStatus by substring match: email-in-use first, then
 * inactive account, otherwise FAIL.
 */
package com.wellenor.androidapp.util;

import com.wellenor.androidapp.entity.ResponseStatus;

/**
 * Utility class to parse the ParseMessages
 */
public class ParseErrorMessages {

    public static ResponseStatus parse(String message) {

        if (message.contains("This email is in use")) {
            return ResponseStatus.EMAIL_ALREADY_USED;
        } else if (message.contains("UserAccount is not active")) {
            return ResponseStatus.ACCOUNT_NOT_ACTIVE;
        } else {
            return ResponseStatus.FAIL;
        }
    }
}
