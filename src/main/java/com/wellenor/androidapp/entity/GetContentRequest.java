/*
 * Request for one page of content; page defaults to 0 and the sort key is fixed.
 */
package com.wellenor.androidapp.entity;

public class GetContentRequest {

    private String orderBy = "-update_at";
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
