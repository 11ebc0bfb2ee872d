/*
 * Vote payload naming a video by id plus two counts, shamars and given_shamars. The counts default
 * to 0 and videoId to null until set.
 */
package com.wellenor.androidapp.entity;

public class VoteRequest {

    private String videoId;
    private int shamars;
    private int given_shamars;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setShamars(int shamars) {
        this.shamars = shamars;
    }

    public int getShamars() {
        return shamars;
    }

    public void setGiven_shamars(int given_shamars) {
        this.given_shamars = given_shamars;
    }

    public int getGiven_shamars() {
        return given_shamars;
    }
}
