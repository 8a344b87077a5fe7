// Stand-in for the feed server that ApiClient talks to (tokens, login, channel pages, dislikes,
// the articles' images), served on this machine by MockWebServer; its articles come from
// stubs/data/feed-articles.json, its images are stubs/data/cover.png and avatar.png.
package com.ixnevo.flow.stub;

import com.ixnevo.flow.net.client.helper.SignUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Each channel's articles are listed newest first. A new reader of a channel is served the second
 * page (the first stands for articles that arrive while it reads); autorefresh and pulldown then
 * serve up to a page of newer articles, pullup up to a page of older ones. Every API request must be
 * signed with the app's secret; an unknown access token gets status 453, an unknown uid 101. Images
 * under img/ are not signed: every avatar is one placeholder, every cover, whatever its size, another.
 */
public class FeedServer extends Dispatcher {
    public static final int PAGE = 4;

    public final MockWebServer server = new MockWebServer();
    private final String appKey;
    private final String secret;
    private final JSONObject channels;
    /**
     * Tokens, readers, dislikes and served windows live only in this object's memory, so each
     * FeedServer starts with none: a token from an earlier run gets 453, and every reader is new.
     */
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> users = new HashMap<>();
    private final Set<String> dislikes = new HashSet<>();
    /** First and last index served, by reader, channel and language. */
    private final Map<String, int[]> windows = new HashMap<>();

    public FeedServer(String appKey, String secret) throws IOException, JSONException {
        this.appKey = appKey;
        this.secret = secret;
        InputStream in = FeedServer.class.getResourceAsStream("/feed-articles.json");
        channels = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        server.setDispatcher(this);
        server.start();
    }

    public String url() {
        return server.url("/").toString();
    }

    public synchronized boolean isDisliked(String uid, String articleId) {
        return dislikes.contains(uid + "/" + articleId);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String path = URLDecoder.decode(url.encodedPath(), "UTF-8");
            if (request.getMethod().equals("GET") && path.startsWith("/img/")) {
                String image = path.endsWith("-avatar.png") ? "/avatar.png" : "/cover.png";
                try (InputStream png = FeedServer.class.getResourceAsStream(image)) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(png));
                }
            }
            if (!appKey.equals(request.getHeader("X-Ca-App-Key")) || !signatureOk(request, url, path)) {
                return answer(401, null);
            }
            if (path.equals("/token/get")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return answer(200, token);
            }
            if (!tokens.contains(request.getHeader("X-Ca-Access-Token"))) {
                return answer(453, null);
            }
            if (path.equals("/user/login")) {
                String account = url.queryParameter("account");
                if (!users.containsKey(account)) {
                    users.put(account, "u" + (users.size() + 1));
                }
                return answer(200, new JSONObject().put("uid", users.get(account)))
                        .addHeader("Set-Cookie", "reader=" + users.get(account) + "; Path=/");
            }
            String uid = url.queryParameter("uid");
            if (!users.containsValue(uid)) {
                return answer(101, null);
            }
            if (path.startsWith("/content/dislike/")) {
                dislikes.add(uid + "/" + path.substring("/content/dislike/".length()));
                return answer(200, null);
            }
            if (path.startsWith("/content/")) {
                return answer(200, page(path.substring("/content/".length()), url.queryParameter("cid"),
                        url.queryParameter("lang"), uid));
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private boolean signatureOk(RecordedRequest request, HttpUrl url, String path) {
        Headers headers = request.getHeaders();
        Map<String, String> headerMap = new HashMap<>();
        for (String name : headers.names()) {
            headerMap.put(name, headers.get(name));
        }
        Map<String, String[]> params = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            List<String> values = new ArrayList<>();
            for (String value : url.queryParameterValues(name)) {
                values.add(value == null ? "" : value);
            }
            params.put(name, values.toArray(new String[0]));
        }
        String names = request.getHeader("X-Ca-Signature-Headers");
        String expected = SignUtils.sign(secret, request.getMethod(), path, headerMap, params,
                Arrays.asList(names == null ? new String[0] : names.split(",")));
        return expected.equals(request.getHeader("X-Ca-Signature"));
    }

    private JSONArray page(String act, String cid, String lang, String uid) throws JSONException {
        List<JSONObject> articles = new ArrayList<>();
        JSONArray all = channels.optJSONArray(cid);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (lang != null && lang.equals(all.getJSONObject(i).optString("lang", "en"))) {
                articles.add(all.getJSONObject(i));
            }
        }
        if (articles.isEmpty() && all != null) {
            for (int i = 0; i < all.length(); i++) {
                articles.add(all.getJSONObject(i));
            }
        }
        int n = articles.size();
        int[] window = windows.get(uid + "|" + cid + "|" + lang);
        int from;
        int to;
        if (window == null) {
            from = Math.max(0, Math.min(PAGE, n - PAGE));
            to = Math.min(n, from + PAGE);
            windows.put(uid + "|" + cid + "|" + lang, new int[]{from, to});
        } else if (act.equals("pullup")) {
            from = window[1];
            to = window[1] = Math.min(n, from + PAGE);
        } else {
            to = window[0];
            from = window[0] = Math.max(0, to - PAGE);
        }
        JSONArray result = new JSONArray();
        for (JSONObject article : articles.subList(from, to)) {
            if (!isDisliked(uid, article.getString("id"))) {
                result.put(served(article));
            }
        }
        return result;
    }

    /** The article as the app gets it: addresses on this server, publishTime from its age. */
    private JSONObject served(JSONObject article) throws JSONException {
        JSONObject out = new JSONObject(article.toString());
        out.put("url", url() + article.getString("url"));
        out.put("publishTime", System.currentTimeMillis() - article.getLong("ageMinutes") * 60000L);
        JSONArray covers = out.optJSONArray("covers");
        for (int i = 0; covers != null && i < covers.length(); i++) {
            covers.getJSONObject(i).put("url", url() + covers.getJSONObject(i).getString("url"));
        }
        JSONObject author = out.getJSONObject("author");
        if (author.optString("avatar").length() > 0) {
            author.put("avatar", url() + author.getString("avatar"));
        }
        return out;
    }

    private static MockResponse answer(int status, Object data) throws JSONException {
        JSONObject body = new JSONObject().put("status", status).put("data", data == null ? JSONObject.NULL : data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }
}
