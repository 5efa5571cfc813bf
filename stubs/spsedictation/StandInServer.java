/*
 * Stand-in for the organization's server, which can't be had here: a small HTTP server written
 * from the app's callers in ListAppsActivity. It answers LoginServlet, GetDepartmentsServlet and
 * ArchiveSMSServlet (tu = getorg, updwhite) with the XML that DomainObject parses, reads the
 * parameters with the protocol's Encrypter, takes its users, organizations, departments and first
 * whitelists from a data file (stubs/organizations.txt) and keeps the whitelists in memory.
 * Start: java -cp target/classes:target/test-classes spsedictation.StandInServer PORT [DATA FILE]
 */
package spsedictation;

import com.calvilor.pledgewhitelist.Encrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, List<String[]>> departments = new HashMap<>();
    /** Whitelist of each organization or department key: package, app name, order, inter. */
    private final Map<String, List<String[]>> whitelists = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                users.put(f[1], f);
            } else if (f[0].equals("organization")) {
                departments.put(f[1], new ArrayList<>());
                whitelists.put(f[1], new ArrayList<>());
            } else if (f[0].equals("department")) {
                departments.get(f[1]).add(new String[] {f[2], f[3]});
                whitelists.put(f[2], new ArrayList<>());
            } else if (f[0].equals("whitelistapp")) {
                whitelists.get(f[1]).add(new String[] {f[2], f[3], f[4], f[5]});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/spsedictation/LoginServlet", ex -> reply(ex, login(params(ex))));
        server.createContext("/spsedictation/GetDepartmentsServlet", ex -> reply(ex, departments(params(ex))));
        server.createContext("/spsedictation/ArchiveSMSServlet", ex -> reply(ex, archive(params(ex))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The whitelist held for an organization or department key. */
    public List<String[]> whitelist(String key) {
        return whitelists.get(key);
    }

    private String login(Map<String, String> p) {
        String[] user = users.get(p.get("dswu"));
        if (user == null || !user[2].equals(p.get("rpctr"))) {
            return error("Wrong user ID or password");
        }
        return "<user><userkey>" + user[3] + "</userkey><adminOrgKey>" + user[4] + "</adminOrgKey></user>";
    }

    private String departments(Map<String, String> p) {
        List<String[]> depts = departments.get(p.get("orgKey"));
        if (depts == null) {
            return error("Unknown organization");
        }
        StringBuilder xml = new StringBuilder("<deptList>");
        for (String[] d : depts) {
            xml.append("<department><key>").append(d[0]).append("</key><name>").append(escape(d[1]))
                    .append("</name></department>");
        }
        return xml.append("</deptList>").toString();
    }

    private String archive(Map<String, String> p) {
        String key = p.containsKey("deptKey") ? p.get("deptKey") : p.get("orgKey");
        if (!whitelists.containsKey(key)) {
            return error("Unknown organization or department");
        }
        if ("getorg".equals(p.get("tu"))) {
            StringBuilder xml = new StringBuilder("<orgCustomize><domainobjectlist>");
            for (String[] app : whitelists.get(key)) {
                xml.append("<whitelistapp><package>").append(escape(app[0])).append("</package><appName>")
                        .append(escape(app[1])).append("</appName><appOrder>").append(app[2])
                        .append("</appOrder><inter>").append(app[3]).append("</inter></whitelistapp>");
            }
            return xml.append("</domainobjectlist></orgCustomize>").toString();
        }
        if ("updwhite".equals(p.get("tu"))) {
            List<String[]> apps = new ArrayList<>();
            for (int i = 1; p.containsKey("pk" + i); i++) {
                apps.add(new String[] {p.get("pk" + i), p.get("ap" + i), p.get("order" + i),
                        "1".equals(p.get("inter" + i)) ? "1" : "0"});
            }
            whitelists.put(key, apps);
            return "<user></user>";
        }
        return error("Unknown request");
    }

    private static String error(String message) {
        return "<error><message>" + message + "</message></error>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The query's parameters, URL-decoded and then decoded with the protocol's Encrypter. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq),
                        Encrypter.decryptString(URLDecoder.decode(pair.substring(eq + 1), "utf-8")));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/organizations.txt");
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }
}
