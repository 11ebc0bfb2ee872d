/*
 * Wraps a paging result held in one of two stores: a HashMap read through get, getInt and the get*
 * accessors, or a JSONObject read through g, gInt and the g* accessors. Each constructor fills one
 * store and leaves the other empty, so callers must use the accessor family that matches the
 * constructor they used. Map reads return null for a missing key. JSON reads print the
 * JSONException and fall back to 0 or null. Both data getters turn a missing list into an empty
 * one.
 */
package com.wellenor.androidapp.Utility.Models;

import android.util.Log;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagination {
    public JSONObject pagination;
    public HashMap<String, Object> hashMap;

    /**
     * The map stays empty here, so every get* accessor returns null on an object built this way.
     */
    public Pagination(JSONObject jsonObject) {
        this.pagination = jsonObject;
        this.hashMap = new HashMap<>();
    }

    public Pagination(HashMap map) {
        this.hashMap = map;
        this.pagination = new JSONObject();
    }

    public Integer getCount() {
        return getInt("count");
    }

    public Integer getSize() {
        return getInt("size");
    }

    public Integer getPrev() {
        return getInt("prev");
    }

    public Integer getCurrent() {
        return getInt("current");
    }

    public Integer getNext() {
        return getInt("next");
    }

    public Integer getLastPage() {
        return getInt("lastPage");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ParseObject> getData() {

        // A missing key yields null, which is replaced by a fresh empty list; only a present list
        // is logged.
        ArrayList<ParseObject> data = (ArrayList<ParseObject>) get("data");
        if (data == null) {
            data = new ArrayList<>();
        } else {
            Log.wtf("getData: ", data.toString());
        }
        return data;
    }


    public Object get(String key) {
        return this.hashMap.get(key);
    }

    public Integer getInt(String key) {
        // This is a bare cast: a missing key gives null, and a stored value that is not an
        // Integer, such as a Long, throws ClassCastException.
        return (Integer) this.hashMap.get(key);
    }

    public Integer gCount() {
        return gInt("count");
    }

    public Integer gSize() {
        return gInt("size");
    }

    public Integer gPrev() {
        return gInt("prev");
    }

    public Integer gCurrent() {
        return gInt("current");
    }

    public Integer gNext() {
        return gInt("next");
    }

    public Integer gLastPage() {
        return gInt("lastPage");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ParseObject> gData() {

        ArrayList<ParseObject> data = (ArrayList<ParseObject>) g("data");
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public Integer gInt(String key) {
        try {
            // JSONObject.getInt also converts other numbers and numeric strings. A missing or
            // non-numeric key lands in the catch and returns 0, which looks the same as a real 0.
            return this.pagination.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Object g(String key) {
        try {
            return this.pagination.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
