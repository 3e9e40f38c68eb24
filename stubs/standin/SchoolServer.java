// Stands in for the school's PE platform server: the client's Api endpoints on 127.0.0.1, computed from a data file.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves every endpoint of the client's Api on loopback. Replies are computed from the data file
 * (teachers, classes, students, courses relative to today, projects, test items, scoring rules),
 * from the request (token → teacher, query, body) and from what was uploaded before. Uploads are
 * kept in memory for the life of the server, and so are the parts of a multipart POST to /pe/upload (which
 * BaseApiManager's upload helpers reach; the client names no upload URL of its own).
 */
public class SchoolServer {
    private static final ObjectMapper M = new ObjectMapper();
    private static final String API = "/pe/api/mobile/";
    private static final String TOKEN_HEADER = "APP-PE-TOKEN";
    private static final long CAPTCHA_TTL_MS = 5 * 60 * 1000L;
    private static final long TOKEN_TTL_S = 7 * 24 * 3600L;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern DISPOSITION = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");

    private static class Captcha {
        final String code;
        final long createdMs;

        Captcha(String code, long createdMs) {
            this.code = code;
            this.createdMs = createdMs;
        }
    }

    private static class Token {
        final String teacherId;
        final long expiresAt; // epoch seconds

        Token(String teacherId, long expiresAt) {
            this.teacherId = teacherId;
            this.expiresAt = expiresAt;
        }
    }

    private final JsonNode data;
    private final byte[] apk;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private String lastCaptchaUuid;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, ObjectNode> attendance = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tests = new LinkedHashMap<>();
    private final Map<String, ObjectNode> weights = new LinkedHashMap<>();
    private final List<String> deleted = new ArrayList<>();
    private final List<ArrayNode> uploads = new ArrayList<>();

    private SchoolServer(JsonNode data, int port) throws IOException {
        this.data = data;
        this.apk = placeholderApk(data.path("app_version"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the data file /standin/school.json from the classpath. */
    public static SchoolServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts with the data file at dataPath, or the classpath's /standin/school.json when it is null. */
    public static SchoolServer start(int port, String dataPath) throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonNode data;
        if (dataPath != null) {
            data = M.readTree(new File(dataPath));
        } else {
            try (InputStream in = SchoolServer.class.getResourceAsStream("/standin/school.json")) {
                if (in == null) {
                    throw new IOException("/standin/school.json is not on the classpath");
                }
                data = M.readTree(in);
            }
        }
        return new SchoolServer(data, port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final SchoolServer server = start(port, args.length > 1 ? args[1] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("PE platform stand-in listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code drawn on the captcha image last served for uuid, or null (a person reads it off the image). */
    public synchronized String captchaCode(String uuid) {
        Captcha c = captchas.get(uuid);
        return c == null ? null : c.code;
    }

    /** The uuid of the captcha image served last, or null. */
    public synchronized String lastCaptchaUuid() {
        return lastCaptchaUuid;
    }

    /** Attendance records stored, by arrival (a re-sent kqAppId moves to the end). */
    public synchronized List<JsonNode> attendance() {
        return copy(attendance);
    }

    /** Test records stored and not deleted, each with the server's own "level" and "score". */
    public synchronized List<JsonNode> testRecords() {
        return copy(tests);
    }

    /** Body-check / weight records stored. */
    public synchronized List<JsonNode> weightRecords() {
        return copy(weights);
    }

    /** Every id the client asked to delete, in order. */
    public synchronized List<String> deleted() {
        return new ArrayList<>(deleted);
    }

    /** The multipart uploads received at /pe/upload, in order: each the list of its parts (name, filename, type, bytes). */
    public synchronized List<JsonNode> uploads() {
        List<JsonNode> list = new ArrayList<>();
        for (ArrayNode parts : uploads) {
            list.add(parts.deepCopy());
        }
        return list;
    }

    private static List<JsonNode> copy(Map<String, ObjectNode> map) {
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode node : map.values()) {
            list.add(node.deepCopy());
        }
        return list;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (path.startsWith(API + "getVCode/") && "GET".equals(method)) {
                captcha(ex, URLDecoder.decode(path.substring((API + "getVCode/").length()), "UTF-8"));
            } else if (path.startsWith(API)) {
                String name = path.substring(API.length());
                if ("GET".equals(method) != "bj/getClassInfo".equals(name)) {
                    send(ex, 405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonNode reply;
                try {
                    reply = api(ex, name);
                } catch (IllegalArgumentException e) {
                    reply = envelope(400, e.getMessage(), null);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", M.writeValueAsBytes(reply));
                }
            } else if ("/pe/upload".equals(path) && "POST".equals(method)) {
                send(ex, 200, "application/json; charset=UTF-8", M.writeValueAsBytes(upload(ex)));
            } else if (path.startsWith("/pe/")) {
                download(ex, path.substring(4));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8", M.writeValueAsBytes(envelope(500, String.valueOf(e), null)));
        } finally {
            ex.close();
        }
    }

    private JsonNode api(HttpExchange ex, String name) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if ("login".equals(name)) {
            // the password comes as a form field in the body, the rest in the query
            q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            return login(q);
        }
        if ("apkUpdate/getApkInfo".equals(name)) {
            return apkInfo();
        }
        JsonNode teacher = teacherOf(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
        boolean known = name.matches("jzg/getJzgInfo|dict/2\\.0/std_pe_kqlx|cjhs/getHsGz|bj/getClassInfo(ByBjIds)?"
                + "|xs/getStudentInfoByBjIds|tnjn/getTnjnListCsxm|tzjk/getTzjkList|tjjl/getTjXmList"
                + "|kb/getKbByCourseTime|kq/addKqs|csjl/addCsJls|tjjl/addCsJls|csjl/delCsJls");
        if (!known) {
            return null;
        }
        if (teacher == null) {
            return envelope(401, "token失效", null);
        }
        switch (name) {
            case "jzg/getJzgInfo":
                return ok(teacherInfo(teacher));
            case "dict/2.0/std_pe_kqlx":
                return ok(attendanceTypes());
            case "cjhs/getHsGz":
                return ok(scoreRules());
            case "bj/getClassInfo":
                return ok(classInfo(teacher, null));
            case "bj/getClassInfoByBjIds":
                return ok(classInfo(teacher, strings(array(body))));
            case "xs/getStudentInfoByBjIds":
                return ok(students(teacher, strings(array(body))));
            case "tnjn/getTnjnListCsxm":
                return ok(skillTypes(array(q.get("json") == null ? null : q.get("json").getBytes(StandardCharsets.UTF_8))));
            case "tzjk/getTzjkList":
                return ok(healthTypes(array(body)));
            case "tjjl/getTjXmList":
                return ok(weightTypes());
            case "kb/getKbByCourseTime":
                return ok(courses(teacher, date(q.get("startTime")), date(q.get("endTime"))));
            case "kq/addKqs":
                return ok(addAttendance(teacher, array(body)));
            case "csjl/addCsJls":
                return ok(addTests(array(body)));
            case "tjjl/addCsJls":
                return ok(addWeights(array(body)));
            default: // csjl/delCsJls: code and result at the top level
                List<String> ids = strings(array(body));
                synchronized (this) {
                    for (String id : ids) {
                        tests.remove(id);
                        deleted.add(id);
                    }
                }
                ObjectNode reply = envelope(200, "ok", null);
                reply.remove("data");
                reply.put("result", true);
                return reply;
        }
    }

    // ------------------------------------------------------------------ captcha, login, tokens

    private void captcha(HttpExchange ex, String uuid) throws IOException {
        if (uuid.isEmpty()) {
            send(ex, 404, "text/plain; charset=UTF-8", "no uuid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            captchas.values().removeIf(c -> now - c.createdMs > CAPTCHA_TTL_MS);
            captchas.put(uuid, new Captcha(code.toString(), now));
            lastCaptchaUuid = uuid;
        }
        send(ex, 200, "image/png", drawCaptcha(code.toString()));
    }

    private byte[] drawCaptcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(236, 242, 248));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            AffineTransform saved = g.getTransform();
            g.setColor(new Color(20 + random.nextInt(90), 20 + random.nextInt(90), 60 + random.nextInt(90)));
            g.rotate((random.nextDouble() - 0.5) * 0.5, 20 + i * 27, 22);
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 27, 33);
            g.setTransform(saved);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonNode login(Map<String, String> q) {
        String account = q.get("account");
        String uid = q.get("uid");
        String vcode = q.get("vcode");
        synchronized (this) {
            Captcha c = uid == null ? null : captchas.get(uid);
            if (c == null || System.currentTimeMillis() - c.createdMs > CAPTCHA_TTL_MS
                    || vcode == null || !c.code.equalsIgnoreCase(vcode.trim())) {
                return envelope(400, "验证码错误", null);
            }
        }
        JsonNode teacher = find("teachers", "account", account);
        if (teacher == null || q.get("pwd") == null
                || !q.get("pwd").equalsIgnoreCase(md5Upper("{MD5}" + account + text(teacher, "password")))) {
            return envelope(400, "用户名或密码错误", null);
        }
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String token = hex(raw);
        long expiresAt = System.currentTimeMillis() / 1000 + TOKEN_TTL_S;
        synchronized (this) {
            captchas.remove(uid);
            tokens.put(token, new Token(text(teacher, "teacher_id"), expiresAt));
        }
        ObjectNode d = M.createObjectNode();
        d.put("token", token);
        // a lifetime in seconds: the app adds it to its own login time
        d.put("expiration", TOKEN_TTL_S);
        return envelope(200, "登录成功", d);
    }

    /** The teacher whose live token is in the header ("Bearer <token>" or the bare token), or null. */
    private JsonNode teacherOf(String header) {
        if (header == null) {
            return null;
        }
        String token = header.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        Token t;
        synchronized (this) {
            t = tokens.get(token);
            if (t != null && t.expiresAt <= System.currentTimeMillis() / 1000) {
                tokens.remove(token);
                t = null;
            }
        }
        return t == null ? null : find("teachers", "teacher_id", t.teacherId);
    }

    private static String md5Upper(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ reads

    private ObjectNode teacherInfo(JsonNode t) {
        ObjectNode n = M.createObjectNode();
        n.put("ZGH", text(t, "teacher_id"));
        n.put("XM", text(t, "name"));
        n.put("XB", text(t, "gender"));
        n.put("MZ_NAME", text(t, "nation"));
        n.put("TENANT_ID", text(t, "tenant_id"));
        n.put("LXDH", text(t, "phone"));
        return n;
    }

    private ArrayNode attendanceTypes() {
        ArrayNode a = M.createArrayNode();
        for (JsonNode t : data.path("attendance_types")) {
            a.addObject().put("CODE", text(t, "code")).put("NAME", text(t, "name"))
                    .put("SORT", t.path("sort").asInt()).put("SHORTNAME", text(t, "color"));
        }
        return a;
    }

    /** Rule groups of the data file, one row per band edge. */
    private ObjectNode scoreRules() {
        ObjectNode d = M.createObjectNode();
        ArrayNode tzjk = d.putArray("tzjk");
        ArrayNode jncs = d.putArray("jncs");
        for (JsonNode r : data.path("score_rules")) {
            boolean skill = "jncs".equals(text(r, "kind"));
            for (JsonNode b : r.path("bands")) {
                (skill ? jncs : tzjk).addObject().put("XM_ID", text(r, "xm_id")).put("XNDM", text(r, "xn_dm"))
                        .put("NJDM", text(r, "grade_code")).put("XQDM", skill ? text(r, "xq_dm") : "")
                        .put("XB", r.path("gender").asInt()).put("DD", b.get(1).asInt())
                        .put("DF", b.get(2).asDouble()).put("CJ", b.get(0).asDouble())
                        .put("CLDW", cldw(text(r, "xm_id")));
            }
        }
        return d;
    }

    /** The teacher's classes (only those in `only`, when given) with counts from the students. */
    private ObjectNode classInfo(JsonNode t, List<String> only) {
        ObjectNode d = M.createObjectNode();
        d.put("xnDm", text(data.path("term"), "xn_dm"));
        d.put("xqDm", text(data.path("term"), "xq_dm"));
        ArrayNode list = d.putArray("bjList");
        for (JsonNode c : data.path("classes")) {
            String id = text(c, "class_id");
            if (!teaches(t, id) || (only != null && !only.contains(id))) {
                continue;
            }
            int man = 0;
            int woman = 0;
            for (JsonNode s : data.path("students")) {
                if (id.equals(text(s, "class_id"))) {
                    if (s.path("gender").asInt() == 2) {
                        woman++;
                    } else {
                        man++;
                    }
                }
            }
            list.addObject().put("CLASS_ID", id).put("CLASS_NAME", text(c, "class_name"))
                    .put("COUNT", man + woman).put("MAN", man).put("WOMAN", woman).put("NJDM", text(c, "grade_code"));
        }
        return d;
    }

    private ArrayNode students(JsonNode t, List<String> classIds) {
        ArrayNode a = M.createArrayNode();
        for (JsonNode s : data.path("students")) {
            String cls = text(s, "class_id");
            if (classIds.contains(cls) && teaches(t, cls)) {
                a.addObject().put("STUDENT_ID", text(s, "student_id")).put("STUDENT_NAME", text(s, "name"))
                        .put("CLASS_ID", cls).put("GENDER", s.path("gender").asInt());
            }
        }
        return a;
    }

    /** One inner array per query element: the skill items of that (year, grade, semester). */
    private ArrayNode skillTypes(ArrayNode query) {
        ArrayNode a = M.createArrayNode();
        for (JsonNode qe : query) {
            ArrayNode inner = a.addArray();
            for (JsonNode i : data.path("skill_test_items")) {
                if (text(i, "grade_code").equals(text(qe, "njdm")) && text(i, "xn_dm").equals(text(qe, "xndm"))
                        && text(i, "xq_dm").equals(text(qe, "xqdm"))) {
                    String xm = text(i, "xm_id");
                    inner.addObject().put("TNJN_ID", text(i, "tnjn_id")).put("XM_ID", xm)
                            .put("XMMC", text(project(xm), "xmmc")).put("XB", text(i, "gender")).put("CLDW", cldw(xm))
                            .put("NJDM", text(i, "grade_code")).put("XNDM", text(i, "xn_dm")).put("XQDM", text(i, "xq_dm"));
                }
            }
        }
        return a;
    }

    /** One group per distinct (year, grade) asked for, with its health-standard items. */
    private ArrayNode healthTypes(ArrayNode query) {
        ArrayNode a = M.createArrayNode();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonNode qe : query) {
            String nj = text(qe, "njdm");
            String xn = text(qe, "xndm");
            if (!seen.add(xn + "|" + nj)) {
                continue;
            }
            ObjectNode group = a.addObject().put("xndm", xn).put("njdm", nj);
            ArrayNode beans = group.putArray("tempBeans");
            for (JsonNode i : data.path("health_standard_items")) {
                if (text(i, "grade_code").equals(nj) && text(i, "xn_dm").equals(xn)) {
                    String xm = text(i, "xm_id");
                    beans.addObject().put("id", text(i, "id")).put("xmid", xm).put("xmmc", text(project(xm), "xmmc"))
                            .put("xb", text(i, "gender")).put("cldw", cldw(xm));
                }
            }
        }
        return a;
    }

    private ArrayNode weightTypes() {
        ArrayNode a = M.createArrayNode();
        for (JsonNode id : data.path("body_check_items")) {
            a.addObject().put("XM_ID", id.asText()).put("XMMC", text(project(id.asText()), "xmmc")).put("CLDW", cldw(id.asText()));
        }
        return a;
    }

    /** The teacher's sessions dated within [start, end]; "day" in the data is an offset from today. */
    private ArrayNode courses(JsonNode t, LocalDate start, LocalDate end) {
        List<ObjectNode> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        for (JsonNode c : data.path("courses")) {
            LocalDate day = today.plusDays(c.path("day").asLong());
            if (!text(c, "teacher_id").equals(text(t, "teacher_id")) || day.isBefore(start) || day.isAfter(end)) {
                continue;
            }
            JsonNode cls = find("classes", "class_id", text(c, "class_id"));
            ObjectNode n = M.createObjectNode();
            n.put("ID", text(c, "course_id")).put("NAME", text(c, "name"))
                    .put("START_TIME", day.atTime(LocalTime.parse(text(c, "start"))).atZone(zone).toInstant().toEpochMilli())
                    .put("END_TIME", day.atTime(LocalTime.parse(text(c, "end"))).atZone(zone).toInstant().toEpochMilli())
                    .put("CLASS_ID", text(c, "class_id")).put("TEACHER_ID", text(c, "teacher_id"))
                    .put("XNDM", text(data.path("term"), "xn_dm")).put("XQDM", text(data.path("term"), "xq_dm"))
                    .put("NJDM", text(cls, "grade_code"));
            list.add(n);
        }
        list.sort(Comparator.comparingLong(n -> n.get("START_TIME").asLong()));
        return M.createArrayNode().addAll(list);
    }

    // ------------------------------------------------------------------ uploads

    /** Upserts by kqAppId the records whose course, student (in the course's class), type and teacher check out. */
    private ArrayNode addAttendance(JsonNode t, ArrayNode records) {
        ArrayNode accepted = M.createArrayNode();
        for (JsonNode r : records) {
            String id = text(r, "kqAppId");
            JsonNode course = find("courses", "course_id", text(r, "kcId"));
            JsonNode student = find("students", "student_id", text(r, "xjh"));
            if (id.isEmpty() || course == null || student == null
                    || !text(student, "class_id").equals(text(course, "class_id"))
                    || find("attendance_types", "code", text(r, "kqLx")) == null
                    || !text(r, "kqr").equals(text(t, "teacher_id"))) {
                continue;
            }
            synchronized (this) {
                attendance.remove(id);
                attendance.put(id, ((ObjectNode) r).deepCopy());
            }
            accepted.add(id);
        }
        return accepted;
    }

    /** Upserts by csJlAppId, with level and score recomputed from the server's own rules. */
    private ArrayNode addTests(ArrayNode records) {
        ArrayNode accepted = M.createArrayNode();
        for (JsonNode r : records) {
            String id = text(r, "csJlAppId");
            if (id.isEmpty() || !r.path("cscj").isNumber() || find("students", "student_id", text(r, "xjh")) == null) {
                continue;
            }
            ObjectNode stored = ((ObjectNode) r).deepCopy();
            score(stored);
            synchronized (this) {
                tests.put(id, stored);
            }
            accepted.add(id);
        }
        return accepted;
    }

    private ArrayNode addWeights(ArrayNode records) {
        ArrayNode accepted = M.createArrayNode();
        for (JsonNode r : records) {
            String id = text(r, "tjJlAppId");
            if (id.isEmpty() || !r.path("cscj").isNumber() || find("students", "student_id", text(r, "xsid")) == null) {
                continue;
            }
            synchronized (this) {
                weights.put(id, ((ObjectNode) r).deepCopy());
            }
            accepted.add(id);
        }
        return accepted;
    }

    /**
     * Level and score of a test record by the rule bands that match its project, year, grade,
     * gender (and semester for skill records). Time units: the first edge the value is at or under,
     * else the last; other units: the largest edge at or under the value, else the first.
     * Null when no rule applies (weight records, unknown projects).
     */
    private void score(ObjectNode rec) {
        rec.putNull("level");
        rec.putNull("score");
        String jfbz = text(rec, "jfbz");
        String kind = "1".equals(jfbz) ? "jncs" : "2".equals(jfbz) ? "tzjk" : null;
        if (kind == null) {
            return;
        }
        double v = rec.path("cscj").asDouble();
        List<JsonNode> bands = new ArrayList<>();
        for (JsonNode g : data.path("score_rules")) {
            if (kind.equals(text(g, "kind")) && text(g, "xm_id").equals(text(rec, "xmId"))
                    && text(g, "xn_dm").equals(text(rec, "xn")) && text(g, "grade_code").equals(text(rec, "nj"))
                    && text(g, "gender").equals(text(rec, "csxb"))
                    && ("tzjk".equals(kind) || text(rec, "xq").isEmpty() || text(rec, "xq").equals(text(g, "xq_dm")))) {
                for (JsonNode b : g.path("bands")) {
                    bands.add(b);
                }
            }
        }
        if (bands.isEmpty()) {
            return;
        }
        bands.sort(Comparator.comparingDouble(b -> b.get(0).asDouble()));
        JsonNode pick = null;
        if (isTime(text(project(text(rec, "xmId")), "unit"))) {
            for (JsonNode b : bands) {
                if (pick == null && v <= b.get(0).asDouble()) {
                    pick = b;
                }
            }
            pick = pick == null ? bands.get(bands.size() - 1) : pick;
        } else {
            for (JsonNode b : bands) {
                if (v >= b.get(0).asDouble()) {
                    pick = b;
                }
            }
            pick = pick == null ? bands.get(0) : pick;
        }
        rec.put("level", pick.get(1).asInt());
        rec.put("score", pick.get(2).asDouble());
    }

    private static boolean isTime(String dw) {
        return dw.contains("秒") || dw.equals("分") || dw.startsWith("分 ");
    }

    // ------------------------------------------------------------------ update check and APK

    private JsonNode apkInfo() {
        JsonNode v = data.path("app_version");
        boolean available = v.path("available").asBoolean(false);
        ObjectNode d = M.createObjectNode();
        d.put("versionCode", available ? v.path("version_code").asInt() : 0);
        d.put("url", available ? text(v, "url") : "");
        d.put("versionName", text(v, "version_name"));
        return ok(d);
    }

    /** Serves the placeholder APK at /pe/{url} while the data offers it; single byte ranges are honoured. */
    private void download(HttpExchange ex, String rel) throws IOException {
        JsonNode v = data.path("app_version");
        String method = ex.getRequestMethod();
        if (!v.path("available").asBoolean(false) || !rel.equals(text(v, "url"))
                || !("GET".equals(method) || "HEAD".equals(method))) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0;
        int to = apk.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, apk.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                send(ex, 416, "text/plain; charset=UTF-8", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"apk-" + text(v, "version_code") + "\"");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(apk, from, part, 0, part.length);
        send(ex, status, "application/vnd.android.package-archive", part);
    }

    /** A small zip standing for the APK file (generated, not a real package). */
    private static byte[] placeholderApk(JsonNode v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            String text = "Placeholder APK of the PE platform stand-in, version " + text(v, "version_name")
                    + " (" + text(v, "version_code") + ")\n";
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ multipart upload

    /** Parses a multipart/form-data body, keeps its parts and lists them back (name, filename, type, size). */
    private JsonNode upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = BOUNDARY.matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) {
            return envelope(400, "请求应为multipart/form-data", null);
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.UTF_8);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.UTF_8);
        ArrayNode parts = M.createArrayNode();
        ArrayNode listed = M.createArrayNode();
        int at = indexOf(body, dash, 0);
        // each part: the delimiter, CRLF, headers, an empty line, the bytes; "--" after the delimiter ends the body
        while (at >= 0 && at + dash.length + 1 < body.length && body[at + dash.length] != '-') {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) {
                return envelope(400, "multipart数据不完整", null);
            }
            ObjectNode part = M.createObjectNode();
            String headers = new String(body, at + dash.length + 2, headersEnd - at - dash.length - 2, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher d = DISPOSITION.matcher(line);
                    while (d.find()) {
                        part.put(d.group(1), d.group(2));
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.put("type", line.substring("content-type:".length()).trim());
                }
            }
            byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            listed.add(part.deepCopy().put("size", bytes.length));
            parts.add(part.put("bytes", bytes));
            at = end + 2;
        }
        synchronized (this) {
            uploads.add(parts);
        }
        return ok(listed);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static ObjectNode envelope(int code, String msg, JsonNode payload) {
        ObjectNode n = M.createObjectNode();
        n.put("code", code);
        n.put("msg", msg);
        n.set("data", payload);
        return n;
    }

    private static ObjectNode ok(JsonNode payload) {
        return envelope(200, "ok", payload);
    }

    /** A field as text; missing or JSON null give "". */
    private static String text(JsonNode n, String key) {
        JsonNode c = n == null ? null : n.get(key);
        return c == null || c.isNull() ? "" : c.asText();
    }

    private JsonNode find(String table, String key, String value) {
        for (JsonNode row : data.path(table)) {
            if (text(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private JsonNode project(String xmId) {
        return find("projects", "xm_id", xmId);
    }

    /** The unit as the client wants it: JSON text inside a string, {"dw","ws","sffs"}. */
    private String cldw(String xmId) {
        JsonNode p = project(xmId);
        ObjectNode u = M.createObjectNode().put("dw", text(p, "unit")).put("ws", text(p, "ws")).put("sffs", text(p, "sffs"));
        return u.toString();
    }

    private boolean teaches(JsonNode t, String classId) {
        for (JsonNode c : t.path("classes")) {
            if (c.asText().equals(classId)) {
                return true;
            }
        }
        return false;
    }

    private static ArrayNode array(byte[] body) {
        try {
            JsonNode n = body == null || body.length == 0 ? null : M.readTree(body);
            if (n != null && n.isArray()) {
                return (ArrayNode) n;
            }
        } catch (IOException e) {
            // falls through to the error below
        }
        throw new IllegalArgumentException("请求数据应为JSON数组");
    }

    private static List<String> strings(ArrayNode a) {
        List<String> list = new ArrayList<>();
        for (JsonNode n : a) {
            if (n.isValueNode() && !n.isNull() && !n.asText().isEmpty()) {
                list.add(n.asText());
            }
        }
        return list;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            throw new IllegalArgumentException("日期格式应为yyyy-MM-dd: " + s);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
