/*
 * Copies descriptions from a custom code XML document into the connector model through a
 * CustomCodeLoader. It fills the model description, each operation's summary and each parameter's
 * description. Each lookup is an XPath expression built from the same names that
 * CustomCodeXmlBuilder used for element names, so the two layouts must stay in step. The
 * constructor creates and initializes the loader, and setSourceDocument and enrich pass their work
 * to it.
 */
package org.mule.devkit.generation.doc;

import static org.mule.devkit.generation.core.xml.CustomCodeXmlBuilder.DESCRIPTION;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;
import org.mule.devkit.generation.core.xml.CodeLoadException;
import org.mule.devkit.generation.core.xml.CustomCodeLoader;
import org.xml.sax.SAXException;

/**
 * Fills the model's descriptions from the custom code document
 */
public class DocumentationEnricher {

    private static final Logger logger = Logger.getLogger(DocumentationEnricher.class.getName());
    /**
     * The code reader
     */
    private CustomCodeLoader codeLoader;

    /**
     * initializes the reader
     */
    public DocumentationEnricher() {
        // The field has no initializer, so in a new instance it is always null here and this block
        // always runs.
        if (codeLoader == null) {
            codeLoader = new CustomCodeLoader();
            // Initialization failures are only logged, so the enricher is still built around a
            // loader whose initialize did not finish.
            try {
                codeLoader.initialize();
            } catch (ParserConfigurationException e) {
                logger.error(e.getMessage());
            } catch (SAXException e) {
                logger.error(e.getMessage());
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
    }

    public void setSourceDocument(String fileName) {
        codeLoader.setFilename(fileName);
    }

    /**
     * @param model    the model to enrich
     */
    public void enrich(ConnectorModel model) throws CodeLoadException {

        // For a model named Stock this yields //Stock/description; the leading // lets the root
        // element match at any depth.
        String description = codeLoader.getValue("//" + model.getName() + "/" + DESCRIPTION);
        // A null or empty result leaves the existing value, so the empty placeholders of a freshly
        // generated skeleton never overwrite anything.
        if (description != null && !description.isEmpty()) {
            model.setDescription(description);
        }
        for (ApiInterface invoker : model.getApiInterfaces()) {
            for (Operation operation : invoker.getOperations()) {

                description = codeLoader.getValue("//" + model.getName() + "/" + invoker.getName() + "/" + operation.getName() + "/" + DESCRIPTION);
                if (description != null && !description.isEmpty()) {
                    operation.setSummary(description);
                }
                for (Parameter param : operation.getParams()) {
                    // For example //Stock/Quotes/getQuote/parameters/symbol/description; the
                    // parameters step matches the wrapper element written around each operation's
                    // parameters.
                    description = codeLoader.getValue("//" + model.getName() + "/" + invoker.getName() + "/" + operation.getName() + "/parameters" + "/" + param.getName() + "/" + DESCRIPTION);
                    if (description != null && !description.isEmpty()) {
                        param.setDescription(description);
                    }
                }

            }
        }

    }

}
