package com.galtato.library.api;

import android.content.Context;

import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.app.GaltaToAwakeException;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * This class is used to send data to our servers.
 * 
 */
public enum HttpInvoker {
    INSTANCE;
    private DefaultHttpClient httpClient;

    /**
     * The client is built once when the enum is first used, so the user agent reflects whichever
     * activity is current at that moment.
     */
    private HttpInvoker() {
        httpClient = getHttpClient();
    }

    /**
     * Creates a new thread safe HttpClient instance for http and https,
     * with the app key in the user agent.
     */
    public static DefaultHttpClient getHttpClient() {
        try {
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));

            BasicHttpParams params = new BasicHttpParams();
            // With no current activity the user agent header is left unset rather than failing.
            Context context = GaltaTo.INSTANCE.getCurrentActivity();
            if (context != null) {
                // For an app key "abc" the user agent becomes "abc(1/1.3.6)".
                HttpProtocolParams.setUserAgent(params, (GaltaTo.getAppKey(context) + "(" + GaltatoText.SHLIBRARY_VERSION + ")"));
            }
            // A thread safe connection manager lets concurrent callers share the single client
            // held by INSTANCE.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            e.printStackTrace();

            // if anything goes wrong, at least return a normal HttpClient;
            return new DefaultHttpClient();
        }
    }

    /**
     * Does the actual http call by using the internal HttpClient instance.
     * 
     * @return the response body, or null on a protocol error or a non-200 status
     */
    public String doHttpCall(Context context, HttpUriRequest request) throws IOException, GaltaToAwakeException {
        // Runs before any network access, so an app that is not awake never issues the request.
        AppManager.checkAppAwake(context);
        HttpResponse response = null;
        try {
            // IOExceptions other than protocol errors propagate to the caller; only
            // ClientProtocolException is turned into null.
            response = httpClient.execute(request);
            return parseResponse(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } finally {
            // parseResponse already consumed the entity on the normal path; consuming again here
            // covers the case where parsing threw first, and any failure is only logged.
            if (response != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }   
            }
        }
    }

    /**
     * Helper method to create a get request
     * 
     * @param uri
     * @return {@link HttpGet}
     */
    public HttpGet createGetRequest(Context context, String uri) {
        HttpGet result = new HttpGet(uri);
        result.setHeader("Accept", "application/json");
        return result;
    }

    /**
     * Helper method to create a post request.
     * <p>
     * Fills up default headers and the post data with the given "nameValues"
     * params.
     * 
     * @param context
     *            any context that can provide access to resources.
     * @param uri
     *            the uri to make the post request to.
     * @param nameValues
     *            name value pairs to add to the post form data.
     * @return HttpPost http post request with headers and data pre-filled.
     */
    public HttpPost createPostRequest(Context context, String uri, String... nameValues) {
        // Arguments come in name, value order, so an odd count would leave a name without a value;
        // assert only fires when assertions are enabled.
        assert nameValues.length % 2 == 0;
        HttpPost result = new HttpPost(uri);
        fillCommonPostHeaders(context, result);
        setPostData(result, nameValues);
        return result;
    }

    /**
     * Fills all the common headers.
     * 
     * @param context
     *            any context that can provide access to resources.
     * @param result
     *            the http request to fill the headers.
     */
    private void fillCommonPostHeaders(Context context, HttpUriRequest result) {
        result.setHeader("Accept", "application/json");
        result.setHeader("Content-type", "application/x-www-form-urlencoded");
    }

    /**
     * Fills all post data parameters into the given request object.
     * 
     * @param request
     *            the request object to fill data into.
     * @param params
     *            pairs of name-value to add to the post data.
     */
    private void setPostData(HttpEntityEnclosingRequestBase request, String... params) {
        try {
            ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
            for (int i = 0; i < params.length; i += 2) {
                // Reads params[i + 1], so an odd-length array throws
                // ArrayIndexOutOfBoundsException when assertions are off.
                values.add(new BasicNameValuePair(params[i], params[i + 1]));
            }

            // Values are form encoded as UTF-8 to match the Content-type set in
            // fillCommonPostHeaders.
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // since we use fairly standard encoding, this shouldn't happen.
            // if it does, the post data is not set.
        }
    }

    /**
     * Extracts the response string from the given http response.
     * 
     * @return the response body, or null if the status is not 200
     */
    private String parseResponse(HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        try {
            // Any status other than 200, including other 2xx codes, yields null, so callers cannot
            // tell a server error from an empty result.
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                return EntityUtils.toString(entity);
            } else {
                return null;
            }
        } finally {
            // Releases the connection back to the manager whether or not the body was read. A reply
            // without a body, such as 204, has no entity to release.
            if (entity != null) {
                entity.consumeContent();
            }
        }
    }
}
