/*
 * Sends an HttpRequest over HttpURLConnection and wraps the reply in an HttpResponse. Loading the
 * class replaces the process-wide default HTTPS socket factory with one that turns on TLS 1.1 and
 * 1.2 for each SSL socket it makes. execute puts GET params in the url and POST params in a form
 * body, uses 5000 ms timeouts, unzips gzip bodies on 200 and returns null when anything throws.
 */
package com.miui.zeus.utils.http;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 可以更好的支持TLS。
 */
public class UrlClient implements RequestClient {

    private static final String TAG = "URLClient";

    static {
        try {
            // Affects every HttpsURLConnection in the process that uses the default factory, not
            // only this client's.
            HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
                private SSLSocketFactory delegate;

                {
                    SSLContext sslContext = SSLContext
                            .getInstance("TLS");
                    sslContext.init(null, null, null); // will use java
                    // chain
                    delegate = sslContext.getSocketFactory();
                }

                @Override
                public String[] getDefaultCipherSuites() {
                    return delegate.getDefaultCipherSuites();
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return delegate.getSupportedCipherSuites();
                }

                // Each createSocket variant delegates to the TLS context's factory and passes the
                // result through enableTls.
                @Override
                public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                        throws IOException {
                    return enableTls(delegate.createSocket(socket, host, port, autoClose));
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException,
                        UnknownHostException {
                    return enableTls(delegate.createSocket(host, port));
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost,
                                           int localPort)
                        throws IOException, UnknownHostException {
                    return enableTls(delegate.createSocket(host, port, localHost, localPort));
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return enableTls(delegate.createSocket(host, port));
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                           int localPort) throws IOException {
                    return enableTls(delegate.createSocket(address, port, localAddress, localPort));
                }

                // Sets the enabled protocols to exactly TLSv1.1 and TLSv1.2, turning any other
                // version off; non-SSL sockets pass through unchanged.
                private Socket enableTls(Socket socket) {
                    if (socket != null && (socket instanceof SSLSocket)) {
                        ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1",
                                "TLSv1.2"});
                    }
                    return socket;
                }

            });
        } catch (KeyManagementException e) {
            // If the context can't be created or set up, the default factory stays as it was.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpResponse execute(HttpRequest httpRequest) {
        HttpURLConnection urlConnection = null;
        HttpResponse response = null;

        try {
            String url = httpRequest.buildUrl();
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            // Headers are set before connect, since request properties can't be changed once
            // connected.
            List<RequestParam> headers = httpRequest.getHeaders();
            if (headers != null) {
                for (RequestParam header : headers) {
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            urlConnection.setRequestMethod(httpRequest.getMethod() == HttpRequest.HttpMethod.GET ? "GET"
                    : "POST");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            // The body must be written before connect and getResponseCode; since buildUrl adds
            // params only for GET, POST params travel just in the body.
            if (httpRequest.getMethod() == HttpRequest.HttpMethod.POST) {
                writeBody(urlConnection, httpRequest);
            }

            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            Logger.debug(TAG, "statusCode:" + statusCode);
            // Only 200 keeps the connection open and hands its stream to the response for the
            // caller to read; every other code, 206 included, yields a response with length 0 and
            // no stream.
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    InputStream inputStream = urlConnection.getInputStream();
                    String encoding = urlConnection.getContentEncoding();
                    if (!TextUtils.isEmpty(encoding)) {
                        encoding = encoding.toLowerCase(Locale.getDefault());
                        // Matches any Content-Encoding containing gzip after lowercasing, such as
                        // GZIP or x-gzip.
                        if (!TextUtils.isEmpty(encoding) && encoding.indexOf("gzip") >= 0) {
                            inputStream = new GZIPInputStream(urlConnection.getInputStream());
                        }
                    }
                    // getContentLength is -1 when the server sends no length, and for gzip it is
                    // the compressed size.
                    response = new HttpResponse(statusCode, urlConnection.getContentLength(),
                            inputStream);
                    break;
                default:
                    response = new HttpResponse(statusCode, 0L, null);
                    urlConnection.disconnect();
            }
        } catch (Exception e) {
            Logger.error(TAG, "performRequest", e);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Null when anything threw, which ApiRequest turns into NULL_RESPONSE.
        return response;
    }

    /**
     * Sends params as key=value pairs joined by &, each part URL-encoded as UTF-8, so a key of a b
     * with value 1 becomes a+b=1.
     */
    private void writeBody(HttpURLConnection httpConnect, HttpRequest httpRequest) throws IOException {
        OutputStreamWriter out = null;
        try {
            httpConnect.setDoOutput(true);
            List<RequestParam> params = httpRequest.getParams();
            if (params != null && params.size() > 0) {
                StringBuilder paramsStringBuilder = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    RequestParam requestParam = params.get(i);
                    // Params with an empty key or value are dropped, so the body may hold fewer
                    // pairs than the request, or be empty.
                    if (requestParam == null
                            || TextUtils.isEmpty(requestParam.getKey())
                            || TextUtils.isEmpty(requestParam.getValue())) {
                        continue;
                    }
                    paramsStringBuilder
                            .append(URLEncoder.encode(requestParam.getKey(), "UTF8"))
                            .append("=")
                            .append(URLEncoder.encode(requestParam.getValue(), "UTF8"))
                            .append("&");
                }
                // Strips the trailing & left by the loop.
                if (paramsStringBuilder.length() > 0) {
                    paramsStringBuilder.deleteCharAt(paramsStringBuilder.length() - 1);
                }
                // With no params at all nothing is written, though output was already enabled.
                out = new OutputStreamWriter(httpConnect.getOutputStream());
                String body = paramsStringBuilder.toString();
                out.write(body);
                out.flush();
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
