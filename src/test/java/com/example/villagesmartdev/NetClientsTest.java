/*
 * Tests the com.px.net query threads and NIOClient without an activity. A query thread is set up
 * with a list, a URL, a message code and a handler, then started; it fills the list and posts one
 * message whose what is the code and whose obj is the reply text, or an empty string when the
 * fetch or parse fails. The handler copies each message into received on the main looper, and
 * waits poll that list's size. JUnit makes a new instance for each test, so received starts empty
 * every time and the counts are per test.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.px.net.GroupDevQueryThread;
import com.px.net.GroupInfoQueryThread;
import com.px.net.NIOClient;
import com.px.svr.bean.DeviceState;
import com.px.svr.bean.GroupInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The group query threads and the line client. */
public class NetClientsTest extends ServerTestBase {

    /**
     * Messages in arrival order; tests read them by index, so a size seen before a start marks
     * where its reply lands.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message because Android recycles the original once
            // handleMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    /**
     * Asks the base class for line port 7889, which the subprocess NIOClient test sends its door
     * command through.
     */
    @Override
    protected int[] linePorts() {
        return new int[] {7889};
    }

    @Test
    public void groupDevQueryFillsTheListAndSendsItsCode() throws Exception {
        List<DeviceState> devs = new ArrayList<>();
        GroupDevQueryThread query = new GroupDevQueryThread();
        query.setDevList(devs);
        // Points at the base server, whose port is in GlobalVarData, on a path that returns the
        // first user's one lock.
        query.setUrl("http://127.0.0.1:" + GlobalVarData.PX_PROD_FD_SERVER_PORT + "/aircondition/app/like_dev_query.jsp?uid=1");
        query.setMsgCode(301);
        query.setHandler(handler);
        query.start();
        waitFor("reply", () -> received.size() == 1);
        assertEquals(301, received.get(0).what);
        assertTrue(((String) received.get(0).obj).contains("<name>ELOCKA0B1C2D3E4F5</name>"));
        assertEquals(1, devs.size());
        assertEquals("ELOCKA0B1C2D3E4F5", devs.get(0).getUserName());
        assertEquals("东门", devs.get(0).getShowName());
    }

    /** A server that answers each path with its own fixed text, for replies the replacement never sends. */
    private static HttpServer replies(Map<String, String> bodies) throws Exception {
        // Port 0 lets the system pick a free port; callers read it back from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] body = bodies.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        http.start();
        return http;
    }

    /**
     * The size before start marks where this query's message lands, so each call checks its own
     * code even when several queries run in one test.
     */
    private List<GroupInfo> queryGroups(HttpServer http, String path, int code) throws Exception {
        List<GroupInfo> list = new ArrayList<>();
        GroupInfoQueryThread query = new GroupInfoQueryThread();
        query.setGroupInfoList(list);
        query.setUrl("http://127.0.0.1:" + http.getAddress().getPort() + path);
        query.setMsgCode(code);
        query.setHandler(handler);
        int before = received.size();
        query.start();
        waitFor("reply " + code, () -> received.size() == before + 1);
        assertEquals(code, received.get(before).what);
        return list;
    }

    @Test
    public void groupInfoQueryFillsTheListAndStillReportsAFailedFetch() throws Exception {
        HttpServer groups = replies(Map.of(
                "/group", "<rep><repdata><cod>0</cod><group><id>9</id><type>1</type><state>0</state><name>一号楼</name></group></repdata></rep>",
                "/device", "<rep opr=\"52\" id=\"9\"> <repdata id=\"0\"> <device> <cod>0</cod> <did>14</did> <name>222</name> "
                        + "<group lst=\"\"> <id>9</id> <type>1</type> <state>0</state> <dateline>1393221592</dateline> <name>sssss</name> <desc></desc> </group> "
                        + "</device> </repdata> </rep>",
                "/badid", "<rep><repdata><group><id>9</id><name>一号楼</name></group><group><id>x</id></group></repdata></rep>"));
        try {
            List<GroupInfo> list = queryGroups(groups, "/group", 302);
            assertEquals(1, list.size());
            assertEquals(9, list.get(0).getGid());
            assertEquals("一号楼", list.get(0).getName());

            // Here the group sits inside a device element and still gives one entry, with the
            // group's id 9 and name sssss.
            list = queryGroups(groups, "/device", 304);
            assertEquals("a group inside a device element", 1, list.size());
            assertEquals(9, list.get(0).getGid());
            assertEquals("sssss", list.get(0).getName());

            // The second group's id x is not a number, so the whole list is left empty and the
            // reply is reported as failed with an empty string.
            list = queryGroups(groups, "/badid", 305);
            assertTrue("no half list", list.isEmpty());
            assertEquals("reported as failed", "", received.get(received.size() - 1).obj);
        } finally {
            groups.stop(0);
        }
        // Nothing listens on port 1, so the connection fails; the thread must still post its code,
        // as the fourth message after the three above.
        GroupInfoQueryThread down = new GroupInfoQueryThread();
        down.setUrl("http://127.0.0.1:1/group");
        down.setMsgCode(303);
        down.setHandler(handler);
        down.start();
        waitFor("failure still reported", () -> received.size() == 4);
        assertEquals(303, received.get(3).what);
        assertEquals("", received.get(3).obj);
    }

