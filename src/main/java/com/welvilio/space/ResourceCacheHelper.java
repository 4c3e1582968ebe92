/*
 * Fetches web resources over HTTP with OkHttp and keeps the bodies of successful script, style,
 * image, font and map-library responses in memory, keyed by URL, so they can be handed to a
 * WebView as WebResourceResponse objects. One process-wide instance comes from getInstance, and
 * its constructor starts a background thread that fetches a fixed URL list into the cache.
 * getResource serves an entry younger than four hours, drops an older one, and otherwise calls
 * loadResource. loadResource fetches, normalizes the MIME type, picks an encoding, caches when
 * shouldCache allows and returns a fresh stream. The map is synchronized because the preload
 * thread writes while callers read.
 */
package com.welvilio.space;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResourceCacheHelper {
    private static final String TAG = "ResourceCache";
    private static ResourceCacheHelper instance;
    private Context context;
    /**
     * Keys are exact URL strings, so the same file with a different query string or letter case is
     * a separate entry. Entries leave only through getResource finding them expired or
     * clearExpiredCache; a later put for the same URL replaces the entry with a fresh timestamp.
     */
    private Map<String, CachedResource> cache;
    private OkHttpClient httpClient;

    // Критические ресурсы для предзагрузки
    private static final String[] CRITICAL_RESOURCES = {
            "https://unpkg.com/leaflet@1.9.4/dist/leaflet.css",
            "https://unpkg.com/leaflet@1.9.4/dist/leaflet.js",
            "https://api.mapbox.com/mapbox-gl-js/v2.15.0/mapbox-gl.css",
            "https://api.mapbox.com/mapbox-gl-js/v2.15.0/mapbox-gl.js"
    };

    private static class CachedResource {
        byte[] data;
        String mimeType;
        String encoding;
        long timestamp;

        CachedResource(byte[] data, String mimeType, String encoding) {
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.timestamp = System.currentTimeMillis();
        }

        boolean isExpired() {
            // Four hours is 4*60*60*1000 = 14,400,000 ms, which fits in an int. The test is
            // strict: an entry stored at t is still fresh at t + 14,400,000 and expired one
            // millisecond later.
            return System.currentTimeMillis() - timestamp > 4 * 60 * 60 * 1000;
        }
    }

    private ResourceCacheHelper(Context context) {
        // Storing the application context keeps the static instance from holding whatever narrower
        // context the first caller passed.
        this.context = context.getApplicationContext();
        // Кэш заполняется из потока предзагрузки и читается из других потоков
        this.cache = Collections.synchronizedMap(new HashMap<>());
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Log.d(TAG, "ResourceCacheHelper initialized");

        // ПРЕДЗАГРУЗКА СРАЗУ ПРИ СОЗДАНИИ
        preloadCriticalResources();
    }

    /**
     * Only the first call's context is used, and only that call starts the preload thread; later
     * calls ignore their argument.
     */
    public static synchronized ResourceCacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceCacheHelper(context);
        }
        return instance;
    }

    // ПРЕДЗАГРУЗКА ПРИ СОЗДАНИИ
    private void preloadCriticalResources() {
        // The URLs are fetched one after another on a single new thread, so getInstance returns
        // before any are cached; a getResource call in the meantime misses and fetches on its own.
        new Thread(() -> {
            for (String url : CRITICAL_RESOURCES) {
                // Catching Exception rather than only IOException means one failing URL cannot
                // stop the rest of the list, since loadResource handles only IOException itself.
                try {
                    Log.d(TAG, "Preloading: " + url);
                    loadResource(url);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to preload: " + url, e);
                }
            }
        }).start();
    }

    public WebResourceResponse getResource(String url) {
        Log.d(TAG, "Requesting: " + url);

        // Проверяем кэш
        CachedResource cached = cache.get(url);
        if (cached != null) {
            if (!cached.isExpired()) {
                Log.d(TAG, "Cache HIT: " + url);
                return createResponse(cached);
            } else {
                Log.d(TAG, "Cache EXPIRED: " + url);
                // Because the stale entry is dropped before refetching, a failed refetch leaves no
                // entry and later calls miss rather than get old data.
                cache.remove(url);
            }
        }

        Log.d(TAG, "Cache MISS: " + url);

        // Загружаем ресурс
        return loadResource(url);
    }

    private WebResourceResponse loadResource(String url) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36")
                    .build();

            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {
                MediaType contentType = response.body().contentType();
                // bytes() reads the whole body into memory and closes it, so only the failure
                // branch needs close().
                byte[] data = response.body().bytes();
                String mimeType = response.header("Content-Type");

                // Правильно обрабатываем MIME типы
                mimeType = normalizeMimeType(url, mimeType);
                // A charset parsed from the header wins, and getEncoding guesses only without one.
                // For example, "text/css; charset=utf-8" gives "UTF-8", while a bare "image/png"
                // gives null.
                String encoding = contentType != null && contentType.charset() != null
                        ? contentType.charset().name() : getEncoding(mimeType);

                Log.d(TAG, "Loaded: " + url + " (" + data.length + " bytes, " + mimeType + ")");

                if (shouldCache(url, mimeType)) {
                    CachedResource cached = new CachedResource(data, mimeType, encoding);
                    cache.put(url, cached);
                    Log.d(TAG, "Cached: " + url + " (cache size: " + cache.size() + ")");
                }

                return new WebResourceResponse(
                        mimeType,
                        encoding,
                        new ByteArrayInputStream(data)
                );
            } else {
                Log.w(TAG, "Failed to load: " + url + " Status: " + response.code());
                response.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error loading: " + url, e);
        }

        return null;
    }

    // Нормализуем MIME типы для всех форматов
    private String normalizeMimeType(String url, String mimeType) {
        // The URL suffix is used only when the header is absent or empty. The match is
        // case-sensitive and covers the whole URL, so "a.js?v=2" or "A.PNG" matches nothing and
        // becomes text/html.
        if (mimeType == null || mimeType.isEmpty()) {
            // Определяем по расширению URL
            if (url.endsWith(".css")) return "text/css";
            if (url.endsWith(".js")) return "application/javascript";
            if (url.endsWith(".png")) return "image/png";
            if (url.endsWith(".jpg") || url.endsWith(".jpeg")) return "image/jpeg";
            if (url.endsWith(".svg")) return "image/svg+xml";
            if (url.endsWith(".woff")) return "font/woff";
            if (url.endsWith(".woff2")) return "font/woff2";
            if (url.endsWith(".ttf")) return "font/ttf";
            return "text/html";
        }

        // Очищаем MIME тип от параметров (например, "; charset=utf-8")
        return mimeType.split(";")[0].trim();
    }

    private String getEncoding(String mimeType) {
        // Substring checks mean "application/json" and "text/plain" both get UTF-8, while images
        // and fonts get null.
        if (mimeType.contains("text/") || mimeType.contains("javascript") || mimeType.contains("json")) {
            return "UTF-8";
        }
        return null;
    }

    /**
     * A URL that matches a listed host is cached whatever its type. Since a missing Content-Type
     * with no known extension becomes text/html, HTML is cached only through a URL match.
     */
    private boolean shouldCache(String url, String mimeType) {
        // Кэшируем библиотеки карт, скрипты, стили, изображения и шрифты
        return url.contains("leaflet") ||
                url.contains("mapbox") ||
                url.contains("unpkg.com") ||
                url.contains("cdnjs.cloudflare.com") ||
                mimeType.contains("javascript") ||
                mimeType.contains("css") ||
                mimeType.contains("image") ||
                mimeType.contains("font") ||
                url.endsWith(".js") ||
                url.endsWith(".css") ||
                url.endsWith(".png") ||
                url.endsWith(".jpg") ||
                url.endsWith(".jpeg") ||
                url.endsWith(".svg") ||
                url.endsWith(".woff") ||
                url.endsWith(".woff2") ||
                url.endsWith(".ttf");
    }

    private WebResourceResponse createResponse(CachedResource cached) {
        return new WebResourceResponse(
                cached.mimeType,
                cached.encoding,
                new ByteArrayInputStream(cached.data)
        );
    }

    public void clearExpiredCache() {
        int beforeSize = cache.size();
        // Sweeps every expired entry at once, whereas getResource drops one only when its own URL
        // is requested.
        cache.entrySet().removeIf(entry -> entry.getValue().isExpired());
        int afterSize = cache.size();
        Log.d(TAG, "Cleared expired cache: " + (beforeSize - afterSize) + " items removed");
    }

    public int getCacheSize() {
        return cache.size();
    }
}
