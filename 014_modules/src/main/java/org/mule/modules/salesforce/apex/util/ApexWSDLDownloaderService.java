/*
 * Fetches the WSDL for a named Apex class over HTTP, writes it to a file in a given directory and
 * returns the file's URI. downloadWSDLForApexClass builds the request and an HttpClientService
 * from the proxy and timeout settings. It then passes the response stream to saveWSDLFile, which
 * copies the stream line by line and closes both ends. Failures are logged and surface as
 * SalesforceException.
 */
package org.mule.modules.salesforce.apex.util;

import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.HttpClientService;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexWSDLDownloaderService {

    private static final String WSDL_URL_TEMPLATE = "%s/services/wsdl/class/%s";

    private static final String SESSION_COOKIE_NAME = "sid";

    /**
     * Three slashes give the file URI an empty authority; the directory and class name are joined
     * directly, so the directory must already end with a slash.
     */
    private static final String APEX_DIR_TEMPLATE = "///%s%s.wsdl";

    private static final Logger logger = LoggerFactory.getLogger(ApexWSDLDownloaderService.class);

    public URI downloadWSDLForApexClass(String serviceEndpoint,
                                        String apexClassName,
                                        String sessionId,
                                        String tempDir,
                                        String proxyHost,
                                        Integer proxyPort,
                                        String proxyUsername,
                                        String proxyPassword,
                                        Integer connectionTimeout,
                                        Integer readTimeout) throws SalesforceException {
        // The session id travels as the sid cookie, not as a header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate, sdch");
        headers.put("Accept-Language", "en-US,en;q=0.8,ro;q=0.6");
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put(SESSION_COOKIE_NAME, sessionId);
        try {
            // A new client is built on each call from the proxy and timeout arguments.
            HttpClientService httpClientService =
                new HttpClientService(proxyHost, proxyPort, proxyUsername, proxyPassword, connectionTimeout, readTimeout);
            InputStream responseStream =
                httpClientService.sendGet(
                String.format(WSDL_URL_TEMPLATE, serviceEndpoint, apexClassName),
                headers,
                cookies);
            return saveWSDLFile(responseStream, tempDir, apexClassName);
        } catch (IOException e) {
            logger.error("Failed retrieving response stream", e);
            throw new SalesforceException("Unknown error occurred while trying to download wsdl file", e);
        }
    }

    @NotNull
    private URI saveWSDLFile(@NotNull InputStream inputStream,
                             @NotNull String tempDir,
                             @NotNull String apexClassName) throws SalesforceException {
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        // Adds the platform separator only when tempDir lacks a trailing slash or backslash; on
        // Windows C:\temp becomes C:\temp\, and after backslashes turn into slashes the URI path
        // is ///C:/temp/MyClass.wsdl.
        String baseDir =
            (!(tempDir.endsWith("/") || tempDir.endsWith("\\")))?
                tempDir + File.separator : tempDir;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8));
            // The scheme-specific-part constructor quotes characters not legal in a URI, such as a space.
            URI absoluteUri = new URI("file", String.format(APEX_DIR_TEMPLATE, baseDir.replace("\\", "/"), apexClassName), null);
            File wsdlFile = new File(absoluteUri);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wsdlFile), Charsets.UTF_8));
            String line;
            // readLine drops each line terminator and newLine writes the platform one, so the text
            // is kept but line endings may change.
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
            // The finally block closes and flushes the writer before the caller receives this URI.
            return absoluteUri;
        } catch (MalformedURLException e) {
            logger.error("Failed accessing wsdl file", e);
            throw new SalesforceException("Failed accessing wsdl file", e);
        } catch (IOException e) {
            logger.error("Failed reading wsdl file", e);
            throw new SalesforceException("Failed reading wsdl file", e);
        } catch (URISyntaxException e) {
            logger.error("Failed accessing wsdl file", e);
            throw new SalesforceException("Failed accessing wsdl file", e);
        } finally {
            // Closing the reader also closes the response stream; close failures are only logged,
            // so they cannot replace the result or an earlier exception.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    logger.error("Failed closing reader", e);
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    logger.error("Failed closing writer", e);
                }
            }
        }
    }
}
