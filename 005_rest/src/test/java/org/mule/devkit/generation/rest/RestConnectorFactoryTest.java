/*
 * Generates a REST connector from a small Swagger declaration written to a temporary directory and
 * checks the text of the generated source. The checks cover the call annotation, which parameters
 * are optional, when OAuth annotations appear, and that malformed JSON surfaces as a Gson syntax
 * error.
 */
package org.mule.devkit.generation.rest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.devkit.generation.core.ConnectorSerializer;

class RestConnectorFactoryTest {

    /**
     * One resource, /item/{id}, with a GET whose path parameter id is required and whose query
     * parameter q has no required key.
     */
    private static final String SPEC = "{\"apiVersion\":\"1\",\"swaggerVersion\":\"1.2\",\"apis\":[{\"path\":\"/item/{id}\",\"operations\":["
            + "{\"method\":\"GET\",\"nickname\":\"getItem\",\"type\":\"string\",\"parameters\":["
            + "{\"paramType\":\"path\",\"name\":\"id\",\"type\":\"string\",\"required\":true},"
            + "{\"paramType\":\"query\",\"name\":\"q\",\"type\":\"string\"}]}]}]}";

    /**
     * A fresh directory per test, so each run writes spec.json and out/ from scratch.
     */
    @TempDir
    Path dir;

    /**
     * The two URLs go to the factory as the OAuth settings; the generated file is found under
     * out/p because the package is "p" and the name "Items".
     */
    private String generate(String accessTokenUrl, String authorizationUrl) throws Exception {
        File spec = dir.resolve("spec.json").toFile();
        Files.writeString(spec.toPath(), SPEC);
        String out = dir.resolve("out").toString();
        new ConnectorSerializer().withConnectorFactory(new RestConnectorFactory(spec, "http://h", "Items",
                        accessTokenUrl, authorizationUrl, null, null, out, "p.model"))
                .withPackage("p").withName("Items").withOutputDir(out).withProperties(new Properties()).build();
        return Files.readString(dir.resolve("out/p/ItemsConnector.java"));
    }

    @Test
    void onlyParametersNotRequiredAreOptional() throws Exception {
        String source = generate(null, null);
        assertTrue(source.contains("@RestCall(uri = \"http://h/item/{id}\", method = HttpMethod.GET)"), source);
        assertTrue(source.contains("        @RestUriParam(\"id\")\n        String id,\n"));
        assertTrue(source.contains("        @RestQueryParam(\"q\")\n        @Optional String q) throws IOException;"));
        assertFalse(source.contains("OAuth"));
    }

    @Test
    void oauthNeedsBothUrls() throws Exception {
        // A token URL without an authorization URL gives no @OAuth2 annotation.
        assertFalse(generate("http://h/token", null).contains("@OAuth2"));
        String source = generate("http://h/token", "http://h/auth");
        assertTrue(source.contains("@OAuth2(accessTokenUrl = \"http://h/token\", authorizationUrl = \"http://h/auth\")"), source);
        assertTrue(source.contains("    @Configurable\n    @OAuthConsumerKey\n    private String consumerKey;"));
        assertTrue(source.contains("    @OAuthAccessToken\n    private String accessToken;"));
    }

    @Test
    void malformedSpecFailsTheGeneration() throws Exception {
        File spec = dir.resolve("spec.json").toFile();
        Files.writeString(spec.toPath(), "{\"apis\":[");
        // Constructing the factory does not read the spec; the syntax error only comes when the
        // model initializer is requested.
        RestConnectorFactory factory = new RestConnectorFactory(spec, "http://h", "Items", dir.toString(), "p.model");
        assertThrows(JsonSyntaxException.class, factory::getModelInitializer);
    }
}
