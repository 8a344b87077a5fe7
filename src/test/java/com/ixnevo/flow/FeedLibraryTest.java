package com.ixnevo.flow;

import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedLibraryTest {
    private TestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new TestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    @Test
    public void initializeStoresKeysMakesDeviceIdOnceAndReportsInit() throws Exception {
        env.initialize();
        assertEquals("cricpro", PrefUtil.getString(env.app, "app", ""));
        assertEquals("cricpro-feed-secret", PrefUtil.getString(env.app, "value", ""));
        String deviceId = DeviceUtils.getDeviceId(env.app);
        assertFalse(deviceId.isEmpty());
        env.initialize();
        assertEquals(deviceId, DeviceUtils.getDeviceId(env.app));
        TestEnv.waitUntil(() -> env.stats.events.size() == 2);
        assertEquals("init/null/0", env.stats.events.get(0));
    }
}
