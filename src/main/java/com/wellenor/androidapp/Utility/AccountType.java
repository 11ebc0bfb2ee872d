/*
 * Mutable holder of three public fields with no behaviour of its own.
 */
package com.wellenor.androidapp.Utility;

public class AccountType {
    public String accountType;
    public String fromWhere;
    public boolean search_or_profile;

}
