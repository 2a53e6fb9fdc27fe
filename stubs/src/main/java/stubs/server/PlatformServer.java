// Stand-in for the platform's HTTP API: rooms, stream tokens, devices in rooms, cloud recording, stream server routes and statistics, kept in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Every reply is HTTP 200 with a JSON body whose {@code meta} is {@code {"code", "message"}}; code 200
 * is success, the others are those of {@link Error}.
 */
public class PlatformServer {

    /** The error codes this server answers with. */
    public enum Error {
        BAD_PARAM(400001, "bad or missing parameter"),
        PASSWORD_MISMATCH(401001, "password does not match"),
        TOKEN_MISMATCH(401002, "stream token does not match an issued one"),
        ACCESS_TOKEN_MISMATCH(401003, "access token does not match the project's"),
        ROOM_FULL(403001, "room is full"),
        NO_PATH(404000, "no such path"),
        NO_ROOM(404001, "room does not exist"),
        NO_DEVICE(404002, "device is not in the room"),
        NO_PROJECT(404003, "project does not exist"),
        NO_FILE(404004, "file does not exist"),
        NO_SERIAL(404005, "device serial does not exist"),
        NO_RECORDING(404006, "no recording running in the room"),
        PROJECT_EXISTS(409001, "project already exists"),
        FILE_EXISTS(409002, "file id already used in the project");

        public final int code;
        public final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static final class Failure extends RuntimeException {
        final Error error;

        Failure(Error error, String detail) {
            super(error.message + ": " + detail);
            this.error = error;
        }
    }

    private static final class Room {
        final int id;
        final String password;
        final int limit;
        final long beginTime = System.currentTimeMillis();
        final Map<String, Integer> clients = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();

        Room(int id, String password, int limit) {
            this.id = id;
            this.password = password;
            this.limit = limit;
        }

        int clientId(String customId) {
            Integer clientId = clients.get(customId);
            if (clientId == null) {
                if (clients.size() >= limit) {
                    throw new Failure(Error.ROOM_FULL, "room " + id + " limit " + limit);
                }
                clientId = clients.size() + 1;
                clients.put(customId, clientId);
            }
            return clientId;
        }
    }

    private static final class Project {
        final String accessToken;
        final String name;
        final int expireDays;
        final Map<String, Recording> files = new LinkedHashMap<>();

        Project(String accessToken, String name, int expireDays) {
            this.accessToken = accessToken;
            this.name = name;
            this.expireDays = expireDays;
        }
    }

    private static final class Recording {
        final int roomId;
        final String recUsers;
        final String customId;
        final long beginTime = System.currentTimeMillis();
        long endTime;

        Recording(int roomId, String recUsers, String customId) {
            this.roomId = roomId;
            this.recUsers = recUsers;
            this.customId = customId;
        }
    }

    private static final String PROJECT_PATH = "/api/open/cloud/v1/project/";
    private static final String ROUTE_PATH = "/api/route/streaming/dual/video/";
    private static final String DCLOG_PATH = "/api/v3/rtc/dclog";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String streamHost;
    private final int streamPort;
    private final Set<String> knownSerials;
    private final TreeMap<Integer, Room> rooms = new TreeMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Project> projects = new HashMap<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private int nextRoomId = 100001;
    private int statInterval = 60;
    private HttpServer server;
    private String baseUrl;

    /** streamHost:streamPort is the stream server every room and known serial is routed to. */
    public PlatformServer(String streamHost, int streamPort, String... knownDeviceSerials) {
        this.streamHost = streamHost;
        this.streamPort = streamPort;
        this.knownSerials = new HashSet<>(Arrays.asList(knownDeviceSerials));
    }

    /** Statistics upload interval handed out by datacollect, seconds. */
    public synchronized void setStatInterval(int seconds) {
        statInterval = seconds;
    }

