/*
 * Turns reported errors into JSON payloads, persists them through the storage interface and
 * uploads them with a background UploadTask. The constructor makes itself the notifier of the
 * given error handler and installs that handler as the default uncaught-exception handler for all
 * threads. Each notifyError builds a fatal event from the current user id, foreground flag,
 * breadcrumbs and device and app info, touches a marker file, stores the payload and then starts
 * an upload pass. The setters only change state that later events read, and start() uploads
 * whatever earlier runs left in storage.
 */
package com.pelvotix.services.erroranalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;
import com.pelvotix.services.erroranalytics.payload.ErrorPayload;
import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.AppState;
import com.pelvotix.services.erroranalytics.payload.data.Breadcrumbs;
import com.pelvotix.services.erroranalytics.payload.data.DeviceInfo;
import com.pelvotix.services.erroranalytics.payload.data.Event;
import com.pelvotix.services.erroranalytics.payload.data.SBSInfo;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ErrorAnalytics implements IErrorNotifier
{
	private final Context context;
	private String gameUserId;
	private boolean isInForeground;
    private SBSInfo sbsInfo;
    private final IPayloadStorage storage;
    private final IRemoteService remoteService;
    private final AppInfo appInfo;
    private Breadcrumbs breadcrumbs;
    private ErrorHandler errorHandler;
    private UploadTask uploadTask;

    public ErrorAnalytics (Context context, AppInfo appInfo, String sbsDeviceId, IPayloadStorage storage, IRemoteService remoteService, ErrorHandler errorHandler)
    {
    	this.context = context;
        this.remoteService = remoteService;
        this.sbsInfo = new SBSInfo(sbsDeviceId);
        this.storage = storage;
        this.appInfo = appInfo;
        this.breadcrumbs = new Breadcrumbs();
        this.errorHandler = errorHandler;
        
        // The notifier is set before the handler is installed, so the handler already points at
        // this instance once it becomes the default handler.
        errorHandler.setNotifier(this);
        Thread.setDefaultUncaughtExceptionHandler(errorHandler);
    }
    
    private void sendUnsentPayloads()
    {
    	// A new pass is skipped while the previous task is pending or running; payloads stored
    	// meanwhile stay in storage for a later pass.
    	if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED)
    	{
            Log.d("SDK-EA-Android", "Unsent payloads are currently being sent, waiting for next round");
    		return;
    	}
    	
        Log.d("SDK-EA-Android", "Starting to send unsent payloads");
        uploadTask = new UploadTask(remoteService, storage);
        uploadTask.execute();
    }

    private void storeAndSend (String payload, Endpoint endpoint)
    {
        // Storing comes first so the payload survives a failed upload or process exit; the upload
        // task reads it back from storage rather than being handed it.
        storage.store(payload, endpoint);
    	sendUnsentPayloads();
    }
    
    public void addBreadcrumb(String message)
    {
    	breadcrumbs.add(message);
    }

    @Override
    public void notifyError(String eventName, String errorMessage, List<EAStackTraceElement> eventExceptionStackItems, String eventExceptionType)
    {
    	// Always empty here, so events from this method carry no extra info.
    	HashMap<String, String> eventExtraInfo = new HashMap<String, String>();
        try
        {
            // Every event built here is Fatal; gameUserId is still null if setGameUserId was never
            // called.
            Event event = new Event(eventName, errorMessage, gameUserId, Event.Severity.Fatal, appInfo, eventExceptionStackItems, eventExceptionType, breadcrumbs, eventExtraInfo, new DeviceInfo(context), new AppState(context, isInForeground));

            // write marker file for fatal error
            File markerFile = new File(context.getApplicationInfo().dataDir + File.separator + "files" + File.separator + ".last_fatal_marker");
            // createNewFile leaves an existing marker alone, so setLastModified is what moves its
            // timestamp to this error; any failure is only logged and the report continues.
            try {
                markerFile.createNewFile();
                markerFile.setLastModified(System.currentTimeMillis());
            } catch (Exception ex) {
                Log.i("SDK-EA-Android", "xception received when writing marker file " + markerFile + " " + ex.toString());
            }

            ErrorPayload errorPayload = new ErrorPayload(event, sbsInfo);
            storeAndSend(errorPayload.toJSON().toString(), Endpoint.Error);
        }
        catch (JSONException e)
        {
            // A JSONException anywhere in the try block ends here, so that error is logged but
            // never stored or sent.
            Log.e("SDK-EA-Android", "JSON Error: " + e.toString());
        }
    }
    
    public void setBreadcrumbBufferSize(int size)
    {
    	breadcrumbs.setBufferSize(size);
    }
    
    public void setGameUserId(String gameUserId)
    {
    	// Only events created after this call use the new id; payloads already stored keep the old
    	// one.
    	this.gameUserId = gameUserId;
    }
    
    public void setIsInForeground(boolean isInForeground)
    {
    	// Passed into AppState by the next notifyError; nothing here updates it automatically.
    	this.isInForeground = isInForeground;
    }

	public void setSBSDeviceId(String deviceId) {
		sbsInfo.setDeviceId(deviceId);
	}

    public void setSBSUserId(String userId) {
        sbsInfo.setUserId(userId);
    }

	/**
	 * Uploads payloads left from earlier runs or failed sends, subject to the same
	 * skip-while-running rule.
	 */
	public void start() {
		sendUnsentPayloads();
	}
}
