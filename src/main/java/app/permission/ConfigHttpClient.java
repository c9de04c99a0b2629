/*
 * Fetches the monitor configuration by POSTing a JSON body and returning the first line of a 200
 * response. init builds the base URL in urlBuilder and sets the static testMode flag.
 * requestConfig then tries the gray host if one is set; otherwise it tries the test URL once, or
 * each production host in turn by rewriting the host inside urlBuilder. It reports the result
 * through a ConfigListener. encodeUrl percent-encodes the URL before each connection.
 */
package app.permission;

import android.text.TextUtils;

import com.zallarix.monitor.core.collector.MonitorController;
import app.sysutil.ApmLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 参数拉取的http client
 */
public class ConfigHttpClient {


    /**
     * Static, so the last init call on any instance decides the mode for all instances.
     */
    private static boolean testMode = false;


    public static final String[] hosts = {"log-collector.example", "log-backup.example"};

    /**
     * Rebuilds the URL from scheme, host and port, then appends the encoded path, fragment and
     * query in that order. A string with no scheme is treated as http.
     */
    public static String encodeUrl(String inUrl) {
        URL url;
        String outUrl;
        try {
            if (inUrl.startsWith("https")) {
                url = new URL(inUrl);
                outUrl = "https://" + url.getHost() + ":" + url.getPort();
            } else {
                if (!inUrl.startsWith("http://")) {
                    inUrl = "http://" + inUrl;
                }
                url = new URL(inUrl);
                outUrl = "http://" + url.getHost() + ":" + url.getPort();
            }

            //encode path
            String path = url.getPath();
            // split drops trailing empty strings, so "/a b/c/" gives ["", "a b", "c"] and becomes
            // "/a%20b/c". URLEncoder writes spaces as '+', which is turned back into %20.
            String[] pathSegments = path.split("/");
            for (int i = 0; i < pathSegments.length; i++) {
                String seg = pathSegments[i];
                outUrl += URLEncoder.encode(seg, "UTF-8").
                        replaceAll("\\+", "%20");
                if (i != pathSegments.length - 1) {
                    outUrl += "/";
                }
            }

            //encode ref
            int refIndex = inUrl.indexOf('#');
            // Detects a '#' that directly followed a slash, so the slash lost by the path split is
            // restored before the fragment.
            boolean foundRef =
                    refIndex != -1 && refIndex - 1 < inUrl.length() && inUrl.charAt(refIndex - 1) == '/';
            String ref = url.getRef();
            if (ref != null) {
                if (foundRef) {
                    outUrl += "/";
                }
                // The '#' is encoded together with the fragment, so it appears as %23.
                ref = URLEncoder.encode("#" + ref, "UTF-8");
                outUrl += ref;
            }

            //encode query
            String query = url.getQuery();
            if (query != null && query.length() > 0) {
                outUrl += "?";
                String[] params = query.split("&");
                for (int i = 0; i < params.length; i++) {
                    String[] param = params[i].split("=");
                    // Only the value is encoded. A parameter without exactly one '=', such as
                    // "a=b=c" or "flag", is copied unchanged.
                    if (param.length == 2) {
                        outUrl += param[0] + "=" + URLEncoder.encode(param[1], "UTF-8");
                    } else {
                        outUrl += params[i];
                        ApmLog.warn("CCURLEncoder params without value");
                    }
                    if (i != params.length - 1) {
                        outUrl += "&";
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // An empty result makes the later new URL call in postTo fail, and its IOException
            // handler turns that into null.
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return outUrl;

    }


    private HttpURLConnection connection = null;
    private StringBuilder urlBuilder = new StringBuilder();

    /**
     * Calls the listener directly on the current thread.
     */
    private void deliver(final String ret, final ConfigListener listener) {
        listener.onSuccess(ret);
    }

    /**
     * Precondition: init must run first. Otherwise urlBuilder is empty, URL parsing fails for
     * every host, and onFail is reported. The listener gets onSuccess with the same string that is
     * returned, or onFail with a null return.
     */
    public String requestConfig(String post, ConfigListener listener) {
        if (!TextUtils.isEmpty(MonitorController.grayConfigHost)) {
            // A gray host bypasses urlBuilder. An empty answer falls through to the normal path
            // without notifying the listener.
            String ret = postTo(post, MonitorController.grayConfigHost + "/api/DYMonitorApi/issueProfile");
            ApmLog.info("request result =" + ret);
            if (!TextUtils.isEmpty(ret)) {
                deliver(ret, listener);
                return ret;
            }
        }
        if (testMode) {
            final String ret = post(post);
            ApmLog.info("request result =" + ret);
            if (!TextUtils.isEmpty(ret)) {
                deliver(ret, listener);
                return ret;
            } else {
                listener.onFail();
                return null;
            }
        } else {
            // try each host in turn until one answers
            for (int index = 0; index < hosts.length; index++) {
                try {
                    // The host is swapped in place, so urlBuilder keeps the last host tried for
                    // later calls on this instance.
                    String oldHost = new URL(urlBuilder.toString()).getHost();
                    int start = urlBuilder.indexOf(oldHost);
                    urlBuilder.replace(start, start + oldHost.length(), hosts[index]);
                    final String ret = post(post);
                    ApmLog.info("request result =" + ret);
                    if (!TextUtils.isEmpty(ret)) {
                        deliver(ret, listener);
                        return ret;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.onFail();
            return null;
        }
    }

    public interface ConfigListener {
        void onFail();

        void onSuccess(String config);
    }

    /**
     * Appends to urlBuilder, so each call extends the existing URL.
     */
    public void init(boolean useTestServer) {
        testMode = useTestServer;
        urlBuilder.append(useTestServer ? "http://10.17.65.42:8080/api" : "https://" + hosts[0] +
                ":38433/api");
        urlBuilder.append("/DYMonitorApi/issueProfile");
    }

    public String post(String post) {
        return postTo(post, null);
    }

    /**
     * A null or empty url means the URL built by init is used.
     */
    public String postTo(String content, String url) {
        try {
            String tryUrl;
            if (TextUtils.isEmpty(url)) {
                tryUrl = urlBuilder.toString();
            } else {
                tryUrl = url;
            }
            ApmLog.info("try Url =" + tryUrl);
            String encodeUrl = encodeUrl(tryUrl);
            ApmLog.info("after encode url " + encodeUrl);
            URL url2 = new URL(encodeUrl);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setDoOutput(true);
            // Read from the connection.
            connection.setDoInput(true);

            // Post cannot use caches
            connection.setUseCaches(false);

            // The connection times out after 10 s, and reading times out after 30 s.
            connection.setConnectTimeout(10000);

            connection.setReadTimeout(1000 * 30);

            // Zero asks for chunked transfer with the default chunk size, so the body length need
            // not be known in advance.
            connection.setChunkedStreamingMode(0);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes());
            out.flush();
            out.close();

            // Get response code
            int responseCode = connection.getResponseCode();


            ApmLog.debug("responseCode is " + responseCode);

            // Any code other than 200 yields null, and only the first line of the body is read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader reader = new InputStreamReader(connection.getInputStream(),
                        "utf-8");
                BufferedReader bin = new BufferedReader(reader);
                String line = bin.readLine();
                reader.close();
                return line;
            }
        } catch (IOException err) {
            ApmLog.debug("HttpClient(checkUploadPermission) : IOException ");
            err.printStackTrace();
        }
        return null;
    }

}
