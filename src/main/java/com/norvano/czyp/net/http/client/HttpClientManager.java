/*
 * Lazily builds a single OkHttpClient whose CookieJar keeps cookies in the COOKIES preferences
 * file. OkHttp hands each response's cookies to saveFromResponse, which merges them into the
 * stored set. Before each request it calls loadForRequest, which reads the set back and keeps the
 * unexpired, matching cookies. removeAll drops the whole set, and every method rereads
 * preferences, so there is no in-memory copy to go stale.
 */
package com.norvano.czyp.net.http.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvano.czyp.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app; its cookies (the server's session) are kept in preferences, so
 * a login outlives the process, until logout clears them.
 */
public class HttpClientManager {

    private static HttpClientManager instance;

    private final CookieStore cookieStore;
    private final OkHttpClient client;

    private HttpClientManager() {
        cookieStore = new CookieStore(App.appContext.getSharedPreferences("COOKIES", Context.MODE_PRIVATE));
        client = new OkHttpClient.Builder().cookieJar(cookieStore).build();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two clients; App.appContext must
     * already be set when the first call comes.
     */
    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public static class CookieStore implements CookieJar {
        private static final String KEY = "cookies";
        private final SharedPreferences preferences;

        CookieStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Merge: an incoming cookie replaces any stored cookie with the same name, domain and
            // path, and all other stored cookies stay. For example, stored a=1 and b=2 plus
            // incoming a=3 gives b=2 and a=3.
            List<Cookie> kept = loadAll();
            for (Cookie cookie : cookies) {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    Cookie old = kept.get(i);
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        kept.remove(i);
                    }
                }
                kept.add(cookie);
            }
            Set<String> saved = new HashSet<>();
            for (Cookie cookie : kept) {
                // Each entry is the request's scheme and the cookie's domain, a newline, then the
                // cookie in Set-Cookie form, so loadAll can rebuild an origin URL to pass to
                // Cookie.parse.
                saved.add(url.scheme() + "://" + cookie.domain() + "\n" + cookie.toString());
            }
            preferences.edit().putStringSet(KEY, saved).apply();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : loadAll()) {
                // Expired cookies stay in storage until something replaces them, but they are
                // never sent.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }

        public synchronized void removeAll() {
            preferences.edit().remove(KEY).apply();
        }

        private List<Cookie> loadAll() {
            List<Cookie> cookies = new ArrayList<>();
            for (String saved : preferences.getStringSet(KEY, new HashSet<String>())) {
                // Entries whose origin or cookie text does not parse are skipped.
                String[] parts = saved.split("\n", 2);
                HttpUrl origin = HttpUrl.parse(parts[0]);
                Cookie cookie = origin == null ? null : Cookie.parse(origin, parts[1]);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }
}
