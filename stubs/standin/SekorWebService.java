package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.FleetServer.ApiError;
import standin.FleetServer.Car;
import standin.FleetServer.Person;
import standin.FleetServer.RideRow;

/**
 * Stand-in for the car-control web service (under /webservices/rest/mobile/1.0/), which commands
 * cars and can't be had here. It answers from the state of {@link FleetServer}: an app ride is the
 * booking whose idBookingExt is the ride id. Every answer is HTTP 200 with the envelope the SDK
 * parses; a business error is success false with its code.
 */
final class SekorWebService {
    static final String PREFIX = "/webservices/rest/mobile/1.0/";
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    /** Radius around Monaco, in km, where a ride may end. */
    private static final double SERVICE_RADIUS_KM = 10;
    private static final double MONACO_LAT = 43.7384, MONACO_LNG = 7.4246;
    private final FleetServer fleet;
    private final SecureRandom random = new SecureRandom();
    private final RSAPublicKey serverKey;
    /** Tokens by ride id. */
    final Map<Integer, JSONObject> tokens = new LinkedHashMap<>();
    final List<JSONObject> synthesis = new ArrayList<>();
    final List<JSONObject> stateReports = new ArrayList<>();
    final Map<String, JSONArray> visualStates = new LinkedHashMap<>();
    final List<JSONObject> sharedKeys = new ArrayList<>();
    final Map<Integer, String[]> userKeys = new LinkedHashMap<>();

