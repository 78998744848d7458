/*
 * Wraps HTTP calls that return the response body as a String. HttpURLConnection handles a GET with
 * retries and a raw byte POST; Apache HttpClient handles a form-encoded POST and a plain GET.
 * Network and I/O failures come back as sentinel strings rather than exceptions: "-1" for the GET
 * methods and for the form POST after its retry, and the empty string for the byte POST. Response
 * lines read with readLine are joined without their line breaks.
 */
package com.mivolor.network;

import android.util.Log;

import com.mivolor.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpProcess {

    /**
     * Despite its name this sends a GET; the counter of 2 allows two retries, so at most three
     * requests are made.
     */
    public static String postDataOnServer(String GETRequest) throws IOException {

        return getWithRetries(GETRequest, 2);
    }

    /**
     * Each empty or blank body recurses with the counter minus one, going 2, then 1, then 0. The
     * call at 0 returns its body as it is, blank or not.
     */
    private static String getWithRetries(String GETRequest, int counter) throws IOException {

        Logger.logger("Request : ", GETRequest);
        URL url = null;
        HttpURLConnection con = null;
        try {

            // A malformed URL throws MalformedURLException, which is an IOException, so it ends
            // here with "-1" and no retry.
            try {
                url = new URL(GETRequest);
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
                return "-1";
            }
            // Failing to open or connect also returns "-1" at once; only an empty body leads to a
            // retry.
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.setDoOutput(false);
                con.connect();
            } catch (IOException e) {
                Log.e("IOException : ", e.toString());
                return "-1";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer res = new StringBuffer();
            char chBuff[] = new char[1000];
            int len;
            // Reads up to 1000 chars at a time; unlike the readLine loops below, this keeps the
            // line breaks in the body.
            while ((len = in.read(chBuff)) > 0) {
                res.append(new String(chBuff, 0, len));
            }
            in.close();
            Logger.logger("Responce  :", res.toString());
            String response = res.toString();
            // an empty response is retried while attempts remain
            if (counter > 0 && (response == null || response.trim().equals(""))) {
                // The recursive call runs inside this try, so its own connection is closed before
                // this one is disconnected in finally.
                response = getWithRetries(GETRequest, counter - 1);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

    }

    /**
     * Writes content as the raw request body and returns the response lines joined together.
     * Returns "" when the connection cannot be opened or when the write or read fails.
     */
    public static String postDataOnServer(String urlString, byte[] content) {

        Logger.logger("Posting URL: " + urlString);
        URL url = null;
        String responseStr = "";
        HttpURLConnection con = null;
        try {
            url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.connect();
        } catch (Exception e) {
            Logger.logger("Error in open connection :" + e.toString());
            return "";
        }
        try {
            OutputStream out = con.getOutputStream();
            // A null content throws here and is caught below, giving "".
            out.write(content, 0, content.length);
            out.flush();
            out.close();
            String decodedString;
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            con.getInputStream()), 8000
            );
            while ((decodedString = in.readLine()) != null) {
                responseStr = responseStr + decodedString;
            }
            in.close();
            Logger.logger("Posting Response: " + responseStr);

        } catch (Exception e) {
            responseStr = "";
            Logger.logger("Error Posting data : " + e.toString());
        } finally {
            con.disconnect();
        }
        return responseStr;
    }

    /**
     * Sends the pairs URL-encoded as the form body with a 5000 ms connection timeout. Any
     * exception leads to exactly one more attempt through postDataOnServerPOSTRetry, whose result
     * is returned instead.
     */
    public static String postDataOnServerPOST(String urlString, List<NameValuePair> nameValuePairs) {

        Logger.logger("urlString :: ", urlString);
        String responseStr = "";
        try {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            String decodedString;
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()), 8000);
            while ((decodedString = in.readLine()) != null) {
                responseStr = responseStr + decodedString;
            }
            in.close();

        } catch (Exception e) {
            Log.e("hit second time", "yes");
            // Whatever was read before the failure is dropped in favour of the retry's result,
            // which is "-1" if the second attempt also fails.
            responseStr = postDataOnServerPOSTRetry(urlString, nameValuePairs);
            Log.e("Error postDataOnServerPOST() : ", e.toString());
        }
        return responseStr;
    }

    /**
     * Sends the same request as postDataOnServerPOST but makes no further attempt; a failure gives
     * "-1".
     */
    public static String postDataOnServerPOSTRetry(String urlString, List<NameValuePair> nameValuePairs) {

        Logger.logger("urlString :: ", urlString);
        String responseStr = "";
        try {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            String decodedString;
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()), 8000);
            while ((decodedString = in.readLine()) != null) {
                responseStr = responseStr + decodedString;
            }
            in.close();

        } catch (Exception e) {
            responseStr = "-1";
            Log.e("Error postDataOnServerPOST() 222: ", e.toString());
        }
        return responseStr;
    }

    /**
     * Plain GET through a new DefaultHttpClient, which is shut down in finally on both success and
     * failure. The body is returned with line breaks removed, or "-1" on a protocol or I/O error.
     */
    public static String getData(String GETRequest) {
        String result;
        HttpClient httpClient = new DefaultHttpClient();
        // URI.create runs outside the try, so a malformed request string throws
        // IllegalArgumentException to the caller instead of returning "-1".
        HttpGet httpGet = new HttpGet(URI.create(GETRequest));

        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk;
            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }
            Logger.logger("Returning value of doInBackground :" + stringBuilder.toString());
            result = stringBuilder.toString();
            return result;
        } catch (ClientProtocolException cpe) {
            result = "-1";
            System.out.println("Exception generates caz of httpResponse :" + cpe);
            cpe.printStackTrace();
        } catch (IOException ioe) {
            result = "-1";
            System.out.println("Second exception generates caz of httpResponse :" + ioe);
            ioe.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }


        return result;
    }
}
