package org.mule.devkit.it.processors;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.construct.FlowConstruct;
import org.mule.api.context.MuleContextAware;
import org.mule.api.expression.ExpressionManager;
import org.mule.api.process.ProcessAdapter;
import org.mule.api.process.ProcessCallback;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.transformer.Transformer;
import org.springframework.beans.SimpleTypeConverter;

/**
 * Base of the module's processors: the module object named by config-ref, the context and the
 * flow they run in.
 */
public abstract class AbstractMessageProcessor<O>
    implements MuleContextAware
{

    protected Object moduleObject;
    protected MuleContext muleContext;
    protected FlowConstruct flowConstruct;

    public void setModuleObject(Object moduleObject) {
        this.moduleObject = moduleObject;
    }

    public void setMuleContext(MuleContext context) {
        this.muleContext = context;
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    public void setFlowConstruct(FlowConstruct flowConstruct) {
        this.flowConstruct = flowConstruct;
    }

    public FlowConstruct getFlowConstruct() {
        return flowConstruct;
    }

    /**
     * Evaluates an expression against the event, then converts the value to the target type: by a
     * transformer the host knows for the two types, else by plain conversion of simple values.
     */
    @SuppressWarnings("unchecked")
    protected <T> T evaluateAndTransform(MuleEvent event, Class<T> target, Object source) throws MuleException {
        Object value = source;
        ExpressionManager expressionManager = muleContext.getExpressionManager();
        if (value instanceof String && expressionManager.isExpression((String) value)) {
            value = expressionManager.evaluate((String) value, event);
        }
        if (value == null || target.isInstance(value)) {
            return (T) value;
        }
        Transformer transformer = muleContext.getRegistry().lookupTransformer(value.getClass(), target);
        if (transformer != null) {
            return (T) transformer.transform(value);
        }
        return new SimpleTypeConverter().convertIfNecessary(value, target);
    }

    /**
     * Runs the operation on the module object through its process template and makes the result
     * the event's payload.
     */
    @SuppressWarnings("unchecked")
    protected MuleEvent execute(MessageProcessor processor, MuleEvent event, ProcessCallback<Object, O> callback) throws MuleException {
        Object result;
        try {
            result = ((ProcessAdapter<O>) moduleObject).getProcessTemplate().execute(callback, processor, event);
        } catch (MuleException e) {
            throw e;
        } catch (Exception e) {
            throw new MuleException(getClass().getSimpleName() + " failed: " + e, e);
        }
        event.getMessage().setPayload(result);
        return event;
    }

}
