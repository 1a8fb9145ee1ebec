package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the fleet backend (the app's API under /1.1/) and, through {@link SekorWebService},
 * the car-control web service, which can't be had here: a small in-memory HTTP server on 127.0.0.1.
 * Every answer is computed from the request and one shared state of accounts, users, cars,
 * parkings, rides, issues, badges and tickets.
 */
public class FleetServer {
    /** Minutes a booked car is held before it must be started. */
    static final int BOOKING_MINUTES = 15;
    /** Price of a ride minute, in euros. */
    static final double PRICE_PER_MINUTE = 0.25;

    final List<Person> users = new ArrayList<>();
    final List<Car> cars = new ArrayList<>();
    final List<Parking> parkings = new ArrayList<>();
    final List<RideRow> rides = new ArrayList<>();
    final List<JSONObject> issues = new ArrayList<>();
    final List<Badge> badges = new ArrayList<>();
    final Map<String, String> subjects = new LinkedHashMap<>();
    final List<JSONObject> tickets = new ArrayList<>();
    final Map<Integer, byte[]> pictures = new LinkedHashMap<>();
    final SekorWebService sekor = new SekorWebService(this);
    private HttpServer server;

    static class Person {
        int id, account;
        String email, password, firstname, lastname, phone, token, uuid, pictureUrl;
        boolean owner, bleDisabled;
    }

    static class Car {
        String vin, brand, label, address;
        double latitude, longitude, autonomy;
        int type, mileage, electricLevel, parking;
    }

    static class Parking {
        int id;
        String label, address;
        double latitude, longitude;
    }

    static class RideRow {
        int id, user, status; // 1 booked, 2 in progress, 3 closed, 4 cancelled
        String vin, startAddress, endAddress, price, startedBy;
        long createTime, startBefore, startTime, endTime, until;
    }

    static class Badge {
        int id, account, user;
        String cardId, device;
        boolean active, lost;
    }

    /** A failed call: the HTTP status and the envelope's errorCode. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public FleetServer() {
        person(1, 1, "alice@example.com", "Alice", "Martin", true);
        person(2, 1, "bruno@example.com", "Bruno", "Rossi", false);
        person(3, 1, "chloe@example.com", "Chloé", "Durand", false);
        Parking parking = new Parking();
        parking.id = 1;
        parking.label = "Parking du Casino";
        parking.address = "Place du Casino, Monaco";
        parking.latitude = 43.7396;
        parking.longitude = 7.4272;
        parkings.add(parking);
        car("VF1AG000000000001", "Renault", "Zoé blanche", 1, 15230, "Boulevard Albert 1er, Monaco", 43.7352, 7.4218, 0, 92);
        car("VF1AG000000000002", "Renault", "Zoé bleue", 1, 8410, parking.address, parking.latitude, parking.longitude, 1, 64);
        car("VF1AG000000000003", "Renault", "Twizy", 2, 3120, "Avenue de la Costa, Monaco", 43.7411, 7.4236, 0, 35);
        badge(1, 1, "04A1B2C3", "Card");
        badge(2, 2, "04D4E5F6", "Phone");
        badge(3, 0, "04F7A8B9", "Card");
        subjects.put("1", "Damage on a car");
        subjects.put("2", "Billing");
        subjects.put("3", "Other");
    }

    private void person(int id, int account, String email, String firstname, String lastname, boolean owner) {
        Person p = new Person();
        p.id = id;
        p.account = account;
        p.email = email;
        p.password = "secret";
        p.firstname = firstname;
        p.lastname = lastname;
        p.owner = owner;
        p.phone = "+3776000000" + id;
        users.add(p);
    }

    private void car(String vin, String brand, String label, int type, int mileage, String address, double lat, double lng,
            int parking, int level) {
        Car c = new Car();
        c.vin = vin;
        c.brand = brand;
        c.label = label;
        c.type = type;
        c.mileage = mileage;
        c.address = address;
        c.latitude = lat;
        c.longitude = lng;
        c.parking = parking;
        c.electricLevel = level;
        c.autonomy = level * 1.5;
        cars.add(c);
    }

    private void badge(int id, int user, String cardId, String device) {
        Badge b = new Badge();
        b.id = id;
        b.account = 1;
        b.user = user;
        b.cardId = cardId;
        b.device = device;
        b.active = user != 0;
        badges.add(b);
    }

    /**
     * Starts on 127.0.0.1, on the port of the system property sekor.ws.url when it names this
     * machine (the SDK reads that address once), else on a free port.
     */
    public FleetServer start() throws IOException {
        String sekorUrl = System.getProperty("sekor.ws.url", "");
        int port = sekorUrl.startsWith("http://127.0.0.1:") ? java.net.URI.create(sekorUrl).getPort() : 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Gives a car's box the key of the ride in progress on it: token parts 1 and 2 and the booking
     * id, as the web service gave them to the phone.
     */
    public synchronized void provision(CarBox box, String vin) throws JSONException {
        for (RideRow ride : rides) {
            if (ride.vin.equals(vin) && ride.status == 2) {
                JSONObject token = sekor.token(ride);
                box.provision(token.getString("tokenPart1"), token.getString("tokenPart2"), 4000 + ride.id);
            }
        }
    }

    /** @return the address of the car-control web service, for the system property sekor.ws.url */
    public String sekorUrl() {
        return url() + SekorWebService.PREFIX.substring(1);
    }

    /** @return the address that stands for https://api.fleet.example/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            synchronized (this) {
                expireBookings();
                if (path.startsWith("/1.1/user/picture/") && method.equals("GET")) {
                    byte[] picture = pictures.get(Integer.valueOf(path.substring(18)));
                    if (picture == null) {
                        throw new ApiError(404, "No picture");
                    }
                    type = "image/jpeg";
                    out = picture;
                } else if (path.equals("/1.1/html/cgau") || path.equals("/1.1/html/legal")) {
                    type = "text/html; charset=utf-8";
                    out = ("<html><body><h1>" + (path.endsWith("cgau") ? "Terms of use" : "Legal notice")
                            + "</h1><p>Page of the stand-in fleet server.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(SekorWebService.PREFIX)) {
                    out = sekor.answer(method, path.substring(SekorWebService.PREFIX.length()), params,
                            exchange.getRequestHeaders().getFirst("username"),
                            exchange.getRequestHeaders().getFirst("password")).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/1.1/")) {
                    out = envelope(app(method, path.substring(5), params)).getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new ApiError(404, "Unknown path " + path);
                }
            }
        } catch (ApiError e) {
            // Only a refused sign-in or session is an HTTP error; other failures travel in the envelope.
            status = e.code == 401 ? 401 : 200;
            out = failure(e.code, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 500;
            out = failure(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static String envelope(Object data) throws JSONException {
        JSONObject json = new JSONObject().put("success", true).put("errorCode", 0).put("message", "OK");
        json.put("count", data instanceof JSONArray ? ((JSONArray) data).length() : data == null ? 0 : 1);
        json.put("data", data == null ? JSONObject.NULL : data);
        return json.toString();
    }

    static String failure(int code, String message) {
        try {
            return new JSONObject().put("success", false).put("errorCode", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's API: path is what follows /1.1/. */
    private Object app(String method, String path, Map<String, String> p) throws ApiError, JSONException {
        String[] parts = path.split("/");
        if (path.equals("user/me") && method.equals("POST")) {
            Person user = byEmail(p.get("email"));
            if (user == null || !user.password.equals(p.get("password"))) {
                throw new ApiError(401, "Wrong email or password");
            }
            // A second sign-in joins the open session.
            if (user.token == null) {
                user.token = UUID.randomUUID().toString().replace("-", "");
            }
            user.uuid = p.get("uuid");
            return userJson(user);
        }
        if (path.equals("user/lostpassword")) {
            if (byEmail(p.get("email")) == null) {
                throw new ApiError(404, "Unknown email");
            }
            return null;
        }
        Person user = signedIn(p);
        switch (method + " " + parts[0] + (parts.length > 1 ? "/" + parts[1] : "")) {
            case "GET user/me":
                return userJson(user);
            case "POST user/logout":
                user.token = null;
                return null;
            case "POST user/picture":
                pictures.put(user.id, Base64.getMimeDecoder().decode(required(p, "image")));
                user.pictureUrl = url() + "1.1/user/picture/" + user.id;
                return new JSONObject().put("picture_url", user.pictureUrl);
            case "GET user":
                // badge=false: the users without their badge details.
                return usersJson(user);
            case "GET vehicle":
                return fleetJson();
            case "GET issue":
                return issuesJson(car(p.get("vin")).vin);
            case "POST issue":
                return addIssue(user, p);
            case "POST ride":
                return bookJson(user, car(p.get("vin")));
            case "GET ride":
                return history(user, p);
            case "GET identification":
                return badgesJson(owner(user));
            case "GET ticket/subjects":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> s : subjects.entrySet()) {
                    list.put(new JSONObject().put("id", s.getKey()).put("label", s.getValue()));
                }
                return list;
            case "POST ticket":
                if (!subjects.containsKey(p.get("id_area")) || isEmpty(p.get("content"))) {
                    throw new ApiError(422, "A subject and a text are needed");
                }
                tickets.add(new JSONObject().put("user", user.id).put("id_area", p.get("id_area"))
                        .put("content", p.get("content")));
                return null;
            default:
                break;
        }
        if (parts[0].equals("vehicle") && parts.length == 2 && method.equals("GET")) {
            Car car = car(parts[1]);
            JSONObject json = carJson(car);
            RideRow ride = activeRide(user);
            if (ride != null && ride.vin.equals(car.vin)) {
                json.put("rideInProgress", rideJson(ride, false));
            }
            return json;
        }
        if (parts[0].equals("ride") && parts.length == 3 && method.equals("PUT")) {
            return rideAction(user, parts[1], Integer.parseInt(parts[2]));
        }
        if (parts[0].equals("identification") && parts.length == 3 && method.equals("PUT")) {
            return badgeAction(owner(user), Integer.parseInt(parts[1]), parts[2], p.get("user"));
        }
        throw new ApiError(404, "Unknown call " + method + " " + path);
    }

    Person byEmail(String email) {
        for (Person user : users) {
            if (user.email.equalsIgnoreCase(String.valueOf(email))) {
                return user;
            }
        }
        return null;
    }

    private Person signedIn(Map<String, String> p) throws ApiError {
        Person user = byEmail(p.get("email"));
        if (user == null || user.token == null || !user.token.equals(p.get("token"))) {
            throw new ApiError(401, "Session expired");
        }
        return user;
    }

    private static Person owner(Person user) throws ApiError {
        if (!user.owner) {
            throw new ApiError(403, "Only the account owner manages badges");
        }
        return user;
    }

    Car car(String vin) throws ApiError {
        for (Car car : cars) {
            if (car.vin.equals(vin)) {
                return car;
            }
        }
        throw new ApiError(404, "Unknown vehicle " + vin);
    }

    RideRow ride(int id) throws ApiError {
        for (RideRow ride : rides) {
            if (ride.id == id) {
                return ride;
            }
        }
        throw new ApiError(404, "Unknown ride " + id);
    }

    RideRow activeRide(Person user) {
        for (RideRow ride : rides) {
            if (ride.user == user.id && isOpen(ride)) {
                return ride;
            }
        }
        return null;
    }

    /** In progress, or booked and open now: a booking for later takes nothing yet. */
    static boolean isOpen(RideRow ride) {
        return ride.status == 2 || ride.status == 1 && ride.createTime <= now();
    }

    boolean isFree(Car car) {
        for (RideRow ride : rides) {
            if (ride.vin.equals(car.vin) && isOpen(ride)) {
                return false;
            }
        }
        return true;
    }

    /** A booking that was not started in time is cancelled. */
    private void expireBookings() {
        long now = now();
        for (RideRow ride : rides) {
            if (ride.status == 1 && ride.startBefore < now) {
                ride.status = 4;
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String required(Map<String, String> p, String key) throws ApiError {
        if (isEmpty(p.get(key))) {
            throw new ApiError(422, "Missing " + key);
        }
        return p.get(key);
    }

    private JSONObject userJson(Person user) throws JSONException {
        JSONObject json = personJson(user);
        json.put("username", user.firstname).put("email", user.email).put("token", user.token)
                .put("account_owner", user.owner)
                .put("clientAccount", new JSONObject().put("id", user.account).put("label", "Account " + user.account)
                        .put("ble_disabled", user.bleDisabled))
                .put("config", new JSONObject().put("app_version", "1.1.5"));
        for (Badge badge : badges) {
            if (badge.user == user.id) {
                json.put("identification", new JSONObject().put("id", badge.id).put("card_id", badge.cardId));
            }
        }
        RideRow ride = activeRide(user);
        if (ride != null) {
            json.put("rideInProgress", rideJson(ride, true));
        }
        return json;
    }

    private JSONObject personJson(Person user) throws JSONException {
        return new JSONObject().put("id", user.id).put("firstname", user.firstname).put("lastname", user.lastname)
                .put("picture_url", user.pictureUrl == null ? JSONObject.NULL : user.pictureUrl);
    }

    private JSONArray usersJson(Person owner) throws JSONException {
        JSONArray list = new JSONArray();
        for (Person user : users) {
            if (user.account == owner.account) {
                list.put(personJson(user));
            }
        }
        return list;
    }

    private JSONObject carJson(Car car) throws JSONException {
        return new JSONObject().put("vin", car.vin).put("label", car.label).put("address", car.address)
                .put("autonomy", car.autonomy).put("electric_level", car.electricLevel)
                .put("latitude", car.latitude).put("longitude", car.longitude);
    }

    /** The free cars: those in a parking are listed under it. */
    private JSONObject fleetJson() throws JSONException {
        JSONArray free = new JSONArray();
        JSONArray parked = new JSONArray();
        for (Parking parking : parkings) {
            JSONArray inside = new JSONArray();
            for (Car car : cars) {
                if (car.parking == parking.id && isFree(car)) {
                    inside.put(carJson(car));
                }
            }
            parked.put(new JSONObject().put("id", parking.id).put("label", parking.label)
                    .put("address", parking.address).put("latitude", parking.latitude)
                    .put("longitude", parking.longitude).put("vehicles", inside));
        }
        for (Car car : cars) {
            if (car.parking == 0 && isFree(car)) {
                free.put(carJson(car));
            }
        }
        return new JSONObject().put("vehicles", free).put("parkings", parked);
    }

    private JSONArray issuesJson(String vin) {
        JSONArray list = new JSONArray();
        for (JSONObject issue : issues) {
            if (vin.equals(issue.optString("vin"))) {
                list.put(issue);
            }
        }
        return list;
    }

    private Object addIssue(Person user, Map<String, String> p) throws ApiError, JSONException {
        Car car = car(p.get("vin"));
        RideRow ride = ride(Integer.parseInt(required(p, "ride")));
        if (ride.user != user.id || !ride.vin.equals(car.vin)) {
            throw new ApiError(403, "Not your ride on this car");
        }
        issues.add(new JSONObject().put("id", issues.size() + 1).put("vin", car.vin).put("ride", ride.id)
                .put("side", required(p, "side")).put("image_x", Double.parseDouble(required(p, "image_x")))
                .put("image_y", Double.parseDouble(required(p, "image_y"))).put("type_str", p.get("type_str"))
                .put("ride_status", p.get("ride_status")));
        return null;
    }

    JSONObject rideJson(RideRow ride, boolean withCar) throws JSONException {
        JSONObject json = new JSONObject().put("id", ride.id).put("start_time", ride.startTime)
                .put("start_before_time", ride.startBefore).put("server_time", now()).put("status", ride.status);
        if (withCar) {
            for (Car car : cars) {
                if (car.vin.equals(ride.vin)) {
                    json.put("vehicle", carJson(car));
                }
            }
        }
        return json;
    }

    private JSONObject bookJson(Person user, Car car) throws ApiError, JSONException {
        if (activeRide(user) != null) {
            throw new ApiError(409, "You already have a ride");
        }
        if (!isFree(car)) {
            throw new ApiError(409, "This car is no longer free");
        }
        RideRow ride = new RideRow();
        ride.id = rides.size() + 1;
        ride.user = user.id;
        ride.vin = car.vin;
        ride.status = 1;
        ride.createTime = now();
        ride.startBefore = ride.createTime + BOOKING_MINUTES * 60;
        ride.until = ride.startBefore;
        ride.startAddress = car.address;
        rides.add(ride);
        return rideJson(ride, true);
    }

    /** cancel: a booked ride; start: a booked ride; close: a ride in progress. */
    Object rideAction(Person user, String action, int id) throws ApiError {
        RideRow ride = ride(id);
        if (ride.user != user.id) {
            throw new ApiError(403, "Not your ride");
        }
        int from = action.equals("close") ? 2 : 1;
        if (ride.status != from) {
            throw new ApiError(409, "The ride can't be " + action + "ed now");
        }
        switch (action) {
            case "cancel":
                ride.status = 4;
                break;
            case "start":
                ride.status = 2;
                ride.startTime = now();
                break;
            case "close":
                ride.status = 3;
                ride.endTime = now();
                Car car = car(ride.vin);
                ride.endAddress = car.address;
                long minutes = Math.max(1, (ride.endTime - ride.startTime + 59) / 60);
                ride.price = String.format(Locale.US, "%.2f", minutes * PRICE_PER_MINUTE);
                break;
            default:
                throw new ApiError(404, "Unknown ride action " + action);
        }
        return null;
    }

    /** Rides of the user, or of one user of the account for its owner; period is yyyyMM. */
    private JSONObject history(Person user, Map<String, String> p) throws ApiError, JSONException {
        int of = p.containsKey("user") ? Integer.parseInt(p.get("user")) : user.id;
        if (of != user.id && !user.owner) {
            throw new ApiError(403, "Only the account owner sees other rides");
        }
        int period = p.containsKey("period") ? Integer.parseInt(p.get("period")) : 0;
        Map<Integer, Double> amounts = new LinkedHashMap<>();
        JSONArray data = new JSONArray();
        int billed = 0;
        for (RideRow ride : rides) {
            if (ride.user != of) {
                continue;
            }
            int month = month(ride.createTime);
            if (ride.status == 3) {
                Double amount = amounts.get(month);
                amounts.put(month, (amount == null ? 0 : amount) + Double.parseDouble(ride.price));
                billed++;
            } else if (!amounts.containsKey(month)) {
                amounts.put(month, 0.0);
            }
            if (period == 0 || period == month) {
                data.put(new JSONObject().put("id", ride.id).put("distance", 0).put("create_time", ride.createTime)
                        .put("start_time", ride.startTime).put("end_time", ride.endTime)
                        .put("start_address", ride.startAddress).put("end_address", ride.endAddress)
                        .put("distance_unit", "km").put("price", ride.price == null ? "0.00" : ride.price)
                        .put("include", ride.status == 3).put("admin_close", false).put("status", ride.status)
                        .put("user", personJson(byId(ride.user))));
            }
        }
        JSONArray periods = new JSONArray();
        SimpleDateFormat label = new SimpleDateFormat("MMMM yyyy", Locale.US);
        for (Map.Entry<Integer, Double> e : amounts.entrySet()) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(e.getKey() / 100, e.getKey() % 100 - 1, 1);
            periods.put(new JSONObject().put("id", e.getKey()).put("label", label.format(c.getTime()))
                    .put("currency", "EUR").put("amount", e.getValue()));
        }
        return new JSONObject().put("me_rides_billed_count", billed).put("periods", periods)
                .put("users", user.owner ? usersJson(user) : new JSONArray()).put("data", data);
    }

    static int month(long seconds) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    Person byId(int id) {
        for (Person user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    private JSONArray badgesJson(Person owner) throws JSONException {
        JSONArray list = new JSONArray();
        for (Badge badge : badges) {
            if (badge.account == owner.account) {
                JSONObject json = new JSONObject().put("id", badge.id).put("card_id", badge.cardId)
                        .put("device", badge.device).put("active", badge.active).put("lost", badge.lost);
                if (badge.user != 0) {
                    json.put("user", personJson(byId(badge.user)));
                }
                list.put(json);
            }
        }
        return list;
    }

    private Object badgeAction(Person owner, int id, String action, String userId) throws ApiError {
        Badge badge = null;
        for (Badge b : badges) {
            if (b.id == id && b.account == owner.account) {
                badge = b;
            }
        }
        if (badge == null) {
            throw new ApiError(404, "Unknown badge " + id);
        }
        switch (action) {
            case "activate":
                if (badge.lost) {
                    throw new ApiError(409, "A lost badge can't be activated");
                }
                badge.active = true;
                break;
            case "deactivate":
                badge.active = false;
                break;
            case "lost":
                badge.lost = true;
                badge.active = false;
                break;
            case "link":
                Person user = userId == null ? null : byId(Integer.parseInt(userId));
                if (user == null || user.account != owner.account) {
                    throw new ApiError(404, "Unknown user " + userId);
                }
                badge.user = user.id;
                break;
            case "unlink":
                badge.user = 0;
                break;
            default:
                throw new ApiError(404, "Unknown badge action " + action);
        }
        return null;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
