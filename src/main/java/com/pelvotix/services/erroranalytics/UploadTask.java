/*
 * Drains the payload storage on a background thread: it copies every stored payload into a list,
 * sorts start payloads ahead of error payloads and sends them one by one through the remote
 * service. A payload is deleted when the send returns Success or PermanentError, so a permanently
 * rejected payload is not retried; any other status, null included, keeps it on disk for a later
 * task. The lifecycle callbacks only log.
 */
package com.pelvotix.services.erroranalytics;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.datastore.StoredPayload;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadTask extends AsyncTask<Object, Integer, Integer>
{
	private IRemoteService service;
	private IPayloadStorage storage;
	
	public UploadTask(IRemoteService service, IPayloadStorage storage)
	{
		this.service = service;
		this.storage = storage;
	}

	@Override
	protected Integer doInBackground(Object... params)
	{
		sendAllPayloads();
		return 0;
	}

	@Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d("SDK-EA-Android", "UploadTask cancelled");
    }



    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        Log.d("SDK-EA-Android", "UploadTask cancelled");
    }



    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Log.d("SDK-EA-Android", "UploadTask finished");
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("SDK-EA-Android", "UploadTask started");
    }
    
    // Orders start payloads before error payloads
    private class EndpointComparator implements Comparator<StoredPayload> {

		/**
		 * Equal endpoints compare as 0 and Collections.sort is stable, so same-endpoint payloads
		 * keep the order the storage set gave; for example [Error a, Start b, Error c] becomes
		 * [Start b, Error a, Error c].
		 */
		@Override
		public int compare(StoredPayload lhs, StoredPayload rhs) 
		{
			if (lhs.getEndpoint() == Endpoint.Start &&
				rhs.getEndpoint() == Endpoint.Error)
			{
				return -1;
			}

			if (lhs.getEndpoint() == Endpoint.Error &&
					rhs.getEndpoint() == Endpoint.Start)
			{
				return 1;
			}
			
			return 0;
		}
	}

	public void sendAllPayloads()
	{
        // The set returned by getAll cannot be sorted, so it is copied into a list first.
        List<StoredPayload> endpointOrderedResult = new ArrayList<StoredPayload>(storage.getAll());
        Collections.sort(endpointOrderedResult, new EndpointComparator());

        Log.d("SDK-EA-Android", "Sending unsent payloads: " + endpointOrderedResult.size());

        for (StoredPayload payload : endpointOrderedResult) {
            IRemoteService.Status sendStatus = service.sendPayload(payload.getContent(), payload.getEndpoint());
            // A failed send does not stop the loop; the remaining payloads are still attempted in
            // this pass.
            if (sendStatus == IRemoteService.Status.Success || sendStatus == IRemoteService.Status.PermanentError) {
                storage.delete(payload);
                Log.d("SDK-EA-Android", "Success. Deleting payload");
            } else {
                Log.d("SDK-EA-Android", "Fail. Keeping payload on disk. Problem: " + (sendStatus == null ? "null" : sendStatus.toString()));
            }
        }
	}
}