    SekorWebService(FleetServer fleet) {
        this.fleet = fleet;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            serverKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password header the SDK sends for a user, on the day of Europe/Paris. */
    static String password(String user) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
        String day = String.format(Locale.US, "%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR) % 100);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(("SALT_PLACEHOLDER" + user + ":H" + day).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String answer(String method, String path, Map<String, String> p, String username, String password) {
        try {
            return ok(call(method, path, p, username, password)).toString();
        } catch (ApiError e) {
            return FleetServer.failure(e.code, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            return FleetServer.failure(999, String.valueOf(e));
        }
    }

    private static JSONObject ok(JSONObject reply) throws JSONException {
        return reply.has("success") ? reply : reply.put("success", true).put("errorCode", 1);
    }

    private JSONObject call(String method, String path, Map<String, String> p, String username, String password)
            throws ApiError, JSONException {
        String[] parts = path.split("/");
        if (method.equals("POST") && parts[0].equals("user") && parts.length == 2) {
            return register(parts[1], username, password, p.get("gcm_regid"));
        }
        if (username == null || !password(username).equals(password)) {
            throw new ApiError(100, "Authentication failed");
        }
        Person user = null;
        for (Person person : fleet.users) {
            if (username.equals(person.uuid)) {
                user = person;
            }
        }
        if (user == null) {
            throw new ApiError(100, "Unknown phone");
        }
        String route = method + " " + parts[0];
        switch (route) {
            case "GET customer":
                return new JSONObject().put("customer", customer(user));
            case "GET vehicles":
                return new JSONObject().put("vehicles", freeVehicles(p));
            case "GET parkings":
                JSONArray parkings = new JSONArray();
                for (FleetServer.Parking parking : fleet.parkings) {
                    parkings.put(new JSONObject().put("name", parking.label).put("gpsLat", parking.latitude)
                            .put("gpsLong", parking.longitude));
                }
                return new JSONObject().put("parkings", parkings);
            case "GET time":
                return new JSONObject().put("time", secureTime(user, p.get("vin"), p.get("random")));
            case "GET server":
                return new JSONObject().put("server", new JSONObject()
                        .put("modulusServerKey", serverKey.getModulus().toString(16))
                        .put("exponentServerKey", serverKey.getPublicExponent().toString(16)));
            case "PUT user":
                if (p.get("modulusKey") == null || p.get("exponentKey") == null) {
                    throw new ApiError(101, "Missing key");
                }
                userKeys.put(user.id, new String[]{p.get("modulusKey"), p.get("exponentKey")});
                return new JSONObject();
            case "GET tokens":
                RideRow started = started(user);
                if (started == null) {
                    throw new ApiError(202, "No started booking");
                }
                return new JSONObject().put("tokens", new JSONArray().put(token(started)));
            case "GET sharedkeys":
                return new JSONObject().put("temporarykeys", keysFor(user));
            case "GET jockeykeys":
                return new JSONObject().put("temporarykeys", jockeyKeys(user));
            case "POST sharekey":
                return shareKey(user, parts[1], p);
            case "POST synthesis":
                JSONArray list = new JSONArray(p.get("synthesisArray"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = list.getJSONObject(i);
                    synthesis.add(row.put("user", user.id));
                    JSONObject sent = row.optJSONObject("vehicleObject");
                    if (sent != null && sent.has("vin") && row.has("mileageCurrent")) {
                        fleet.car(sent.getString("vin")).mileage = row.getInt("mileageCurrent");
                    }
                }
                return new JSONObject();
            case "POST statecar":
                JSONArray reports = new JSONObject(p.get("stateCarArray")).getJSONArray("stateCarArray");
                for (int i = 0; i < reports.length(); i++) {
                    stateReports.add(reports.getJSONObject(i).put("vin", p.get("vin")));
                }
                return new JSONObject();
            case "POST visualstatecar":
                fleet.car(p.get("vin"));
                visualStates.put(p.get("vin"), new JSONArray(p.get("visualStateCarArray")));
                return new JSONObject();
            case "GET visualstatecar":
                JSONArray states = visualStates.get(fleet.car(parts[1]).vin);
                if (states == null || states.length() == 0) {
                    throw new ApiError(703, "No visual state for this car");
                }
                return new JSONObject().put("visualStateCarArray", states);
            default:
                return rental(method, parts, p, user);
        }
    }

    private JSONObject rental(String method, String[] parts, Map<String, String> p, Person user) throws ApiError, JSONException {
        if (!parts[0].equals("rental") || parts.length < 2) {
            throw new ApiError(999, "Unknown call");
        }
        if (method.equals("GET") && parts[1].equals("started")) {
            RideRow ride = started(user);
            if (ride == null) {
                throw new ApiError(202, "No started booking");
            }
            return new JSONObject().put("startedBooking", booking(ride)).put("token", token(ride));
        }
        if (method.equals("GET") && parts[1].equals("tostart")) {
            return nextBookings(user, Boolean.parseBoolean(parts[2]));
        }
        if (method.equals("POST")) {
            return newBooking(user, parts[1], p);
        }
        RideRow ride = own(user, parts[1]);
        String action = parts.length > 2 ? parts[2] : "";
        if (method.equals("DELETE")) {
            if (ride == null || ride.status > 2) {
                throw new ApiError(502, "No booking to delete");
            }
            if (ride.status == 2) {
                throw new ApiError(402, "The booking is started");
            }
            ride.status = 4;
            return new JSONObject().put("booking", booking(ride).put("deleted", true));
        }
        switch (action) {
            case "start":
                if (ride != null && ride.status == 2) {
                    // The token is sent again so the phone can still open the car.
                    return error(401, "Booking already started").put("token", token(ride));
                }
                if (ride == null || ride.status != 1 || ride.createTime > FleetServer.now()) {
                    throw new ApiError(403, "No booking to start");
                }
                ride.status = 2;
                ride.startTime = FleetServer.now();
                ride.startedBy = user.uuid;
                return new JSONObject().put("booking", booking(ride)).put("token", token(ride));
            case "update":
                if (ride == null || ride.status != 2) {
                    throw new ApiError(403, "No booking to start");
                }
                // The key of a ride started elsewhere moves to this phone.
                ride.startedBy = user.uuid;
                return new JSONObject().put("booking", booking(ride));
            case "closable":
                if (ride == null || ride.status != 2) {
                    throw new ApiError(501, "No booking to end");
                }
                String refusal = endRefusal(ride, p);
                if (refusal != null) {
                    throw new ApiError(503, refusal);
                }
                return new JSONObject();
            case "close":
                if (ride == null || ride.status != 2) {
                    throw new ApiError(501, "No booking to end");
                }
                fleet.rideAction(user, "close", ride.id);
                tokens.remove(ride.id);
                return new JSONObject().put("booking", booking(ride).put("closed", true));
            default:
                throw new ApiError(999, "Unknown rental call " + action);
        }
    }

    /** An error reply that carries more than the code, as the start of a started booking does. */
    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("errorCode", code).put("message", message);
    }

    private RideRow own(Person user, String idExt) {
        for (RideRow ride : fleet.rides) {
            if (String.valueOf(ride.id).equals(idExt) && ride.user == user.id) {
                return ride;
            }
        }
        return null;
    }

    /** The ride in progress that this phone started. */
    private RideRow started(Person user) {
        RideRow ride = fleet.activeRide(user);
        return ride != null && ride.status == 2 && user.uuid.equals(ride.startedBy) ? ride : null;
    }

    private JSONObject customer(Person user) throws JSONException {
        return new JSONObject().put("firstname", user.firstname).put("lastname", user.lastname)
                .put("emailSupport", "support@fleet.example").put("cellphoneSupport", "+37798000000")
                .put("userCanShareKey", user.owner).put("isFreeFloatingFleet", true)
                .put("vehicleClassAllowed", true).put("privateUsageAllowed", user.owner);
    }

    JSONObject vehicle(Car car) throws JSONException {
        JSONObject json = new JSONObject().put("vin", car.vin).put("brand", car.brand).put("model", car.label)
                .put("name", car.label).put("type", car.type).put("lockingSystem", car.label.startsWith("Twizy") ? 3 : 1)
                .put("gpsLat", car.latitude).put("gpsLong", car.longitude).put("plate", "MC-" + car.vin.substring(14))
                .put("vehicleClass", car.label.startsWith("Twizy") ? 1 : 2).put("energyLevel", car.electricLevel)
                .put("mileage", car.mileage).put("state", fleet.isFree(car) ? 1 : 3);
        for (FleetServer.Parking parking : fleet.parkings) {
            if (parking.id == car.parking) {
                json.put("parking", parking.label);
            }
        }
        return json;
    }

    private JSONArray freeVehicles(Map<String, String> p) throws ApiError, JSONException {
        JSONArray list = new JSONArray();
        for (Car car : fleet.cars) {
            if (!fleet.isFree(car)) {
                continue;
            }
            JSONObject json = vehicle(car);
            if (p.get("vehicleClass") != null && json.getInt("vehicleClass") != Integer.parseInt(p.get("vehicleClass"))) {
                continue;
            }
            if (p.get("range") != null && p.get("gpsLat") != null && p.get("gpsLong") != null
                    && km(Double.parseDouble(p.get("gpsLat")), Double.parseDouble(p.get("gpsLong")), car.latitude, car.longitude)
                    > Double.parseDouble(p.get("range"))) {
                continue;
            }
            list.put(json);
        }
        if (list.length() == 0) {
            throw new ApiError(602, "No car available");
        }
        return list;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
        return format.format(new Date(seconds * 1000));
    }

    JSONObject booking(RideRow ride) throws ApiError, JSONException {
        Car car = fleet.car(ride.vin);
        JSONObject json = new JSONObject().put("idBooking", 4000 + ride.id).put("idBookingExt", String.valueOf(ride.id))
                .put("startTime", date(ride.startTime != 0 ? ride.startTime : ride.createTime))
                .put("endTime", date(ride.endTime != 0 ? ride.endTime : ride.until))
                .put("vehicle", vehicle(car)).put("key", key(ride))
                .put("startable", ride.status == 1).put("started", ride.status == 2)
                .put("closed", ride.status == 3).put("closable", ride.status == 2).put("deleted", ride.status == 4);
        for (FleetServer.Parking parking : fleet.parkings) {
            if (parking.id == car.parking) {
                json.put("parkingStart", parking.label);
            }
        }
        return json;
    }

    private static String key(RideRow ride) {
        return String.format("%08X%08X", ride.id, (int) ride.createTime);
    }

    private static String hex(SecureRandom random, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "X", new BigInteger(1, b));
    }

    /** The ride's key for the car: made once, at its first asking. */
    JSONObject token(RideRow ride) throws JSONException {
        JSONObject token = tokens.get(ride.id);
        if (token == null) {
            token = new JSONObject().put("tokenPart1", hex(random, 16)).put("tokenPart2", hex(random, 16))
                    .put("t2", hex(random, 4)).put("random", hex(random, 4)).put("vin", ride.vin)
                    .put("date", date(FleetServer.now())).put("dateLimit", date(FleetServer.now() + 24 * 3600))
                    .put("mileageLimit", 300);
            tokens.put(ride.id, token);
        }
        return token;
    }

    private JSONObject nextBookings(Person user, boolean toStart) throws ApiError, JSONException {
        JSONArray list = new JSONArray();
        for (RideRow ride : fleet.rides) {
            // To start: booked and open now; the others: booked for later.
            if (ride.user == user.id && ride.status == 1 && (ride.createTime <= FleetServer.now()) == toStart) {
                list.put(booking(ride));
            }
        }
        if (list.length() == 0) {
            return error(201, "No booking coming").put("toStart", toStart);
        }
        return new JSONObject().put("toStart", toStart).put("bookings", list);
    }

    private JSONObject newBooking(Person user, String vin, Map<String, String> p) throws ApiError, JSONException {
        Car car = fleet.car(vin);
        long start, end;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
            start = format.parse(p.get("startTime")).getTime() / 1000;
            end = format.parse(p.get("endTime")).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            throw new ApiError(101, "Dates are " + DATE);
        }
        if (Boolean.parseBoolean(p.get("privateVehicleUsage")) && !user.owner) {
            throw new ApiError(603, "Private use not allowed");
        }
        String parking = p.get("startParking");
        boolean knownParking = parking == null || parking.equals("0");
        for (FleetServer.Parking each : fleet.parkings) {
            knownParking |= each.label.equals(parking);
        }
        if (!knownParking) {
            throw new ApiError(601, "Unknown parking " + parking);
        }
        for (RideRow ride : fleet.rides) {
            boolean open = ride.status == 1 || ride.status == 2;
            if (open && ride.vin.equals(car.vin) && ride.createTime < end && start < ride.until) {
                throw new ApiError(602, "The car is taken then");
            }
        }
        RideRow ride = new RideRow();
        ride.id = fleet.rides.size() + 1;
        ride.user = user.id;
        ride.vin = car.vin;
        ride.status = 1;
        ride.createTime = start;
        ride.startBefore = start + FleetServer.BOOKING_MINUTES * 60;
        ride.until = end;
        ride.startAddress = car.address;
        fleet.rides.add(ride);
        return new JSONObject().put("booking", booking(ride));
    }

