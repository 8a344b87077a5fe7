/*
 * Checks the network layer's rules: request signatures, AES-GCM round trips, session token
 * caching, and how a non-success status in the answer fails a call. The last two run against a new
 * TestEnv after initialize, counting the feed server's requests to see which calls reach the
 * network.
 */
package com.ixnevo.flow.net;

import com.ixnevo.flow.TestEnv;
import com.ixnevo.flow.net.api.ApiService;
import com.ixnevo.flow.net.client.ApiProvider;
import com.ixnevo.flow.net.client.ResponseSubscriber;
import com.ixnevo.flow.net.client.helper.SessionManager;
import com.ixnevo.flow.net.client.helper.SignUtils;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.exception.CryptoException;
import com.ixnevo.flow.net.util.CryptoUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    /**
     * LinkedHashMap keeps insertion order; with aFirst, the later put of "a" only replaces its
     * value. The order is then a before b, otherwise b before a, with equal contents either way.
     */
    private static String sign(String secret, String header, String a, boolean aFirst) {
        Map<String, String[]> params = new LinkedHashMap<>();
        if (aFirst) {
            params.put("a", new String[]{a});
        }
        params.put("b", new String[]{"2"});
        params.put("a", new String[]{a});
        // X-H is named in the signed header list, so its value is part of the signature.
        return SignUtils.sign(secret, "GET", "/p", Collections.singletonMap("X-H", header), params,
                Collections.singletonList("X-H"));
    }

    @Test
    public void signatureDependsOnSecretHeadersAndParamsButNotParamOrder() {
        String s = sign("s", "h", "1", true);
        assertEquals(s, sign("s", "h", "1", true));
        // The same values in the other order must give the same signature, so parameter order must
        // not count.
        assertEquals(s, sign("s", "h", "1", false));
        assertNotEquals(s, sign("t", "h", "1", true));
        assertNotEquals(s, sign("s", "g", "1", true));
        assertNotEquals(s, sign("s", "h", "2", true));
    }

    @Test
    public void cryptoRoundTripsAndRejectsAWrongKey() throws Exception {
        // The text carries a non-ASCII character to check UTF-8 handling both ways.
        String sealed = CryptoUtils.encrypt("{\"a\":\"\u0928\"}", "k");
        assertEquals("{\"a\":\"\u0928\"}", CryptoUtils.decrypt(sealed, "k"));
        try {
            // The tag check fails under a different key, which surfaces as CryptoException rather
            // than as wrong text.
            CryptoUtils.decrypt(sealed, "other");
            fail();
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void sessionIsCachedUntilForcedRefresh() throws Exception {
        env.initialize();
        String host = HttpUrl.get(env.feed.url()).host();
        // An empty stored token forces the first getSession to fetch one.
        PrefUtil.putString(env.app, "access_token_" + host, "");
        String token = SessionManager.getSession(env.app, host, false);
        assertFalse(token.isEmpty());
        // Exactly one request reaches the server for that fetch.
        assertEquals(1, env.requests().size());
        assertEquals(token, SessionManager.getSession(env.app, host, false));
        // The cached token is returned with no request at all.
        assertEquals(new ArrayList<String>(), env.requests());
        // true ignores the cache, fetches a new token and saves it under the same key.
        String fresh = SessionManager.getSession(env.app, host, true);
        assertNotEquals(token, fresh);
        assertEquals(fresh, PrefUtil.getString(env.app, "access_token_" + host, ""));
        assertEquals(1, env.requests().size());
    }

    @Test
    public void answerWithNonSuccessStatusFailsTheCall() throws Exception {
        env.initialize();
        ApiService api = ApiProvider.getApiService(env.app);
        BaseEntity<String> ok = api.getToken().execute().body();
        assertEquals(200, ok.getStatus());
        assertFalse(ok.getData().isEmpty());
        // the server answers status 401 to a request signed with another secret
        PrefUtil.putString(env.app, "value", "wrong");
        final List<Exception> failures = new ArrayList<>();
        api.loginObservable("x").subscribe(new ResponseSubscriber<BaseEntity<NewUser>>() {
            @Override
            protected void onSuccess(BaseEntity<NewUser> response) {
                fail();
            }

            @Override
            protected void onFailure(Exception e) {
                failures.add(e);
            }
        });
        // failures is checked right after subscribe, so the call must complete on the calling
        // thread.
        assertEquals(1, failures.size());
        // The subscriber gets an IOException naming the status, and onSuccess is never called.
        assertEquals("java.io.IOException: status 401", failures.get(0).toString());
    }
}
