// Stand-in for the village door server (not the real one): a small working replacement that serves the app's HTTP/XML calls and the line port from its own state.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * The village door server replacement. Its state starts from a data file (stubs/village-data.txt:
 * villages, bulletins, buildings, units, rooms, users, who lives where, locks, links, pictures,
 * car numbers) and changes with every call: users register and log in, PINs are issued, address
 * requests filed, family added and removed, locks linked, door commands taken. The locks are
 * devices: it only records the commands and door state it is told, and commands no machine.
 *
 * Run: java stubs.VillageDoorServer [httpPort] [linePort ...] (defaults 8080, 7889 and 8689).
 */
public class VillageDoorServer {

    public static class User { public String name, pwd, phone; public int uid, cid = -1; public String carNumber = "", picture; }
    public static class Village { int cid; String name, addr = "", desc = "", bulletin = ""; }
    public static class Building { int cid, did; String name; }
    public static class Unit { int cid, did, uid; String name; }
    public static class Room { int cid, did, uid, rid; String name; }
    public static class Lock { String mac, pwd, name; boolean online = true, doorOpen; final List<String> commands = new CopyOnWriteArrayList<>(); }
    public static class AddrRequest { String umac; int cid, rid; String cmpName, buildingName, unitName, roomName; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Village> villages = new LinkedHashMap<>();
    public final List<Building> buildings = new ArrayList<>();
    public final List<Unit> units = new ArrayList<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final Map<Integer, List<String>> residents = new HashMap<>();
    public final Map<String, Lock> locks = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> links = new HashMap<>();   // user -> lock mac -> shown name
    public final Map<String, String> groupLocks = new HashMap<>();           // lock mac -> group id
    public final List<AddrRequest> requests = new ArrayList<>();
    public final Map<String, String> pins = new HashMap<>();
    /** What the server was told, in order: each call and each line, for a reader of the console. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final Random random = new Random();
    private ServerSocket http;
    private final List<ServerSocket> sockets = new ArrayList<>();

    public VillageDoorServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            load(f);
        }
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "village": { Village v = new Village(); v.cid = Integer.parseInt(f[1]); v.name = f[2]; v.addr = f[3]; v.desc = f[4]; villages.put(v.cid, v); break; }
            case "bulletin": villages.get(Integer.parseInt(f[1])).bulletin = f[2]; break;
            case "building": { Building b = new Building(); b.cid = Integer.parseInt(f[1]); b.did = Integer.parseInt(f[2]); b.name = f[3]; buildings.add(b); break; }
            case "unit": { Unit u = new Unit(); u.cid = Integer.parseInt(f[1]); u.did = Integer.parseInt(f[2]); u.uid = Integer.parseInt(f[3]); u.name = f[4]; units.add(u); break; }
            case "room": { Room r = new Room(); r.cid = Integer.parseInt(f[1]); r.did = Integer.parseInt(f[2]); r.uid = Integer.parseInt(f[3]); r.rid = Integer.parseInt(f[4]); r.name = f[5]; rooms.put(r.rid, r); break; }
            case "user": { User u = addUser(f[1], f[2], f.length > 4 ? f[4] : f[1]); u.cid = Integer.parseInt(f[3]); break; }
            case "lives": residents.computeIfAbsent(Integer.parseInt(f[2]), k -> new ArrayList<>()).add(f[1]); break;
            case "lock": { Lock l = new Lock(); l.mac = f[1]; l.pwd = f[2]; l.name = f[3]; l.online = !"offline".equals(f[4]); locks.put(l.mac, l); break; }
            case "link": links.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], locks.get(f[2]).name); break;
            case "picture": users.get(f[1]).picture = f[2]; break;
            case "car": users.get(f[1]).carNumber = f[2]; break;
            default: throw new IllegalArgumentException("unknown data line: " + String.join(" ", f));
        }
    }

    private User addUser(String name, String pwd, String phone) {
        User u = new User();
        u.name = name; u.pwd = pwd; u.phone = phone; u.uid = users.size() + 1;
        users.put(name, u);
        return u;
    }

    // ---------------------------------------------------------------- start and stop

    /** Starts the HTTP port (0 takes a free one) and the line ports; returns the HTTP port. */
    public synchronized int start(int httpPort, int... linePorts) throws IOException {
        List<ServerSocket> bound = new ArrayList<>();
        try {
            for (int port : linePorts) bound.add(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
            http = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            for (ServerSocket ss : bound) ss.close();
            throw e;
        }
        bound.add(http);
        for (ServerSocket ss : bound) {
            sockets.add(ss);
            Consumer<Socket> serve = ss == http ? this::serveHttp : this::serveLines;
            Thread t = new Thread(() -> accept(ss, serve), "port-" + ss.getLocalPort());
            t.setDaemon(true);
            t.start();
        }
        return http.getLocalPort();
    }

    public void stop() {
        for (ServerSocket ss : sockets) {
            try { ss.close(); } catch (IOException ignored) { }
        }
        sockets.clear();
    }

    public boolean isDoorOpen(String mac) {
        Lock l = findLock(mac);
        return l != null && l.doorOpen;
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * One HTTP/1.1 GET a connection. The app sends typed names and passwords as raw UTF-8 bytes in
     * the request line, so the line is read as those bytes, not as an HTTP library's Latin-1. A
     * target holding a space is no HTTP request line, and is answered 400 as an HTTP server does.
     */
    private void serveHttp(Socket s) {
        try (Socket sock = s; InputStream in = new BufferedInputStream(sock.getInputStream()); OutputStream out = sock.getOutputStream()) {
            String request = readLine(in);
            while (!readLine(in).isEmpty()) { }   // no header is needed
            String[] parts = request.split(" ");
            boolean bad = parts.length != 3;   // a space inside the target makes no HTTP request line
            String target = bad ? "" : parts[1];
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
            log.add(path + (q.isEmpty() ? "" : " " + q));
            byte[] body;
            String type = "text/xml; charset=utf-8";
            synchronized (this) {
                if (path.startsWith("/uploadfile/") && path.endsWith(".jpg")) {
                    User u = users.get(URLDecoder.decode(path.substring(12, path.length() - 4), StandardCharsets.UTF_8));
                    body = u == null || u.picture == null ? null : picture(u.picture);
                    type = "image/jpeg";
                } else {
                    String reply = reply(path.substring(path.lastIndexOf('/') + 1), q);
                    body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
                }
            }
            String status = "200 OK";
            if (body == null) {
                status = bad ? "400 Bad Request" : "404 Not Found";
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException | RuntimeException e) {
            log.add("http: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed in a request");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String cod(int code, String desc) {
        return "<rep><cod>" + code + "</cod>" + (desc == null ? "" : "<desc>" + esc(desc) + "</desc>") + "</rep>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tags(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
        }
        return sb.toString();
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    private User userById(String uid) {
        for (User u : users.values()) if (u.uid == num(uid == null ? "" : uid)) return u;
        return null;
    }

    private Lock findLock(String mac) {
        if (mac == null) return null;
        Lock l = locks.get(mac);
        return l != null ? l : locks.get("ELOCK" + mac);
    }

    private String roomXml(String tag, Room r, int state) {
        Village v = villages.get(r.cid);
        return "<" + tag + ">" + tags("cid", r.cid, "cmpname", v.name, "buildingname", buildingOf(r).name,
                "unitname", unitOf(r).name, "roomname", r.name, "did", r.did, "uid", r.uid, "rid", r.rid, "checkstate", state) + "</" + tag + ">";
    }

    private Building buildingOf(Room r) {
        for (Building b : buildings) if (b.cid == r.cid && b.did == r.did) return b;
        throw new IllegalStateException("room " + r.rid + " has no building");
    }

    private Unit unitOf(Room r) {
        for (Unit u : units) if (u.cid == r.cid && u.did == r.did && u.uid == r.uid) return u;
        throw new IllegalStateException("room " + r.rid + " has no unit");
    }

    private String registerUser(Map<String, String> q) {
        String name = q.getOrDefault("devname", "");
        String phone = q.getOrDefault("phonenumber", "");
        if (name.length() < 4 || q.getOrDefault("pwd", "").length() < 4) return cod(1, "name or password too short");
        if (users.containsKey(name)) return cod(3, "user exists");
        for (User u : users.values()) if (u.phone.equals(phone)) return cod(4, "phone number in use");
        addUser(name, q.get("pwd"), phone);
        return null;
    }

    /** The reply to one call, or null for an unknown call (404). */
    public synchronized String reply(String call, Map<String, String> q) {
        switch (call) {
            case "devcheck.jsp": {
                User u = users.get(q.getOrDefault("devname", ""));
                if (u == null || !u.pwd.equals(q.get("pwd"))) return cod(1, "wrong user name or password");
                return "<rep>" + tags("uid", u.uid, "gid", u.cid < 0 ? "" : u.cid) + "</rep>";
            }
            case "devreg.jsp": {
                String err = registerUser(q);
                return err != null ? err : cod(0, null);
            }
            case "familyreg.jsp": {
                Room r = rooms.get(num(q.getOrDefault("rid", "")));
                if (r == null) return cod(2, "no such room");
                String err = registerUser(q);
                if (err != null) return err;
                residents.computeIfAbsent(r.rid, k -> new ArrayList<>()).add(q.get("devname"));
                return cod(0, null);
            }
            case "etkey_pinpost.jsp": {
                String phone = q.getOrDefault("phonenumber", "");
                if (phone.isEmpty()) return cod(1, "no phone number");
                String pin = String.format("%06d", random.nextInt(1000000));
                pins.put(phone, pin);
                log.add("SMS to " + phone + ": PIN " + pin);
                return "<rep>" + tags("pin", pin) + "</rep>";
            }
            case "bordmsg_query.jsp": {
                Village v = villages.get(num(q.getOrDefault("cid", "")));
                return v == null || v.bulletin.isEmpty() ? "<rep></rep>" : "<rep>" + tags("msgtxt", v.bulletin) + "</rep>";
            }
            case "cmp_room_query.jsp": {
                StringBuilder sb = new StringBuilder("<rep><repdata>");
                for (Map.Entry<Integer, List<String>> e : residents.entrySet()) {
                    if (e.getValue().contains(q.getOrDefault("umac", ""))) sb.append(roomXml("roominfo", rooms.get(e.getKey()), 1));
                }
                return sb.append("</repdata></rep>").toString();
            }
            case "village_query.jsp": {
                StringBuilder sb = new StringBuilder("<rep>");
                for (Village v : villages.values()) {
                    sb.append("<cmpinfo>").append(tags("cid", v.cid, "name", v.name, "type", 1, "addr", v.addr,
                            "desc", v.desc, "regtime", 1400000000L, "state", 1)).append("</cmpinfo>");
                }
                return sb.append("</rep>").toString();
            }
            case "village_building_query.jsp": {
                int cid = num(q.getOrDefault("cid", "")), did = num(q.getOrDefault("did", "")), uid = num(q.getOrDefault("uid", ""));
                StringBuilder sb = new StringBuilder("<rep>");
                String type = q.getOrDefault("qtype", "");
                if (type.equals("building")) {
                    for (Building b : buildings) if (b.cid == cid) sb.append("<buildinginfo>").append(tags("cid", b.cid, "name", b.name, "did", b.did)).append("</buildinginfo>");
                } else if (type.equals("unit")) {
                    for (Unit u : units) if (u.cid == cid && u.did == did) sb.append("<unitinfo>").append(tags("cid", u.cid, "name", u.name, "did", u.did, "uid", u.uid)).append("</unitinfo>");
                } else if (type.equals("room")) {
                    for (Room r : rooms.values()) {
                        if (r.cid == cid && r.did == did && r.uid == uid) {
                            sb.append("<roominfo>").append(tags("cid", r.cid, "name", r.name, "did", r.did, "uid", r.uid, "rid", r.rid,
                                    "checkstate", residents.containsKey(r.rid) ? 1 : 0)).append("</roominfo>");
                        }
                    }
                }
                return sb.append("</rep>").toString();
            }
            case "user_addr_check_db.jsp": {
                if (!users.containsKey(q.getOrDefault("umac", ""))) return cod(1, "unknown user");
                if (q.getOrDefault("roomname", "").isEmpty() || q.getOrDefault("buildingname", "").isEmpty()) return cod(2, "no address");
                AddrRequest a = new AddrRequest();
                a.umac = q.get("umac"); a.cid = num(q.getOrDefault("cid", "")); a.rid = num(q.getOrDefault("rid", ""));
                a.cmpName = q.getOrDefault("cmpname", ""); a.buildingName = q.get("buildingname");
                a.unitName = q.getOrDefault("unitname", ""); a.roomName = q.get("roomname");
                requests.add(a);
                return cod(0, null);
            }
            case "useradd_check_query.jsp": {
                StringBuilder sb = new StringBuilder("<rep><repdata>");
                for (AddrRequest a : requests) {
                    if (!a.umac.equals(q.getOrDefault("umac", ""))) continue;
                    Room r = rooms.get(a.rid);
                    sb.append("<addrinfo>").append(tags("cid", a.cid, "cmpname", a.cmpName, "buildingname", a.buildingName,
                            "unitname", a.unitName, "roomname", a.roomName, "did", r == null ? 0 : r.did, "uid", r == null ? 0 : r.uid,
                            "rid", a.rid, "checkstate", 0)).append("</addrinfo>");
                }
                return sb.append("</repdata></rep>").toString();
            }
            case "user_dev_query.jsp": {
                StringBuilder sb = new StringBuilder("<rep>");
                for (Map.Entry<String, String> e : links.getOrDefault(q.getOrDefault("umac", ""), new HashMap<>()).entrySet()) {
                    sb.append("<devinfo>").append(tags("devmac", e.getKey(), "showname", e.getValue(), "devtype", 2, "bindtype", "link")).append("</devinfo>");
                }
                return sb.append("</rep>").toString();
            }
            case "like_dev_query.jsp": {
                User u = q.containsKey("uid") ? userById(q.get("uid")) : users.get(q.getOrDefault("username", ""));
                StringBuilder sb = new StringBuilder("<rep><repdata>");
                if (u != null) {
                    int did = 0;
                    for (Map.Entry<String, String> e : links.getOrDefault(u.name, new HashMap<>()).entrySet()) {
                        Lock l = locks.get(e.getKey());
                        sb.append("<dev>").append(tags("did", ++did, "name", l.mac, "type", 2, "state", l.online ? 1 : 0,
                                "dateline", System.currentTimeMillis() / 1000, "showname", e.getValue(), "pwd", l.pwd)).append("</dev>");
                    }
                }
                return sb.append("</repdata></rep>").toString();
            }
            case "like_dev.jsp":
            case "group_set.jsp": {
                User u = userById(q.get("uid"));
                Lock l = findLock(q.get("mac"));
                if (u == null) return cod(1, "unknown user");
                if (l == null) return cod(2, "unknown lock");
                if (!l.pwd.equals(q.get("pwd"))) return cod(3, "wrong lock password");
                if (call.equals("group_set.jsp")) {
                    groupLocks.put(l.mac, q.getOrDefault("gid", ""));
                } else {
                    String shown = q.getOrDefault("showname", "");
                    links.computeIfAbsent(u.name, k -> new LinkedHashMap<>()).put(l.mac, shown.isEmpty() ? l.name : shown);
                }
                return cod(0, null);
            }
            case "nioctrl.jsp":
            case "dev_ctrl_ex.jsp": {
                Lock l = findLock(q.get("mac"));
                if (l == null) return cod(1, "unknown lock");
                String cmd = call.equals("nioctrl.jsp") ? q.getOrDefault("cmd", "") : "code=" + q.getOrDefault("code", "");
                l.commands.add(cmd);
                if (cmd.contains("o=3") || cmd.equals("code=1")) l.doorOpen = true;
                else if (cmd.equals("code=2")) l.doorOpen = false;
                else return cod(2, "unknown command");
                return cod(0, null);
            }
            case "sensor_query_ex.jsp": {
                Lock l = findLock(q.get("mac"));
                long now = System.currentTimeMillis() / 1000;
                if (l == null) return "<rep><repdata><time>" + now + "</time></repdata></rep>";
                return "<rep><repdata><devdata><sensor>" + tags("did", 1, "value", l.doorOpen ? 0 : 1, "type", 31, "state", 1, "dateline", now)
                        + "</sensor></devdata>" + tags("time", now) + "</repdata></rep>";
            }
            case "usermsg_query.jsp":
                return "<rep></rep>";
            case "set_dev_info.jsp": {
                User u = userById(q.get("uid"));
                if (u == null) return cod(1, "unknown user");
                if (!u.pwd.equals(q.get("pwd"))) return cod(2, "wrong password");
                if (q.getOrDefault("newpwd", "").length() < 4) return cod(3, "new password too short");
                u.pwd = q.get("newpwd");
                return cod(0, null);
            }
            case "family_query.jsp": {
                StringBuilder sb = new StringBuilder("<rep>");
                Room r = rooms.get(num(q.getOrDefault("rid", "")));
                if (r != null) {
                    for (String name : residents.getOrDefault(r.rid, new ArrayList<>())) {
                        sb.append("<fimalyinfo>").append(tags("cid", r.cid, "umac", name, "showname", name, "cmpname", villages.get(r.cid).name,
                                "buildname", buildingOf(r).name, "unitname", unitOf(r).name, "roomname", r.name, "did", r.did,
                                "uid", r.uid, "rid", r.rid, "vstate", 2)).append("</fimalyinfo>");
                    }
                }
                return sb.append("</rep>").toString();
            }
            case "family_delete.jsp": {
                List<String> people = residents.get(num(q.getOrDefault("rid", "")));
                if (people == null || !people.remove(q.getOrDefault("removemac", ""))) return cod(1, "not a member of this room");
                return cod(0, null);
            }
            case "family_reg.jsp": {
                Room r = rooms.get(num(q.getOrDefault("rid", "")));
                String name = q.getOrDefault("devname", "");
                if (r == null) return cod(2, "no such room");
                if (!users.containsKey(name)) return cod(1, "unknown user");
                List<String> people = residents.computeIfAbsent(r.rid, k -> new ArrayList<>());
                if (people.contains(name)) return cod(3, "already a member");
                people.add(name);
                return cod(0, null);
            }
            case "cmp_carnumber_db.jsp": {
                User u = users.get(q.getOrDefault("umac", ""));
                if (u == null) return cod(1, "unknown user");
                if (q.getOrDefault("carnumber", "").isEmpty()) return cod(2, "no car number");
                u.carNumber = q.get("carnumber");
                return cod(0, null);
            }
            case "cmp_carnumber_query.jsp": {
                User u = users.get(q.getOrDefault("umac", ""));
                return u == null || u.carNumber.isEmpty() ? "<rep></rep>" : "<rep>" + tags("carnumber", u.carNumber) + "</rep>";
            }
            default:
                return null;
        }
    }

    private static byte[] picture(String rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- line port

    private void accept(ServerSocket ss, Consumer<Socket> serve) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> serve.accept(s), "client-" + ss.getLocalPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveLines(Socket s) {
        try (Socket sock = s; InputStream in = sock.getInputStream(); OutputStream out = sock.getOutputStream()) {
            byte[] buf = new byte[1024];
            // a line repeated on one connection (a client's keep-alive) is logged but answered once
            java.util.Set<String> answered = new java.util.HashSet<>();
            int n;
            while ((n = in.read(buf)) > 0) {
                for (String line : new String(buf, 0, n, StandardCharsets.UTF_8).split("[\r\n]+")) {
                    if (line.trim().isEmpty()) continue;
                    String reply = lineCommand(line.trim());
                    if (line.trim().startsWith("ctrldev?") || answered.add(line.trim())) {
                        out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Takes one line: a door command for a known lock, or anything else, which is logged. */
    synchronized String lineCommand(String line) {
        log.add("line: " + line);
        if (line.startsWith("ctrldev?")) {
            Map<String, String> q = query(line.substring("ctrldev?".length()));
            Lock l = findLock(q.get("tm"));
            if (l == null) return "FAIL unknown lock " + q.get("tm");
            l.commands.add(line);
            if ("3".equals(q.get("opr"))) {
                l.doorOpen = true;
                return "OK door open " + l.mac;
            }
            return "OK logged for " + l.mac;
        }
        return "LOGGED " + line;
    }

    public static void main(String[] args) throws Exception {
        VillageDoorServer server = new VillageDoorServer(Paths.get("stubs", "village-data.txt"));
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int[] linePorts = args.length > 1 ? new int[args.length - 1] : new int[] {7889, 8689};
        for (int i = 1; i < args.length; i++) linePorts[i - 1] = Integer.parseInt(args[i]);
        int port = server.start(httpPort, linePorts);
        System.out.println("village door server replacement: http://127.0.0.1:" + port + " and line ports "
                + java.util.Arrays.toString(linePorts));
        int shown = 0;
        while (true) {
            Thread.sleep(500);
            while (shown < server.log.size()) System.out.println(server.log.get(shown++));
        }
    }
}
