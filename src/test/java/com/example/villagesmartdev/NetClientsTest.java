package com.example.villagesmartdev;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.px.net.GroupDevQueryThread;
import com.px.net.GroupInfoQueryThread;
import com.px.svr.bean.DeviceState;
import com.px.svr.bean.GroupInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 20 (group query threads) and 21 (the line client). */
public class NetClientsTest extends ServerTestBase {

    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };

    @Override
    protected int[] linePorts() {
        return new int[] {7889};
    }

    @Test
    public void groupDevQueryFillsTheListAndSendsItsCode() throws Exception {
        List<DeviceState> devs = new ArrayList<>();
        GroupDevQueryThread query = new GroupDevQueryThread();
        query.setDevList(devs);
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

    @Test
    public void groupInfoQueryFillsTheListAndStillReportsAFailedFetch() throws Exception {
        HttpServer groups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        groups.createContext("/", ex -> {
            byte[] body = "<rep><repdata><cod>0</cod><group><id>9</id><type>1</type><state>0</state><name>一号楼</name></group></repdata></rep>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        groups.start();
        try {
            List<GroupInfo> list = new ArrayList<>();
            GroupInfoQueryThread query = new GroupInfoQueryThread();
            query.setGroupInfoList(list);
            query.setUrl("http://127.0.0.1:" + groups.getAddress().getPort() + "/group");
            query.setMsgCode(302);
            query.setHandler(handler);
            query.start();
            waitFor("reply", () -> received.size() == 1);
            assertEquals(1, list.size());
            assertEquals(9, list.get(0).getGid());
            assertEquals("一号楼", list.get(0).getName());
        } finally {
            groups.stop(0);
        }
        GroupInfoQueryThread down = new GroupInfoQueryThread();
        down.setUrl("http://127.0.0.1:1/group");
        down.setMsgCode(303);
        down.setHandler(handler);
        down.start();
        waitFor("failure still reported", () -> received.size() == 2);
        assertEquals(303, received.get(1).what);
        assertEquals("", received.get(1).obj);
    }

    @Test
    public void lineClientSendsTypedLinesAndPrintsReplies() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", "com.px.net.NIOClient").redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write("hello door\nctrldev?tm=ELOCKA0B1C2D3E4F5&dt=car&opr=3\nquit\n".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("LOGGED hello door"));
        assertTrue(out, out.contains("OK door open ELOCKA0B1C2D3E4F5"));
        assertTrue(out, out.contains("Client quit !"));
        assertTrue(server.isDoorOpen("ELOCKA0B1C2D3E4F5"));
    }
}
