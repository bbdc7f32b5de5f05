/*
 * Reads a whole input stream as text and parses it with Gson into a map of string keys to values,
 * reporting bad content as TransformException.
 */
package org.mule.modules.salesforce.transport.transformer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.transport.transformer.exception.TransformException;
import org.mule.util.IOUtils;

public class JsonInputStreamToMap implements Transformer<InputStream, Map<String, Object>> {

    @NotNull
    @Override
    public Map<String, Object> transform(@NotNull InputStream element) throws TransformException {
        return processElement(element);
    }

    /**
     * Any JsonSyntaxException, including the one raised here for empty input, is rethrown as
     * TransformException with the same message, so callers see one failure type for empty and
     * malformed JSON.
     */
    private Map<String, Object> processElement(InputStream element) throws TransformException {

        final Gson gson = new GsonBuilder().create();

        final TypeToken<HashMap<String, Object>> typeReference = new TypeToken<HashMap<String, Object>>() {};

        try {
            final String elementAsString = IOUtils.toString(element);
            // Empty content is rejected up front instead of being handed to Gson.
            if (elementAsString.equals("")) {
                throw new JsonSyntaxException("Invalid content. The given input stream does not contain a valid JSON.");
            }

            return gson.fromJson(elementAsString, typeReference.getType());

        } catch (JsonSyntaxException e) {
            throw new TransformException("Invalid content. The given input stream does not contain a valid JSON.", e);
        }
    }
}
