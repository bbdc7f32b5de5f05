package org.mule.modules.salesforce.streaming.generic;

/**
 * Replay option (for Generic Streaming), shows which option to choose from Salesforce API.
 */
public enum ReplayOption {

    FROM_REPLAY_ID(0L), ONLY_NEW(-1L), ALL(-2L);

    private Long value;

    ReplayOption(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}
