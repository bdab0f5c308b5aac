package com.dz.vitvit.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend, which can't be had here.
 *
 * A small HTTP server on 127.0.0.1 that answers the endpoints the app calls under restfull/ and
 * restfull_chauffeur/show_image_chauffeur. Drivers, their cars and photos, and a few seeded
 * passengers are read from stubs/backend/data/ (relative to the working directory). Passengers,
 * their images, courses and ratings then live in memory. Every answer is computed from that
 * state and from the request.
 */
public class BackendStandIn {

    private static final Path DATA_DIR = Paths.get("stubs", "backend", "data");
    private static final String SEED_FILE = "seed.json";

    /** Cars farther than this from the point are neither shown nor given an order. */
    private static final double SEARCH_RADIUS_KM = 5.0;
    private static final double EARTH_RADIUS_KM = 6371.0;
    /** Average city speed used for the trip time. */
    private static final double CITY_SPEED_KMH = 30.0;
    /** Base fare and price per km in DA, indexed by car type 1 to 4. */
    private static final int[] BASE_FARE = {0, 100, 150, 200, 300};
    private static final int[] RATE_PER_KM = {0, 40, 55, 70, 90};

    private static final String WAITING = "En Attente";
    private static final String CANCELLED = "Annulée";
    private static final String FINISHED = "Terminée";
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    private static final class Driver {
        int id, genre, type;
        String nom, prenom, tel, marque, model, couleur, matricule;
        double lat, lng;
        String photo = ""; // Base64 of the PNG, or "" when there is none
    }

    private static final class Passenger {
        int id;
        String tel, nom, prenom;
        String image = "";
        boolean blocked;
    }

    private static final class Course {
        int id, passenger, type;
        String genre, date, coupon, etat = WAITING, motif, commentaire;
        double lat1, lng1, lat2, lng2;
        long montant;
        boolean reservation;
        Driver driver; // null when no car matched
        Double note;
    }

    private final ObjectMapper json = new ObjectMapper();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private int nextPassengerId = 1;
    private int nextCourseId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private BackendStandIn() {
    }

    /** Loads the data and starts serving on 127.0.0.1; port 0 picks a free port. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn backend = new BackendStandIn();
        backend.loadData();
        backend.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        backend.executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    public String url() {
        return base() + "/restfull/";
    }

    public String url2() {
        return base() + "/restfull_chauffeur/show_image_chauffeur?id=";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Optional argument: the port. Runs until the process is killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStandIn backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("url   = " + backend.url());
        System.out.println("url_2 = " + backend.url2());
    }

    /** Adds a passenger and returns the new id; a phone number already known is refused. */
    public synchronized int addPassenger(String tel, String nom, String prenom) {
        if (isBlank(tel) || isBlank(nom) || isBlank(prenom)) {
            throw new IllegalArgumentException("tel, nom and prenom are required");
        }
        if (passengerByTel(tel) != null) {
            throw new IllegalArgumentException("phone number already known: " + tel);
        }
        Passenger p = new Passenger();
        p.id = nextPassengerId++;
        p.tel = tel.trim();
        p.nom = nom.trim();
        p.prenom = prenom.trim();
        passengers.put(p.id, p);
        return p.id;
    }

