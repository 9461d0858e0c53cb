/*
 * Sends an HTTP POST with no body to the given URL, reads the response as ISO-8859-1 text,
 * decrypts it with kodol and parses the result as a JSON object. It returns null when reading,
 * decrypting or parsing fails. The stream, text and object are kept in static fields that every
 * call overwrites, so the return value is the result to use.
 */
package com.lorleVia;

import android.util.Log;

import com.lorleVia.helper.errorSubmit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public static InputStream is = null;
	public static JSONObject jObj = null;
	public static String json = "";

	// function get json from url
	// by making HTTP POST request
	public JSONObject getJSONFromUrl(String url) {
	
		// Making HTTP request
		try {
		    // defaultHttpClient
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url);

		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    is = httpEntity.getContent();           

		} catch (UnsupportedEncodingException e) {
			// Request failures are printed and passed to errorSubmit, and the method still goes on
			// to the reading step.
			e.printStackTrace();
			errorSubmit error = new errorSubmit();
			error.submit(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorSubmit error = new errorSubmit();
			error.submit(e);
		} catch (IOException e) {
			e.printStackTrace();
			errorSubmit error = new errorSubmit();
			error.submit(e);
		}
		
		try {
            // ISO-8859-1 maps every byte to exactly one char, so decoding itself cannot fail. If
            // no stream was ever obtained, is is null and this line throws, which the catch below
            // turns into an empty json.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                // Every line, including the last one, ends with "\n" before kodol.decrypt receives
                // it.
                sb.append(line + "\n");
            }

            is.close();
            kodol kodol = new kodol();
            json = new String(kodol.decrypt(sb.toString()));

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
            // An empty string makes new JSONObject throw JSONException, so every read or decrypt
            // failure ends in a null return.
            json = "";
        }

        // try parse the string to a JSON object
        try {
        	// If reading or parsing failed, null is returned.
        	jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = null;
        }
	
		// return JSON object
		return jObj;
	}
}
