/*
 * Turns a keystore and a principal into a live partner connection. connect stores its arguments in
 * the protected fields, checks the proxy settings, then requestToken posts the grant type and an
 * assertion to the token endpoint. buildAssertion takes the first private key in the keystore and,
 * depending on the grant type, returns a JWT from jwt or a SAML assertion from samlAssertion; both
 * read the same fields and go through audience. An accepted reply's access token and instance URL
 * feed postAuthorization, and only then is the config registered with the connection tracker.
 */
package org.mule.modules.salesforce.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.modules.salesforce.HttpClientService;
import org.mule.modules.salesforce.config.tracking.ConnectionTracker;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.transport.transformer.JsonInputStreamToMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * OAuth token-bearer flows: an assertion naming the consumer key (issuer), the principal (subject)
 * and the login host (audience), signed with the private key of a keystore, is exchanged at the
 * token endpoint for an access token. The grant type decides the assertion: a JWT (RS256) or a
 * SAML 2.0 assertion (XML signature).
 */
public abstract class AbstractOAuthTokenBearerConfig extends AbstractOAuthConfig {

    /**
     * A grant type ending in this suffix gets a signed SAML assertion; any other grant type gets a
     * JWT.
     */
    private static final String SAML_GRANT_SUFFIX = "saml2-bearer";
    private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    /**
     * Both forms expire this long after they are built: the JWT exp claim is the current epoch
     * second plus 180, and the SAML NotOnOrAfter is the build instant plus 180 s, so an assertion
     * built at 12:00:00 is accepted until 12:03:00.
     */
    private static final long ASSERTION_LIFETIME_SECONDS = 180;

    /**
     * Set by connect and read later by buildAssertion, jwt, samlAssertion and audience, so connect
     * must run before any of them.
     */
    protected String consumerKey;
    protected String keyStore;
    protected String storePassword;
    protected String principal;
    protected String tokenEndpoint;
    /**
     * Reported through isDisableSessionInvalidationActive.
     */
    protected boolean disableSessionInvalidation;

    /**
     * Sent as the grant_type form field, and its suffix also picks the assertion form in
     * buildAssertion.
     */
    protected abstract String getGrantType();

    /**
     * The values are kept before anything is checked, so recreateSession can replay them.
     */
    public void connect(String consumerKey, String keyStore, String storePassword, String principal,
                        String tokenEndpoint, boolean disableSessionInvalidation) throws ConnectionException {
        this.consumerKey = consumerKey;
        this.keyStore = keyStore;
        this.storePassword = storePassword;
        this.principal = principal;
        this.tokenEndpoint = tokenEndpoint;
        this.disableSessionInvalidation = disableSessionInvalidation;
        // The principal also serves as this config's username.
        setUsername(principal);
        try {
            // The proxy settings are checked before any network call; a bad setting ends connect
            // with code UNKNOWN.
            validateProxyConfiguration();
        } catch (SalesforceException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }

        // Network and signing failures already come out of requestToken as ConnectionException, so
        // here only a refusal inside the JSON reply is left to handle.
        Map<String, Object> reply = requestToken();
        // A reply with an error key is a refusal: its value becomes the vendor code and
        // error_description becomes the message.
        if (reply.containsKey("error")) {
            throw new ConnectionException(ConnectionExceptionCode.INCORRECT_CREDENTIALS, (String) reply.get("error"),
                    (String) reply.get("error_description"), null);
        }
        // A reply without these keys stores null, because Map.get returns null for an absent key.
        setOAuth2AccessToken((String) reply.get("access_token"));
        setOAuth2instanceId((String) reply.get("instance_url"));
        try {
            postAuthorization();
        } catch (ConnectionException e) {
            // Rethrown unchanged so that its own code is kept; any other exception is wrapped with
            // code UNKNOWN.
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
        // Reached only after postAuthorization returns, so a connect that failed is never
        // registered with the tracker.
        ConnectionTracker.getConnectionTracker().addConnectionToValidSession(this);
    }

    /**
     * Connects, then checks the configured Apex classes.
     */
    public void validateConfiguration(String consumerKey, String keyStore, String storePassword, String principal,
                                      String tokenEndpoint, boolean disableSessionInvalidation) throws ConnectionException {
        // A failed connect propagates as it is, and the Apex classes are checked only on a working
        // connection.
        connect(consumerKey, keyStore, storePassword, principal, tokenEndpoint, disableSessionInvalidation);
        try {
            validateApexClassesConfiguration();
        } catch (SalesforceException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
    }

    @Override
    protected boolean isDisableSessionInvalidationActive() {
        return disableSessionInvalidation;
    }

    /**
     * The assertion is built inside the try, so keystore and signing errors also become
     * ConnectionException with code UNKNOWN; an UnknownHostException is caught first and reported
     * as UNKNOWN_HOST.
     */
    private Map<String, Object> requestToken() throws ConnectionException {
        try {
            NameValuePair[] form = {
                    new BasicNameValuePair("grant_type", getGrantType()),
                    new BasicNameValuePair("assertion", buildAssertion())};
            // A new client is made for each token request, with the config's proxy and timeout
            // values.
            HttpClientService httpClientService = new HttpClientService(getProxyHost(), getProxyPortAsInteger(),
                    getProxyUsername(), getProxyPassword(), getConnectionTimeout(), getReadTimeout());
            InputStream replyStream = httpClientService.sendPost(tokenEndpoint, form,
                    Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"), null);
            // The JSON body becomes a map, from which connect reads error, access_token and
            // instance_url.
            return new JsonInputStreamToMap().transform(replyStream);
        } catch (UnknownHostException e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN_HOST, null, e.getMessage(), e);
        } catch (Exception e) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null, e.getMessage(), e);
        }
    }

