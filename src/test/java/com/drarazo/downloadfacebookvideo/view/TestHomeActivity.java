package com.drarazo.downloadfacebookvideo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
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
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A server on 127.0.0.1 that answers /video.mp4 with the body and anything else with 404. */
    static HttpServer serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/video.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream output = exchange.getResponseBody()) {
                if (found) {
                    output.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
