/*
 * Builds or resolves a MyComplexObject for the current event and passes it to passthruComplexRef
 * through execute. The field holds either an expression holder or some other value, and process
 * picks the path by checking its runtime type.
 */
package org.mule.devkit.it.processors;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.devkit.it.MyComplexObject;
import org.mule.devkit.it.adapters.BasicModuleCapabilitiesAdapter;
import org.mule.devkit.it.holders.MyComplexObjectExpressionHolder;

/**
 * Runs passthru-complex-ref on the configured module with the referenced object, or with one built
 * from a my-complex-object element.
 */
public class PassthruComplexRefMessageProcessor
    extends AbstractMessageProcessor<BasicModuleCapabilitiesAdapter>
    implements MessageProcessor
{

    private Object myComplexObject;

    public void setMyComplexObject(Object myComplexObject) {
        this.myComplexObject = myComplexObject;
    }

    public MuleEvent process(MuleEvent event) throws MuleException {
        final MyComplexObject _myComplexObject;
        // An expression holder means the object was described field by field, so a fresh object is
        // built here instead of resolving an existing one.
        if (myComplexObject instanceof MyComplexObjectExpressionHolder) {
            _myComplexObject = new MyComplexObject();
            // Only the holder's value is evaluated, as a String, and it becomes the new object's
            // single field. The test expects one payload whose value is "inline".
            _myComplexObject.setValue(evaluateAndTransform(event, String.class, ((MyComplexObjectExpressionHolder) myComplexObject).getValue()));
        } else {
            // Any other stored value is converted directly to a MyComplexObject; the test expects
            // one payload whose value is "by-ref".
            _myComplexObject = evaluateAndTransform(event, MyComplexObject.class, myComplexObject);
        }
        return execute(this, event, module -> module.passthruComplexRef(_myComplexObject));
    }

}
