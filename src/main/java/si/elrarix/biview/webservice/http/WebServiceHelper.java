package si.elrarix.biview.webservice.http;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import si.elrarix.biview.Application;
import si.elrarix.biview.utils.Config;

public class WebServiceHelper
{
    /**
     * Cookie captured from a response; sent back on later requests until clearSessionToken clears
     * it.
     */
    private static String sSessionCookie = null;
    /**
     * Fixed number appended as the last path segment of the dashboard list URL.
     */
    private static int BILLABLE = 1;

    public static URL getHelloUrl(String host, int port, String token, String user, String password, String protocol) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getHelloFunction = "Hello";

	return new URL(String.format(Locale.US, "%s://%s:%d/%s/%s/%s", protocol, host, port, webserviceTitle, getHelloFunction, user));
    }

    public static URL getAuthTokenUrl(String suffix) throws MalformedURLException
    {
        // suffix supplies the scheme, while host and path come from Config.DEFAULT_TOKEN_URL plus
        // the fixed token path.
        return new URL(String.format(Locale.US, "%s://%s",suffix,Config.DEFAULT_TOKEN_URL + "/api/users/api-token-auth/"));
    }

    public static URL getAuthUrl(String suffix) throws MalformedURLException
    {
        return new URL(String.format(Locale.US, "%s://%s",suffix,Config.DEFAULT_TOKEN_URL + "/api/users/auth/"));
    }

    public static URL getLoginUrl(String host, int port, String token) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getLoginFunction = "BiLogin";

	// Over plain http, the path carries the fixed number 2, the fixed segment BiCloud and then the
	// token, in that order.
	return new URL(String.format(Locale.US, "http://%s:%d/%s/%s/%d/%s/%s", host, port, webserviceTitle, getLoginFunction, 2, "BiCloud", token));
    }

    public static URL getLoginUrlHttps(String host, int port, String token) throws MalformedURLException
    {
        String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
        String getLoginFunction = "BiLogin";

        // Same path as getLoginUrl, but over https.
        return new URL(String.format(Locale.US, "https://%s:%d/%s/%s/%d/%s/%s", host, port, webserviceTitle, getLoginFunction, 2, "BiCloud", token));
    }

    public static URL getLogoutUrl(String host, int port,String username, String password,String data) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest";
	String getLogoutFunction = "CloseSession";

	// Targets CloseSession directly under the rest root rather than the server module, with a
	// trailing slash; only host and port vary.
	return new URL(String.format(Locale.US, "http://%s:%d/%s/%s/", host, port, webserviceTitle, getLogoutFunction));
    }

    public static URL getLogoutUrlHttps(String host, int port, String token) throws MalformedURLException
    {
        String webserviceTitle = "datasnap/rest";
        String getLogoutFunction = "CloseSession";

        return new URL(String.format(Locale.US, "https://%s:%d/%s/%s/", host, port, webserviceTitle, getLogoutFunction));
    }

    public static URL getConnectionTestUrl(String host, int port , String suffix) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getLogoutFunction = "Hello";
	String hello = "Android";

	// The scheme is fixed to http whatever suffix holds, and the greeting name is always Android.
	return new URL(String.format(Locale.US, "http://%s:%d/%s/%s/%s", host, port, webserviceTitle, getLogoutFunction, hello));
    }

    public static URL getDashboardListUrl(String host, int port , String suffix) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getLogoutFunction = "BimoGetDashboardList";

	return new URL(String.format(Locale.US, "%s://%s:%d/%s/%s/%d",suffix, host, port, webserviceTitle, getLogoutFunction, BILLABLE));
    }

    public static URL getDashViewDataUrl(String host, int port, int layoutId,long lastChange, String suffix) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getLogoutFunction = "BimoGetDashViewData";

	// The layout id and then lastChange follow as numbers, e.g. .../BimoGetDashViewData/7/0.
	return new URL(String.format(Locale.US, "%s://%s:%d/%s/%s/%d/%d", suffix, host, port, webserviceTitle, getLogoutFunction, layoutId, lastChange));
    }


    public static URL getDashViewUrl(String host, int port, int layoutId, String suffix) throws MalformedURLException
    {
	String webserviceTitle = "datasnap/rest/TBiViewDSServerModule";
	String getLogoutFunction = "BimoGetDashView";

	return new URL(String.format(Locale.US, "%s://%s:%d/%s/%s/%d", suffix, host, port, webserviceTitle, getLogoutFunction, layoutId));
    }

    /**
     * @param url
     * @return HttpURLConnection or null if the url is null.
     */
    public static HttpURLConnection httpGet(URL url,String sessionToken) throws IOException {
        HttpURLConnection connection;

	if (url == null)
	{
	    Log.d("http","uri null");

            return null;
	}
	else
	{
            connection = httpUrlConnection(url,sessionToken);
	}
        return  connection;
    }



    public static HttpURLConnection httpsGet(URL url, String data, String method, int timeout, String sessionId) throws IOException {
        HttpURLConnection connection;

        if (url == null)
        {
            Log.d("https","uri null");

            return null;
        }
        else
        {
            // Also returns null when the request fails or answers with any status other than 200
            // or 201.
            connection = httpsUrlConnection(url, data, method, timeout, sessionId);
        }
        return  connection;
    }


    public static InputStream httpPost(String url,String data)  {

             // Returns null when the post fails, since its exceptions are only logged.
             return httpUrlConnectionPost(url, data);

    }

    public static HttpURLConnection httpPost(URL url, String data, int timeout, String username, String password, String postfix) throws IOException
    {
        HttpURLConnection httpURLConnection;

        if (url == null)
        {
            Log.d("http","uri null");

            return null;
        }
        else
        {
             // The body has already been sent and the status read when this returns, whatever the
             // status code.
             httpURLConnection = httpUrlConnection(url, data, timeout, username, password, postfix);

        }
        return  httpURLConnection;
    }



    private static HttpURLConnection httpUrlConnection(URL url, String sessionId) throws IOException {

	    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // The session id travels in the form dssession=<id>.
                if (sessionId != null) {
                    conn.setRequestProperty("Pragma", "dssession=" + sessionId);
                }


	    conn.setConnectTimeout(Config.HTTP_CONNECTION_TIMEOUT);


	    // With no stored cookie, reading a header sends the request right away and captures its
	    // Set-Cookie. Otherwise the stored cookie is attached before the request goes out.
	    if(sSessionCookie == null) {

            sSessionCookie = conn.getHeaderField("Set-Cookie");
            } else {
                conn.addRequestProperty("Cookie", sSessionCookie);
            }

	return conn;
    }





    private static HttpURLConnection httpUrlConnection(URL url, String data,int timeout,String username,String password, String postfix) throws IOException
    {
        // The boundary separates the form parts in the body and must match the value declared in
        // Content-Type.
        String boundary  = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        String LINE_FEED = "\r\n";

        final HttpURLConnection conn = (HttpURLConnection)url.openConnection();

        conn.setUseCaches(false);
        conn.setDoOutput(true); // Triggers POST.
        conn.setDoInput(true);
        conn.setRequestProperty ( "Content-Type", "multipart/form-data; boundary=" + boundary);

        // Request properties must be set before the body is written.
        if(postfix != null && !postfix.equals("")){

                // Adds the token as an Authorization header with a JWT prefix, e.g. "JWT abc".
                conn.setRequestProperty("Authorization", "JWT " + postfix);
        }

        OutputStream outputStream = conn.getOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8")), true);

        // Writes two parts, username then password. Each has a Content-Disposition line, a blank
        // line and the value, and the body ends with the boundary followed by two dashes.
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"username\"").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(username);
        writer.flush();
        writer.append(LINE_FEED);
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"password\"").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(password);
        writer.flush();
        writer.append(LINE_FEED);
        writer.append("--" + boundary + "--");
        // Closing the writer also closes the connection's output stream, which completes the body
        // before the status is read.
        writer.close();

        // Get response
        int responseCode = conn.getResponseCode();

        // Both branches return the connection, so callers must check the status themselves.
        if(responseCode == 200) {
            return  conn;
        } else {
            return conn;
        }

    }

    private static void useDefaultTrustManagers() {
        // Install the platform's default trust managers, which validate certificate chains
        try {
            // A null KeyStore makes the factory use the platform's default certificate store. The
            // resulting TLS context becomes the process-wide default for every later
            // HttpsURLConnection. Any failure is only logged.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HttpURLConnection httpsUrlConnection(URL url, String data,String method,int timeout, String sessionId)
    {
        HttpURLConnection connection = null;


        try {

            // The scheme of url decides whether the request is HTTP or HTTPS.
            connection = (HttpURLConnection) url.openConnection();

            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            // Output stays off unless a body is supplied below.
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);

            connection.setRequestProperty("content-type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");


            if (sessionId != null){
                connection.setRequestProperty("Pragma", "dssession=" + sessionId);
            }

            // A body turns output on and sets Content-Length from its bytes in the platform
            // default charset; e.g. the body {} sends Content-Length 2.
            if (data != null){
                connection.setDoOutput(true); // Triggers POST.

                byte[] dataParams = data.getBytes();

                connection.setRequestProperty("Content-Length", Integer.toString(dataParams.length));

                OutputStream os = connection.getOutputStream();
                os.write(dataParams);
                os.close();
            }

           // Logs the milliseconds spent connecting and waiting for the status line.
           long startTime = System.currentTimeMillis();
            connection.connect();
            int responseCode = connection.getResponseCode();
          long stopTime = System.currentTimeMillis();
            Log.i("LOGIN", "httpsUrlConnection: " + (stopTime-startTime));

            Log.i("HTTP Client", "HTTP status code : " + responseCode);

            // Only 200 and 201 return the open connection; any other status, or any exception,
            // falls through to disconnect and null.
            switch (responseCode) {
                case 200:
                case 201:
                    return connection;
            }

        } catch (MalformedURLException ex) {

            Log.e("HTTP Client", "Error in http connection"+ex.toString());
        } catch (Exception ex) {
            Log.e("HTTP Client", "Error in http connection"+ex.toString());
        }

        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }


    /**
     * @param url
     * @return InputStream or null if there was a problem.
     */
    @SuppressWarnings("deprecation")
    public static InputStream httpClient(String url)
    {
	InputStream inputStream = null;
	final int CONNECTION_TIMEOUT = 10000;

	AndroidHttpClient client = null;

	try
	{
	    // A new client is made for each call and closed in finally, so the body is copied fully
	    // into memory to keep the returned stream readable.
	    client = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
	    final HttpGet getRequest = new HttpGet(url);

	    HttpParams httpParameters = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParameters, "utf-8");

	    // Both the connect and the socket read time out after ten seconds.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);
	    getRequest.setParams(httpParameters);

	    final HttpResponse httpResponse = client.execute(getRequest);

	    // Any status other than 200 returns null, and the client is still closed in finally.
	    if (httpResponse == null || httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() != 200)
		return null;

	    inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    if (client != null)
	    {
		client.close();
	    }
	}

	return inputStream;
    }

    private static InputStream httpUrlConnectionPost(String url, String data)
    {
        InputStream inputStream = null;

        OutputStream output = null;
        try
        {
            // Below API 8, keep-alive is switched off for all later connections in the process.
            if (Build.VERSION.SDK_INT < 8)
		System.setProperty("http.keepAlive", "false");

            URL uri = new URL(url);

            // The cast accepts only https URLs; an http one throws, is logged, and the method
            // returns null.
            final HttpsURLConnection conn = (HttpsURLConnection) uri.openConnection();

            if (sSessionCookie != null) {
                conn.addRequestProperty("Cookie", sSessionCookie);
            }

            conn.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so no Content-Length header is
            // needed.
            conn.setChunkedStreamingMode(0);

            byte[] dataParams = data.getBytes();

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            output = conn.getOutputStream();

            output.write(dataParams);
            output.close();

            // The cookie is captured after the body is sent, and only if none is stored yet.
            if (sSessionCookie == null) {
                sSessionCookie = conn.getHeaderField("Set-Cookie");
            }

            // Error statuses make getInputStream throw, so the method then returns null.
            inputStream = conn.getInputStream();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Covers the path where writing threw before the stream was closed in the try
                // block.
                if (output != null)
                    output.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        return inputStream;
    }

    public static String streamToString(InputStream inputStream)
    {
	if (inputStream != null)
	{
	    try
	    {
		// available() only sets the builder's starting capacity, and the builder grows as needed.
		final StringBuilder text = new StringBuilder(inputStream.available());
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		// readLine drops line breaks, so lines are joined with no separator; e.g. "a\nb" becomes
		// "ab". Bytes are decoded with the platform default charset.
		for (String line; (line = reader.readLine()) != null;)
		{
		    text.append(line);
		}

		return text.toString();
	    }
	    catch (IOException e)
	    {
		e.printStackTrace();
	    }
	}

	return null;
    }

    public static void clearSessionToken()
    {
	// The next plain GET or form post captures a fresh cookie.
	sSessionCookie = null;
    }

    public static String getDevice()
    {
	String device = "Android-";

	// Gives "Android-Tablet" or "Android-Phone".
	device += Application.isDeviceTablet ? "Tablet" : "Phone";

	return device;
    }

    public static String getLanguage()
    {
	// Upper-cased language code of the default locale, e.g. "EN".
	return Locale.getDefault().getLanguage().toUpperCase();
    }
}
