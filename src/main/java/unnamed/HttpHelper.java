/*
 * Static helpers for network checks, URL encoding and blocking GET, PUT and POST requests over
 * HttpURLConnection. Each request opens a connection, writes an optional form-encoded body, reads
 * the whole response into one string through readStream and disconnects in finally. Any exception
 * ends in a null return, so callers must treat null as failure.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHelper {

	private static final String TAG = HttpHelper.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a network still connecting counts as
		// available.
		return (info != null && info.isConnectedOrConnecting());
	}

	public static String urlEncode(String value) {
		// Null or empty input is returned unchanged, and so is the input if UTF-8 encoding fails.
		if (!TextUtils.isEmpty(value)) {
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// La valeur d'origine est conservée
			}
		}
		return value;
	}

	private static String readStream(InputStream in) throws IOException {
		// Uses the default charset and joins lines without separators, so a body "a\nb" comes back
		// as "ab"; the stream is closed afterwards.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	public static String httpGet(String urlStr) {
		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();

			String returnValue;
			int resultCode = urlConnection.getResponseCode();
			// A 2xx or 3xx status reads the normal body, any other status the error body; if there
			// is no error body getErrorStream gives null and the method ends in null.
			if (resultCode >= 200 && resultCode < 400) {
				returnValue = readStream(new BufferedInputStream(urlConnection.getInputStream()));
			} else {
				returnValue = readStream(new BufferedInputStream(urlConnection.getErrorStream()));
			}

			return returnValue;
		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Reached only after an exception, such as a malformed URL or an I/O failure.
		return null;
	}

	public static String httpPut(String urlStr, String params) {
		HttpURLConnection urlConnection = null;
		final String PUT = "PUT";
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod(PUT);
			if (params != null) {
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				// writeBytes keeps only the low 8 bits of each char, so params should be ASCII,
				// such as urlEncode output.
				wr.writeBytes(params);
				wr.flush();
				wr.close();
			}

			// Unlike GET and POST, this reads the normal stream whatever the status;
			// HttpURLConnection throws here for a status of 400 or more, so such replies give
			// null.
			String returnValue = readStream(new BufferedInputStream(urlConnection.getInputStream()));
			return returnValue;
		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	public static String httpPost(String urlStr, String params) {
		HttpURLConnection urlConnection = null;
		final String POST = "POST";
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestMethod(POST);
			if (params != null) {
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();
			}

			String returnValue;
			int resultCode = urlConnection.getResponseCode();
			// Same status split as httpGet: error statuses still return the server's error body.
			if (resultCode >= 200 && resultCode < 400) {
				returnValue = readStream(new BufferedInputStream(urlConnection.getInputStream()));
			} else {
				returnValue = readStream(new BufferedInputStream(urlConnection.getErrorStream()));
			}

			return returnValue;
		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
}
