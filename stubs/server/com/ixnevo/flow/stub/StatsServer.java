// Stand-in for the stats server that EventReporter reports to, served on this machine by
// MockWebServer: it records each event it is sent.
package com.ixnevo.flow.stub;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StatsServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /** Each event as "action/type/count", in the order received. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public StatsServer() throws IOException {
        server.setDispatcher(this);
        server.start();
    }

    public String url() {
        return server.url("/").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (!url.encodedPath().equals("/stat/event")) {
            return new MockResponse().setResponseCode(404);
        }
        events.add(url.queryParameter("action") + "/" + url.queryParameter("type") + "/" + url.queryParameter("count"));
        return new MockResponse().setBody("{\"status\":200}");
    }
}
