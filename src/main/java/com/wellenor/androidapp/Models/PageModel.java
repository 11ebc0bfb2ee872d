/*
 * Plain data holder for one page: an image id, a title and a message, all public and mutable. The
 * three-argument constructor takes the image id first, then the title, then the message.
 */
package com.wellenor.androidapp.Models;

public class PageModel {
    public String title;
    public int imgId;
    public String message;

    public PageModel() {
    }

    public PageModel(int imgId, String title, String message){
        this.imgId = imgId;
        this.title = title;
        this.message = message;
    }
}