    /** A copy of what is stored for a course, or null if there is no such course. */
    public synchronized Map<String, Object> course(int id) {
        Course c = courses.get(id);
        if (c == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("id", c.id);
        copy.put("passenger", c.passenger);
        copy.put("driver", c.driver == null ? null : c.driver.id);
        copy.put("etat", c.etat);
        copy.put("date", c.date);
        copy.put("reservation", c.reservation);
        copy.put("montant", c.montant);
        copy.put("v_type", c.type);
        copy.put("genre", c.genre);
        copy.put("lat1", c.lat1);
        copy.put("lng1", c.lng1);
        copy.put("lat2", c.lat2);
        copy.put("lng2", c.lng2);
        copy.put("coupon", c.coupon);
        copy.put("motif", c.motif);
        copy.put("commentaire", c.commentaire);
        copy.put("note", c.note);
        return copy;
    }

    // ---- data file ----

    private void loadData() throws IOException {
        Path seed = DATA_DIR.resolve(SEED_FILE);
        if (!Files.isRegularFile(seed)) {
            throw new IOException("data file not found: " + seed.toAbsolutePath()
                    + " (start from the project root)");
        }
        JsonNode root = json.readTree(seed.toFile());
        for (JsonNode n : root.path("drivers")) {
            Driver d = new Driver();
            d.id = n.path("id").asInt();
            d.nom = n.path("nom").asText();
            d.prenom = n.path("prenom").asText();
            d.tel = n.path("tel").asText();
            d.genre = n.path("genre").asInt();
            d.type = n.path("v_type").asInt();
            d.marque = n.path("marque").asText();
            d.model = n.path("model").asText();
            d.couleur = n.path("couleur").asText();
            d.matricule = n.path("matricule").asText();
            d.lat = n.path("lat").asDouble();
            d.lng = n.path("lng").asDouble();
            Path photo = DATA_DIR.resolve(n.path("photo").asText(""));
            if (Files.isRegularFile(photo)) {
                d.photo = Base64.getEncoder().encodeToString(Files.readAllBytes(photo));
            }
            drivers.add(d);
        }
        for (JsonNode n : root.path("passengers")) {
            Passenger p = new Passenger();
            p.id = n.path("id").asInt();
            p.tel = n.path("tel").asText();
            p.nom = n.path("nom").asText();
            p.prenom = n.path("prenom").asText();
            p.blocked = n.path("bloque").asBoolean(false);
            passengers.put(p.id, p);
            nextPassengerId = Math.max(nextPassengerId, p.id + 1);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            System.out.println(method + " " + exchange.getRequestURI());
            if (path.equals("/restfull_chauffeur/show_image_chauffeur")) {
                if (requireMethod(exchange, "GET")) {
                    sendText(exchange, driverImage(queryId(exchange)));
                }
            } else if (path.equals("/restfull/show_image_passager")) {
                if (requireMethod(exchange, "GET")) {
                    sendText(exchange, passengerImage(queryId(exchange)));
                }
            } else if (path.startsWith("/restfull/") && isEndpoint(path.substring(10))) {
                if (requireMethod(exchange, "POST")) {
                    JsonNode body = readBody(exchange);
                    if (body == null) {
                        sendJson(exchange, 400, Map.of("status", "erreur"));
                    } else {
                        sendJson(exchange, 200, answer(path.substring(10), body));
                    }
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "server error");
        } finally {
            exchange.close();
        }
    }

    private static boolean isEndpoint(String name) {
        switch (name) {
            case "site_if_client_exist": case "submit_new_passager": case "verif_etat_passager":
            case "get_cars_in_bound": case "calculdistance": case "confirmer_commande":
            case "attente_reponse_commande_confirmee": case "annuler_commande":
            case "evaluer_chauffeur_par_client": case "mes_courses_passager":
            case "affiche_profile_passager": case "edit_profile_passager":
                return true;
            default:
                return false;
        }
    }

    private synchronized Map<String, Object> answer(String endpoint, JsonNode body) {
        switch (endpoint) {
            case "site_if_client_exist": return clientExists(body);
            case "submit_new_passager": return newPassenger(body);
            case "verif_etat_passager": return passengerState(body);
            case "get_cars_in_bound": return carsInBound(body);
            case "calculdistance": return price(body);
            case "confirmer_commande": return confirm(body);
            case "attente_reponse_commande_confirmee": return driverAnswer(body);
            case "annuler_commande": return cancel(body);
            case "evaluer_chauffeur_par_client": return rate(body);
            case "mes_courses_passager": return myCourses(body);
            case "affiche_profile_passager": return showProfile(body);
            case "edit_profile_passager": return editProfile(body);
            default: throw new IllegalStateException(endpoint);
        }
    }

    private boolean requireMethod(HttpExchange exchange, String method) throws IOException {
        if (exchange.getRequestMethod().equalsIgnoreCase(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", method);
        send(exchange, 405, "text/plain; charset=utf-8", "method not allowed");
        return false;
    }

    /** The request body as a JSON object, an empty object for an empty body, null if invalid. */
    private JsonNode readBody(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        if (new String(bytes, StandardCharsets.UTF_8).isBlank()) {
            return json.createObjectNode();
        }
        try {
            JsonNode node = json.readTree(bytes);
            return node != null && node.isObject() ? node : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static int queryId(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    return parseId(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
                }
            }
        }
        return -1;
    }

    private void sendJson(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.writeValueAsString(body));
    }

    private static void sendText(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- endpoints ----

    private Map<String, Object> clientExists(JsonNode body) {
        Passenger p = passengerByTel(text(body, "tel"));
        if (p == null) {
            return map("existe", "false");
        }
        return map("existe", "true", "id", p.id, "nom", p.nom, "prenom", p.prenom);
    }

    private Map<String, Object> newPassenger(JsonNode body) {
        String tel = text(body, "tel"), nom = text(body, "nom"), prenom = text(body, "prenom");
        if (isBlank(tel) || isBlank(nom) || isBlank(prenom)) {
            return status("erreur");
        }
        if (passengerByTel(tel) != null) {
            return status("existe");
        }
        return map("status", "ok", "id", addPassenger(tel, nom, prenom));
    }

    private Map<String, Object> passengerState(JsonNode body) {
        Passenger p = passengers.get(id(body, "id"));
        if (p == null) {
            return status("NO");
        }
        if (p.blocked) {
            return status("bloque");
        }
        Course c = activeCourse(p.id);
        if (c == null) {
            return status("OK");
        }
        Driver d = c.driver;
        return map("status", "course", "id_course", c.id, "montant", c.montant,
                "nom_chuffeur", d.nom, "prenom_chauffeur", d.prenom,
                "v_marque", d.marque, "v_model", d.model, "v_couleur", d.couleur,
                "v_matricule", d.matricule, "tel_chauffeur", d.tel, "id", d.id);
    }

    private Map<String, Object> carsInBound(JsonNode body) {
        double lat = number(body, "lat"), lng = number(body, "lng");
        int type = id(body, "v_type");
        List<Map<String, Object>> markers = new ArrayList<>();
        if (validPoint(lat, lng)) {
            for (Driver d : freeCarsNear(lat, lng, type, text(body, "genre"))) {
                markers.add(map("v_type", String.valueOf(d.type),
                        "altitude", String.valueOf(d.lat), "longitude", String.valueOf(d.lng)));
            }
        }
        return map("markers", markers);
    }

    private Map<String, Object> price(JsonNode body) {
        double lat1 = number(body, "lat1"), lng1 = number(body, "lng1");
        double lat2 = number(body, "lat2"), lng2 = number(body, "lng2");
        int type = id(body, "v_type");
        if (!validPoint(lat1, lng1) || !validPoint(lat2, lng2) || !validType(type)) {
            return status("erreur");
        }
        double km = distanceKm(lat1, lng1, lat2, lng2);
        return map("status", "OK", "cout", fare(km, type), "unite_cout", "DA",
                "temp", minutes(km), "unite_duree", "min");
    }

    private Map<String, Object> confirm(JsonNode body) {
        Passenger p = passengers.get(id(body, "id"));
        if (p == null) {
            return status("NO");
        }
        if (p.blocked) {
            return status("bloque");
        }
        Course c = new Course();
        c.lat1 = number(body, "lat1");
        c.lng1 = number(body, "lng1");
        c.lat2 = number(body, "lat2");
        c.lng2 = number(body, "lng2");
        c.type = id(body, "v_type");
        c.genre = isBlank(text(body, "genre")) ? "0" : text(body, "genre").trim();
        if (!validPoint(c.lat1, c.lng1) || !validPoint(c.lat2, c.lng2) || !validType(c.type)) {
            return status("erreur");
        }
        String time = text(body, "time");
        if (isBlank(time)) {
            c.date = LocalDateTime.now().format(DATE_FORMAT);
        } else {
            try {
                c.date = LocalDateTime.parse(time.trim(), DATE_FORMAT).format(DATE_FORMAT);
                c.reservation = true;
            } catch (DateTimeParseException e) {
                return status("erreur");
            }
        }
        c.id = nextCourseId++;
        c.passenger = p.id;
        c.coupon = text(body, "coupon");
        c.montant = fare(distanceKm(c.lat1, c.lng1, c.lat2, c.lng2), c.type);
        List<Driver> near = freeCarsNear(c.lat1, c.lng1, c.type, c.genre);
        c.driver = near.isEmpty() ? null : near.get(0);
        courses.put(c.id, c);
        return map("status", "OK", "course", c.id);
    }

    private Map<String, Object> driverAnswer(JsonNode body) {
        Course c = courses.get(id(body, "id"));
        if (c == null) {
            return status("erreur");
        }
        if (c.etat.equals(CANCELLED)) {
            return status("ann");
        }
        if (c.driver == null) {
            c.etat = CANCELLED;
            return status("ann");
        }
        if (c.etat.equals(FINISHED)) {
            return status("terminee");
        }
        Driver d = c.driver;
        return map("status", "ok", "id", d.id, "nom", d.nom, "prenom", d.prenom,
                "tel", d.tel, "tel_chauffeur", d.tel, "montant", c.montant,
                "v_marque", d.marque, "v_model", d.model, "v_couleur", d.couleur,
                "v_matricule", d.matricule);
    }

    private Map<String, Object> cancel(JsonNode body) {
        Course c = courses.get(id(body, "id"));
        String motif = text(body, "motif");
        if (c == null || c.etat.equals(FINISHED) || isBlank(motif)) {
            return status("erreur");
        }
        // A course already cancelled (no car matched) can still be given its reason.
        c.etat = CANCELLED;
        c.motif = motif.trim();
        c.commentaire = text(body, "commentaire");
        return status("OK");
    }

    private Map<String, Object> rate(JsonNode body) {
        Course c = courses.get(id(body, "course_id"));
        double note = number(body, "note");
        if (c == null || c.driver == null || !c.etat.equals(WAITING)
                || Double.isNaN(note) || note < 0 || note > 5) {
            return status("erreur");
        }
        c.etat = FINISHED;
        c.note = note;
        c.commentaire = text(body, "commentaire");
        return status("OK");
    }

    private Map<String, Object> myCourses(JsonNode body) {
        Passenger p = passengers.get(id(body, "id"));
        if (p == null) {
            return status("NO");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course c : coursesOf(p.id)) {
            list.add(map("chauffeur", c.driver == null ? "" : c.driver.nom + " " + c.driver.prenom,
                    "date", c.date, "montant", c.montant,
                    "depart_longue", coordinates(c.lat1, c.lng1),
                    "arrivee_longue", coordinates(c.lat2, c.lng2), "etat", c.etat));
        }
        return map("status", "OK", "mes_courses", list);
    }

    private Map<String, Object> showProfile(JsonNode body) {
        Passenger p = passengers.get(id(body, "id"));
        return p == null ? status("NO") : map("status", "OK", "nom", p.nom, "prenom", p.prenom);
    }

    private Map<String, Object> editProfile(JsonNode body) {
        Passenger p = passengers.get(id(body, "id"));
        if (p == null) {
            return status("NO");
        }
        String nom = text(body, "nom"), prenom = text(body, "prenom");
        String image = text(body, "image") == null ? "" : text(body, "image").replaceAll("\\s+", "");
        if (isBlank(nom) || isBlank(prenom)) {
            return status("erreur");
        }
        if (!image.isEmpty()) {
            try {
                Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return status("erreur");
            }
            p.image = image; // an empty image means the picture was not changed
        }
        p.nom = nom.trim();
        p.prenom = prenom.trim();
        return status("OK");
    }

    private synchronized String passengerImage(int id) {
        Passenger p = passengers.get(id);
        return p == null ? "" : p.image;
    }

    private String driverImage(int id) {
        for (Driver d : drivers) {
            if (d.id == id) {
                return d.photo;
            }
        }
        return "";
    }

    // ---- state queries ----

    private Passenger passengerByTel(String tel) {
        if (isBlank(tel)) {
            return null;
        }
        for (Passenger p : passengers.values()) {
            if (p.tel.equals(tel.trim())) {
                return p;
            }
        }
        return null;
    }

    /** The passenger's courses, newest first. */
    private List<Course> coursesOf(int passengerId) {
        List<Course> list = new ArrayList<>();
        for (Course c : courses.values()) {
            if (c.passenger == passengerId) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** The passenger's newest course that has a driver and is neither finished nor cancelled. */
    private Course activeCourse(int passengerId) {
        for (Course c : coursesOf(passengerId)) {
            if (c.driver != null && c.etat.equals(WAITING)) {
                return c;
            }
        }
        return null;
    }

    private boolean isFree(Driver d) {
        for (Course c : courses.values()) {
            if (c.driver == d && c.etat.equals(WAITING)) {
                return false;
            }
        }
        return true;
    }

    /** Free cars of that type and genre ("0" or none = any) within the radius, nearest first. */
    private List<Driver> freeCarsNear(double lat, double lng, int type, String genre) {
        String wanted = isBlank(genre) ? "0" : genre.trim();
        List<Driver> list = new ArrayList<>();
        for (Driver d : drivers) {
            boolean genreMatches = wanted.equals("0") || wanted.equals(String.valueOf(d.genre));
            if (d.type == type && genreMatches && isFree(d)
                    && distanceKm(lat, lng, d.lat, d.lng) <= SEARCH_RADIUS_KM) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparingDouble(d -> distanceKm(lat, lng, d.lat, d.lng)));
        return list;
    }

    // ---- computations ----

    /** Great-circle distance by the haversine formula. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static long fare(double km, int type) {
        return Math.round(BASE_FARE[type] + RATE_PER_KM[type] * km);
    }

    private static long minutes(double km) {
        return Math.max(1, (long) Math.ceil(km / CITY_SPEED_KMH * 60));
    }

    private static String coordinates(double lat, double lng) {
        return String.format(Locale.ROOT, "%.5f, %.5f", lat, lng);
    }

    private static boolean validPoint(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    private static boolean validType(int type) {
        return type >= 1 && type <= 4;
    }

    // ---- small helpers ----

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** A field as text (numbers too), or null when absent or null. */
    private static String text(JsonNode body, String field) {
        JsonNode n = body.get(field);
        return n == null || n.isNull() ? null : n.asText();
    }

    /** A field holding a number or numeric text, or NaN. */
    private static double number(JsonNode body, String field) {
        String s = text(body, field);
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** An integer sent as a number or as text ("12"), or -1. */
    private static int id(JsonNode body, String field) {
        return parseId(text(body, field));
    }

    private static int parseId(String s) {
        try {
            double value = s == null ? Double.NaN : Double.parseDouble(s.trim());
            return value == Math.rint(value) && value >= 0 && value <= Integer.MAX_VALUE ? (int) value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> status(String status) {
        return map("status", status);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
