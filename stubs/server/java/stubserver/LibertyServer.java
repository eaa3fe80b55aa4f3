/*
 * Stand-in for Liberty's server, which cannot be had here: a small in-memory server on 127.0.0.1,
 * seeded from stubs/server/seed.json, answering the JSON contract the app posts to
 * (Constants.BASE_URL + name) and serving the photo objects of the S3 endpoint from
 * stubs/server/photos. Every reply is {"status": "OK" | "Failed", "Message": ..., "data": ...}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibertyServer {
    final File folder;
    final JSONObject seed;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Long> shiftStarts = new HashMap<>();
    final List<JSONObject> visits = new ArrayList<>();
    /**
     * The device tokens registered through fcmRegistration, by username.
     */
    public final Map<String, String> deviceTokens = new HashMap<>();
    HttpServer http;

    public LibertyServer(File folder) throws IOException, JSONException {
        this.folder = folder;
        seed = new JSONObject(new String(Files.readAllBytes(new File(folder, "seed.json").toPath()), StandardCharsets.UTF_8));
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            users.put(seedUsers.getJSONObject(i).getString("username"), seedUsers.getJSONObject(i));
        }
        JSONArray seedVisits = seed.getJSONArray("visits");
        for (int i = 0; i < seedVisits.length(); i++) {
            visits.add(seedVisits.getJSONObject(i));
        }
    }

    /**
     * Starts on 127.0.0.1 at port (0: any free port) and returns the base URL the app posts to.
     */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String s3Endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                // Any request method on a path outside /api/ is answered as a read, so a PUT or
                // DELETE here stores or removes nothing and still gets the object back or a 404.
                // This differs from S3, which uploads the object on PUT and deletes it on DELETE.
                servePhoto(exchange, path);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
            JSONObject reply;
            synchronized (this) {
                reply = answer(path.substring("/api/".length()), body.isEmpty() ? new JSONObject() : new JSONObject(body), user);
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * GET of bucket path and key, as the S3 SDK asks for it path-style, with the MD5 ETag it checks.
     */
    private void servePhoto(HttpExchange exchange, String path) throws Exception {
        File file = new File(new File(folder, "photos"), path.replaceFirst("^/egramimages/", ""));
        // A bucket other than egramimages gets the same NoSuchKey 404 as a missing key, unlike S3,
        // which answers an unknown bucket with NoSuchBucket. The error body also carries only Code
        // and Message, while S3 also includes elements such as the key and a request id.
        if (path.contains("..") || !path.startsWith("/egramimages/") || !file.isFile()) {
            byte[] error = "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>"
                    .getBytes(StandardCharsets.UTF_8);
            send(exchange, 404, "application/xml", error, null);
            return;
        }
        // A Range header is ignored, so the whole file always comes back with status 200, unlike
        // S3, which answers a satisfiable range with 206 and only the requested bytes.
        byte[] bytes = Files.readAllBytes(file.toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        // The content type is always image/png, whatever the file holds, unlike S3, which returns
        // the Content-Type stored with the object when it was uploaded.
        send(exchange, 200, "image/png", bytes, "\"" + md5 + "\"");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes, String etag) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    static JSONObject reply(boolean ok, String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("status", ok ? "OK" : "Failed").put("Message", message);
        return data == null ? reply : reply.put("data", data);
    }

    JSONObject answer(String name, JSONObject in, String username) throws Exception {
        if (name.equals("login")) {
            JSONObject user = users.get(in.optString("username"));
            if (user == null || !user.getString("password").equals(in.optString("password"))) {
                return reply(false, "Invalid username or password", null);
            }
            String authKey = UUID.randomUUID().toString();
            sessions.put(authKey, user.getString("username"));
            return reply(true, "Login successful", profile(user).put("authKey", authKey));
        }
        if (name.equals("forgotPassword")) {
            JSONObject user = users.get(in.optString("username"));
            return user == null ? reply(false, "Username not found", null)
                    : reply(true, "Your password has been sent to " + user.getString("emailid"), null);
        }
        if (username == null) {
            return reply(false, "Please sign in again", null);
        }
        JSONObject user = users.get(username);
        boolean admin = user.getBoolean("isadmin");
        switch (name) {
            case "logout":
                sessions.values().remove(username);
                shiftStarts.remove(username);
                return reply(true, "Logout successfully", null);
            case "fcmRegistration":
                if (in.optString("deviceToken").isEmpty()) {
                    return reply(false, "No device token", null);
                }
                deviceTokens.put(username, in.getString("deviceToken"));
                return reply(true, "Device registered", null);
            case "changePassword":
                if (!user.getString("password").equals(in.optString("oldPassword"))) {
                    return reply(false, "Old password is wrong", null);
                }
                if (in.optString("newPassword").isEmpty()) {
                    return reply(false, "Enter a new password", null);
                }
                user.put("password", in.getString("newPassword"));
                return reply(true, "Password changed", null);
            case "getProfile":
                return reply(true, "Profile", profile(user));
            case "shift/start":
                if (shiftStarts.containsKey(username)) {
                    return reply(false, "Shift already started", null);
                }
                shiftStarts.put(username, System.currentTimeMillis());
                return reply(true, "Shift started", null);
            case "shift/end":
                Long started = shiftStarts.get(username);
                if (started == null) {
                    return reply(false, "No shift is running", null);
                }
                boolean early = System.currentTimeMillis() - started < seed.getLong("shiftMinutes") * 60000L;
                if (early && find(seed.getJSONArray("reasons"), in.optString("ats_reason_id")) == null) {
                    return reply(false, "Shift ended early: pick a reason", null);
                }
                shiftStarts.remove(username);
                return reply(true, "Shift ended", null);
            case "shift/reasonList":
                return reply(true, "Reasons", new JSONObject().put("data", seed.getJSONArray("reasons")));
            case "loadVisitType":
                return reply(true, "Visit types", seed.getJSONArray("visitTypes")).put("purposes", seed.getJSONArray("purposes"));
            case "loadDistrict":
                return reply(true, "Districts", names(seed.getJSONArray("districts")));
            case "loadTaluka":
                return reply(true, "Talukas", names(children(seed.getJSONArray("districts"), in.optString("district_id"), "talukas")));
            case "loadVillage":
                return reply(true, "Villages", names(children(allTalukas(), in.optString("taluka_id"), "villages")));
            case "loadBpartnerDetails":
                JSONObject village = village(in.optString("village_id"));
                if (village == null) {
                    return reply(false, "Unknown village", null);
                }
                return reply(true, "Village details", new JSONObject().put("sarpanchname", village.getString("sarpanchname"))
                        .put("gramsevakname", village.getString("gramsevakname"))
                        .put("gramsevakmobile", village.getString("gramsevakmobile")));
            case "companyVisit":
                return saveVisit(in, username);
            case "visitHistory":
            case "followupVisits":
                return visitList(name.equals("followupVisits"), in.optString("date"), username, admin);
            case "getVisitDetails":
                for (JSONObject visit : visits) {
                    if (visit.getString("visitarea_id").equals(in.optString("visitarea_id")) && (admin || visit.getString("salesman").equals(username))) {
                        return reply(true, "Visit details", new JSONObject().put("visitDetail", new JSONArray().put(detail(visit))));
                    }
                }
                return reply(false, "Visit not found", null);
            case "getUsersList":
                if (!admin) {
                    return reply(false, "Only admins see the salesmen", null);
                }
                JSONArray list = new JSONArray();
                for (JSONObject salesman : users.values()) {
                    if (!salesman.getBoolean("isadmin")) {
                        list.put(profile(salesman).put("shiftstatus",
                                shiftStarts.containsKey(salesman.getString("username")) ? "On shift" : "Off shift"));
                    }
                }
                return reply(true, "Salesmen", list);
            case "getLastVisitLocation":
                Map<String, JSONObject> last = new LinkedHashMap<>();
                for (JSONObject visit : visits) {
                    String salesman = visit.getString("salesman");
                    if ((admin || salesman.equals(username))
                            && (!last.containsKey(salesman) || last.get(salesman).getString("visitareadate").compareTo(visit.getString("visitareadate")) <= 0)) {
                        last.put(salesman, visit);
                    }
                }
                JSONArray lastVisits = new JSONArray();
                for (JSONObject visit : last.values()) {
                    lastVisits.put(new JSONObject().put("name", users.get(visit.getString("salesman")).getString("name"))
                            .put("latitude", visit.getString("latitude")).put("longitude", visit.getString("longitude")));
                }
                return reply(true, "Last visits", new JSONObject().put("lastvisits", lastVisits));
            default:
                return reply(false, "Unknown service " + name, null);
        }
    }

    private JSONObject saveVisit(JSONObject in, String username) throws Exception {
        JSONObject visitType = find(seed.getJSONArray("visitTypes"), in.optString("visittype_id"));
        if (in.optString("company").trim().isEmpty() || visitType == null) {
            return reply(false, "Company and visit type are required", null);
        }
        JSONObject visit = new JSONObject();
        for (String key : new String[]{"company", "village_id", "sarpanchname", "gramsevakname", "refname", "refmobileno",
                "rating", "nextvisitdate", "description"}) {
            visit.put(key, in.optString(key));
        }
        visit.put("visitarea_id", Integer.toString(visits.size() + 1)).put("salesman", username)
                .put("visittype_id", visitType.getString("id"))
                .put("visitareadate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("purpose", in.optJSONArray("purpose") == null ? new JSONArray() : in.getJSONArray("purpose"))
                .put("latitude", Double.toString(in.optDouble("latitude", 0)))
                .put("longitude", Double.toString(in.optDouble("longitude", 0)))
                .put("attachmentpath", "null");
        visits.add(visit);
        return reply(true, "Visit saved", null);
    }

    /**
     * Reports: the visits made on date (all of them without one). Follow-ups: the visits whose next
     * visit falls on date, or from today on without one. The app sends a picked date as yyyy-MM-dd
     * and the screen's default date, today, as dd-MM-yyyy.
     */
    private JSONObject visitList(boolean followups, String date, String username, boolean admin) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (date.matches("\\d{1,2}-\\d{1,2}-\\d{4}")) {
            date = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd-MM-yyyy").parse(date));
        }
        JSONArray list = new JSONArray();
        JSONArray salesmen = new JSONArray();
        for (JSONObject user : users.values()) {
            if (!user.getBoolean("isadmin") && (admin || user.getString("username").equals(username))) {
                salesmen.put(user.getString("name"));
            }
        }
        for (int i = visits.size() - 1; i >= 0; i--) {
            JSONObject visit = visits.get(i);
            String next = visit.getString("nextvisitdate");
            boolean match = followups
                    ? (date.isEmpty() ? !next.isEmpty() && next.compareTo(today) >= 0 : next.equals(date))
                    : visit.getString("visitareadate").startsWith(date);
            if (match && (admin || visit.getString("salesman").equals(username))) {
                JSONObject village = village(visit.getString("village_id"));
                list.put(new JSONObject().put("visitarea_id", visit.getString("visitarea_id"))
                        .put("company", visit.getString("company"))
                        .put("villageName", village == null ? "" : village.getString("name"))
                        .put("visitareadate", visit.getString("visitareadate"))
                        .put("visittype", find(seed.getJSONArray("visitTypes"), visit.getString("visittype_id")).getString("name"))
                        .put("description", visit.getString("description"))
                        .put("salesman", users.get(visit.getString("salesman")).getString("name"))
                        .put("nextvisitdate", next));
            }
        }
        return reply(true, followups ? "Follow-ups" : "Visits", new JSONObject().put("salesmanList", salesmen).put("visits", list));
    }

    private JSONObject detail(JSONObject visit) throws Exception {
        JSONObject village = village(visit.getString("village_id"));
        List<String> purposes = new ArrayList<>();
        JSONArray ids = visit.getJSONArray("purpose");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject purpose = find(seed.getJSONArray("purposes"), ids.getString(i));
            if (purpose != null) {
                purposes.add(purpose.getString("name"));
            }
        }
        JSONObject detail = new JSONObject().put("purpose", String.join(", ", purposes))
                .put("visittype", find(seed.getJSONArray("visitTypes"), visit.getString("visittype_id")).getString("name"))
                .put("sarpanchname", visit.optString("sarpanchname", village == null ? "" : village.getString("sarpanchname")))
                .put("gramsevakname", visit.optString("gramsevakname", village == null ? "" : village.getString("gramsevakname")));
        for (String key : new String[]{"visitareadate", "company", "refname", "refmobileno", "rating", "nextvisitdate", "description", "attachmentpath"}) {
            detail.put(key, visit.getString(key));
        }
        return detail;
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"name", "username", "isadmin", "mobileno", "emailid", "profilepic"}) {
            profile.put(key, user.get(key));
        }
        return profile;
    }

    private static JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray children(JSONArray list, String id, String key) {
        JSONObject parent = find(list, id);
        return parent == null ? new JSONArray() : parent.optJSONArray(key);
    }

    private static JSONArray names(JSONArray list) throws JSONException {
        JSONArray names = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            names.put(new JSONObject().put("id", list.getJSONObject(i).getString("id")).put("name", list.getJSONObject(i).getString("name")));
        }
        return names;
    }

    private JSONArray allTalukas() throws JSONException {
        JSONArray talukas = new JSONArray();
        JSONArray districts = seed.getJSONArray("districts");
        for (int i = 0; i < districts.length(); i++) {
            JSONArray list = districts.getJSONObject(i).getJSONArray("talukas");
            for (int j = 0; j < list.length(); j++) {
                talukas.put(list.getJSONObject(j));
            }
        }
        return talukas;
    }

    private JSONObject village(String id) throws JSONException {
        JSONArray talukas = allTalukas();
        for (int i = 0; i < talukas.length(); i++) {
            JSONObject village = find(talukas.getJSONObject(i).getJSONArray("villages"), id);
            if (village != null) {
                return village;
            }
        }
        return null;
    }
}
