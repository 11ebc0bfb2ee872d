// Stand-in for the Parse LiveQuery client (com.parse.livequery.ParseLiveQueryClient), which the package registry this
// project can reach does not serve. Speaks the LiveQuery protocol (JSON text frames) over an OkHttp WebSocket to the
// URI it is given: "connect" with the keys Parse was initialized with, then one "subscribe" per query; the server's
// create/enter/update/leave/delete events reach the subscription's callbacks on the main thread as ParseObjects.
// The socket opens on the first subscribe and disconnect() closes it; if it fails or closes, the next subscribe opens
// a new one and subscribes every query of this client again.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * In Parse's library ParseLiveQueryClient is an interface; here it is a class, made only through
 * Factory.
 */
public class ParseLiveQueryClient {

    private static final String TAG = "ParseLiveQueryClient";
    private static final OkHttpClient HTTP = new OkHttpClient();

    public static class Factory {
        public static ParseLiveQueryClient getClient(URI uri) {
            return new ParseLiveQueryClient(uri);
        }
    }

    /** A subscription and the frame that subscribes it. */
    private static final class Subscription {
        final SubscriptionHandling<?> handling;
        final String frame;

        Subscription(SubscriptionHandling<?> handling, String frame) {
            this.handling = handling;
            this.frame = frame;
        }
    }

    private final URI uri;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Subscription> subscriptions = new ConcurrentHashMap<>();
    private int nextRequestId = 1;
    private WebSocket socket;
    private boolean connected;

    private ParseLiveQueryClient(URI uri) {
        this.uri = uri;
    }

    /**
     * Parse's client can also unsubscribe a single query; in this stub, subscriptions end only all
     * together, through disconnect.
     */
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        int requestId = nextRequestId++;
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
        String frame;
        try {
            JSONObject queryJson = new JSONObject()
                    .put("className", query.getClassName())
                    .put("where", LiveQueryBridge.where(query));
            JSONObject message = new JSONObject()
                    .put("op", "subscribe")
                    .put("requestId", requestId)
                    .put("query", queryJson);
            ParseUser user = ParseUser.getCurrentUser();
            if (user != null && user.getSessionToken() != null) {
                message.put("sessionToken", user.getSessionToken());
            }
            frame = message.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("query cannot be written as JSON", e);
        }
        subscriptions.put(requestId, new Subscription(handling, frame));
        if (connected) {
            socket.send(frame);
        } else if (socket == null) {
            // Every subscription, this one included, is sent once the server answers "connected".
            socket = HTTP.newWebSocket(new Request.Builder().url(uri.toString()).build(), new Listener());
        }
        return handling;
    }

    /** Drops every subscription of this client and closes its socket; a later subscribe opens a new one. */
    public synchronized void disconnect() {
        subscriptions.clear();
        if (socket != null) {
            socket.close(1000, null);
        }
        socket = null;
        connected = false;
    }

    private synchronized void onConnected(WebSocket webSocket) {
        if (webSocket != socket) {
            return;
        }
        connected = true;
        for (Subscription subscription : subscriptions.values()) {
            webSocket.send(subscription.frame);
        }
    }

    private synchronized void onGone(WebSocket webSocket) {
        if (webSocket == socket) {
            socket = null;
            connected = false;
        }
    }

    private void onEvent(Event event, JSONObject message) {
        final Subscription subscription = subscriptions.get(message.optInt("requestId", -1));
        JSONObject objectJson = message.optJSONObject("object");
        if (subscription == null || objectJson == null) {
            return;
        }
        final ParseObject object = LiveQueryBridge.decode(objectJson);
        final SubscriptionHandling.Event kind = event.kind;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscription.handling.dispatch(kind, object);
            }
        });
    }

    /** The server's event ops. */
    private enum Event {
        CREATE("create", SubscriptionHandling.Event.CREATE),
        ENTER("enter", SubscriptionHandling.Event.ENTER),
        UPDATE("update", SubscriptionHandling.Event.UPDATE),
        LEAVE("leave", SubscriptionHandling.Event.LEAVE),
        DELETE("delete", SubscriptionHandling.Event.DELETE);

        final String op;
        final SubscriptionHandling.Event kind;

        Event(String op, SubscriptionHandling.Event kind) {
            this.op = op;
            this.kind = kind;
        }

        static Event of(String op) {
            for (Event event : values()) {
                if (event.op.equals(op)) {
                    return event;
                }
            }
            return null;
        }
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            try {
                JSONObject connect = new JSONObject()
                        .put("op", "connect")
                        .put("applicationId", LiveQueryBridge.applicationId());
                String clientKey = LiveQueryBridge.clientKey();
                if (clientKey != null) {
                    connect.put("clientKey", clientKey);
                }
                webSocket.send(connect.toString());
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "cannot connect to " + uri, e);
                webSocket.close(1000, null);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject message;
            try {
                message = new JSONObject(text);
            } catch (JSONException e) {
                Log.w(TAG, "not JSON: " + text);
                return;
            }
            String op = message.optString("op");
            if ("connected".equals(op)) {
                onConnected(webSocket);
            } else if ("error".equals(op)) {
                // A server error is only logged in this stub; in Parse's client it reaches the
                // error callbacks of the subscription it names.
                Log.w(TAG, "server error " + message.optInt("code") + ": " + message.optString("error"));
            } else {
                // The server's "subscribed" and "unsubscribed" answers match no Event and are not
                // passed on here, while Parse's client calls the subscription's subscribe and
                // unsubscribe callbacks on them.
                Event event = Event.of(op);
                if (event != null) {
                    onEvent(event, message);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            onGone(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onGone(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.w(TAG, "LiveQuery socket to " + uri + " failed", t);
            onGone(webSocket);
        }
    }
}
