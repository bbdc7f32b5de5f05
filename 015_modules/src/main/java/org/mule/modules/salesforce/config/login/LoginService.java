package org.mule.modules.salesforce.config.login;

import org.mule.modules.salesforce.config.login.exception.LoginException;

/**
 * Obtains an OAuth access token for a user.
 */
public interface LoginService {

    AuthenticationContext login(BasicAuthRequest basicAuthRequest) throws LoginException;
}
