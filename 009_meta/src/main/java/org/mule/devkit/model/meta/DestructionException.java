/*
 * Checked exception that carries a namespace string alongside the usual message and cause, so a
 * catcher can read the failing namespace back through getNamespace.
 */
package org.mule.devkit.model.meta;

@SuppressWarnings("unused")
public class DestructionException extends Exception {

    String namespace;

    public DestructionException(String namespace) {
    	// With no arguments to super, both the message and the cause stay null.
    	super();
    	this.namespace = namespace;
    }

    public DestructionException(String namespace, String message) {
    	super(message);
    	this.namespace = namespace;
    }

    public DestructionException(String namespace, String message, Throwable throwable) {
    	super(message, throwable);
    	this.namespace = namespace;
    }

    public DestructionException(String namespace, Throwable throwable) {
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
