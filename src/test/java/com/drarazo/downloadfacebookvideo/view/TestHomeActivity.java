package com.drarazo.downloadfacebookvideo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Test-only HomeActivity that begins behind the package check: it answers the package name that
 * the check compares with. Also holds what the tests share.
 */
public class TestHomeActivity extends HomeActivity {
    @Override
    public String getPackageName() {
        return p1 + p2 + p3;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // The default preferences keep the name that the installed package gives them.
        return super.getSharedPreferences(name.replace(getPackageName(), super.getPackageName()), mode);
    }

    /** Forgets the process-wide config and saves a new one with its download folder. */
    static PreferencesManager freshConfig(Context context, File folder) throws Exception {
        Field instance = PreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        folder.mkdirs();
        Util.DOWNLOAD_LOCATION = folder.getAbsolutePath();
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.createConfigData(folder.getAbsolutePath());
        preferencesManager.saveConfigData();
        return preferencesManager;
    }

    /** Runs the main looper until the condition holds, while downloads run on their threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Moves the clock on too, so that views are laid out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A server on 127.0.0.1 that answers each path with its body, or 404; files may be added later. */
    static HttpServer serve(Map<String, byte[]> files) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream output = exchange.getResponseBody()) {
                if (body != null) {
                    output.write(body);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
