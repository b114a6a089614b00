/*
 * Posts a JSON payload over HTTP to one of two endpoints and maps the outcome to a Status. The
 * endpoint URLs are built once from a base URL that a system property can override. The game id
 * from the constructor is stored statically, so the most recently constructed instance sets the
 * header that every instance sends. sendPayload picks the URL, writes the UTF-8 body, reads the
 * response code and body, and classifies 4xx as permanent, 5xx as temporary and anything else as
 * success.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import android.util.Log;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

////////////////////////////////////////////////////////////////////////////////////////////////////
/** A Simple SBS Adapter - Send payload immediately */
////////////////////////////////////////////////////////////////////////////////////////////////////

public class SBSErrorService implements IRemoteService {
	
	/**
	 * Read once at class load. The endpoint paths are appended with no separator, so the base must
	 * end with a slash.
	 */
	private static String baseURL = System.getProperty("erroranalytics.baseURL", "https://analytics.service.example/");
	private static String errorEndpointURL = baseURL + "api/error/";
	private static String startEndpointURL = baseURL + "api/start/";

	private static String gameId = "";

    public SBSErrorService(String gameId) {
        SBSErrorService.gameId = gameId;
    }
	
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream. An empty stream has no token and yields "".
        Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Send Data -----------------------------------------------------------------------------------

    private boolean isPermanentError(int code) {
        return code >= 400 && code <= 499;
    }

    private boolean isTemporaryError(int code) {
        return code >= 500 && code <= 599;
    }


    /**
     * Codes outside 400–599, such as 200, 204 or a 3xx, stay Success. For example, 404 gives
     * PermanentError and 503 gives TemporaryError.
     */
    private Status statusFromResponseCode(int code) {
        Status status = Status.Success;

        if (isPermanentError(code)) {
            status = Status.PermanentError;
        } else if(isTemporaryError(code)) {
            status = Status.TemporaryError;
        }
        return status;
    }

	@Override
	public Status sendPayload(String jsonData, Endpoint endpoint) {
       String url = "";

        if(endpoint == Endpoint.Error) {
            url = errorEndpointURL;
        } else if(endpoint == Endpoint.Start) {
            url = startEndpointURL;
        } else {
            // Both null and unknown endpoints return PermanentError before any connection is
            // opened.
            if(endpoint == null) {
                Log.e("SDK-EA-Android", "No endpoint given in sendPayload method");
                return Status.PermanentError;
            } else {
                Log.e("SDK-EA-Android", "Unknown endpoint: " + endpoint.toString());
                return Status.PermanentError;
            }
        }

        Status status = Status.Success;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			urlConnection.setRequestProperty("X-SBS-ID", gameId);

            Log.d("SDK-EA-Android", "Sending payload: " + jsonData);

			// Must be set before getOutputStream so that the connection sends a request body with
			// the POST.
			urlConnection.setDoOutput(true);
			OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
			os.write(jsonData.getBytes(Charset.forName("UTF-8")));
			os.flush();
			os.close();



			// Check for error or otherwise valid request submission
			int code = urlConnection.getResponseCode();

            // The status is taken from the code before the body is read. For codes of 400 and up,
            // getInputStream throws IOException, which moves control into the IOException handler
            // below.
            status = statusFromResponseCode(code);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			String responseContent = convertStreamToString(in);
            in.close();
            Log.d("SDK-EA-Android", "Sent payload, response code: " + code + " content: " + responseContent);
		} catch(MalformedURLException m) {
            Tools.logException(m, "sendPayload/1");
            status = Status.PermanentError;
		}	catch(IOException io) {
            Tools.logException(io, "sendPayload/2");
            // no answer (offline, refused): kept for a later upload unless the server reports a status
            status = Status.TemporaryError;

            // If a connection exists, the server may still have answered. Its error body is logged
            // and the status is recomputed from the code, so a 404 ends as PermanentError instead
            // of the TemporaryError default.
            if(urlConnection != null) {
                    InputStream inErr = new BufferedInputStream(urlConnection.getErrorStream());
                    String errResponseContent = convertStreamToString(inErr);
                    Log.e("SDK-EA-Android", "Error response payload: " + errResponseContent);
                // try one more time to get status
                try{
                    status = statusFromResponseCode(urlConnection.getResponseCode());
                } catch(IOException e) {
                    // status stays a temporary error
                }
            }

		} catch (Exception e) {
            // Any other failure, such as a NullPointerException from a null jsonData, is reported
            // as TemporaryError.
            Tools.logException(e, "sendPayload/3");
            status = Status.TemporaryError;
		} finally {
            if(urlConnection != null) {
                // Runs on success and on every failure after the connection object was created,
                // releasing it whatever the outcome.
                urlConnection.disconnect();
            }
		}
        return status;
    }

	////////////////////////////////////////////////////////////////////////////////////////////////

}
