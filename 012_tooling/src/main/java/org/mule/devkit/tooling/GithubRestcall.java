/*
 * Sends one GET with HTTP Basic credentials to the given URL and returns the body as UTF-8 text; a
 * non-200 status and any I/O failure both become GithubRequestException.
 */
package org.mule.devkit.tooling;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.egit.github.core.util.EncodingUtils;
import org.mule.devkit.tooling.exceptions.GithubRequestException;

/**
 * Plain authenticated GET against the GitHub API, for the listings the data service does not offer.
 */
public class GithubRestcall {

    public String githubRequest(String user, String password, String url) throws GithubRequestException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The user and password are joined as user:password, encoded as UTF-8 bytes and then
            // Base64.
            String credentials = EncodingUtils.toBase64((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + credentials);
            // The first getResponseCode call sends the request; only 200 is accepted, so other
            // success codes such as 204 also fail.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new GithubRequestException("Request to " + url + " failed: " + connection.getResponseCode() + " "
                        + connection.getResponseMessage());
            }
            // The stream is closed once the body is read.
            try (InputStream body = connection.getInputStream()) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new GithubRequestException("Error while requesting " + url + ": " + e.getMessage(), e);
        }
    }
}
