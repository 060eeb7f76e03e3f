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

import java.io.File;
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
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static JSONObject seed;
    /** Employees registered since the start, after the seed's own. */
    static final JSONArray employees = new JSONArray();
    static File uploads;

    public static void main(String[] args) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.getJSONArray("employees").length(); i++) {
            employees.put(seed.getJSONArray("employees").getJSONObject(i));
        }
        uploads = new File(new File(args[1]).getParentFile(), "uploads");
        uploads.mkdirs();
        Gateway.start(new File(new File(args[1]).getParentFile(), "uidai.p12"), new File(new File(args[1]).getParentFile(), "sms"));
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
        if (!path.startsWith("/WebService.asmx/")) {
            String[] answer = Gateway.answer(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("QT_API_KEY"));
            send(exchange, path, Integer.parseInt(answer[0]), answer[1]);
            return;
        }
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
        send(exchange, path, status, reply);
    }

    static void send(HttpExchange exchange, String path, int status, String reply) throws IOException {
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

    /** The seed rows whose field equals value (all rows when field is null), as a new array. */
    static JSONArray rows(String array, String field, Object value) {
        JSONArray all = seed.getJSONArray(array);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (field == null || String.valueOf(all.getJSONObject(i).opt(field)).equals(String.valueOf(value))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject company(Map<String, String> p) {
        JSONObject company = find("companies", "DBName", p.get("DBName"));
        if (company == null) {
            throw new IllegalArgumentException("unknown company database " + p.get("DBName"));
        }
        return company;
    }

    static LocalDate date(String text) {
        return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("d-MM-yyyy"));
    }

    static JSONObject rules() {
        return seed.getJSONObject("rules");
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

    // ---- the registration form's lists

    static String dashBoardComboLoad(Map<String, String> p) {
        JSONObject company = company(p);
        if (Integer.parseInt(p.get("Version")) < company.getInt("MinAppVersion")) {
            return "LOCKED";
        }
        String db = company.getString("DBName");
        return new JSONObject()
                .put("DashBoardComboLoad", rows("branches", "DBName", db))
                .put("DashBoardComboLoad1", rows("motherTongues", null, null))
                .put("DashBoardComboLoad2", rows("designations", "DBName", db))
                .put("DashBoardComboLoad3", rows("genders", null, null))
                .put("DashBoardComboLoad4", rows("states", null, null))
                .put("DashBoardComboLoad5", rows("documents", null, null))
                .put("DashBoardComboLoad6", rows("paymentModes", null, null))
                .put("DashBoardComboLoad7", rows("banks", null, null))
                .put("DashBoardComboLoad8", rows("maritalStatuses", null, null)).toString();
    }

    static String postinOrderClientLoad(Map<String, String> p) {
        company(p);
        return new JSONObject().put("ClientList", rows("clients", "BranchID", p.get("selectedBranchID"))).toString();
    }

    static String postinOrderSiteLoad(Map<String, String> p) {
        company(p);
        JSONArray sites = new JSONArray();
        JSONArray ofClient = rows("sites", "ClientID", p.get("selectedClientID"));
        for (int i = 0; i < ofClient.length(); i++) {
            if (String.valueOf(ofClient.getJSONObject(i).get("BranchID")).equals(p.get("selectedBranchID"))) {
                sites.put(ofClient.getJSONObject(i));
            }
        }
        return new JSONObject().put("SiteLoad", sites).toString();
    }

    static String destrictLoad(Map<String, String> p) {
        company(p);
        return new JSONObject().put("District", rows("districts", "StateMasterID", p.get("stateID"))).toString();
    }

    static String talukaLoad(Map<String, String> p) {
        company(p);
        return new JSONObject().put("District", rows("talukas", "DistrictMasterID", p.get("districtID"))).toString();
    }

    static String GetBankBranch(Map<String, String> p) {
        company(p);
        return new JSONObject().put("GetBankBranch", rows("bankBranches", "BankMasterID", p.get("BankID"))).toString();
    }

    // ---- date checks: answers "true" or "false"

    /** A joining date may not lie in the future, nor further back than the rule allows. */
    static String AppJoiningDate(Map<String, String> p) {
        company(p);
        LocalDate joining = date(p.get("date"));
        LocalDate today = LocalDate.now();
        boolean ok = !joining.isAfter(today) && !joining.isBefore(today.minusDays(rules().getInt("maxJoiningDaysBack")));
        return JSONObject.quote(String.valueOf(ok));
    }

    /** The employee's age on the birth date given must lie within the rule's limits. */
    static String AppBirthDate(Map<String, String> p) {
        company(p);
        int age = Period.between(date(p.get("date")), LocalDate.now()).getYears();
        boolean ok = age >= rules().getInt("minAge") && age <= rules().getInt("maxAge");
        return JSONObject.quote(String.valueOf(ok));
    }

    /** An effect date may not come before the joining date. */
    static String effectDate(Map<String, String> p) {
        return String.valueOf(!date(p.get("effectDate")).isBefore(date(p.get("joingDate"))));
    }

    // ---- saving an employee and uploading files

    /** The number length that a document type requires, 0 for none. */
    static String lengthCheck(Map<String, String> p) {
        company(p);
        JSONObject document = find("documents", "DocumentMasterID", p.get("id"));
        String length = document == null ? "0" : String.valueOf(document.getInt("NoLength"));
        return new JSONObject().put("checkLength", new JSONArray().put(new JSONObject().put("DocumentLength", length))).toString();
    }

    /**
     * Stores an uploaded file (a data URI) under a new name with its type's extension, and answers
     * ["<name>_<ImgID>"]; [""] when the data is not a file.
     */
    static String AppFileUpload(Map<String, String> p) throws IOException {
        company(p);
        String data = p.getOrDefault("Imgfile", "");
        int comma = data.indexOf(";base64,");
        if (!data.startsWith("data:") || comma < 0) {
            return new JSONArray().put("").toString();
        }
        String type = data.substring(5, comma);
        String extension = type.substring(type.indexOf('/') + 1);
        byte[] bytes = Base64.getMimeDecoder().decode(data.substring(comma + 8));
        String name = UUID.randomUUID().toString().replace("-", "") + "." + extension;
        Files.write(new File(uploads, name).toPath(), bytes);
        return new JSONArray().put(name + "_" + p.get("ImgID")).toString();
    }

    /**
     * Registers an employee: a branch of the company, a first name, and every listed document file
     * uploaded. Answers ["<registration number>"], or 0 when it refuses.
     */
    static String AppDashboardDataSave2(Map<String, String> p) {
        JSONObject company = company(p);
        JSONObject personal = new JSONObject(p.get("PersonalDetails"));
        JSONObject branch = find("branches", "BranchMasterID", personal.getString("selectedBranchID"));
        if (branch == null || !branch.getString("DBName").equals(company.getString("DBName"))
                || personal.getString("firstName").trim().isEmpty()) {
            return "0";
        }
        String aadhaarNo = "";
        for (String document : p.getOrDefault("additionalAttVal", "").split(",")) {
            String[] parts = document.split(":", -1);
            if (parts.length == 3 && !new File(uploads, parts[1]).isFile()) {
                return "0";
            }
            if (parts.length == 3 && parts[0].equals("5")) {
                aadhaarNo = parts[2];
            }
        }
        String adhaarJSON = p.getOrDefault("adhaarJSON", "");
        if (!adhaarJSON.isEmpty()) {
            aadhaarNo = new JSONObject(adhaarJSON).getString("Aadhar_Id");
        }
        String code = "WB" + (1000 + employees.length() + 1);
        employees.put(new JSONObject().put("EmpMasterID", 500 + employees.length() + 1).put("EmpCode", code)
                .put("Name", URLDecoder.decode(personal.getString("firstName") + " " + personal.getString("lastName"), StandardCharsets.UTF_8).trim())
                .put("DBName", company.getString("DBName")).put("AadharNo", aadhaarNo)
                .put("PersonalDetails", personal).put("PersonalAttachment", new JSONObject(p.get("PersonalAttachment"))));
        return new JSONArray().put(code).toString();
    }

    // ---- existing employees and their Aadhaar

    /** The employee of the company with this field's value, or null. */
    static JSONObject employee(Map<String, String> p, String field, String value) {
        String db = company(p).getString("DBName");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject employee = employees.getJSONObject(i);
            if (employee.getString("DBName").equals(db) && String.valueOf(employee.get(field)).equals(value)) {
                return employee;
            }
        }
        return null;
    }

    static String EmpCodeCheck(Map<String, String> p) {
        JSONObject employee = employee(p, "EmpCode", p.get("EmpCode"));
        JSONObject row = employee == null ? new JSONObject().put("ERROR", "Employee Code not found")
                : new JSONObject().put("EmpMasterID", employee.get("EmpMasterID")).put("Name", employee.getString("Name"));
        return new JSONObject().put("EmpCodeCheck", new JSONArray().put(row)).toString();
    }

    static String CheckEmpAadharExist(Map<String, String> p) {
        String number = p.getOrDefault("AadharCardNo", "");
        return !number.isEmpty() && employee(p, "AadharNo", number) != null ? "EXIST" : "NOT EXIST";
    }

    /** Stores the Aadhaar details on an existing employee: true, or false for an unknown one. */
    static String saveEXEmpAadharDetails(Map<String, String> p) {
        JSONObject employee = employee(p, "EmpMasterID", p.get("ExEmpID"));
        if (employee == null) {
            return "false";
        }
        JSONObject aadhaar = new JSONObject(p.get("aadhardetailsSavetmp"));
        employee.put("AadharNo", aadhaar.getString("Aadhar_Id")).put("Aadhaar", aadhaar);
        return "true";
    }

    // ---- the web service's side of the Aadhaar gateway

    /** A gateway transaction for the Aadhaar number sent: {'id':'...'}, or {'error':'...'}. */
    static String ganretEkycTransID(Map<String, String> p) {
        if (find("companies", "CompanyName", p.get("companyName")) == null) {
            throw new IllegalArgumentException("unknown company " + p.get("companyName"));
        }
        String id = Gateway.newTransaction(p.get("ekycAadharNo"), p.getOrDefault("aadharType", "ekyc"));
        return id == null ? "{'error':'Aadhaar number not found'}" : "{'id':'" + id + "'}";
    }
}
