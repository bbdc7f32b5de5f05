/* Stand-in for the extension SDK API (not available here): what an operation or source produces: an output with its attributes. */
package org.mule.runtime.extension.api.runtime.operation;

public class Result<T, A> {

    private final T output;
    private final A attributes;

    public Result(T output, A attributes) {
        this.output = output;
        this.attributes = attributes;
    }

    public T getOutput() {
        return output;
    }

    public A getAttributes() {
        return attributes;
    }
}
