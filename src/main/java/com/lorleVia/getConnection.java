/*
 * Runs one HTTP GET in the background for the URL passed as the first execute argument and records
 * any failure message in errorMessage.
 */
package com.lorleVia;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class getConnection extends AsyncTask<String, Void, Void> {

    /**
     * Each task instance gets its own client, and an AsyncTask instance can be executed only once.
     */
    public final HttpClient client = new DefaultHttpClient();
    public String errorMessage = null;

    @Override
    public Void doInBackground(String... params) {
        try {
            HttpGet getRequest = new HttpGet(params[0]);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = client.execute(getRequest, responseHandler);
        } catch (ClientProtocolException e) {
            errorMessage = e.getMessage();
            // cancel(true) marks the task as cancelled, so after a failure onCancelled runs in
            // place of onPostExecute.
            cancel(true);
        } catch (IOException e) {
            errorMessage = e.getMessage();
            cancel(true);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (errorMessage != null) {
        } else {
        }
    }
}
