/*
 * Empty response type for a vote; it holds no fields.
 */
package com.wellenor.androidapp.entity;

public class VoteResponse {
}
