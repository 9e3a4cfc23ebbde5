/*
 * Posts feedback to the server off the UI thread and reports the outcome to a listener. The
 * caller's map gets an app id on the UI thread in onPreExecute. doInBackground sends the map with
 * Method.POST_FEEDBACK through Api.sendRequest. onPostExecute then turns the Response into
 * onSuccess or onError.
 */
package action_media.ekiosk.network.tasks;

import action_media.ekiosk.network.Api;
import action_media.ekiosk.network.Method;
import action_media.ekiosk.network.Request;
import action_media.ekiosk.network.Response;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class SendFeedbackTask extends AsyncTask<Void, Void, Response> {
    private OnCompleteListener listener;
    private Map<String, String> params;
    public SendFeedbackTask(HashMap<String, String> params, OnCompleteListener listener){
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The key goes into the caller's own map rather than a copy, so the caller sees the added
        // appId after execute.
        this.params.put("appId", "action_media.ekiosk");
    }

    @Override
    protected Response doInBackground(Void... nothing) {
        return Api.sendRequest(new Request(Method.POST_FEEDBACK, params));
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Runs on the UI thread, so listener callbacks can touch views directly.
        if(response.isSuccessful()) {
            listener.onSuccess();
        } else {
            listener.onError(response.getErrorCode());
        }
    }
}
