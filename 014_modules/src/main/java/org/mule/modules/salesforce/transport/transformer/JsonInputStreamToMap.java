package org.mule.modules.salesforce.transport.transformer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.transport.transformer.exception.TransformException;

public class JsonInputStreamToMap implements Transformer<InputStream, Map<String, Object>> {

    @Override
    @NotNull
    public Map<String, Object> transform(@NotNull InputStream element) throws TransformException {
        return processElement(element);
    }

    private Map<String, Object> processElement(InputStream element) throws TransformException {
        // A new mapper is built on every call, so no parsing state is shared between transforms.
        ObjectMapper objectMapper = new ObjectMapper();
        TypeReference<HashMap<String, Object>> typeReference = new TypeReference<HashMap<String, Object>>() {
        };

        try {
            // The top-level JSON must be an object. Malformed input, a non-object root or a read
            // failure raises IOException, which is rethrown as TransformException.
            Map<String, Object> values = objectMapper.readValue(element, typeReference);
            return values;
        } catch (IOException e) {
            throw new TransformException("Invalid content. The given input stream does not contain a valid JSON.", e);
        }
    }
}
