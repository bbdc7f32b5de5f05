package org.mule.modules.salesforce.streaming.generic;

/**
 * Replay option (for Generic Streaming), shows which option to choose from Salesforce API.
 * This enum contains the valid replayId values.
 */
public enum ReplayOption {
    /**
     * Events starting from a specified replay id.
     */
    FROM_REPLAY_ID(0L),

    /**
     * New events that occur after the channel is created.
     */
    ONLY_NEW(-1L),

    /**
     * All available published events at the time the channel is created.
     */
    ALL(-2L);

    /**
     * ReplayOptionsValidator takes ALL's -2 as the lowest accepted replay id, below ONLY_NEW's -1
     * and FROM_REPLAY_ID's 0.
     */
    private Long value;

    /**
     * Constructs a <code>ReplayOption</code> with the specified value.
     * @param value The option value.
     */
    ReplayOption(Long value) {
        this.value = value;
    }

    /**
     * @return the value of the event replay.
     */
    public Long getValue() {
        return value;
    }
}
