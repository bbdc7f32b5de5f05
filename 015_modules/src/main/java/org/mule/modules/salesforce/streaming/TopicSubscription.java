package org.mule.modules.salesforce.streaming;

/**
 * Defines common methods of a topic subscription.
 */
interface TopicSubscription {

    /**
     * Replay ID this subscription starts from.
     */
    long getReplayFrom();

    String getTopic();

    void cancel();
}
