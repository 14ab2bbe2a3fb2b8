/*
 * Sends HTTP requests through one shared Apache HttpClient that is built when INSTANCE is first
 * used. Callers build a request with createGetRequest or createPostRequest and pass it to
 * doHttpCall. doHttpCall returns the response body as a string only for status 200, and null
 * otherwise, including when AppManager reports the library is not awake. The client uses a
 * thread-safe connection manager, so the single instance can serve calls from several threads.
 */
package com.galtato.library;

import android.content.Context;

import com.galtato.library.api.app.AppManager;
import com.galtato.library.base.GaltaTo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * Sigleton Class
 * </p>
 * <p>
 * The class is responsible to handle HTTP calls.
 * </p>
 * <p>
 * This is thread safe
 * </p>
 */
enum HttpInvoker {

    INSTANCE;

    private DefaultHttpClient httpClient;

    /** Private constructor. */
    private HttpInvoker() {
        // Built once here, so the user agent captured in getHttpClient stays fixed for this
        // instance.
        httpClient = getHttpClient();
    }

    /**
     * Creates https socket factory and a thread safe client
     * 
     * @return thread safe HTTP client
     */
    public static DefaultHttpClient getHttpClient() {
        try {
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            // Plain http on port 80, and https on port 443 using the default SSL factory with
            // browser-compatible hostname checks.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));

            HttpParams params = new BasicHttpParams();

            // If current activity not available (Killed by user could also be
            // an example), don't need to set user agent.
            Context currentActivity = GaltaTo.INSTANCE.getCurrentActivity();
            // The agent is the app key followed by a fixed tag in parentheses; with no current
            // activity, no agent is set here.
            if (null != currentActivity) {
                HttpProtocolParams.setUserAgent(params, new StringBuilder()
                        .append(GaltaTo.getAppKey(currentActivity))
                        .append("(")
                        .append("1/1.5.3")
                        .append(")")
                        .toString());
            }

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultHttpClient();
        }
    }

    /**
     * Execute http Get request with JSON response
     * 
     * @param context
     *            Android context
     * @param httpRequest
     *            HTTP GET request
     * @return response body as string
     * @throws IOException
     *             when exception occurs
     */
    public String doHttpCall(Context context, HttpUriRequest httpRequest) throws IOException {
        HttpResponse httpResponse = null;
        // If library not in StreetHawking state, don't invoke service
        if (!AppManager.isAwake(context)) {
            // A null result therefore means not awake, a non-200 status or a protocol error; other
            // IOExceptions reach the caller.
            return null;
        }

        try {
            httpResponse = httpClient.execute(httpRequest);
            return parseResponse(httpResponse);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } finally {
            if (httpResponse != null) {
                try {
                    // Releases the connection back to the shared manager even when parsing threw.
                    httpResponse.getEntity().consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public HttpGet createGetRequest(Context context, String requestUrl) {
        HttpGet httpGet = new HttpGet(requestUrl);
        httpGet.setHeader("Accept", "application/json");
        return httpGet;
    }

    /**
     * params alternate names and values, so their count must be even; e.g. (ctx, url, "id", "7",
     * "q", "a b") yields the UTF-8 form body id=7&q=a+b.
     */
    public HttpPost createPostRequest(Context context, String requestUrl, String... params) {
        assert (params.length % 2 == 0);
        HttpPost httpPost = new HttpPost(requestUrl);
        fillCommonPostHeaders(context, httpPost);
        setPostData(httpPost, params);
        return httpPost;
    }

    /* Common private functions */
    private void fillCommonPostHeaders(Context context, HttpUriRequest httpPost) {
        // Only POST requests get the form content type; GET requests set just Accept.
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
    }

    private void setPostData(HttpEntityEnclosingRequestBase httpPost, String... params) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            for (int i = 0; i < params.length; i += 2) {
                // Pair i takes params[i] as the name and params[i+1] as the value.
                nameValuePairs.add(new BasicNameValuePair(params[i], params[i + 1]));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

        } catch (UnsupportedEncodingException e) {
        }

    }

    /* Handle response here */
    private String parseResponse(HttpResponse httpResponse) throws IOException {
        String response = null;
        HttpEntity entity = httpResponse.getEntity();
        try {
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any status other than 200, including other 2xx codes, yields null without reading
            // the body.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            response = EntityUtils.toString(entity);
        } finally {
            // A reply without a body, such as 204, has no entity to consume.
            if (entity != null) {
                entity.consumeContent();
            }
        }
        return response;
    }
}
