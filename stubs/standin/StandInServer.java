/*
 * Stand-in for the servers the app talks to: the payroll web service (every
 * https://*.example/WebService.asmx/<method> address of the app). It is a small HTTPS server on
 * 127.0.0.1:443; the JVM that runs the app reaches it through stubs/hosts and the trust store
 * that build/prepare.sh makes. Every reply is computed from the seed data (seed.json beside this
 * file) and from what has been sent to it since it started.
 *
 * Run: java -cp <classes and org.json> standin.StandInServer <seed.json> <server.jks>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static JSONObject seed;

    public static void main(String[] args) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in server listening on 127.0.0.1:443");
    }

    /** Sends /WebService.asmx/NAME to the static method NAME(Map) of this class. */
    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if (!body.startsWith("{")) {
            params.putAll(form(body));
        }
        int status = 200;
        String reply;
        try {
            Method method = StandInServer.class.getDeclaredMethod(path.substring(path.lastIndexOf('/') + 1), Map.class);
            reply = String.valueOf(method.invoke(null, params));
        } catch (NoSuchMethodException e) {
            status = 404;
            reply = "no such method: " + path;
        } catch (InvocationTargetException | IllegalAccessException e) {
            status = 500;
            reply = String.valueOf(e.getCause());
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The first object of the seed array whose field equals value, or null. */
    static JSONObject find(String array, String field, String value) {
        JSONArray rows = seed.getJSONArray(array);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt(field)).equalsIgnoreCase(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- sign-in and company selection

    static String AppLoginCheck(Map<String, String> p) {
        JSONObject user = find("users", "UserName", p.get("userName"));
        if (user == null || !user.getString("Password").equals(p.get("Password"))) {
            return JSONObject.quote("false");
        }
        return JSONObject.quote("true_" + user.getInt("UserID"));
    }

    static String AppCompanyLoad(Map<String, String> p) {
        JSONObject user = find("users", "UserID", p.get("UserID"));
        JSONArray companies = new JSONArray();
        JSONArray ids = user == null ? new JSONArray() : user.getJSONArray("Companies");
        for (int i = 0; i < ids.length(); i++) {
            companies.put(find("companies", "CompanyID", ids.get(i).toString()));
        }
        return new JSONObject().put("CompanyLoad", companies).toString();
    }
}
