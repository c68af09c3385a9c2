package com.zenleno.www.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the tracking server of the web panel (the server that commands the GPS trackers,
 * which can't be had here). A small HTTP server on 127.0.0.1 that answers every path the app
 * calls: the WebService methods, the older screens' api/*.php and api/log_in URLs, the Excel
 * report link, the offline map download, the support chat page and the logos. It reads stand-in-data.json (accounts,
 * devices with a day of positions, bank gateways, representative, announcement, chat code) and
 * computes each answer from the request; passwords, settings and scores are kept in memory. A
 * payment never completes: pay answers with a link to a page of this server that stays unpaid.
 * It sets nothing global: point the app at it with System.setProperty("zenleno.server", baseUrl()).
 */
public class StandInServer {

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final Gson gson = new Gson();
    private final HttpServer http;
    /** Load time in epoch seconds; the data file's times are relative to it. */
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> representatives = new HashMap<>();
    /** representative id -> (imei -> rate) */
    private final Map<Integer, Map<String, Float>> scores = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final Map<String, String> images = new HashMap<>();
    private final JsonObject data;
    private final byte[] map;

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("stand-in-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            accounts.put(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("devices")) {
            devices.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("representatives")) {
            JsonObject r = e.getAsJsonObject();
            representatives.put(r.get("id").getAsInt(), r);
            images.put(r.get("logo").getAsString(), r.get("color").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("banks")) {
            images.put(e.getAsJsonObject().get("logo").getAsString(), e.getAsJsonObject().get("color").getAsString());
        }
        JsonObject area = data.getAsJsonObject("map");
        map = OfflineMap.write(area.get("minLat").getAsDouble(), area.get("minLon").getAsDouble(),
                area.get("maxLat").getAsDouble(), area.get("maxLon").getAsDouble(), now * 1000);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    /** e.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** One answer: status, content type, body. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            // The older screens post a JSON object and read the body only on HTTP 200.
            boolean legacy = body.startsWith("{");
            Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body, legacy);
            reply = answer(ex, path.endsWith(".php") ? path.substring(0, path.length() - 4) : path, p, legacy);
        } catch (RuntimeException e) {
            reply = json(500, result("false"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 206) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + (map.length - reply.body.length) + "-" + (map.length - 1) + "/" + map.length);
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(HttpExchange ex, String path, Map<String, String> p, boolean legacy) throws IOException {
        switch (path) {
            case "api/log_in":
                return logIn(p, legacy);
            case "api/last_cars":
                return lastCars(p, legacy);
            case "api/last_car":
                return lastCar(p, legacy);
            case "api/reports":
            case "getReports":
                return reports(p, legacy);
            case "api/device_info":
                return deviceInfo(p, legacy);
            case "api/set_settings":
                return setSettings(p, legacy);
            case "api/change_pass":
                return changePass(p, legacy);
            case "api/announcement":
                JsonObject announcement = new JsonObject();
                announcement.addProperty("status", true);
                announcement.add("data", data.get("announcement"));
                return json(200, announcement);
            case "api/chat":
                JsonObject chat = new JsonObject();
                chat.addProperty("code", data.get("chatCode").getAsString());
                return json(200, chat);
            case "chat":
                // the support chat page of the code api/chat hands out
                boolean known = data.get("chatCode").getAsString().equals(p.get("code"));
                return new Reply(known ? 200 : 404, "text/html; charset=utf-8", (known ? "<html><body><h1>Support chat " + p.get("code")
                        + "</h1><p>Write your message; an operator answers here.</p></body></html>" : "<html><body>No such chat</body></html>").getBytes(StandardCharsets.UTF_8));
            case "api/payment_methods":
                return paymentMethods();
            case "api/pay":
                return pay(p);
            case "api/add_score":
                return addScore(p);
            case "api/representative":
                return representative(p);
            default:
                if (path.equals(data.getAsJsonObject("map").get("file").getAsString())) {
                    return mapFile(ex.getRequestHeaders().getFirst("Range"));
                }
                if (path.startsWith("payment/")) {
                    return paymentPage(path.substring("payment/".length()));
                }
                if (images.containsKey(path)) {
                    return png(images.get(path));
                }
                return json(404, result("false"));
        }
    }

    // ----- requests

    /** Query parameters, then the body's: a JSON object (older screens) or a form. */
    private Map<String, String> params(String query, String body, boolean legacy) {
        Map<String, String> p = new HashMap<>();
        // a raw link's query keeps "+" (e.g. the phone in the Excel link); Retrofit encodes it as %2B
        form(query == null ? null : query.replace("+", "%2B"), p);
        if (legacy) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * The account of phone + pass, or null with the refusal in refused[0]: unknown phone 404,
     * wrong password 403; the older screens get {"success":"false"} with 200 instead.
     */
    private JsonObject account(Map<String, String> p, boolean legacy, Reply[] refused) {
        JsonObject account = accounts.get(p.get("phone"));
        if (account != null && account.get("password").getAsString().equals(p.get("pass"))) {
            return account;
        }
        refused[0] = json(legacy ? 200 : account == null ? 404 : 403, result("false"));
        return null;
    }

    /** The account's device of p["id"], or null. */
    private JsonObject device(JsonObject account, Map<String, String> p) {
        String id = p.get("id");
        for (JsonElement e : account.getAsJsonArray("devices")) {
            if (e.getAsString().equals(id)) {
                return devices.get(id);
            }
        }
        return null;
    }

    // ----- answers

    private Reply logIn(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return refused[0];
        }
        // expired when every device of the account has expired
        boolean expired = account.getAsJsonArray("devices").size() > 0;
        for (JsonElement id : account.getAsJsonArray("devices")) {
            expired &= expired(devices.get(id.getAsString()));
        }
        JsonObject answer = result(expired ? "expired" : "true");
        JsonObject d = new JsonObject();
        d.addProperty("ID", account.get("id").getAsInt());
        d.addProperty("PhoneNumber", account.get("phone").getAsString());
        d.addProperty("Password", account.get("password").getAsString());
        d.addProperty("Server", account.get("server").getAsString());
        answer.add("data", d);
        return json(200, answer);
    }

    private Reply lastCars(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return refused[0];
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("devices")) {
            JsonObject device = devices.get(id.getAsString());
            JsonArray positions = device.getAsJsonArray("positions");
            JsonObject row = position(device, positions.get(positions.size() - 1).getAsJsonArray());
            row.addProperty("Door", device.get("door").getAsInt());
            row.addProperty("Active", true);
            row.addProperty("Expire", String.valueOf(now + device.get("expireDays").getAsLong() * 86400));
            row.addProperty("Price", device.get("price").getAsLong());
            row.addProperty("VipPrice", device.get("vipPrice").getAsLong());
            row.addProperty("GuaranteePrice", device.get("guaranteePrice").getAsLong());
            if (legacy) {
                row.addProperty("dif", row.get("Diff").getAsInt());
            }
            list.add(row);
        }
        JsonObject answer = result("true");
        answer.add("data", list);
        return json(200, answer);
    }

    /** Positions after last_time (epoch seconds); with no last_time, the newest one. */
    private Reply lastCar(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return refused[0];
        }
        JsonObject device = device(account, p);
        if (device == null) {
            return json(200, result("false"));
        }
        if (expired(device)) {
            return json(200, result("expired"));
        }
        JsonArray positions = device.getAsJsonArray("positions");
        String lastTime = p.get("last_time");
        JsonArray list = new JsonArray();
        for (int i = 0; i < positions.size(); i++) {
            JsonArray position = positions.get(i).getAsJsonArray();
            boolean wanted = lastTime == null || lastTime.isEmpty()
                    ? i == positions.size() - 1
                    : time(position) > Long.parseLong(lastTime);
            if (wanted) {
                JsonObject row = position(device, position);
                row.addProperty("PhoneNumber", device.get("simPhone").getAsString());
                row.addProperty("ID", device.get("id").getAsInt());
                row.addProperty("Active", true);
                row.addProperty("Expire", String.valueOf(now + device.get("expireDays").getAsLong() * 86400));
                list.add(row);
            }
        }
        JsonObject answer = result("true");
        answer.add("data", list);
        return json(200, answer);
    }

    /**
     * Positions between startTime and tillTime, or of day (0 today, 1 yesterday, n the last n
     * calendar days); each with park_time, the seconds it stood still there. type=excel gives
     * them as a CSV file.
     */
    private Reply reports(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return refused[0];
        }
        JsonObject device = device(account, p);
        if (device == null) {
            return json(200, result("false"));
        }
        long from, till;
        String day = p.get("day");
        ZoneId zone = ZoneId.systemDefault();
        if (day != null && !day.isEmpty()) {
            int days = Integer.parseInt(day);
            LocalDate today = LocalDate.now(zone);
            from = today.minusDays(days <= 1 ? days : days - 1).atStartOfDay(zone).toEpochSecond();
            till = days == 1 ? today.atStartOfDay(zone).toEpochSecond() - 1 : System.currentTimeMillis() / 1000;
        } else {
            from = seconds(p.get("startTime"), 0);
            till = seconds(p.get("tillTime"), System.currentTimeMillis() / 1000);
        }
        JsonArray positions = device.getAsJsonArray("positions");
        JsonArray list = new JsonArray();
        StringBuilder csv = new StringBuilder("DeviceID,Date,Latitude,Longitude,Speed,Temperature,ParkTime\n");
        for (int i = 0; i < positions.size(); i++) {
            JsonArray position = positions.get(i).getAsJsonArray();
            long t = time(position);
            if (t < from || t > till) {
                continue;
            }
            JsonObject row = position(device, position);
            int park = 0;
            if (position.get(3).getAsInt() == 0 && i + 1 < positions.size()) {
                park = (int) (time(positions.get(i + 1).getAsJsonArray()) - t);
            }
            row.addProperty("park_time", park);
            list.add(row);
            csv.append(String.join(",", row.get("DeviceID").getAsString(), row.get("Date").getAsString(),
                    row.get("Latitude").getAsString(), row.get("Longitude").getAsString(),
                    row.get("Speed").getAsString(), row.get("Temperature").getAsString(), String.valueOf(park))).append('\n');
        }
        if ("excel".equals(p.get("type"))) {
            return new Reply(200, "text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (list.size() == 0) {
            return json(200, result("false"));
        }
        JsonObject answer = result("true");
        answer.addProperty("fuel", device.get("fuel").getAsInt());
        answer.add("data", list);
        return json(200, answer);
    }

    private Reply deviceInfo(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return refused[0];
        }
        JsonObject device = device(account, p);
        if (device == null) {
            return json(200, result("false"));
        }
        JsonArray positions = device.getAsJsonArray("positions");
        JsonArray last = positions.get(positions.size() - 1).getAsJsonArray();
        JsonObject info = new JsonObject();
        info.addProperty("ID", device.get("id").getAsInt());
        info.addProperty("OwnerID", account.get("id").getAsInt());
        info.addProperty("IMEI", device.get("imei").getAsString());
        info.addProperty("Time", date(time(last)));
        info.addProperty("CreatedTime", date(now + device.get("createdDays").getAsLong() * 86400));
        info.addProperty("Temperature", device.get("temperature").getAsInt());
        info.addProperty("Application", device.get("application").getAsInt());
        info.addProperty("Operator", device.get("operator").getAsInt());
        info.addProperty("FrameworkVersion", device.get("frameworkVersion").getAsString());
        info.addProperty("NAME", device.get("name").getAsString());
        info.addProperty("Speed", last.get(3).getAsInt());
        info.addProperty("Battery", device.get("battery").getAsInt());
        info.addProperty("Fuel", device.get("fuel").getAsInt());
        info.addProperty("Switch", last.get(3).getAsInt() > 0 ? 1 : 0);
        info.addProperty("Door", device.get("door").getAsInt());
        info.addProperty("BatteryStatus", device.get("batteryStatus").getAsInt());
        info.addProperty("SimDebit", device.get("simDebit").getAsString());
        info.addProperty("ExpTime", date(now + device.get("expireDays").getAsLong() * 86400));
        for (String[] key : new String[][]{{"ExpVipTime", "vipDays"}, {"ExpGuaranteeTime", "guaranteeDays"}}) {
            if (!device.get(key[1]).isJsonNull()) {
                info.addProperty(key[0], date(now + device.get(key[1]).getAsLong() * 86400));
            }
        }
        info.addProperty("MaxSpeed", device.get("maxSpeed").getAsString());
        info.addProperty("MaxTemp", device.get("maxTemp").getAsString());
        info.addProperty("MinTemp", device.get("minTemp").getAsString());
        JsonArray list = new JsonArray();
        list.add(info);
        JsonObject answer = result("true");
        answer.add("data", list);
        return json(200, answer);
    }

    /** Keeps the device's settings; the older screens get the text "success". */
    private Reply setSettings(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return legacy ? text("failed") : refused[0];
        }
        JsonObject device = device(account, p);
        if (device == null) {
            return legacy ? text("failed") : json(200, result("false"));
        }
        device.addProperty("fuel", Integer.parseInt(p.get("fuel")));
        device.addProperty("maxSpeed", p.get("maxspeed"));
        device.addProperty("maxTemp", p.get("maxtemp"));
        device.addProperty("minTemp", p.get("mintemp"));
        device.addProperty("application", Integer.parseInt(p.get("icon")));
        if (p.get("car_name") != null && !p.get("car_name").isEmpty()) {
            device.addProperty("name", p.get("car_name"));
        }
        return legacy ? text("success") : json(200, result("true"));
    }

    /** pass is the current password, pass2 the new one (at least 4 characters). */
    private Reply changePass(Map<String, String> p, boolean legacy) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, legacy, refused);
        if (account == null) {
            return legacy ? text("failed") : refused[0];
        }
        String pass2 = p.get("pass2");
        if (pass2 == null || pass2.length() < 4) {
            return legacy ? text("failed") : json(200, result("false"));
        }
        account.addProperty("password", pass2);
        return legacy ? text("success") : json(200, result("true"));
    }

    private Reply paymentMethods() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banks")) {
            JsonObject bank = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", bank.get("id").getAsInt());
            row.addProperty("name", bank.get("name").getAsString());
            row.addProperty("order", bank.get("order").getAsString());
            row.addProperty("merchent_id", bank.get("merchent_id").getAsString());
            JsonObject picture = new JsonObject();
            picture.addProperty("path", bank.get("logo").getAsString());
            JsonArray gallery = new JsonArray();
            gallery.add(picture);
            row.add("gallery", gallery);
            list.add(row);
        }
        return json(200, list);
    }

    /**
     * items: [{"id":deviceId,"period":6|12|24,"pid":1 renew|2 VIP|3 guarantee}]. Records an
     * unpaid payment and answers with the link to its page; 422 for a bad request.
     */
    private Reply pay(Map<String, String> p) {
        Reply[] refused = new Reply[1];
        JsonObject account = account(p, false, refused);
        if (account == null) {
            return refused[0];
        }
        boolean bankKnown = false;
        for (JsonElement e : data.getAsJsonArray("banks")) {
            bankKnown |= e.getAsJsonObject().get("name").getAsString().equals(p.get("bank"));
        }
        JsonArray items = JsonParser.parseString(p.getOrDefault("items", "[]")).getAsJsonArray();
        if (!bankKnown || items.size() == 0) {
            return json(422, result("false"));
        }
        long amount = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject device = device(account, Map.of("id", item.get("id").getAsString()));
            int period = item.get("period").getAsInt();
            int pid = item.get("pid").getAsInt();
            if (device == null || (period != 6 && period != 12 && period != 24) || pid < 1 || pid > 3) {
                return json(422, result("false"));
            }
            long price = device.get(pid == 1 ? "price" : pid == 2 ? "vipPrice" : "guaranteePrice").getAsLong();
            amount += price * period / 12;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", payments.size() + 1);
        payment.addProperty("phone", account.get("phone").getAsString());
        payment.addProperty("bank", p.get("bank"));
        payment.addProperty("amount", amount);
        payment.add("items", items);
        payment.addProperty("paid", false);
        payments.add(payment);
        JsonObject link = new JsonObject();
        link.addProperty("url", baseUrl() + "payment/" + payments.size());
        JsonObject answer = result("true");
        answer.add("data", link);
        return json(200, answer);
    }

    private Reply paymentPage(String id) {
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > payments.size()) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>No such payment</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject payment = payments.get(n - 1);
        String page = "<html><body><h1>Payment " + n + "</h1><p>Gateway: " + payment.get("bank").getAsString()
                + "</p><p>Amount: " + payment.get("amount").getAsLong() + " Rial</p>"
                + "<p>Status: unpaid. This test server never completes a payment.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the rate (0-5) an IMEI gives a representative; its score is the mean of all rates. */
    private Reply addScore(Map<String, String> p) {
        JsonObject score = new JsonObject();
        int id;
        float rate;
        try {
            id = Integer.parseInt(p.get("representative_id"));
            rate = Float.parseFloat(p.get("rate"));
        } catch (NumberFormatException | NullPointerException e) {
            id = 0;
            rate = -1;
        }
        boolean ok = representatives.containsKey(id) && p.get("imei") != null && rate >= 0 && rate <= 5;
        if (ok) {
            scores.computeIfAbsent(id, k -> new HashMap<>()).put(p.get("imei"), rate);
        }
        score.addProperty("status", ok);
        return json(200, score);
    }

    /** The representative of the device with that IMEI; 422 when it has none. */
    private Reply representative(Map<String, String> p) {
        JsonObject device = null;
        for (JsonObject d : devices.values()) {
            if (d.get("imei").getAsString().equals(p.get("imei"))) {
                device = d;
            }
        }
        if (device == null || device.get("representative").isJsonNull()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", false);
            return json(422, answer);
        }
        JsonObject r = representatives.get(device.get("representative").getAsInt());
        Map<String, Float> rates = scores.getOrDefault(r.get("id").getAsInt(), new HashMap<>());
        float sum = r.get("score").getAsFloat() * r.get("votes").getAsInt();
        for (float rate : rates.values()) {
            sum += rate;
        }
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "full_name", "code", "phone", "state", "city", "address", "logo"}) {
            d.add(key, r.get(key));
        }
        d.addProperty("score", sum / (r.get("votes").getAsInt() + rates.size()));
        d.addProperty("my_score", rates.getOrDefault(p.get("imei"), 0f));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", d);
        return json(200, answer);
    }

    /** The offline map; a "bytes=n-" range gets the rest from n. */
    private Reply mapFile(String range) {
        if (range != null && range.matches("bytes=\\d+-")) {
            int start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start >= map.length) {
                return new Reply(416, "application/octet-stream", new byte[0]);
            }
            byte[] rest = new byte[map.length - start];
            System.arraycopy(map, start, rest, 0, rest.length);
            return new Reply(206, "application/octet-stream", rest);
        }
        return new Reply(200, "application/octet-stream", map);
    }

    /** A 48x48 PNG of one colour. */
    private static Reply png(String colour) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ----- shapes

    /** The fields a position has in last_cars, last_car and reports. */
    private JsonObject position(JsonObject device, JsonArray position) {
        long t = time(position);
        JsonObject row = new JsonObject();
        row.addProperty("DeviceID", device.get("id").getAsString());
        row.addProperty("Name", device.get("name").getAsString());
        row.addProperty("Time", t);
        row.addProperty("Date", date(t));
        row.addProperty("Latitude", position.get(1).getAsString());
        row.addProperty("Longitude", position.get(2).getAsString());
        row.addProperty("Speed", position.get(3).getAsInt());
        row.addProperty("COG", position.get(4).getAsInt());
        row.addProperty("Temperature", device.get("temperature").getAsInt());
        row.addProperty("Application", device.get("application").getAsInt());
        row.addProperty("Relay", device.get("relay").getAsInt());
        row.addProperty("Switch", position.get(3).getAsInt() > 0 ? 1 : 0);
        row.addProperty("Diff", System.currentTimeMillis() / 1000 - t);
        JsonArray positions = device.getAsJsonArray("positions");
        row.addProperty("SimDebitLastUpdate", (time(positions.get(positions.size() - 1).getAsJsonArray()) - 3600) * 1000);
        return row;
    }

    private long time(JsonArray position) {
        return now + position.get(0).getAsLong();
    }

    private boolean expired(JsonObject device) {
        return now + device.get("expireDays").getAsLong() * 86400 < System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * Epoch milliseconds (the Excel link) or a date "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss";
     * none gives the default.
     */
    private static long seconds(String time, long none) {
        if (time == null || time.isEmpty()) {
            return none;
        }
        if (time.matches("\\d+")) {
            return Long.parseLong(time) / 1000;
        }
        return LocalDateTime.parse(time.trim().replace('/', '-'), DateTimeFormatter.ofPattern("yyyy-M-d H:m:s"))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JsonObject result(String success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String body) {
        return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
