/*
 * Performs login, logout and auth-token requests over HTTP or HTTPS and reads the JSON replies
 * with a streaming Jackson parser. Each public method builds its request data and opens a
 * connection through WebServiceHelper. It then hands the parser to a parse routine (LoginParser,
 * LogoutParser or a local one) and closes the parser, stream and connection. The finally blocks
 * repeat those closes so they also run after an exception. Errors are caught and printed rather
 * than thrown, so on failure callers get a default result: an empty token string, or a response or
 * status of ERROR.
 */
package si.elrarix.biview.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.webservice.http.WebServiceHelper;
import si.elrarix.biview.webservice.json.LoginParser;
import si.elrarix.biview.webservice.json.LogoutParser;

public class LoginUtils {

    // Do not create an instance of this class
    private LoginUtils() {
    }

    /**
     * Callback contract for reporting a failed login or network call; implementers receive only
     * the NetworkReturnStatus, not a message or exception.
     */
    public interface LoginResponceInterface {
        void onError(NetworkReturnStatus networkReturnStatus);
    }

    /**
     * Requests an auth token with the server's username and password and returns it as text. There
     * are three outcomes: the token text when the reply's first field is a non-empty "token"
     * string, null when the reply parses but has no such token, and the initial empty string when
     * connecting or parsing throws. The URL comes only from getAuthTokenUrl("http"), so the
     * server's host and protocol do not affect where this request goes.
     */
    public static String getAuthToken(Server srv) {
        String retStr = "";
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        JsonParser j = null;
        String currUsername = srv.getUsername();
        String currPassword = srv.passwordString();

        // Sets basically accessible login credentials for cloud server
        if (Utils.isCloudServer(srv)) {
            if (currUsername.equals("")) currUsername = "biviewdemo";
            if (currPassword.equals("")) currPassword = "<demo-password>";
        }

        try {
            JsonFactory f = new JsonFactory();
            JSONArray loginParameters = new JSONArray();
            try {
                loginParameters.put(currUsername);
                loginParameters.put(currPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (srv != null) {
                // HTTP and HTTPS connections authToken parser
                URL urlToCon = WebServiceHelper.getAuthTokenUrl("http");
                // The credentials travel as arguments to httpPost rather than in a JSON body; the
                // timeout is the shared Config value used by every request in this class.
                urlConnection = WebServiceHelper.httpPost(urlToCon, "POST", Config.HTTP_CONNECTION_TIMEOUT, currUsername, currPassword, null);
                inputStream = urlConnection.getInputStream();
                j = f.createJsonParser(inputStream);
                retStr = parseToken(j);
            }
            // Closing here and setting each reference to null stops the finally block from closing
            // the same parser, stream or connection a second time on the success path.
            if (j != null) {
                j.close();
                j = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception and releases whatever was opened before the failure; a
            // failed close is printed and does not stop the remaining closes.
            if (j != null) {
                try {
                    j.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return retStr;
    }

    /**
     * Logs in with explicit connection details and returns a LoginResponse. The request body is a
     * JSON object whose "_parameters" array holds, in order, the username, password, language and
     * device, as in {"_parameters":["user","pass",<language>,<device>]}. The secure flag only
     * selects which login URL builder is used; both branches send the same body by POST through
     * httpsGet. If any step throws, the caller gets the default response.
     */
    public static LoginResponse getLoginSessionID(String serverHost, int serverPort, String serverToken, String username, String password, boolean secure) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        JsonParser j = null;
        // This default response, with ERROR status and a null session ID, is returned unchanged
        // when connecting or parsing fails.
        LoginResponse retObject = new LoginResponse(NetworkReturnStatus.ERROR, null);

        try {
            JsonFactory f = new JsonFactory();
            JSONArray loginParameters = new JSONArray();
            JSONObject loginObject;

            try {
                loginParameters.put(username);
                loginParameters.put(password);
                loginParameters.put(WebServiceHelper.getLanguage());
                loginParameters.put(WebServiceHelper.getDevice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginObject = new JSONObject();
            try {
                loginObject.put("_parameters", loginParameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (secure) {
                // HTTPS connection parser
                URL url = WebServiceHelper.getLoginUrlHttps(serverHost, serverPort, serverToken);
                String data = loginObject.toString();
                urlConnection = WebServiceHelper.httpsGet(url, data, "POST", Config.HTTP_CONNECTION_TIMEOUT, null);
            } else {
                // HTTP connection parser: the credentials go in the body, as over HTTPS
                URL urlToCon = WebServiceHelper.getLoginUrl(serverHost, serverPort, serverToken);
                urlConnection = WebServiceHelper.httpsGet(urlToCon, loginObject.toString(), "POST", Config.HTTP_CONNECTION_TIMEOUT, null);
            }
            inputStream = urlConnection.getInputStream();
            j = f.createJsonParser(inputStream);
            // The parser receives the default response, and its return value replaces it; whatever
            // LoginParser returns is what the caller sees.
            retObject = LoginParser.parse(j, retObject);

            if (j != null) {
                j.close();
                j = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (j != null) {
                try {
                    j.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return retObject;
    }

    // Function for returning login sessionID
    public static LoginResponse getLoginSessionID(Server srv) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        JsonParser j = null;
        LoginResponse retObject = new LoginResponse(NetworkReturnStatus.ERROR, null);

        Log.i("LOGIN", "getLoginSessionID: LOGIN SESSION SETUP " + System.currentTimeMillis());

        String currUsername = srv.getUsername();
        String currPassword = srv.passwordString();

        // Sets basically accessible login credentials for cloud server
        if (Utils.isCloudServer(srv)) {
            // Both null and empty values get the demo default here, so a cloud server with no
            // stored username still logs in as the demo user.
            if (currUsername == null || currUsername.equals(""))
                currUsername = "biviewdemo";
            if (currPassword == null || currPassword.equals(""))
                currPassword = "<demo-password>";
        }

        try {
            Log.i("LOGIN", "getLoginSessionID: JSONFACTORY " + System.currentTimeMillis());
            JsonFactory f = new JsonFactory();
            Log.i("LOGIN", "getLoginSessionID: JSONARRAY " + System.currentTimeMillis());
            JSONArray loginParameters = new JSONArray();
            try {
                loginParameters.put(currUsername);
                loginParameters.put(currPassword);
                loginParameters.put(WebServiceHelper.getLanguage());
                loginParameters.put(WebServiceHelper.getDevice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("LOGIN", "getLoginSessionID: JSONOBJECT " + System.currentTimeMillis());
            JSONObject loginObject = new JSONObject();
            try {
                loginObject.put("_parameters", loginParameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (srv != null) {
                // The protocol must equal "https" exactly; any other value, including "HTTPS" in
                // upper case, takes the plain login URL.
                if (srv.getProtocol().equals("https")) {
                    // HTTPS connection parser
                    String data = loginObject.toString();
                    Log.i("LOGIN", "getLoginSessionID: LOGIN SESSION ID " + System.currentTimeMillis());
                    urlConnection = WebServiceHelper.httpsGet(WebServiceHelper.getLoginUrlHttps(srv.getHost(), srv.getPort(), srv.getToken()), data, "POST", Config.HTTP_CONNECTION_TIMEOUT, null);
                    Log.i("LOGIN", "getLoginSessionID: INPUT STREAM " + System.currentTimeMillis());
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    retObject = LoginParser.parse(j, retObject);
                } else {
                    // HTTP connection parser: the credentials go in the body, as over HTTPS
                    URL urlToCon = WebServiceHelper.getLoginUrl(srv.getHost(), srv.getPort(), srv.getToken());
                    urlConnection = WebServiceHelper.httpsGet(urlToCon, loginObject.toString(), "POST", Config.HTTP_CONNECTION_TIMEOUT, null);
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    retObject = LoginParser.parse(j, retObject);
                }
            }
            if (j != null) {
                j.close();
                j = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (j != null) {
                try {
                    j.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return retObject;
    }

    /**
     * Ends the session on the server and returns the status parsed from its reply, or ERROR when
     * no request is made or anything fails. Over HTTPS, the session ID goes with a GET to the
     * secure logout URL. Over HTTP, the logout URL is built with the username and password (demo
     * values included for cloud servers), and the session ID is passed to httpGet.
     */
    public static NetworkReturnStatus performLogout(Server srv, String sessionID) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        JsonParser j = null;
        NetworkReturnStatus networkReturnStatus = NetworkReturnStatus.ERROR;

        String currUsername = srv.getUsername();
        String currPassword = srv.passwordString();

        // The stored auth token is cleared before anything else, so it is empty afterwards even
        // when the session ID is null or the logout request fails.
        Utils.setAuthToken("");

        // Sets basically accessible login credentials for cloud server
        if (Utils.isCloudServer(srv)) {
            if (currUsername == null || currUsername.equals(""))
                currUsername = "biviewdemo";
            if (currPassword == null || currPassword.equals(""))
                currPassword = "<demo-password>";
        }

        try {
            // With a null session ID, no request is sent and ERROR is returned, although the token
            // has already been cleared.
            if (sessionID != null) {
                JsonFactory f = new JsonFactory();
                if (srv.getProtocol().equals("https")) {
                    // Get method for HTTPS connection
                    urlConnection = WebServiceHelper.httpsGet(WebServiceHelper.getLogoutUrlHttps(srv.getHost(), srv.getPort(), srv.getToken()), null, "GET", Config.HTTP_CONNECTION_TIMEOUT, sessionID);
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    networkReturnStatus = LogoutParser.parse(j);
                } else {
                    // HTTP connection parser
                    URL urlToCon = WebServiceHelper.getLogoutUrl(srv.getHost(), srv.getPort(), srv.getToken(), currUsername, currPassword);
                    urlConnection = WebServiceHelper.httpGet(urlToCon, sessionID);
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    networkReturnStatus = LogoutParser.parse(j);
                }
                if (j != null) {
                    j.close();
                    j = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (j != null) {
                try {
                    j.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return networkReturnStatus;
    }

    /**
     * Logs out with explicit connection details, like the Server overload: the token is cleared, a
     * null session ID skips the request, and secure chooses the URL and transport. The plain URL
     * gets "***" in place of the username and password. Only IOException is caught here, so a
     * runtime exception from a helper or parser reaches the caller after the finally block has
     * closed the resources.
     */
    public static NetworkReturnStatus performLogout(String serverHost, int serverPort, String serverToken, boolean secure, String sessionID) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        JsonParser j = null;
        NetworkReturnStatus networkReturnStatus = NetworkReturnStatus.ERROR;

        Utils.setAuthToken("");

        try {
            if (sessionID != null) {
                JsonFactory f = new JsonFactory();

                if (secure) {
                    // Get method for HTTPS connection
                    urlConnection = WebServiceHelper.httpsGet(WebServiceHelper.getLogoutUrlHttps(serverHost, serverPort, serverToken), null, "GET", Config.HTTP_CONNECTION_TIMEOUT, sessionID);
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    networkReturnStatus = LogoutParser.parse(j);
                } else {
                    // HTTP connection parser
                    URL urlToCon = WebServiceHelper.getLogoutUrl(serverHost, serverPort, serverToken, "***", "***");
                    urlConnection = WebServiceHelper.httpGet(urlToCon, sessionID);
                    inputStream = urlConnection.getInputStream();
                    j = f.createJsonParser(inputStream);
                    networkReturnStatus = LogoutParser.parse(j);
                }
                if (j != null) {
                    j.close();
                    j = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (j != null) {
                try {
                    j.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return networkReturnStatus;
    }

    /**
     * Scans tokens until one whose current name is "result" appears, then lets parseResult judge
     * its value; ERROR is returned if the stream ends first or reading throws. The flag only
     * decides whether an END_OBJECT is skipped; every other token goes to the name check. For
     * example, {"result":["2.1"]} gives START_OBJECT and then FIELD_NAME "result", and parseResult
     * sees the array and the string "2.1", so the status is OK.
     */
    private static NetworkReturnStatus parseHello(JsonParser jp) {
        boolean retStrFlag = false;
        JsonToken jsonToken;
        String fieldname;
        NetworkReturnStatus networkReturnStatus = NetworkReturnStatus.ERROR;

        try {
            jsonToken = jp.nextToken();
            while (jsonToken != null) {

                // if we find start object token, we set flag as true
                if (jsonToken == JsonToken.START_OBJECT) {
                    retStrFlag = true;

                    // if we find END_OBJECT token and the return string flag is true, we set flag as false
                } else if ((jsonToken == JsonToken.END_OBJECT) && retStrFlag) {
                    retStrFlag = false;
                    // otherwise we get current name
                } else {
                    fieldname = jp.getCurrentName();
                    if (fieldname != null && fieldname.equals("result")) {
                        networkReturnStatus = parseResult(jp);
                        break;
                    }
                }
                jsonToken = jp.nextToken();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return networkReturnStatus;
    }

    /**
     * Moves to the value after the current field, steps once into an array or object, and returns
     * OK only when the first token there is a string whose first two characters are "2."; for
     * example, "2.5" gives OK, while "1.9" or a numeric value stays ERROR.
     */
    private static NetworkReturnStatus parseResult(JsonParser jp) throws IOException {
        JsonToken jsonToken;
        String text;
        NetworkReturnStatus networkReturnStatus = NetworkReturnStatus.ERROR;

        jsonToken = jp.nextValue();
        if ((jsonToken == JsonToken.START_ARRAY) || (jsonToken == JsonToken.START_OBJECT))
            jsonToken = jp.nextToken();
        if (jsonToken == JsonToken.VALUE_STRING) {
            text = jp.getText();
            if (text != null && text.substring(0, 2).equals("2.")) {
                networkReturnStatus = NetworkReturnStatus.OK;
            }
        }
        return networkReturnStatus;
    }

    /**
     * Reads the token from a reply shaped like {"token":"abc"}: nextValue yields START_OBJECT, one
     * nextToken reaches FIELD_NAME "token", and the next reaches the string "abc", which is
     * returned. Only the first field is checked, so {"user":"x","token":"abc"} gives null, as does
     * an empty token string. Only one opening token is skipped, so a token object inside an array,
     * [{"token":"abc"}], also gives null.
     */
    private static String parseToken(JsonParser jp) throws IOException {
        JsonToken jsonToken;
        String fieldname;
        String tokenText;
        String retStr = null;

        jsonToken = jp.nextValue();
        if ((jsonToken == JsonToken.START_ARRAY) || (jsonToken == JsonToken.START_OBJECT))
            jsonToken = jp.nextToken();
        if (jsonToken == JsonToken.FIELD_NAME) {
            fieldname = jp.getCurrentName();
            if (fieldname != null && fieldname.equals("token")) {
                jsonToken = jp.nextToken();
                if (jsonToken == JsonToken.VALUE_STRING) {
                    tokenText = jp.getText();
                    if (tokenText != null && !tokenText.equals("")) {
                        retStr = tokenText;
                    }
                }
            }
        }
        return retStr;
    }
}
