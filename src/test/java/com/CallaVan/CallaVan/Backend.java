package com.CallaVan.CallaVan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.CallaVan.CallaVan.service.BookDownloadService;
import com.CallaVan.CallaVan.util.AppHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh replacement backend from stubs/server and points the app's HTTP traffic at it,
 * as the README's start command does, on a device set up as a phone; waitFor runs the main thread
 * until the app's replies arrive.
 */
public final class Backend {

    private static BackendServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(0);
        // a new app process has a new event bus: no subscriber or pending main-thread delivery of an earlier test
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // as on a phone: the network has a type name (AppHelper.isWifi reads it), and the system
        // hands BookDetailActivity the book download service's binder
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "WIFI");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookDownloadService.class),
                Robolectric.buildService(BookDownloadService.class).create().get().onBind(null));
    }

    /** Posts a form to the backend's API and returns its reply. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHelper.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Stores a token as LoginPresenter does after a login. */
    public static String logIn(String token) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.token_key), Context.MODE_PRIVATE).edit().putString("token", token).commit();
        return token;
    }

    /** Logs the first user of the backend's data in (password 123456). */
    public static String logIn() throws Exception {
        return logIn(post("/userToken/getToken", "username=13800000001&password=e10adc3949ba59abbe56e057f20f883e")
                .getJSONObject("data").getString("usertoken"));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