    @Test
    public void groupDevQueryReadsNamedSensorTypesAndReportsABrokenReply() throws Exception {
        HttpServer devs = replies(Map.of(
                "/sensors", "<rep><repdata><dev><did>1</did><name>ELOCKA0B1C2D3E4F5</name><state>1</state>"
                        + "<sensor><did>2</did><value>3</value><type>PM25</type><state>0</state></sensor></dev></repdata></rep>",
                "/broken", "<rep><repdata><dev><did>1</did>"));
        try {
            List<DeviceState> list = new ArrayList<>();
            GroupDevQueryThread query = new GroupDevQueryThread();
            query.setDevList(list);
            query.setUrl("http://127.0.0.1:" + devs.getAddress().getPort() + "/sensors");
            query.setMsgCode(306);
            query.setHandler(handler);
            query.start();
            waitFor("reply", () -> received.size() == 1);
            assertEquals(1, list.size());
            // The sensor value text 3 is read as the float 3.
            assertEquals(3f, list.get(0).getDevSensorData().getSensorDataList().get(0).getSensorValue(), 0f);

            // The list still holds the lock from the first query; the broken reply must leave it
            // empty, not half-filled, and post an empty string.
            query = new GroupDevQueryThread();
            query.setDevList(list);
            query.setUrl("http://127.0.0.1:" + devs.getAddress().getPort() + "/broken");
            query.setMsgCode(307);
            query.setHandler(handler);
            query.start();
            waitFor("reply", () -> received.size() == 2);
            assertEquals(307, received.get(1).what);
            assertEquals("reported as failed", "", received.get(1).obj);
            assertTrue(list.isEmpty());
        } finally {
            devs.stop(0);
        }
    }

    @Test
    public void lineTestThreadUsesItsSettingsAndTheClientEndsWhenTheServerCloses() throws Exception {
        try (ServerSocket line = new ServerSocket(0)) {
            // Five seconds on accept keeps the test from hanging if the client never connects.
            line.setSoTimeout(5000);
            NIOClient client = new NIOClient();
            client.setSvrPort(line.getLocalPort());
            client.setSendCmd("hello door\r\n");
            // runTestThread connects to the set port and sends the set command; readLine drops the
            // CRLF, so the text is compared without it.
            client.runTestThread();
            try (Socket s = line.accept()) {
                assertEquals("hello door", new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
            }

            // run() is on a daemon thread so a client that never ends can't keep the JVM alive;
            // closing the accepted socket must make run return within the five-second join.
            Thread run = new Thread(() -> {
                try { client.run(); } catch (Exception e) { }
            });
            run.setDaemon(true);
            run.start();
            line.accept().close();
            run.join(5000);
            assertFalse("the client ended when the server closed", run.isAlive());
        }
    }

    @Test
    public void lineClientSendsTypedLinesAndPrintsReplies() throws Exception {
        // Runs NIOClient's main in a separate JVM from target/classes, with stderr merged into
        // stdout so any error text shows in the assert messages.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", "com.px.net.NIOClient").redirectErrorStream(true).start();
        // Closing stdin after the three lines gives the client end of input after quit.
        try (OutputStream in = p.getOutputStream()) {
            in.write("hello door\nctrldev?tm=ELOCKA0B1C2D3E4F5&dt=car&opr=3\nquit\n".getBytes(StandardCharsets.UTF_8));
        }
        // Twenty seconds for the whole exchange; the exit code and the output are read only after
        // the process ends.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("LOGGED hello door"));
        assertTrue(out, out.contains("OK door open ELOCKA0B1C2D3E4F5"));
        assertTrue(out, out.contains("Client quit !"));
        // The door command typed into the client must reach the base server and leave the lock
        // open there.
        assertTrue(server.isDoorOpen("ELOCKA0B1C2D3E4F5"));
    }
}
