/*
 * Tests the app's request sender against a loopback HttpServer on a free port. Each request that
 * reaches the server is recorded as method, URI and body in seen, and the handlers registered for
 * three events record in replies what the message dispatcher delivers, marking any delivery off
 * the main looper. send points the action's RequestContent at the server, restores it afterwards,
 * and pumps the main looper until a reply arrives or ten seconds pass. The tests cover GET query
 * building, escaping of values, multipart POST bodies and the network-down path.
 */
package com.taldetra.ar.fancytrip.HttpRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taldetra.ar.fancytrip.HttpRequest.RequestInterface.IRequest;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants.EventMsg;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RequesterTest {
    /**
     * Synchronized because the server handler adds to it on the server's own thread while the test
     * thread reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> replies = new ArrayList<>();
    private HttpServer server;
    private IRequest requester;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which send reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
            // The length 5 matches the five bytes of "reply" written next.
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("reply".getBytes());
            ex.close();
            // The method and URI, including the query, come before a newline and the body after
            // it, which is where the tests split the record.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + body.toString("UTF-8"));
        });
        server.start();
        // TestApp has set the singleton back, so this is the one bound to this test's Application.
        requester = AppController.GetAppController().getRequest();
        for (EventMsg m : new EventMsg[]{EventMsg.getCollectionBaikeList, EventMsg.Delete_Messages, EventMsg.NET_WORK_WAS_DOWN}) {
            AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(m, (msg, p) ->
                    replies.add(msg + ":" + p + (Looper.getMainLooper().isCurrentThread() ? "" : "@off-main")));
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends the action aimed at the test server; returns the recorded request or null. */
    private String send(RequestAction action, String path, boolean post, Object... params) throws Exception {
        RequestContent rc = action.requestContent;
        String old = rc.getRequestUrl();
        // params alternate name and value; e.g. "uid", 5L, "page", 2 adds two entries.
        for (int i = 0; i < params.length; i += 2) rc.getParameters().put((String) params[i], params[i + 1]);
        rc.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + path);
        try {
            if (post) requester.sendPostRequest(action); else requester.sendGetRequest(action);
        } finally {
            rc.setRequestUrl(old);
            rc.getParameters().clear();
        }
        // Sleeping lets the network threads progress, and idling runs the main-looper work through
        // which replies are delivered.
        for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first recorded request is returned; null means the server saw none.
        return seen.isEmpty() ? null : seen.get(0);
    }

    @Test
    public void getAppendsEachParameterAndDispatchesReplyOnMainUnderItsEvent() throws Exception {
        String req = send(RequestAction.getCollectionBaikeList, "baike?x=1", false, "uid", 5L, "page", 2);
        // The path keeps its own "x=1", and each parameter is appended after a leading "&".
        assertTrue(req, req.startsWith("GET /api/baike?x=1&"));
        String query = req.substring(req.indexOf('?') + 1, req.indexOf('\n'));
        // Splitting on '&' gives three pieces: x=1, uid=5 and page=2.
        assertEquals(3, query.split("&").length);
        assertTrue(query, query.contains("&uid=5") && query.contains("&page=2"));
        assertEquals("[getCollectionBaikeList:reply]", replies.toString());
    }

    @Test
    public void getKeepsReservedCharactersOfAValueInsideThatValue() throws Exception {
        String req = send(RequestAction.getCollectionBaikeList, "baike?", false, "code", "12 34#5&x=1+2");
        String query = req.substring(req.indexOf('?') + 1, req.indexOf('\n'));
        // The path ends in '?', so the query starts "&code=", and no further '&' after index 1
        // shows that the value's own '&' was encoded.
        assertTrue(query, query.startsWith("&code=") && query.indexOf('&', 1) < 0);
        // substring(6) skips the six characters of "&code=".
        assertEquals("12 34#5&x=1+2", URLDecoder.decode(query.substring(6), "UTF-8"));
    }

    @Test
    public void postSendsOnePartPerEntryWithArraysCommaJoined() throws Exception {
        String req = send(RequestAction.Delete_Messages, "del", true, "uid", 5L, "msgArr[]", new String[]{"a", "b"});
        assertTrue(req, req.startsWith("POST /api/del\n"));
        // Splitting gives one more piece than there are matches, so 3 means exactly two form
        // parts.
        assertEquals(3, req.split("Content-Disposition: form-data").length);
        // The array value arrives as one part, its elements joined by a comma.
        assertTrue(req, req.contains("name=\"msgArr[]\"") && req.contains("\r\n\r\na,b\r\n"));
        assertTrue(req, req.contains("name=\"uid\"") && req.contains("\r\n\r\n5\r\n"));
        assertEquals("[Delete_Messages:reply]", replies.toString());
    }

    @Test
    public void offlineSendsNothingAndDispatchesNetworkDown() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(send(RequestAction.getCollectionBaikeList, "baike?", false, "uid", 5L));
        assertNull(send(RequestAction.Delete_Messages, "del", true));
        assertEquals("[NET_WORK_WAS_DOWN:, NET_WORK_WAS_DOWN:]", replies.toString());
    }

    @Test
    public void unreachableServerDispatchesNetworkDownOnMain() throws Exception {
        // Stopping the server before sending leaves nothing listening on the port, so the
        // connection fails.
        server.stop(0);
        assertNull(send(RequestAction.getCollectionBaikeList, "baike?", false, "uid", 5L));
        assertEquals("[NET_WORK_WAS_DOWN:]", replies.toString());
    }
}
