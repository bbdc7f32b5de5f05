/* Stand-in for the extension SDK API (not available here): the tokens of a completed OAuth authorization. */
package org.mule.runtime.extension.api.connectivity.oauth;

public interface AuthorizationCodeState {

    String getAccessToken();

    String getAccessTokenSecret();

    String getConsumerKey();

    String getConsumerSecret();
}
