/*
 * A stand-in for the BI server, which can't be had here: a small DataSnap-style REST server that answers
 * the calls the app makes (webservice/http/WebServiceHelper) in the shapes its parsers read
 * (webservice/json/*Parser). Plain http on 127.0.0.1, JDK only (com.sun.net.httpserver), no outside library.
 *
 * Everything it answers is computed on each call from the data file bi-data.txt beside this file (tokens,
 * users, dashboards with their dimensions, measurements, panels and source rows): dimension items and their
 * ids come from the rows in order of first appearance; rows with the same dimension items are summed into one
 * fact row whose row-count column says how many source rows it holds. Sessions live in memory.
 *
 * Calls (paths under /datasnap/rest/):
 *   TBiViewDSServerModule/BiLogin/2/BiCloud/{token}/{user}/{password}/{lang}/{device}    (GET)
 *   TBiViewDSServerModule/BiLogin/2/BiCloud/{token}  body {"_parameters":[user,password,lang,device]}  (POST)
 *   CloseSession/                                             Pragma: dssession={id}
 *   TBiViewDSServerModule/BimoGetDashboardList/{billable}     Pragma: dssession={id}
 *   TBiViewDSServerModule/BimoGetDashView/{dashViewId}        Pragma: dssession={id}
 *   TBiViewDSServerModule/BimoGetDashViewData/{dashViewId}/{lastChange}  Pragma: dssession={id}
 * The three Bimo calls answer HTTP 401 to an unknown or closed session (the app then logs in again).
 * The app has no incremental load (it always sends lastChange 0 and appends what it gets), so every
 * BimoGetDashViewData answer holds all rows.
 *
 * In a test:  BiServer server = new BiServer(0).start(); ... server.getPort() ... server.stop();
 * From a shell (project root):  java -cp <classes> si.elrarix.biview.stubserver.BiServer <port> [data file]
 */
