/*
 * Sends GET, form POST and text-body requests through one execute method. execute sets the
 * headers, joins the cookies into one Cookie header and decides which statuses are errors. Each
 * request builds a new Apache HttpClient from the stored proxy and timeout settings, reads the
 * whole reply into memory and returns it as a ByteArrayInputStream. The caller therefore gets a
 * stream that stays usable after the client and response are closed.
 */
package org.mule.modules.salesforce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests through the configured proxy with the configured timeouts and returns the
 * reply body, decoded when it came gzipped. Client errors (4xx) to a form POST return their body too,
 * so callers can read the error the server sent; any other non-2xx status is an IOException.
 */
public class HttpClientService {

    private final String proxyHost;
    private final Integer proxyPort;
    private final String proxyUsername;
    private final String proxyPassword;
    /**
     * Null leaves the library's default connect timeout; otherwise the value is in milliseconds.
     */
    private final Integer connectionTimeout;
    /**
     * Null leaves the library's default socket timeout; otherwise the value is in milliseconds.
     */
    private final Integer readTimeout;

    public HttpClientService(String proxyHost, Integer proxyPort, String proxyUsername, String proxyPassword,
                             Integer connectionTimeout, Integer readTimeout) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    public InputStream sendGet(String url, Map<String, String> headers, Map<String, String> cookies) throws IOException {
        return execute(new HttpGet(url), headers, cookies, false);
    }

    public InputStream sendPost(String url, NameValuePair[] formBody, Map<String, String> headers,
                                Map<String, String> cookies) throws IOException {
        HttpPost post = new HttpPost(url);
        // The form is URL-encoded as UTF-8; a null formBody throws NullPointerException here, so
        // pass an empty array for an empty form.
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(formBody), StandardCharsets.UTF_8));
        // true: a 4xx reply returns its body instead of throwing.
        return execute(post, headers, cookies, true);
    }

    /**
     * Sends the body as UTF-8 text with the given request, whose target is uri. Any non-2xx status
     * is an IOException.
     */
    public InputStream send(HttpEntityEnclosingRequestBase request, String uri, String body, Map<String, String> headers,
                            Map<String, String> cookies) throws IOException {
        // URI.create throws the unchecked IllegalArgumentException for a malformed uri.
        request.setURI(URI.create(uri));
        request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        return execute(request, headers, cookies, false);
    }

    private InputStream execute(HttpRequestBase request, Map<String, String> headers, Map<String, String> cookies,
                                boolean clientErrorBody) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces any header of the same name that the request already has.
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder cookieHeader = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                // {a=1, b=2} becomes "a=1; b=2", in the map's iteration order; names and values
                // are not encoded.
                cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            request.setHeader("Cookie", cookieHeader.toString());
        }
        // Both resources close when this block ends, which is why the body is copied into a byte
        // array before returning.
        try (CloseableHttpClient client = buildClient(); CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            // A reply with no entity counts as an empty body.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            // 200 returns the body; 302 throws; 404 returns its body only for a form POST and
            // throws otherwise; 500 always throws.
            if (status >= 300 && (status < 400 || status >= 500 || !clientErrorBody)) {
                throw new IOException("HTTP " + status + " from " + request.getURI() + ": " + new String(body, StandardCharsets.UTF_8));
            }
            return new ByteArrayInputStream(body);
        }
    }

    /**
     * A new client for every call, so no connections are pooled between requests.
     */
    private CloseableHttpClient buildClient() {
        RequestConfig.Builder requestConfig = RequestConfig.custom();
        if (connectionTimeout != null) {
            requestConfig.setConnectTimeout(connectionTimeout);
        }
        if (readTimeout != null) {
            requestConfig.setSocketTimeout(readTimeout);
        }
        HttpClientBuilder builder = HttpClientBuilder.create();
        if (StringUtils.isNotEmpty(proxyHost)) {
            // A missing port becomes -1, which HttpHost takes as the scheme's default port.
            HttpHost proxy = new HttpHost(proxyHost, proxyPort == null ? -1 : proxyPort);
            requestConfig.setProxy(proxy);
            if (StringUtils.isNotEmpty(proxyUsername)) {
                CredentialsProvider credentials = new BasicCredentialsProvider();
                // The credentials are scoped to the proxy host and port, so they are offered only
                // to the proxy.
                credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(proxyUsername, proxyPassword));
                builder.setDefaultCredentialsProvider(credentials);
            }
        }
        return builder.setDefaultRequestConfig(requestConfig.build()).build();
    }
}
