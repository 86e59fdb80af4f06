// A stand-in for the vehicle-tracking server, for the tests and the start command: HTTPS on 127.0.0.1:443,
// answering every call of the app from data.json and its own state (tokens, OTPs, passwords, settings, expenses).
// No SMS gateway here: a reset code sent to an account's phone is logged and kept in the system property
// stub.server.sms.<user>. While the system property stub.server.hold is true, answers wait (a slow network,
// for tests that leave a screen before its answer comes).
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * start() loads the data file into static fields, builds a TLS context from the keystore and sends
 * every path to exchange; a second call returns at once, and requests need it to have run first.
 * exchange takes the "data" field from the form body, or else from the query string, decrypts it
 * with decode and passes the last path segment to answer. The decrypted request is empty if that
 * fails, and any exception gives an empty 200 reply. answer is synchronized, so the token, OTP and
 * expense state and the loaded JSON change one call at a time. Password calls need no token;
 * history and reverse-geocoding give empty results without a known user, and every other call
 * answers "logout". Vehicle access goes through owned and visible, and replies are XML marker
 * elements, JSON or plain text, with the Content-Type chosen from the first character.
 */
public class TrackingServer {

    private static final String KEY = "vtsRequestKey#16";
    private static final String IV = "vtsRequestIv#016";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static JsonObject users, vehicles;
    private static JsonArray places, expenseTypes;
    private static final Map<String, String> tokens = new HashMap<>(), otps = new HashMap<>();
    private static final List<JsonObject> expenses = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Tracking server listening on https://127.0.0.1:443");
        Thread.sleep(Long.MAX_VALUE);
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        JsonObject data;
        try (Reader in = Files.newBufferedReader(Path.of(System.getProperty("stub.server.data")), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        users = data.getAsJsonObject("users");
        vehicles = data.getAsJsonObject("vehicles");
        places = data.getAsJsonArray("places");
        expenseTypes = data.getAsJsonArray("expenseTypes");

        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tracking-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", TrackingServer::exchange);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = s;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String body = "";
        try {
            String form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String data = param(form);
            if (data == null) data = param(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            while (Boolean.getBoolean("stub.server.hold")) Thread.sleep(10);
            body = answer(path.substring(path.lastIndexOf('/') + 1), decode(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = body.getBytes(UTF_8);
        char c = body.isEmpty() ? ' ' : body.charAt(0);
        ex.getResponseHeaders().set("Content-Type", (c == '<' ? "text/xml" : c == '[' || c == '{'
                ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The URL-decoded "data" field of a form or query string, or null. */
    private static String param(String form) {
        if (form != null) for (String pair : form.split("&"))
            if (pair.startsWith("data=")) return URLDecoder.decode(pair.substring(5), UTF_8);
        return null;
    }

    /** Inverse of the app's Encryption.encode; anything undecodable gives an empty request. */
    private static JsonObject decode(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(UTF_8)));
            String json = new String(cipher.doFinal(Base64.getUrlDecoder().decode(data.trim())), UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static synchronized String answer(String call, JsonObject req) {
        switch (call) {
            case "indexNewEx.php": return login(req);
            case "resetPassword.php": {
                String name = str(req, "userID");
                if (!users.has(name))
                    return marker(obj("status", "400", "errorMsg", "No account found for this user ID"));
                String otp = String.format("%08d", RANDOM.nextInt(100_000_000));
                otps.put(otp, name);
                System.setProperty("stub.server.sms." + name, otp);
                System.out.println("SMS to " + name + ": your password reset code is " + otp);
                return marker(obj("status", "200", "errorMsg", "An OTP has been sent to the mobile number of " + name));
            }
            case "newPassword.php": {
                String otp = str(req, "userOTP"), pass = str(req, "userNewPass");
                if (!otps.containsKey(otp)) return marker(obj("status", "400", "errorMsg", "Invalid or expired OTP"));
                if (pass.isEmpty() || !pass.equals(str(req, "userConPass")))
                    return marker(obj("status", "400", "errorMsg", "Passwords do not match"));
                users.getAsJsonObject(otps.remove(otp)).addProperty("password", pass);
                return marker(obj("status", "200", "errorMsg", "Password changed successfully"));
            }
        }
        JsonObject u = users.getAsJsonObject(tokens.getOrDefault(str(req, "token"), ""));
        switch (call) {
            case "getHistoryData.php": {
                JsonObject v = owned(u, str(req, "vID"));
                List<JsonObject> list = new ArrayList<>();
                if (v != null) for (JsonElement f : fixes(v, str(req, "hisDate"), str(req, "historyTime")))
                    list.add(fix(new JsonObject(), f.getAsJsonArray()));
                return markers(list);
            }
            case "rev_geocoder.php":
                return marker(obj("area", u == null || !req.has("lat") || !req.has("lon") ? ""
                        : place(req.get("lat").getAsDouble(), req.get("lon").getAsDouble())));
        }
        if (u == null) return "logout";
        switch (call) {
            case "vehicleListEx.php":
            case "vehicleFavorite.php": {
                String group = req.has("ID") ? str(req, "ID") : str(req, "profileId");
                List<JsonObject> list = new ArrayList<>();
                for (String id : visible(u)) {
                    JsonObject v = vehicles.getAsJsonObject(id);
                    if ((id.equals(group) || str(v, "group").equals(group)) && (call.startsWith("vehicleList")
                            || str(v.getAsJsonObject("settings"), "Favorite").equals("1"))) {
                        JsonArray last = latest(v);
                        list.add(obj("vId", id, "vName", str(v, "vName"), "engine", last.get(4).getAsString(),
                                "speed", last.get(5).getAsString(), "iconType", str(v, "iconType")));
                    }
                }
                return markers(list);
            }
            case "getTrackingData.php": {
                JsonObject v = owned(u, str(req, "iddv"));
                if (v == null) return marker(obj("message", "Vehicle not found"));
                // Replay: no offset -> latest fix; "0" -> first fix of the latest date; O -> fix O+1 (O at the end).
                JsonArray all = v.getAsJsonArray("fixes");
                int n = all.size(), o = num(str(req, "offset")), i = n - 1;
                if (req.has("offset") && o <= 0)
                    while (i > 0 && all.get(i - 1).getAsJsonArray().get(0).equals(latest(v).get(0))) i--;
                else if (o > 0 && o < n) i = o;
                JsonArray f = all.get(i).getAsJsonArray();
                JsonObject m = fix(obj("offset", String.valueOf(i + 1)), f);
                m.addProperty("loc", place(f.get(2).getAsDouble(), f.get(3).getAsDouble()));
                return marker(m);
            }
            case "vehicleDetails.php": {
                JsonObject v = owned(u, str(req, "id"));
                if (v == null) return marker(obj("message", "Vehicle not found"));
                JsonObject m = v.getAsJsonObject("details").deepCopy(), d = v.getAsJsonObject("driver");
                m.addProperty("vDriveName", str(d, "dName"));
                m.addProperty("vDriverCell", str(d, "dCell"));
                m.addProperty("vBillingAccount", str(v.getAsJsonObject("sim"), "msisdn"));
                return marker(m);
            }
            case "driverDetails.php":
            case "getSettings.php": {
                JsonObject v = owned(u, str(req, "id"));
                if (v == null) return marker(obj("message", "Vehicle not found"));
                return marker(v.getAsJsonObject(call.startsWith("driver") ? "driver" : "settings"));
            }
            case "setVehicleSettings.php": {
                JsonObject v = owned(u, req.has("setting_vehicleID") ? str(req, "setting_vehicleID")
                        : str(req, "setting-vehicleID"));
                if (v == null) return "Vehicle not found";
                JsonObject s = v.getAsJsonObject("settings");
                String[] keys = {"settingSpeed", "SettingSpeed", "settingCell", "SettingCell",
                        "settingEmail", "SettingEmail"};
                for (int k = 0; k < keys.length; k += 2)
                    if (req.has(keys[k])) s.addProperty(keys[k + 1], str(req, keys[k]));
                String fav = req.has("isFavorite") ? str(req, "isFavorite") : str(req, "flip-3");
                s.addProperty("Favorite", fav.equals("on") ? "1" : "0");
                return "Settings updated successfully";
            }
            case "getSimBillingData.php": {
                JsonObject v = owned(u, str(req, "iddv"));
                if (v == null) return obj("status", "400", "billingAccount", obj("value", ""),
                        "message", "Vehicle not found").toString();
                JsonObject sim = v.getAsJsonObject("sim");
                double out = dbl(sim, "outstandingAmount"), rem = dbl(sim, "remainingAmount");
                return obj("status", "200", "taxItem", obj("value", money(out * 0.15)),
                        "billingAccount", obj("value", str(sim, "msisdn")),
                        "account", obj("remainingAmount", str(sim, "remainingAmount"), "unit", str(sim, "unit"),
                                "payType", str(sim, "category"), "outstandingAmount", str(sim, "outstandingAmount"),
                                "creditLimit", str(sim, "creditLimit"),
                                "unbilledAmount", money(dbl(sim, "creditLimit") - out - rem)),
                        "message", "Billing data found", "transactionId", UUID.randomUUID().toString(),
                        "timestamp", Instant.now().toString()).toString();
            }
            case "getSimBarStatusData.php": {
                JsonObject v = owned(u, str(req, "iddv"));
                if (v == null) return obj("status", "500", "message", "Vehicle not found").toString();
                JsonObject sim = v.getAsJsonObject("sim");
                String score = str(sim, "creditScore");
                return obj("status", "200", "msisdn", str(sim, "msisdn"), "msisdnCategory", str(sim, "category"),
                        "msisdnBalance", str(sim, "remainingAmount"), "msisdnStatus", str(sim, "status"),
                        "message", "SIM status found", "msisdnCreditProfile", obj("creditScore", score,
                                "priority", score.equals("0") ? "LOW" : "HIGH", "message", str(sim, "message")))
                        .toString();
            }
            case "graphSpeed.php": {
                JsonObject v = owned(u, str(req, "iddv"));
                JsonArray speeds = new JsonArray(), out = new JsonArray();
                if (v != null) for (JsonElement f : fixes(v, str(req, "speedDate"), str(req, "speedTime")))
                    speeds.add(f.getAsJsonArray().get(5));
                out.add(speeds);
                return out.toString();
            }
            case "graphTravelDistance.php": {
                JsonObject v = owned(u, str(req, "vID"));
                JsonArray days = new JsonArray(), out = new JsonArray();
                if (v != null) {
                    YearMonth month = YearMonth.parse(str(req, "month"));
                    for (int d = 1; d <= month.lengthOfMonth(); d++) {
                        double km = 0;
                        JsonArray prev = null;
                        for (JsonElement e : fixes(v, month.atDay(d).toString(), "24")) {
                            JsonArray f = e.getAsJsonArray();
                            if (prev != null) km += distance(prev.get(2).getAsDouble(), prev.get(3).getAsDouble(),
                                    f.get(2).getAsDouble(), f.get(3).getAsDouble());
                            prev = f;
                        }
                        days.add(Math.round(km * 100) / 100.0);
                    }
                }
                out.add(days);
                return out.toString();
            }
            case "getExpensesHeaderList.php": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : expenseTypes)
                    list.add(obj("expId", e.getAsJsonArray().get(0).getAsString(),
                            "expName", e.getAsJsonArray().get(1).getAsString()));
                return markers(list);
            }
            case "expenses_new.php": {
                String vehicle = str(req, "exp_vehicle"), header = str(req, "exp_header"), type = null;
                if (owned(u, vehicle) == null) return "Invalid vehicle: it is not one of your vehicles";
                for (JsonElement e : expenseTypes) {
                    JsonArray t = e.getAsJsonArray();
                    if (t.get(0).getAsString().equals(header) || t.get(1).getAsString().equals(header))
                        type = t.get(0).getAsString();
                }
                if (type == null) return "Invalid expense type";
                try {
                    LocalDate.parse(str(req, "exp_date"));
                    if (!(Double.parseDouble(str(req, "exp_amount")) > 0)) return "Invalid expense amount";
                } catch (Exception e) {
                    return "Invalid expense date or amount";
                }
                expenses.add(obj("user", tokens.get(str(req, "token")), "vehicle", vehicle,
                        "date", str(req, "exp_date"), "type", type, "amount", str(req, "exp_amount"),
                        "description", str(req, "exp_desc")));
                return "Expense added successfully";
            }
            default:
                return "Unknown request";
        }
    }

    private static String login(JsonObject req) {
        String name = str(req, "username");
        if (!str(req, "type").equals("login")) return marker(obj("status", "400", "message", "Invalid request"));
        JsonObject u = users.getAsJsonObject(name);
        if (u == null || !str(u, "password").equals(str(req, "password")))
            return marker(obj("status", "200", "login", "failed", "message", "Wrong username or password"));
        String token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        tokens.put(token, name);
        List<String> own = visible(u);
        JsonObject first = vehicles.getAsJsonObject(own.isEmpty() ? "" : own.get(0)), mother = new JsonObject();
        for (String m : users.keySet())
            if (str(users.getAsJsonObject(m), "profileId").equals(str(u, "motherAccId")))
                mother = users.getAsJsonObject(m);
        boolean single = str(u, "userType").equals("3");
        return marker(obj("status", "200", "login", "success", "userType", str(u, "userType"),
                "profileId", str(u, "profileId"), "profileName", single ? str(first, "vName") : str(u, "profileName"),
                "motherAccId", str(u, "motherAccId"), "motherAccount", str(mother, "profileName"),
                "totalVehicle", String.valueOf(own.size()), "f_sms", str(u, "f_sms"), "p_sms", str(u, "p_sms"),
                "motherAccAvailableSms", str(mother, "f_sms"), "token", token, "message", "Login successful",
                "iconType", str(first, "iconType")));
    }

    /** Ids of the vehicles the user may see: the own vehicle for type 3, else the group's vehicles. */
    private static List<String> visible(JsonObject u) {
        List<String> ids = new ArrayList<>();
        for (String id : vehicles.keySet())
            if (str(u, "userType").equals("3") ? id.equals(str(u, "profileId"))
                    : str(vehicles.getAsJsonObject(id), "group").equals(str(u, "profileId"))) ids.add(id);
        return ids;
    }

    private static JsonObject owned(JsonObject u, String id) {
        return u != null && visible(u).contains(id) ? vehicles.getAsJsonObject(id) : null;
    }

    private static JsonArray latest(JsonObject v) {
        JsonArray all = v.getAsJsonArray("fixes");
        return all.get(all.size() - 1).getAsJsonArray();
    }

    /** The vehicle's fixes on the date, in hour "HH" or the whole day for "24", in time order. */
    private static JsonArray fixes(JsonObject v, String date, String hour) {
        JsonArray out = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("fixes")) {
            JsonArray f = e.getAsJsonArray();
            if (f.get(0).getAsString().equals(date) && (hour.equals("24") || f.get(1).getAsInt() / 3600 == num(hour)))
                out.add(f);
        }
        return out;
    }

    private static JsonObject fix(JsonObject m, JsonArray f) {
        m.add("lat", f.get(2));
        m.add("lng", f.get(3));
        m.add("date", f.get(0));
        m.add("time", f.get(1));
        m.add("engin", f.get(4));
        m.add("engine", f.get(4));
        m.add("speed", f.get(5));
        return m;
    }

    /** Name of the nearest place. */
    private static String place(double lat, double lng) {
        String best = "";
        double min = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonArray p = e.getAsJsonArray();
            double d = distance(lat, lng, p.get(1).getAsDouble(), p.get(2).getAsDouble());
            if (d < min) {
                min = d;
                best = p.get(0).getAsString();
            }
        }
        return best;
    }

    /** Great-circle distance in km (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        return o;
    }

    private static String marker(JsonObject o) {
        StringBuilder sb = new StringBuilder("<marker");
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue().getAsString()
                    .replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        return sb.append("/>").toString();
    }

    private static String markers(List<JsonObject> list) {
        StringBuilder sb = new StringBuilder("<markers>");
        for (JsonObject o : list) sb.append(marker(o));
        return sb.append("</markers>").toString();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double dbl(JsonObject o, String key) {
        return Double.parseDouble(str(o, key));
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
