// Stand-in for the Parse LiveQuery client's SubscriptionHandling (com.parse.livequery), which the package registry
// this project can reach does not serve. One subscription of a ParseLiveQueryClient: the query it was made for and the
// callbacks told of each event the server sends for it.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionHandling<T extends ParseObject> {

    /** What happened to an object, as the server's event op names it. */
    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    /** Called on the main thread for every event of the subscription. */
    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private final ParseQuery<T> query;
    private final List<HandleEventsCallback<T>> callbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        callbacks.add(callback);
        return this;
    }

    @SuppressWarnings("unchecked")
    void dispatch(Event event, ParseObject object) {
        for (HandleEventsCallback<T> callback : callbacks) {
            callback.onEvents(query, event, (T) object);
        }
    }
}