    /** Starts on a free port of 127.0.0.1; returns the base URL. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The statistics records taken at the dclog path, oldest first. */
    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    /** The devices ("serial/channel") invited into the room and not kicked out; empty for an unknown room. */
    public synchronized List<String> devices(int roomId) {
        Room room = rooms.get(roomId);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.devices);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> p = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), p);
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), p,
                        ex.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (Failure f) {
            reply = new LinkedHashMap<>();
            reply.put("meta", meta(f.error.code, f.getMessage()));
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> route(String method, String path, Map<String, String> p, String remoteIp) {
        if ("POST".equals(method)) {
            switch (path) {
                case "/api/v3/rtc/datacollect": return dataCollect(p, remoteIp);
                case DCLOG_PATH: return dclog(p);
                case "/api/v3/streaming/token": return streamToken();
                case "/api/v3/conference/order": return order(p);
                case "/api/v3/conference/query": return query(p);
                case "/api/v3/conference/gen": return gen(p);
                case "/api/v3/conference/join": return join(p);
                case "/api/v3/conference/device/invite": return invite(p);
                case "/api/v3/conference/device/kickout": return kickout(p);
                case "/api/v3/open/cloud/video/start/real/rec": return startRecording(p);
                case "/api/v3/open/cloud/video/end/all/real/rec": return endRecordings(p);
                default:
                    if (path.startsWith(PROJECT_PATH)) {
                        return createProject(path.substring(PROJECT_PATH.length()), p);
                    }
            }
        } else if ("GET".equals(method)) {
            if (path.startsWith(ROUTE_PATH)) {
                return streamServer(path.substring(ROUTE_PATH.length()));
            }
            if (path.equals("/api/open/cloud/v1/file/download")) {
                return download(p);
            }
        }
        throw new Failure(Error.NO_PATH, method + " " + path);
    }

    private Map<String, Object> dataCollect(Map<String, String> p, String remoteIp) {
        str(p, "appId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("enabled", 1);
        data.put("statInterval", statInterval);
        data.put("dclogAddress", baseUrl + DCLOG_PATH);
        data.put("province", "local");
        data.put("isp", "loopback");
        data.put("ip", remoteIp);
        return ok("data", data);
    }

    private Map<String, Object> dclog(Map<String, String> p) {
        if (p.isEmpty()) {
            throw new Failure(Error.BAD_PARAM, "empty record");
        }
        records.add(new LinkedHashMap<>(p));
        return ok();
    }

    private Map<String, Object> streamToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return ok("data", Map.of("token", token));
    }

    private Map<String, Object> order(Map<String, String> p) {
        str(p, "hostCustomId");
        Room room = newRoom(p.getOrDefault("password", ""), positive(p, "limit"));
        return ok("conferenceInfos", roomInfo(room));
    }

    private Map<String, Object> query(Map<String, String> p) {
        str(p, "appId");
        String customId = str(p, "customId");
        Room room = room(p);
        return ok("conferenceInfos", roomInfo(room), "clientId", room.clientId(customId));
    }

    private Map<String, Object> gen(Map<String, String> p) {
        String customId = str(p, "customId");
        Room room = newRoom(p.getOrDefault("password", ""), positive(p, "limit"));
        return ok("data", clientInfo(room, customId));
    }

    private Map<String, Object> join(Map<String, String> p) {
        String customId = str(p, "customId");
        Room room = room(p);
        if (!room.password.equals(p.getOrDefault("password", ""))) {
            throw new Failure(Error.PASSWORD_MISMATCH, "room " + room.id);
        }
        return ok("data", clientInfo(room, customId));
    }

    private Map<String, Object> invite(Map<String, String> p) {
        String device = device(p);
        for (String name : new String[] {"streamType", "mode", "maxActiveSeconds"}) {
            num(p, name);
        }
        Room room = room(p);
        room.devices.add(device);
        return ok("data", Map.of("roomId", room.id, "devices", new ArrayList<>(room.devices)));
    }

    private Map<String, Object> kickout(Map<String, String> p) {
        String device = device(p);
        Room room = room(p);
        if (!room.devices.remove(device)) {
            throw new Failure(Error.NO_DEVICE, device + " in room " + room.id);
        }
        return ok("data", Map.of("roomId", room.id, "devices", new ArrayList<>(room.devices)));
    }

    /** Checks the device parameters and the stream token; returns "serial/channel". */
    private String device(Map<String, String> p) {
        String serial = str(p, "deviceSerial");
        int channel = num(p, "channelNo");
        num(p, "authType");
        String token = str(p, "token");
        if (!tokens.contains(token)) {
            throw new Failure(Error.TOKEN_MISMATCH, token);
        }
        return serial + "/" + channel;
    }

    private Map<String, Object> streamServer(String serial) {
        if (serial.isEmpty()) {
            throw new Failure(Error.BAD_PARAM, "deviceSerial");
        }
        if (!knownSerials.contains(serial)) {
            throw new Failure(Error.NO_SERIAL, serial);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("domain", streamHost);
        config.put("port", streamPort);
        return ok("data", Map.of("streamServerConfig", config));
    }

    private Map<String, Object> createProject(String projectId, Map<String, String> p) {
        if (projectId.isEmpty()) {
            throw new Failure(Error.BAD_PARAM, "projectId");
        }
        Project project = new Project(str(p, "accessToken"), str(p, "projectName"), positive(p, "expireDays"));
        if (projects.containsKey(projectId)) {
            throw new Failure(Error.PROJECT_EXISTS, projectId);
        }
        projects.put(projectId, project);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("projectId", projectId);
        data.put("projectName", project.name);
        data.put("expireDays", project.expireDays);
        return ok("data", data);
    }

    private Map<String, Object> startRecording(Map<String, String> p) {
        Project project = project(p);
        String fileId = str(p, "fileId");
        Recording rec = new Recording(room(p).id, str(p, "recUsers"), str(p, "customId"));
        if (project.files.containsKey(fileId)) {
            throw new Failure(Error.FILE_EXISTS, fileId);
        }
        project.files.put(fileId, rec);
        return ok("data", fileInfo(p.get("projectId"), fileId, rec));
    }

    private Map<String, Object> endRecordings(Map<String, String> p) {
        String accessToken = str(p, "accessToken");
        str(p, "customId");
        Room room = room(p);
        List<String> ended = new ArrayList<>();
        for (Project project : projects.values()) {
            if (!project.accessToken.equals(accessToken)) {
                continue;
            }
            for (Map.Entry<String, Recording> e : project.files.entrySet()) {
                if (e.getValue().roomId == room.id && e.getValue().endTime == 0) {
                    e.getValue().endTime = System.currentTimeMillis();
                    ended.add(e.getKey());
                }
            }
        }
        if (ended.isEmpty()) {
            throw new Failure(Error.NO_RECORDING, "room " + room.id);
        }
        return ok("data", Map.of("roomId", room.id, "fileIds", ended));
    }

    private Map<String, Object> download(Map<String, String> p) {
        Project project = project(p);
        String fileId = str(p, "fileId");
        Recording rec = project.files.get(fileId);
        if (rec == null) {
            throw new Failure(Error.NO_FILE, fileId);
        }
        return ok("data", fileInfo(p.get("projectId"), fileId, rec));
    }

    /** The project named by projectId, whose access token must be the one given. */
    private Project project(Map<String, String> p) {
        String accessToken = str(p, "accessToken");
        String projectId = str(p, "projectId");
        Project project = projects.get(projectId);
        if (project == null) {
            throw new Failure(Error.NO_PROJECT, projectId);
        }
        if (!project.accessToken.equals(accessToken)) {
            throw new Failure(Error.ACCESS_TOKEN_MISMATCH, projectId);
        }
        return project;
    }

    private static Map<String, Object> fileInfo(String projectId, String fileId, Recording rec) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("projectId", projectId);
        data.put("fileId", fileId);
        data.put("roomId", rec.roomId);
        data.put("recUsers", rec.recUsers);
        data.put("customId", rec.customId);
        data.put("beginTime", rec.beginTime);
        data.put("endTime", rec.endTime);
        data.put("status", rec.endTime == 0 ? "recording" : "finished");
        return data;
    }

    private Room newRoom(String password, int limit) {
        Room room = new Room(nextRoomId++, password, limit);
        rooms.put(room.id, room);
        return room;
    }

    private Room room(Map<String, String> p) {
        int id = num(p, "roomId");
        Room room = rooms.get(id);
        if (room == null) {
            throw new Failure(Error.NO_ROOM, String.valueOf(id));
        }
        return room;
    }

    private Map<String, Object> roomInfo(Room room) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("roomId", room.id);
        info.put("beginTime", room.beginTime);
        info.put("endTime", 0);
        info.put("open", true);
        info.put("limit", room.limit);
        info.put("vtmIp", streamHost);
        info.put("vtmPort", streamPort);
        info.put("controlServerIp", streamHost);
        info.put("controlServerPort", streamPort);
        return info;
    }

    private Map<String, Object> clientInfo(Room room, String customId) {
        Map<String, Object> info = roomInfo(room);
        info.put("clientId", room.clientId(customId));
        info.put("customId", customId);
        return info;
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Failure(Error.BAD_PARAM, name);
        }
        return v;
    }

    private static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(str(p, name));
        } catch (NumberFormatException e) {
            throw new Failure(Error.BAD_PARAM, name + "=" + p.get(name));
        }
    }

    private static int positive(Map<String, String> p, String name) {
        int v = num(p, name);
        if (v <= 0) {
            throw new Failure(Error.BAD_PARAM, name + "=" + v);
        }
        return v;
    }

    private static Map<String, Object> meta(int code, String message) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("code", code);
        meta.put("message", message);
        return meta;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta(200, "ok"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return reply;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Failure(Error.BAD_PARAM, pair);
            }
        }
    }

    /** Arguments: port (0 for a free one), stream server host and port, then the known device serials. */
    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: PlatformServer port streamHost streamPort [deviceSerial...]");
            System.exit(2);
        }
        PlatformServer server = new PlatformServer(args[1], Integer.parseInt(args[2]),
                Arrays.copyOfRange(args, 3, args.length));
        System.out.println(server.start(Integer.parseInt(args[0])));
    }
}