package si.elrarix.biview.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BiServer {

    /** The data file, relative to the project root (where surefire and the start command run). */
    public static final String DATA_FILE = "stubs/server/si/elrarix/biview/stubserver/bi-data.txt";

    /** The address it listens on: the host of the app's server row. */
    public static final String HOST = "127.0.0.1";

    private static final String ROOT = "/datasnap/rest/";

    private final int requestedPort;
    private final File dataFile;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** @param port the port to listen on, 0 for a free one (see getPort) */
    public BiServer(int port) {
        this(port, null);
    }

    /** @param dataFile the data file to serve, or null for DATA_FILE (or bi-data.txt on the class path) */
    public BiServer(int port, File dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile;
    }

    public synchronized BiServer start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 0);
            server.createContext(ROOT, this::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "BiServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port it listens on (the free port picked when it was given 0). */
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** True while the session id given by BiLogin has not been closed. */
    public boolean isSessionLive(String sessionId) {
        return sessionId != null && sessions.contains(sessionId);
    }

    /** Ends every session, as a server restart would: the next Bimo call gets 401. */
    public void endSessions() {
        sessions.clear();
    }

    /** How many requests named this method (BiLogin, CloseSession, BimoGetDashView...) it has had. */
    public int calls(String method) {
        AtomicInteger n = calls.get(method);
        return n == null ? 0 : n.get();
    }

    public static void main(String[] args) throws IOException {
        BiServer s = new BiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? new File(args[1]) : null).start();
        System.out.println("BiServer listening on http://" + HOST + ":" + s.getPort());
    }

    // ---------------------------------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String[] p = ex.getRequestURI().getRawPath().substring(ROOT.length()).split("/", -1);
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            String method = p[0].equals("TBiViewDSServerModule") && p.length > 1 ? p[1] : p[0];
            calls.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();

            if (method.equals("BiLogin")) {
                answer = login(p, ex.getRequestMethod().equals("POST") ? strings(body) : null);
            } else if (method.equals("CloseSession")) {
                String id = session(ex);
                answer = json(result(id != null && sessions.remove(id) ? "1" : "0;Unknown session"));
            } else if (!method.startsWith("BimoGet")) {
                status = 404;
                answer = json(obj("error", "Unknown call " + method));
            } else if (!isSessionLive(session(ex))) {
                status = 401;
                answer = json(obj("error", "Session has expired or is unknown"));
            } else {
                Data data = Data.load(dataFile);
                Dash dash = p.length > 2 && !method.equals("BimoGetDashboardList") ? data.dash(Integer.parseInt(p[2])) : null;
                if (method.equals("BimoGetDashboardList")) {
                    answer = json(result(data.dashboardList()));
                } else if (dash == null) {
                    status = 404;
                    answer = json(obj("error", "No dash view " + (p.length > 2 ? p[2] : "")));
                } else if (method.equals("BimoGetDashView")) {
                    answer = json(result(dash.view()));
                } else if (method.equals("BimoGetDashViewData") && p.length > 3) {
                    Long.parseLong(p[3]); // lastChange: all rows are sent whatever it is (see the top)
                    answer = json(result(dash.data()));
                } else {
                    status = 404;
                    answer = json(obj("error", "Unknown call " + method));
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            answer = json(obj("error", String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** BiLogin: p = [TBiViewDSServerModule, BiLogin, 2, BiCloud, token, user, password, ...]; posted = the _parameters. */
    private String login(String[] p, List<String> posted) throws IOException {
        List<String> args = posted != null ? posted : Arrays.asList(p).subList(Math.min(5, p.length), p.length);
        if (p.length < 5 || args.size() < 2) {
            return json(result("0;Token, user name and password are needed", ""));
        }
        Data data = Data.load(dataFile);
        if (!data.tokens.contains(p[4])) {
            return json(result("0;Unknown server token", ""));
        }
        if (!args.get(1).equals(data.users.get(args.get(0)))) {
            return json(result("0;Invalid username or password", ""));
        }
        String id = UUID.randomUUID().toString().toUpperCase();
        sessions.add(id);
        return json(result("1;Login successful", id));
    }

    /** The session id of the "Pragma: dssession=<id>" header, or null. */
    private static String session(HttpExchange ex) {
        String pragma = ex.getRequestHeaders().getFirst("Pragma");
        int i = pragma == null ? -1 : pragma.indexOf("dssession=");
        if (i < 0) {
            return null;
        }
        String id = pragma.substring(i + "dssession=".length());
        return id.split(",")[0].trim();
    }

    /** The strings of the "_parameters" array of a posted JSON body. */
    private static List<String> strings(String body) {
        List<String> out = new ArrayList<>();
        int i = body.indexOf('[', Math.max(0, body.indexOf("_parameters")));
        for (; i >= 0 && i < body.length() && body.charAt(i) != ']'; i++) {
            if (body.charAt(i) != '"') {
                continue;
            }
            StringBuilder s = new StringBuilder();
            for (i++; body.charAt(i) != '"'; i++) {
                char c = body.charAt(i);
                if (c == '\\') {
                    c = body.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(body.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
                s.append(c);
            }
            out.add(s.toString());
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------- data file

    /** One "name | key=value | ..." entry of the data file (a dimension, measurement or panel). */
    static class Entry {
        final String name;
        final Map<String, String> at = new HashMap<>();

        Entry(String text) {
            String[] parts = text.split("\\|");
            name = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                at.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
            }
        }

        String get(String key, String byDefault) {
            return at.getOrDefault(key, byDefault);
        }
    }

    static class Data {
        final List<String> tokens = new ArrayList<>();
        final Map<String, String> users = new HashMap<>();
        final List<Dash> dashes = new ArrayList<>();

        static Data load(File file) throws IOException {
            List<String> lines;
            File f = file != null ? file : new File(DATA_FILE);
            if (file != null || f.isFile()) {
                lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = BiServer.class.getResourceAsStream("bi-data.txt")) {
                    if (in == null) {
                        throw new IOException("No data file: " + f.getAbsolutePath());
                    }
                    lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
                }
            }
            Data d = new Data();
            Dash dash = null;
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] kv = line.split("\\s+", 2);
                String key = kv[0], value = kv.length > 1 ? kv[1].trim() : "";
                if (dash == null && !key.equals("token") && !key.equals("user") && !key.equals("dashboard")) {
                    throw new IllegalArgumentException(f + ":" + (n + 1) + ": " + key + " before any dashboard");
                }
                switch (key) {
                    case "token": d.tokens.add(value); break;
                    case "user": d.users.put(value.split("\\s+")[0], value.split("\\s+", 2)[1]); break;
                    case "dashboard":
                        kv = value.split("\\s+", 2);
                        dash = new Dash(Integer.parseInt(kv[0]), kv[1]);
                        d.dashes.add(dash);
                        break;
                    case "category": dash.category = value; break;
                    case "description": dash.description = value; break;
                    case "updated": dash.updated = Long.parseLong(value); break;
                    case "type": dash.type = value; break;
                    case "billable": dash.billable = value; break;
                    case "source": dash.source = value; break;
                    case "dimension": dash.dimensions.add(new Entry(value)); break;
                    case "measurement": dash.measurements.add(new Entry(value)); break;
                    case "panel": dash.panels.add(new Entry(value)); break;
                    case "row": dash.rows.add(value.split("\\s*\\|\\s*")); break;
                    default: throw new IllegalArgumentException(f + ":" + (n + 1) + ": unknown keyword " + key);
                }
            }
            for (Dash x : d.dashes) {
                x.check();
            }
            return d;
        }

        Dash dash(int id) {
            for (Dash x : dashes) {
                if (x.id == id) {
                    return x;
                }
            }
            return null;
        }

        /** BimoGetDashboardList: the categories in order of first appearance, each with its dash views. */
        List<Object> dashboardList() {
            Map<String, List<Object>> categories = new LinkedHashMap<>();
            for (Dash x : dashes) {
                categories.computeIfAbsent(x.category, k -> new ArrayList<>()).add(obj("dashViewId", x.id, "name", x.name,
                        "description", x.description, "updated", x.updated, "type", x.type, "billable", x.billable,
                        "sourceType", x.source, "panelCount", x.panels.size()));
            }
            List<Object> list = new ArrayList<>();
            categories.forEach((name, views) -> list.add(obj("categoryName", name, "dashviews", views)));
            return list;
        }
    }

    /** A dashboard (dash view): dimension and measurement ids are their 1-based places in the file. */
    static class Dash {
        final int id;
        final String name;
        String category = "Dashboards", description = "", type = "TABLE", billable = "Free", source = "DATABASE";
        long updated;
        final List<Entry> dimensions = new ArrayList<>(), measurements = new ArrayList<>(), panels = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();

        Dash(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /** The measurements that have a column in the rows (the others are computed from them: "of"). */
        List<Integer> stored() {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < measurements.size(); i++) {
                if (!measurements.get(i).at.containsKey("of")) {
                    ids.add(i + 1);
                }
            }
            return ids;
        }

        void check() {
            if (dimensions.size() > 6 || measurements.size() > 5) {
                throw new IllegalArgumentException("dashboard " + id + ": at most 6 dimensions and 5 measurements");
            }
            int width = dimensions.size() + stored().size();
            for (String[] row : rows) {
                if (row.length != width) {
                    throw new IllegalArgumentException("dashboard " + id + ": row " + String.join(" | ", row)
                            + " has " + row.length + " values, not " + width);
                }
            }
        }

        int measurementId(String name) {
            for (int i = 0; i < measurements.size(); i++) {
                if (measurements.get(i).name.equals(name)) {
                    return i + 1;
                }
            }
            throw new IllegalArgumentException("dashboard " + id + ": no measurement " + name);
        }

        int dimensionId(String name) {
            for (int i = 0; i < dimensions.size(); i++) {
                if (dimensions.get(i).name.equals(name)) {
                    return i + 1;
                }
            }
            throw new IllegalArgumentException("dashboard " + id + ": no dimension " + name);
        }

        /** The items of dimension d (0-based): value -> item id, numbered 1.. in order of first appearance. */
        Map<String, Integer> items(int d) {
            Map<String, Integer> items = new LinkedHashMap<>();
            for (String[] row : rows) {
                items.putIfAbsent(row[d], items.size() + 1);
            }
            return items;
        }

        /** BimoGetDashView: version first (the parser links the panels to the dash view it makes). */
        Map<String, Object> view() {
            List<Object> panelList = new ArrayList<>();
            int y = 0;
            for (int i = 0; i < panels.size(); i++) {
                Entry e = panels.get(i);
                int height = e.name.equals("KPI") ? 200 : 400;
                Map<String, Object> panel = obj("panelId", i + 1, "type", e.name, "title", e.get("title", ""),
                        "location", obj("x", 0, "y", y, "width", 1024, "height", height));
                y += height;
                if (e.at.containsKey("chartType")) {
                    panel.put("chartType", e.get("chartType", ""));
                }
                if (e.at.containsKey("measurement")) {
                    // the KPI's measurement, by the id of its column (mN) in the data
                    panel.put("kpiMeasuermentId", measurementId(e.get("measurement", "")));
                    panel.put("aggregateType", e.get("aggregate", "VALUE"));
                    panel.put("formatMask", e.get("format", "#,##0.00"));
                }
                if (e.at.containsKey("base")) {
                    panel.put("kpiBaseValue", Long.parseLong(e.get("base", "0")));
                }
                if (e.at.containsKey("fixed")) {
                    panel.put("fixedDimensionId", dimensionId(e.get("fixed", "")));
                }
                panelList.add(panel);
            }
            List<Object> dimensionList = new ArrayList<>();
            for (int d = 0; d < dimensions.size(); d++) {
                Entry e = dimensions.get(d);
                List<Object> items = new ArrayList<>();
                items(d).forEach((value, itemId) -> items.add(obj("itemId", itemId, "value", value)));
                Map<String, Object> dim = obj("dimensionId", d + 1, "name", e.name, "type", e.get("type", "STRING"),
                        "position", e.get("position", "ROW"), "total", e.get("total", "NONE"));
                if (e.at.containsKey("sort")) {
                    dim.put("sort", e.get("sort", ""));
                }
                dim.put("items", items);
                dimensionList.add(dim);
            }
            List<Object> measurementList = new ArrayList<>();
            for (int m = 0; m < measurements.size(); m++) {
                Entry e = measurements.get(m);
                // calcSource: the columns a measurement is read from: its own, or those named by "of"
                List<Object> sources = new ArrayList<>();
                for (String source : e.get("of", e.name).split(",")) {
                    sources.add(measurementId(source.trim()));
                }
                measurementList.add(obj("measurementId", m + 1, "name", e.name, "type", "DATA",
                        "formatMask", e.get("format", "#,##0.00"), "aggregateType", e.get("aggregate", "VALUE"),
                        "total", e.get("total", "SHOW"), "calcSource", sources));
            }
            return obj("version", "1.0", "location", obj("x", 0, "y", 0, "width", 1024, "height", Math.max(y, 400)),
                    "panels", panelList, "dimensions", dimensionList, "measurements", measurementList);
        }

        /** BimoGetDashViewData: rows with the same items summed; meta before newRows, newRows last. */
        Map<String, Object> data() {
            List<Integer> stored = stored();
            List<Object> meta = new ArrayList<>();
            meta.add("rowId");
            for (int d = 0; d < dimensions.size(); d++) {
                meta.add("d" + (d + 1));
            }
            for (int m : stored) {
                meta.add("m" + m);
            }
            meta.add("c0");

            List<Map<String, Integer>> items = new ArrayList<>();
            for (int d = 0; d < dimensions.size(); d++) {
                items.add(items(d));
            }
            Map<List<Integer>, BigDecimal[]> facts = new LinkedHashMap<>();
            for (String[] row : rows) {
                List<Integer> key = new ArrayList<>();
                for (int d = 0; d < dimensions.size(); d++) {
                    key.add(items.get(d).get(row[d]));
                }
                BigDecimal[] sums = facts.computeIfAbsent(key, k -> {
                    BigDecimal[] zero = new BigDecimal[stored.size() + 1];
                    Arrays.fill(zero, BigDecimal.ZERO);
                    return zero;
                });
                for (int m = 0; m < stored.size(); m++) {
                    sums[m] = sums[m].add(new BigDecimal(row[dimensions.size() + m]));
                }
                sums[stored.size()] = sums[stored.size()].add(BigDecimal.ONE);
            }
            List<Object> newRows = new ArrayList<>();
            facts.forEach((key, sums) -> {
                List<Object> row = new ArrayList<>();
                row.add(newRows.size() + 1);
                row.addAll(key);               // dimension item ids: JSON integers
                row.addAll(Arrays.asList(sums)); // values and the row count: JSON decimals
                newRows.add(row);
            });
            return obj("changeTimestamp", updated, "records", newRows.size(), "meta", meta, "newRows", newRows);
        }
    }

    // ---------------------------------------------------------------------------------------- JSON

    /** {"result":[value, more...]}, the DataSnap answer shape. */
    private static Map<String, Object> result(Object... values) {
        return obj("result", new ArrayList<>(Arrays.asList(values)));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Maps, lists, strings, integers; a BigDecimal is always written with a decimal point (3 -> 3.0). */
    static String json(Object value) {
        StringBuilder b = new StringBuilder();
        json(b, value);
        return b.toString();
    }

    private static void json(StringBuilder b, Object value) {
        if (value instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(sep);
                json(b, e.getKey());
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (value instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) value) {
                b.append(sep);
                json(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (value instanceof String) {
            b.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        } else if (value instanceof BigDecimal) {
            BigDecimal d = (BigDecimal) value;
            b.append(d.setScale(Math.max(d.scale(), 1)).toPlainString());
        } else {
            b.append(value);
        }
    }
}