    /** Why the ride can't end now, or null: the engine runs, or the car is out of the service area. */
    private String endRefusal(RideRow ride, Map<String, String> p) {
        for (int i = synthesis.size() - 1; i >= 0; i--) {
            JSONObject last = synthesis.get(i);
            if (last.optInt("idBooking") == 4000 + ride.id) {
                if (last.optBoolean("isEngineRunning")) {
                    return "Stop the engine first";
                }
                break;
            }
        }
        if (p.get("gpsLat") != null && p.get("gpsLong") != null && km(MONACO_LAT, MONACO_LNG,
                Double.parseDouble(p.get("gpsLat")), Double.parseDouble(p.get("gpsLong"))) > SERVICE_RADIUS_KM) {
            return "The car is out of the service area";
        }
        return null;
    }

    /** 8 bytes: the time in seconds, then the time xor the box's random. */
    private String secureTime(Person user, String vin, String boxRandom) throws ApiError {
        RideRow ride = started(user);
        if (ride == null || !ride.vin.equalsIgnoreCase(String.valueOf(vin))) {
            throw new ApiError(701, "No started booking on this car");
        }
        if (boxRandom == null || !boxRandom.matches("[0-9A-Fa-f]{8}")) {
            throw new ApiError(101, "The random is 4 bytes in hex");
        }
        long now = FleetServer.now();
        return String.format("%08X%08X", now, (now ^ Long.parseLong(boxRandom, 16)) & 0xFFFFFFFFL);
    }