    /**
     * The keystore file is read in the JVM's default keystore type, and the store password also
     * unlocks the key entry.
     */
    private String buildAssertion() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, storePassword.toCharArray());
        }
        // Aliases are scanned in the order the keystore gives them; certificate-only entries are
        // skipped, and the first key entry wins.
        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (store.isKeyEntry(alias)) {
                PrivateKey key = (PrivateKey) store.getKey(alias, storePassword.toCharArray());
                X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
                // The certificate is used only by the SAML form, which embeds it in the
                // signature's KeyInfo.
                return getGrantType().endsWith(SAML_GRANT_SUFFIX) ? samlAssertion(key, certificate) : jwt(key);
            }
        }
        // Reached when the store holds no key entry at all.
        throw new GeneralSecurityException("The keystore " + keyStore + " holds no private key");
    }

    /**
     * The login host the token endpoint belongs to, e.g. https://login.example.com.
     */
    private String audience() {
        URI endpoint = URI.create(tokenEndpoint);
        return endpoint.getScheme() + "://" + endpoint.getAuthority();
    }

    private String jwt(PrivateKey key) throws GeneralSecurityException {
        // A LinkedHashMap keeps the claims in the order iss, sub, aud, exp in the JSON.
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", consumerKey);
        claims.put("sub", principal);
        claims.put("aud", audience());
        claims.put("exp", Instant.now().getEpochSecond() + ASSERTION_LIFETIME_SECONDS);
        // JWT segments are base64url without padding.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signingInput = encoder.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(new Gson().toJson(claims).getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(signingInput.getBytes(StandardCharsets.UTF_8));
        // The third segment is the SHA256withRSA signature over header.claims; initSign throws if
        // the key does not fit that algorithm.
        return signingInput + "." + encoder.encodeToString(signature.sign());
    }

    private String samlAssertion(PrivateKey key, X509Certificate certificate) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // createElementNS and the XML signature both need a namespace-aware document.
        documentBuilderFactory.setNamespaceAware(true);
        Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
        Instant now = Instant.now();
        String notOnOrAfter = now.plusSeconds(ASSERTION_LIFETIME_SECONDS).toString();
        // An XML ID may not begin with a digit, and a UUID can, so the underscore keeps the ID
        // valid.
        String id = "_" + UUID.randomUUID();

        Element assertion = samlElement(document, document, "Assertion", null);
        assertion.setAttribute("ID", id);
        // Registering ID as an ID attribute lets the "#" + id reference resolve to this element
        // during signing.
        assertion.setIdAttribute("ID", true);
        assertion.setAttribute("Version", "2.0");
        assertion.setAttribute("IssueInstant", now.toString());
        // samlElement appends each child last, so the order of these calls gives the order Issuer,
        // Subject, Conditions.
        samlElement(document, assertion, "Issuer", consumerKey);
        Element subject = samlElement(document, assertion, "Subject", null);
        samlElement(document, subject, "NameID", principal)
                .setAttribute("Format", "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
        Element confirmation = samlElement(document, subject, "SubjectConfirmation", null);
        confirmation.setAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");
        Element confirmationData = samlElement(document, confirmation, "SubjectConfirmationData", null);
        // The recipient is the token endpoint itself, and the subject confirmation expires
        // together with the conditions.
        confirmationData.setAttribute("Recipient", tokenEndpoint);
        confirmationData.setAttribute("NotOnOrAfter", notOnOrAfter);
        Element conditions = samlElement(document, assertion, "Conditions", null);
        conditions.setAttribute("NotBefore", now.toString());
        conditions.setAttribute("NotOnOrAfter", notOnOrAfter);
        samlElement(document, samlElement(document, conditions, "AudienceRestriction", null), "Audience", audience());

        // The enveloped signature goes right after the Issuer, as the assertion schema orders it.
        XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
        // The enveloped transform leaves the Signature element out of the digest; exclusive
        // canonicalization follows, and the digest is SHA-256.
        Reference reference = signatureFactory.newReference("#" + id,
                signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
                Arrays.asList(
                        signatureFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        signatureFactory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                null, null);
        SignedInfo signedInfo = signatureFactory.newSignedInfo(
                signatureFactory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                signatureFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                Collections.singletonList(reference));
        KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
        // DOMSignContext(key, assertion, subject) inserts the Signature into the assertion just
        // before the Subject element.
        signatureFactory.newXMLSignature(signedInfo, keyInfoFactory.newKeyInfo(Collections.singletonList(
                keyInfoFactory.newX509Data(Collections.singletonList(certificate)))))
                .sign(new DOMSignContext(key, assertion, subject));

        StringWriter xml = new StringWriter();
        // The whole signed document is serialized and then sent base64url-encoded without padding,
        // like the JWT segments.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each element uses the SAML namespace with the prefix saml; text is set only when it is
     * non-null, and the element goes in as the parent's last child.
     */
    private static Element samlElement(Document document, Node parent, String name, String text) {
        Element element = document.createElementNS(SAML_NS, "saml:" + name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }
}
