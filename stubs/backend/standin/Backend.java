/*
 * Stand-in for the app's server, which can't be had: a small HTTP server (JDK HttpServer + Gson)
 * that answers the app's commands from in-memory state seeded from stubs/backend/data.json.
 * A command is a POST of JSON to /<command name>; every answer is
 * {"status": 1 or 0, "message": "...", "data": ...}. It prints one line per request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    public static final String DATA_FILE = "stubs/backend/data.json";

    private final HttpServer server;
    /** The server's state: data.json as loaded, changed by the commands. */
    public final JsonObject state;
    /** What each command recorded, by command name. */
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

    private Backend(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port of this machine, seeded from data.json. */
    public static Backend start() throws IOException {
        JsonObject state;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Backend backend = new Backend(state);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> records(String cmd) {
        return new ArrayList<>(records.getOrDefault(cmd, new ArrayList<>()));
    }

    private synchronized JsonObject record(String cmd, JsonObject body) {
        records.computeIfAbsent(cmd, k -> new ArrayList<>()).add(body);
        return body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String cmd = exchange.getRequestURI().getPath().substring(1);
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(cmd, body);
        }
        System.out.println("backend: " + cmd + " " + body + " -> " + reply.get("status") + " " + reply.get("message"));
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String cmd, JsonObject body) {
        switch (cmd) {
            case "app_version_check":
                return versionCheck(body);
            case "add_user_log":
                return reply(1, "User log added", record(cmd, body));
            case "tab_update_vital_info":
                return reply(1, "Vital info updated", record(cmd, body));
            case "get_call_history_by_lead":
                return callHistory(body);
            case "wallet_get_amount":
                return walletAmount();
            case "recharge_sms":
            case "add_annual_payment":
                return payment(cmd, body, "transaction_status", 0);
            case "add_user_payment":
                return payment(cmd, body, "transaction_status", -number(body, "wallet_deduct"));
            case "buy_app_feature":
                return payment(cmd, body, "payment_status", 0);
            case "add_user_payment_to_wallet":
                return payment(cmd, body, "payment_status", number(body, "price"));
            case "start_post_visit_chat":
                return reply(1, "Post visit chat started for appointment " + body.get("appointment_id").getAsString(), record(cmd, body));
            default:
                return reply(0, "Unknown command: " + cmd, null);
        }
    }

    static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    /** The balance as the payment screen reads it: "data" holds the amount as text. */
    private JsonObject walletAmount() {
        JsonObject account = state.getAsJsonObject("account");
        return reply(1, "Wallet balance", new JsonPrimitive(account.get("wallet_balance").getAsString()));
    }

    /**
     * Records a payment report. A FAILURE report is answered as a failure; a SUCCESS one changes
     * the wallet balance by walletChange and is answered with the new balance.
     */
    private JsonObject payment(String cmd, JsonObject body, String statusKey, double walletChange) {
        record(cmd, body);
        if (!"SUCCESS".equals(body.has(statusKey) ? body.get(statusKey).getAsString() : "")) {
            return reply(0, "Payment failure recorded", body);
        }
        JsonObject account = state.getAsJsonObject("account");
        double balance = account.get("wallet_balance").getAsDouble() + walletChange;
        account.addProperty("wallet_balance", balance);
        return reply(1, "Payment " + body.get("transaction_id").getAsString() + " recorded, wallet balance " + balance, body);
    }

    private static double number(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsDouble() : 0;
    }

    /** Up to date (data.status 1) when the sent versionCode reaches the app's minimum. */
    private JsonObject versionCheck(JsonObject body) {
        JsonObject account = state.getAsJsonObject("account");
        JsonObject app = state.getAsJsonObject("app");
        int versionCode = body.has("version_code") ? body.get("version_code").getAsInt() : 0;
        JsonObject data = new JsonObject();
        data.addProperty("status", versionCode >= app.get("min_version_code").getAsInt() ? 1 : 0);
        JsonObject reply = reply(1, "", data);
        reply.add("is_maintenance", app.get("is_maintenance"));
        reply.add("maintenance_message", app.get("maintenance_message"));
        reply.add("is_support_user", account.get("is_support_user"));
        reply.add("active_login", account.get("active_login"));
        reply.add("chat_reference", account.get("chat_reference"));
        return reply;
    }

    /** The calls recorded for the sent telemedicine_lead_id, under "list" (maybe none); an unknown lead is status 0. */
    private JsonObject callHistory(JsonObject body) {
        String lead = body.has("telemedicine_lead_id") ? body.get("telemedicine_lead_id").getAsString() : "";
        JsonElement calls = state.getAsJsonObject("call_history").get(lead);
        if (calls == null) {
            return reply(0, "No call history found", null);
        }
        JsonObject reply = reply(1, "Call history", null);
        reply.add("list", calls);
        return reply;
    }
}
