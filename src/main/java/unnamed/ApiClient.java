/*
 * Wraps each backend endpoint in a static method that fills a field map, sends it through request,
 * and turns the reply into a typed Response. request runs the URL through backend and appends the
 * shared apiQuery. It sends the fields in the query string for GET and in the body for POST and
 * PUT, then hands the raw text to parseResponse. parseResponse fills the status fields and keeps
 * the parsed JSON. On success an endpoint reads its payload from the "data" key, builds model
 * objects and clears json; endpoints given a Context call Session.logout when the server reports
 * errorCode 401.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient
{
	/**
	 * Added to every request URL and to the terms and legal page URLs. The lang part is the device
	 * locale's language code, for example "en". Because the field is static final, it is read once
	 * when the class loads, so a later locale change is not picked up while the process lives.
	 */
	private static final String apiQuery = "key=YOUR_API_KEY&lang=" + Locale.getDefault().getLanguage();

	/**
	 * Posts the credentials, a uuid and a device name to the user endpoint. If the reply succeeds
	 * but has no "data" object, success stays true and data stays null.
	 */
	public static Response<User> loginWithPassword(Context context, String email, String password, String uuid)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		params.put("uuid", uuid);

		// The device name comes from the default Bluetooth adapter. When there is no adapter
		// (null) or its name is empty, "phone" is sent instead.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String phoneName = adapter != null ? adapter.getName() : null;
		if(TextUtils.isEmpty(phoneName))
			phoneName = "phone";
		params.put("phone", phoneName);

		Response<User> response = request("https://api.fleet.example/1.1/user/me", params, HttpMethod.POST);

		if(response.success)
		{
			JSONObject userJson = response.json.optJSONObject("data");
			if(userJson != null)
				response.data = new User(userJson);
			// Clearing json after extraction leaves data as the only payload. On a failed call
			// json is left in place, so callers can still inspect the server body.
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			// A 401 ends the local session through Session.logout: the in-memory user is cleared,
			// the stored token is removed, and listeners are notified on the calling thread before
			// this method returns.
			Session.logout(context);
		}

		return response;
	}

	/**
	 * Sends the stored email and token as GET query fields instead of a password. The result is
	 * handled the same way as in loginWithPassword.
	 */
	public static Response<User> fetchUser(Context context, String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<User> response = request("https://api.fleet.example/1.1/user/me", params, HttpMethod.GET);

		if(response.success)
		{
			JSONObject userJson = response.json.optJSONObject("data");
			if(userJson != null)
				response.data = new User(userJson);
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * Logs out on the server only. It never calls Session.logout, whatever the error code, so
	 * Session.logout can call it without looping back into itself.
	 */
	public static Response<Void> logout(String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<Void> response = request("https://api.fleet.example/1.1/user/logout", params, HttpMethod.POST);

		if(response.success)
			response.json = null;

		return response;
	}

	/**
	 * Needs no token and takes no Context, so a 401 here does not end the session; callers only
	 * use success and message.
	 */
	public static Response<Void> requestPasswordReset(String email)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);

		Response<Void> response = request("https://api.fleet.example/1.1/user/lostpassword", params, HttpMethod.POST);

		if(response.success)
			response.json = null;

		return response;
	}

	/**
	 * The VIN is joined into the path exactly as given, while email and token go in the query
	 * string.
	 */
	public static Response<Vehicle> fetchVehicle(Context context, String email, String token, String vin)
	{
		String url = "https://api.fleet.example/1.1/vehicle/" + vin;
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<Vehicle> response = request(url, params, HttpMethod.GET);

		if(response.success)
		{
			JSONObject vehicleJson = response.json.optJSONObject("data");
			if(vehicleJson != null)
				response.data = new Vehicle(vehicleJson);
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	public static Response<Fleet> fetchVehicles(Context context, String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<Fleet> response = request("https://api.fleet.example/1.1/vehicle", params, HttpMethod.GET);

		if(response.success)
		{
			JSONObject fleetJson = response.json.optJSONObject("data");
			if(fleetJson != null)
				response.data = new Fleet(fleetJson);
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * Unlike the single-object endpoints, a successful reply here always yields a non-null list.
	 */
	public static Response<ArrayList<LocationPoint>> fetchIssues(Context context, String email, String token, String vin)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("vin", vin);

		Response<ArrayList<LocationPoint>> response = request("https://api.fleet.example/1.1/issue", params, HttpMethod.GET);

		if(response.success)
		{
			// The list is empty when "data" is missing or is not an array. Elements that are not
			// objects are skipped, so [{...}, 5, {...}] gives two points.
			response.data = new ArrayList<LocationPoint>();

			JSONArray issuesJson = response.json.optJSONArray("data");
			if(issuesJson != null)
			{
				int len = issuesJson.length();
				response.data.ensureCapacity(len);
				for(int i = 0; i < len; ++i)
				{
					JSONObject jsonObject = issuesJson.optJSONObject(i);
					if(jsonObject != null)
						response.data.add(new LocationPoint(jsonObject));
				}
			}
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * The issue position is sent as whole numbers, so an imageX of 120.6 becomes "121". The side
	 * is sent as its toString text.
	 */
	public static Response<Void> sendIssue(Context context, String email, String token, String vin, int ride, String rideStatus, LocationPoint issue)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("vin", vin);
		params.put("ride", String.valueOf(ride));
		params.put("side", issue.side.toString());
		params.put("image_x", String.valueOf(Math.round(issue.imageX)));
		params.put("image_y", String.valueOf(Math.round(issue.imageY)));
		params.put("type_str", issue.typeStr);
		params.put("ride_status", rideStatus);

		Response<Void> response = request("https://api.fleet.example/1.1/issue", params, HttpMethod.POST);

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	/**
	 * The Ride built from the reply is given the same Vehicle instance that was passed in. If
	 * there is no "data" object, data stays null and no vehicle is attached.
	 */
	public static Response<Ride> fetchRide(Context context, String email, String token, Vehicle vehicle)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("vin", vehicle.vin);

		Response<Ride> ride = request("https://api.fleet.example/1.1/ride", params, HttpMethod.POST);

		if(ride.success)
		{
			JSONObject rideJson = ride.json.optJSONObject("data");
			if(rideJson != null)
			{
				ride.data = new Ride(rideJson);
				ride.data.vehicle = vehicle;
			}
			ride.json = null;
		}
		else if(ride.errorCode == 401)
		{
			Session.logout(context);
		}

		return ride;
	}

	public static Response<Void> rideAction(Context context, String email, String token, int action, int ride, String vin)
	{
		String actionStr = "";
		// Maps the RideCancelReason constant to a path segment. For example, START with ride 42
		// gives .../ride/start/42, sent as PUT.
		if(action == RideCancelReason.CANCEL)
			actionStr = "cancel";
		else if(action == RideCancelReason.START)
			actionStr = "start";
		else if(action == RideCancelReason.CLOSE)
			actionStr = "close";

		String url = "https://api.fleet.example/1.1/ride/" + actionStr + "/" + ride;
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("vin", vin);

		Response<Void> response = request(url, params, HttpMethod.PUT);

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	/**
	 * user and period are optional filters. Values of zero or below leave them out, so passing 0
	 * and 0 sends only email and token.
	 */
	public static Response<RideHistory> fetchRides(Context context, String email, String token, int user, int period)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		if(user > 0)
			params.put("user", String.valueOf(user));
		if(period > 0)
			params.put("period", String.valueOf(period));

		Response<RideHistory> rideHistory = request("https://api.fleet.example/1.1/ride", params, HttpMethod.GET);

		if(rideHistory.success)
		{
			JSONObject rideHistoryJson = rideHistory.json.optJSONObject("data");
			if(rideHistoryJson != null)
				rideHistory.data = new RideHistory(rideHistoryJson);
			rideHistory.json = null;
		}
		else if(rideHistory.errorCode == 401)
		{
			Session.logout(context);
		}

		return rideHistory;
	}

	public static Response<ArrayList<AccountInfo>> fetchIdentifications(Context context, String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<ArrayList<AccountInfo>> response = request("https://api.fleet.example/1.1/identification", params, HttpMethod.GET);

		if(response.success)
		{
			response.data = new ArrayList<AccountInfo>();

			JSONArray identificationsJson = response.json.optJSONArray("data");
			if(identificationsJson != null)
			{
				int len = identificationsJson.length();
				response.data.ensureCapacity(len);

				for(int i = 0; i < len; ++i)
				{
					JSONObject jsonObject = identificationsJson.optJSONObject(i);
					if(jsonObject != null)
						response.data.add(new AccountInfo(jsonObject));
				}
			}
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	public static Response<Integer> activateIdentification(Context context, String email, String token, int identificationId, boolean activate)
	{
		String url = "https://api.fleet.example/1.1/identification/";
		url += String.valueOf(identificationId);
		url += "/";
		url += activate ? "activate" : "deactivate";

		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<Integer> response = request(url, params, HttpMethod.PUT);

		// data is set before the status check, so even a failed reply tells the caller which
		// identification it was about.
		response.data = identificationId;

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	/**
	 * Always sends badge=false. The reply is parsed like fetchIssues, giving a non-null list of
	 * Person objects on success.
	 */
	public static Response<ArrayList<Person>> fetchUsers(Context context, String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("badge", "false");

		Response<ArrayList<Person>> response = request("https://api.fleet.example/1.1/user", params, HttpMethod.GET);

		if(response.success)
		{
			response.data = new ArrayList<Person>();

			JSONArray usersJson = response.json.optJSONArray("data");
			if(usersJson != null)
			{
				int len = usersJson.length();
				response.data.ensureCapacity(len);
				for(int i = 0; i < len; ++i)
				{
					JSONObject userJson = usersJson.optJSONObject(i);
					if(userJson != null)
						response.data.add(new Person(userJson));
				}
			}
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * The link or unlink choice goes in the path, so id 7 with link false gives
	 * .../identification/7/unlink. The user field is sent only when userId is positive.
	 */
	public static Response<Void> linkIdentification(Context context, String email, String token, int identificationId, int userId, boolean link)
	{
		String url = "https://api.fleet.example/1.1/identification/";
		url += String.valueOf(identificationId);
		url += "/";
		url += link ? "link" : "unlink";

		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		if(userId > 0)
		{
			params.put("user", String.valueOf(userId));
		}

		Response<Void> response = request(url, params, HttpMethod.PUT);

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	public static Response<Void> reportLostIdentification(Context context, String email, String token, int identificationId)
	{
		String url = "https://api.fleet.example/1.1/identification/" + String.valueOf(identificationId) + "/lost";

		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		Response<Void> response = request(url, params, HttpMethod.PUT);

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	/**
	 * Serves subjects from JsonFileCache under a key made of the URL plus params.toString(), so
	 * each email and token pair gets its own entry. A cached body is parsed and then marked as a
	 * success, whatever its stored success flag says.
	 */
	public static Response<ArrayList<Choice>> fetchTicketSubjects(Context context, String email, String token)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);

		String cacheKey = "https://api.fleet.example/1.1/ticket/subjects" + params.toString();
		// The timestamp one hour before now (1000*60*60 = 3,600,000 ms) is passed to
		// JsonFileCache.read. An empty read result sends the request to the network instead.
		long invalid = System.currentTimeMillis() - 1000 * 60 * 60;

		Response<ArrayList<Choice>> response;
		String data = JsonFileCache.read(context, cacheKey, invalid);
		if(TextUtils.isEmpty(data))
		{
			response = request("https://api.fleet.example/1.1/ticket/subjects", params, HttpMethod.GET);
		}
		else
		{
			response = parseResponse(new Response<ArrayList<Choice>>(), data);
			response.fromCache = true;
			response.success = true;
		}

		if(response.success)
		{
			response.data = new ArrayList<Choice>();

			JSONArray subjectsJson = response.json.optJSONArray("data");
			if(subjectsJson != null)
			{
				int len = subjectsJson.length();
				response.data.ensureCapacity(len);
				for(int i = 0; i < len; ++i)
				{
					JSONObject subjectJson = subjectsJson.optJSONObject(i);
					if(subjectJson != null)
						response.data.add(new Choice(subjectJson));
				}

				// Only a fresh network reply holding at least one subject is written back. Empty
				// lists and replies already read from the cache are never stored.
				if(!response.data.isEmpty() && !response.fromCache)
					JsonFileCache.write(context, cacheKey, response.json.toString());
			}
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * Posts a support ticket made of an area id and free text. Only success and a 401 are handled.
	 */
	public static Response<Void> createTicket(Context context, String email, String token, String idArea, String content)
	{
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("id_area", idArea);
		params.put("content", content);

		Response<Void> response = request("https://api.fleet.example/1.1/ticket", params, HttpMethod.POST);

		if(response.success)
			response.json = null;
		else if(response.errorCode == 401)
			Session.logout(context);

		return response;
	}

	/**
	 * @param context
	 * @param email user email
	 * @param token current session token
	 * @param image user's picture
	 * @return new url for user's picture
	 */
	public static Response<String> uploadPicture(Context context, String email, String token, Bitmap image)
	{
		// The bitmap is compressed to JPEG at quality 90 and Base64-encoded with DEFAULT flags,
		// which insert line breaks. It is then URL-encoded with the other fields into the POST
		// body.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, buffer);
		byte[] buffer2 = buffer.toByteArray();
		String imageData = Base64.encodeToString(buffer2, Base64.DEFAULT);

		String url = "https://api.fleet.example/1.1/".concat("user/picture");
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.put("email", email);
		params.put("token", token);
		params.put("image", imageData);

		Response<String> response = request(url, params, HttpMethod.POST);

		if(response.success)
		{
			JSONObject pictureJson = response.json.optJSONObject("data");
			if(pictureJson != null)
				response.data = pictureJson.optString("picture_url");
			response.json = null;
		}
		else if(response.errorCode == 401)
		{
			Session.logout(context);
		}

		return response;
	}

	/**
	 * Adds only apiQuery, with no session fields, so the page URL carries just the key and lang.
	 */
	public static String getTermsUrl()
	{
		String url = backend("https://api.fleet.example/1.1/html/cgau") + "?" + apiQuery;
		return url;
	}

	public static String getLegalUrl()
	{
		String url = backend("https://api.fleet.example/1.1/html/legal") + "?" + apiQuery;
		return url;
	}

	/** The system property "fleet.api.url", when it is set, points the app at another backend. */
	private static String backend(String url)
	{
		// Only the default base is swapped. The path after it, such as 1.1/user/me, is kept after
		// the new base.
		return url.replace("https://api.fleet.example/", System.getProperty("fleet.api.url", "https://api.fleet.example/"));
	}

	/**
	 * Every flag starts false. If HttpHelper returns null, the Response comes back with success
	 * false and errorCode 0, so no endpoint logs the user out.
	 */
	private static <T> Response<T> request(String url, ParamMap<String, String> params, int method)
	{
		Response<T> response = new Response<T>();
		response.success = false;
		response.fromCache = false;
		response.hasMoreResults = false;

		url = backend(url);
		// apiQuery always goes into the URL, even for POST and PUT, whose fields travel in the
		// body.
		url += (url.contains("?") ? "&" : "?") + apiQuery;

		StringBuilder formData = new StringBuilder();
		String nextSeparator = "";
		for(Map.Entry<String, String> entry : params.entrySet())
		{
			formData.append(nextSeparator).append(entry.getKey()).append("=").append(HttpHelper.urlEncode(entry.getValue()));
			// The separator switches to "&" after the first field, giving a body like
			// email=a%40b.c&token=t. Only the values are URL-encoded; the keys are used as
			// written.
			nextSeparator = nextSeparator.equals("") ? "&" : nextSeparator;
		}

		// For GET the fields follow apiQuery in the query string, for example
		// ...?key=K&lang=en&email=...&token=....
		if(method == HttpMethod.GET)
		{
			url += url.contains("?") ? "&" : "?";
			url += formData.toString();
		}

		String data = null;
		switch(method)
		{
			case HttpMethod.POST:
				data = HttpHelper.httpPost(url, formData.toString());
				break;

			case HttpMethod.PUT:
				data = HttpHelper.httpPut(url, formData.toString());
				break;

			case HttpMethod.GET:
			// Any method value other than POST or PUT is sent as a GET request.
			default:
				data = HttpHelper.httpGet(url);
				break;
		}

		if(data != null)
			response = parseResponse(response, data);

		return response;
	}

	/**
	 * Also parses text read from the ticket-subject cache.
	 */
	private static <T> Response<T> parseResponse(Response<T> response, String data)
	{
		if(!TextUtils.isEmpty(data))
		{
			try
			{
				JSONObject json = new JSONObject(data);
				// Each envelope field falls back to a default when missing: success false, message
				// null, errorCode 0, count 0.
				response.success = json.optBoolean("success", false);
				response.message = json.optString("message", null);
				response.errorCode = json.optInt("errorCode", 0);
				response.count = json.optInt("count", 0);
				response.json = json;
				return response;
			}
			catch(JSONException ignored)
			{
			}
		}

		// Empty or unparseable text only sets success to false; message, errorCode and json keep
		// whatever values they had.
		response.success = false;
		return response;
	}

	/**
	 * Result of one API call. success, message, errorCode and count mirror the server envelope,
	 * and json holds the parsed body until the endpoint moves the payload into data. fromCache
	 * marks a reply read from JsonFileCache, and hasMoreResults is only set to false here.
	 */
	public static final class Response<T>
	{
		public boolean success;
		public boolean hasMoreResults;
		public String message;
		public int errorCode;
		public int count;
		public JSONObject json;
		public T data;
		public boolean fromCache;

		@Override
		public String toString()
		{
			// The JSON body is added on a new line only while json is still set, which after an
			// endpoint runs means a failed call.
			String s = "Success:" + success + "|FromCache:" + fromCache + "|HasMoreResult:" + hasMoreResults
					   + "|Message:" + message + "|ErrorCode:" + errorCode + "|Count:" + count;

			if(json != null)
				s += "|\n" + json.toString();

			return s;
		}
	}

	/**
	 * Int codes that request compares and switches on.
	 */
	public static final class HttpMethod
	{
		public static final int GET = 3;

		public static final int POST = 1;

		public static final int PUT = 2;

		protected HttpMethod()
		{
		}
	}
}