    private JSONObject register(String uuid, String email, String pass, String regId) throws ApiError, JSONException {
        Person user = fleet.byEmail(email);
        if (user == null || !user.password.equals(pass) || uuid == null) {
            throw new ApiError(121, "Registration failed");
        }
        // The phone now stands for this user only.
        for (Person other : fleet.users) {
            if (uuid.equals(other.uuid)) {
                other.uuid = null;
            }
        }
        user.uuid = uuid;
        return new JSONObject().put("customer", customer(user));
    }

    private JSONObject shareKey(Person user, String phone, Map<String, String> p) throws ApiError, JSONException {
        if (!user.owner) {
            throw new ApiError(901, "Sharing not allowed");
        }
        Person to = null;
        for (Person person : fleet.users) {
            if (phone.equals(person.phone)) {
                to = person;
            }
        }
        if (to == null) {
            throw new ApiError(904, "Unknown phone number");
        }
        RideRow ride = fleet.activeRide(user);
        if (ride == null || !"true".equals(p.get("authorization"))) {
            throw new ApiError(903, "No car to share");
        }
        try {
            new SimpleDateFormat(DATE, Locale.US).parse(p.get("dateLimit"));
        } catch (ParseException | NullPointerException e) {
            throw new ApiError(906, "Dates are " + DATE);
        }
        sharedKeys.add(new JSONObject().put("to", to.id).put("vin", ride.vin).put("tempKey", hex(random, 16))
                .put("dateLimit", p.get("dateLimit")).put("mileageLimit", p.get("mileageLimit"))
                .put("ownerName", user.firstname + " " + user.lastname).put("ownerCellphone", user.phone));
        return new JSONObject();
    }

    private JSONArray keysFor(Person user) throws ApiError, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject key : sharedKeys) {
            if (key.getInt("to") == user.id) {
                list.put(new JSONObject(key.toString()).put("vehicle", vehicle(fleet.car(key.getString("vin")))));
            }
        }
        if (list.length() == 0) {
            throw new ApiError(902, "No shared key");
        }
        return list;
    }

    /** Account owners move the free cars: a key for each, valid for the day. */
    private JSONArray jockeyKeys(Person user) throws ApiError, JSONException {
        if (!user.owner) {
            throw new ApiError(903, "Only the account owner moves cars");
        }
        JSONArray list = new JSONArray();
        for (Car car : fleet.cars) {
            if (fleet.isFree(car)) {
                list.put(new JSONObject().put("tempKey", hex(random, 16)).put("dateLimit", date(FleetServer.now() + 24 * 3600))
                        .put("ownerName", user.firstname + " " + user.lastname).put("ownerCellphone", user.phone)
                        .put("vehicle", vehicle(car)));
            }
        }
        return list;
    }
}
