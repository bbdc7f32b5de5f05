/*
 * Checked exception that carries a namespace string with the usual message and cause; inside this
 * package the simple name resolves to this class, not java.lang.InstantiationException.
 */
package org.mule.devkit.model.meta;

@SuppressWarnings("unused")
public class InstantiationException extends Exception {

    String namespace;

    public InstantiationException(String namespace) {
    	super();
    	this.namespace = namespace;
    }

    public InstantiationException(String namespace, String message) {
    	super(message);
    	this.namespace = namespace;
    }

    public InstantiationException(String namespace, String message, Throwable throwable) {
    	super(message, throwable);
    	this.namespace = namespace;
    }

    public InstantiationException(String namespace, Throwable throwable) {
    	super(throwable);
    	this.namespace = namespace;
    }

	/**
	 * Returns the namespace as the constructor stored it, null included, since none of the
	 * constructors checks it.
	 */
	public String getNamespace() {
		return namespace;
	}

}
