package org.mule.modules.salesforce.streaming;

/**
 * Whether a received event was handed on completely; stored with its replay id.
 */
public enum StreamingEventStatus {
    PROCESSED,
    UNPROCESSED
}
