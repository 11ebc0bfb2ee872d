/*
 * Result codes a response can report, from success to specific failures.
 */
package com.wellenor.androidapp.entity;

public enum ResponseStatus {

    SUCCESS,
    FAIL,
    UNAUTHORIZED,
    EMAIL_ALREADY_USED,
    ACCOUNT_NOT_ACTIVE,
    WRONG_PASSWORD,
    COUNTRY_INVALID,
    STATE_INVALID,
}
