package com.tordavan.office;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.message.RequestMessage;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared helper of the Robolectric tests: the office server stand-in, login, waiting for replies. */
public final class TestSupport {

    /** Password of every seeded user (the store keeps its MD5). */
    public static final String PASSWORD = "123456";

    private static OfficeServer server;

    /** The server (started once per JVM), with the app's server addresses pointed at it. */
    public static synchronized OfficeServer server() {
        if (server == null) server = OfficeServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.common.library.config.ipaddress", server.baseUrl())
                .putString("com.common.library.config.platformaddress", server.baseUrl())
                .commit();
        return server;
    }

    /** Points the app's office-server address at a port where nothing listens, so its requests fail as off line; server() points it back. */
    public static void serverOutOfReach() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.common.library.config.ipaddress", "http://127.0.0.1:1/").commit();
    }

    /**
     * The started server's record in the store's array under key whose field holds value, or null.
     * Tests read the store under the server's lock, since its endpoints change it on their own threads.
     */
    public static JsonObject record(String key, String field, String value) {
        synchronized (server) {
            return OfficeServer.find(server, key, field, value);
        }
    }

    /** A copy, taken under the started server's lock, of the store's array under key; its records are the live ones. */
    public static JsonArray records(String key) {
        synchronized (server) {
            JsonArray copy = new JsonArray();
            copy.addAll(server.data().getAsJsonArray(key));
            return copy;
        }
    }

    /** Logs a seeded user in through the app's own OfficeRequestService.execLogin. */
    public static void login(String username) {
        server();
        final Object[] outcome = new Object[1];
        OfficeRequestService service = new OfficeRequestService(RuntimeEnvironment.getApplication());
        service.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener() {
            @Override
            public void onResponseComplete(Object tag, RequestMessage message) {
                outcome[0] = message;
            }

            @Override
            public void onResponseError(Object tag, VolleyError error) {
                outcome[0] = error;
            }
        });
        service.execLogin("TestSupport.login", username, PASSWORD);
        waitFor(() -> outcome[0] != null, 10000);
        if (outcome[0] instanceof VolleyError) {
            throw new AssertionError("login of " + username + ": " + ((VolleyError) outcome[0]).getMessage());
        }
    }

    /** Runs the main looper (and sleeps briefly) until the condition holds; fails after timeoutMillis. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
