/*
 * Extends the generic operation with what a REST call needs: the HTTP method, a nickname, the
 * response content type and an OAuth flag. All four are plain properties with no checks on the
 * values set.
 */
package org.mule.devkit.generation.core.domain.rest;

import org.mule.api.annotations.rest.HttpMethod;
import org.mule.devkit.generation.core.domain.Operation;

public class RestOperation extends Operation {

    /**
     * Starts as GET, so getHttpMethod returns GET for any operation whose method was never set.
     */
    private HttpMethod httpMethod = HttpMethod.GET;
    private String nickName;
    /**
     * Unlike httpMethod, nickName and contentType have no default and stay null until set.
     */
    private ResponseContentType contentType;
    private boolean oauthProtected;

    public ResponseContentType getContentType() {
        return contentType;
    }

    public void setContentType(ResponseContentType contentType) {
        this.contentType = contentType;
    }

    public boolean getOauthProtected() {
        return oauthProtected;
    }

    public void setOauthProtected(boolean oauthProtected) {
        this.oauthProtected = oauthProtected;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod method) {
        this.httpMethod = method;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
