/*
 * Drives the network client against the mock feed server in TestEnv and checks what that server
 * records: the login made when no uid is stored, the common query parameters and signed headers,
 * cookie and server-clock handling, the single retry after an unknown uid or stale token, the
 * encryption interceptors, and which exception ResponseSubscriber reports. Every test gets a fresh
 * TestEnv from setUp, and tearDown stops it. load() makes one blocking content call, and the test
 * then reads the requests back in arrival order through takeRequest or sent().
 */
package com.ixnevo.flow.net.client;

import android.content.Context;
import android.os.Build;

import com.ixnevo.flow.TestEnv;
import com.ixnevo.flow.net.client.interceptor.RequestEncryptInterceptor;
import com.ixnevo.flow.net.client.interceptor.ResponseDecryptInterceptor;
import com.ixnevo.flow.net.util.CryptoUtils;
import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private TestEnv env;
    /**
     * Host name of the feed server; the tests read and write the access token under
     * "access_token_" plus this host.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
        host = HttpUrl.get(env.feed.url()).host();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private void load() {
        // toBlocking().first() waits for the Rx call to finish, so every assertion after load()
        // sees the requests and preferences the call left behind; it also fails the test if the
        // content data comes back empty.
        assertFalse(ApiProvider.getApiService(env.app).getContent("autorefresh", "1", "en", null).toBlocking().first().getData().isEmpty());
    }

    /** Each request received as "path uid". */
    private List<String> sent() throws Exception {
        List<String> out = new ArrayList<>();
        for (String p : env.requests()) {
            // Recorded paths are relative, such as "/content/autorefresh?cid=1&uid=u1", so a
            // placeholder scheme and host go in front only so that HttpUrl can parse them; that
            // example yields "/content/autorefresh u1", and a request without uid yields the path
            // followed by "null".
            HttpUrl u = HttpUrl.get("http://h" + p);
            out.add(u.encodedPath() + " " + u.queryParameter("uid"));
        }
        return out;
    }

    @Test
    public void firstRequestLogsInAndCarriesCommonParamsAndSignature() throws Exception {
        env.initialize();
        // An empty uid makes load() log in first, so the two takeRequest calls below get the login
        // request and then the content request.
        PrefUtil.putString(env.app, "uid", "");
        load();
        RecordedRequest login = env.feed.server.takeRequest();
        RecordedRequest content = env.feed.server.takeRequest();
        // The login sends the device id as account, and the uid u1 from the mock server is both
        // stored and put on the content request.
        assertEquals(DeviceUtils.getDeviceId(env.app), login.getRequestUrl().queryParameter("account"));
        HttpUrl url = content.getRequestUrl();
        assertEquals("u1", url.queryParameter("uid"));
        assertEquals("u1", DeviceUtils.getUid(env.app));
        // Parameter names and expected values alternate; the loop steps by two and passes the name
        // as the failure message, so a mismatch says which parameter was wrong.
        String[] expected = {"mos", "1", "did", DeviceUtils.getDeviceId(env.app), "lang", "en",
                "mosv", Build.VERSION.RELEASE, "appv", "1.0", "appid", env.app.getPackageName(),
                "brand", Build.MANUFACTURER, "pmod", Build.MODEL};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], url.queryParameter(expected[i]));
        }
        // For net only a non-empty value is required, not a fixed one.
        assertFalse(url.queryParameter("net").isEmpty());
        assertEquals("cricpro", content.getHeader("X-Ca-App-Key"));
        assertEquals(PrefUtil.getString(env.app, "access_token_" + host, ""), content.getHeader("X-Ca-Access-Token"));
        assertFalse(content.getHeader("X-Ca-Signature").isEmpty());
        // The signed-header list must begin with the app key and access token headers in that
        // order; more names may follow.
        assertTrue(content.getHeader("X-Ca-Signature-Headers").startsWith("X-Ca-App-Key,X-Ca-Access-Token,"));
    }

    @Test
    public void cookiesAreKeptAndServerTimeOffsetStored() throws Exception {
        final Dispatcher feed = env.feed;
        env.feed.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Passes every response from the feed dispatcher through unchanged except for a
                // Date header one hour (3600000 ms) ahead of the local clock; it is installed
                // before initialize, so every response the client sees carries it.
                return feed.dispatch(r).setHeader("Date", HttpDate.format(new Date(System.currentTimeMillis() + 3600000)));
            }
        });
        env.initialize();
        // Once initialize returns, the cookie value is already stored under user_token, and the
        // earliest request the server records sends it back.
        assertEquals("reader=u1;", PrefUtil.getString(env.app, "user_token", ""));
        load();
        assertEquals("reader=u1;", env.feed.server.takeRequest().getHeader("Cookie"));
        long delta = env.app.getSharedPreferences("rozfeed", Context.MODE_PRIVATE).getLong("TIME_DELTA", 0);
        // TIME_DELTA must come out near the one-hour skew; the 10000 ms margin covers the
        // whole-second resolution of an HTTP date plus the time the test takes, so for example a
        // delta of 3599400 passes.
        assertTrue(String.valueOf(delta), Math.abs(delta - 3600000) < 10000);
    }

    @Test
    public void unknownUidAndStaleTokenGetOneRetry() throws Exception {
        env.initialize();
        // u9 is a uid the mock server does not know: the content call fails once, the client logs
        // in, gets u1 and repeats the call exactly once, which gives three requests.
        PrefUtil.putString(env.app, "uid", "u9");
        load();
        assertEquals(Arrays.asList("/content/autorefresh u9", "/user/login u9", "/content/autorefresh u1"), sent());
        assertEquals("u1", DeviceUtils.getUid(env.app));
        // A stale stored token leads to the same single retry, with a token fetch in between.
        PrefUtil.putString(env.app, "access_token_" + host, "stale");
        load();
        // sent() lists only the requests made since its previous call, so this shows the second
        // load's three requests alone.
        assertEquals(Arrays.asList("/content/autorefresh u1", "/token/get u1", "/content/autorefresh u1"), sent());
        // With stale as the default, a missing token also fails this check, so the token must both
        // exist and have changed.
        assertFalse(PrefUtil.getString(env.app, "access_token_" + host, "stale").equals("stale"));
    }

    @Test
    public void encryptHeaderEncryptsJsonBodyAndDecryptsAnswerButNotForms() throws Exception {
        env.initialize();
        // The key stored under value after initialize is used with CryptoUtils to build and read
        // the ciphertext that the interceptors exchange.
        String k = PrefUtil.getString(env.app, "value", "");
        // A separate server answers the calls below in queue order: JSON, form and multipart, then
        // the stale-session call, which takes both the fourth and the fifth answer.
        MockWebServer server = new MockWebServer();
        String answer = "{\"status\":200,\"data\":\"ok\"}";
        server.enqueue(new MockResponse().setBody(CryptoUtils.encrypt(answer, k)));
        server.enqueue(new MockResponse().setBody(answer));
        server.enqueue(new MockResponse().setBody(answer));
        // Status 453 inside an encrypted body is the stale session that the last call below goes
        // through before its replay.
        server.enqueue(new MockResponse().setBody(CryptoUtils.encrypt("{\"status\":453}", k)));
        server.enqueue(new MockResponse().setBody(CryptoUtils.encrypt(answer, k)));
        // The encrypting interceptor is added first, so requests are encrypted on the way out and
        // answers are decrypted on the way back.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestEncryptInterceptor(env.app))
                .addInterceptor(new ResponseDecryptInterceptor(env.app)).build();
        // One builder is reused, so every request carries the Encrypt header; form and multipart
        // bodies and their plain answers still pass through unencrypted.
        Request.Builder request = new Request.Builder().url(server.url("/x")).header("Encrypt", "1");
        RequestBody json = RequestBody.create(MediaType.get("application/json; charset=utf-8"), "{\"a\":1}");
        assertEquals(answer, client.newCall(request.post(json).build()).execute().body().string());
        RecordedRequest sentJson = server.takeRequest();
        assertEquals("{\"a\":1}", CryptoUtils.decrypt(sentJson.getBody().readUtf8(), k));
        // The Encrypt header only marks the request for the interceptor and is not sent on to the
        // server.
        assertNull(sentJson.getHeader("Encrypt"));
        FormBody form = new FormBody.Builder().add("a", "1").build();
        assertEquals(answer, client.newCall(request.post(form).build()).execute().body().string());
        assertEquals("a=1", server.takeRequest().getBody().readUtf8());
        MultipartBody parts = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("a", "1").build();
        assertEquals(answer, client.newCall(request.post(parts).build()).execute().body().string());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"a\""));
        // a stale session: the replay after a new token is decrypted too
        assertEquals(answer, client.newCall(request.post(json).build()).execute().body().string());
        server.shutdown();
    }

    @Test
    public void subscriberReportsTheErrorAboveTheDeepestCause() {
        final List<Exception> failures = new ArrayList<>();
        ResponseSubscriber<Object> subscriber = new ResponseSubscriber<Object>() {
            @Override
            protected void onSuccess(Object response) {
            }

            @Override
            protected void onFailure(Exception e) {
                failures.add(e);
            }
        };
        IOException b = new IOException("B", new IllegalStateException("C"));
        // A wraps B, which wraps C: the reported exception is B, the cause just above the deepest
        // one; an exception without a cause is reported as itself.
        subscriber.onError(new RuntimeException("A", b));
        Exception alone = new IllegalArgumentException("alone");
        subscriber.onError(alone);
        assertEquals(Arrays.asList(b, alone), failures);
    }
}
