package org.mule.modules.salesforce.streaming.generic;

/**
 * This enum contains the valid replayId values. 
 */
public enum ReplayOption {
    /**
     * Events starting from a specified replay id.
     */         
    FROM_REPLAY_ID("0"),
    
    /**
     * New events that occur after the channel is created.
     */
    ONLY_NEW("-1"),
    
    /**
     * All available published events at the time the channel is created.
     */
    ALL("-2");
    
    /**
     * Kept as text. ReplayOptionsValidator parses ALL's "-2" as the lowest accepted replay id,
     * below ONLY_NEW's -1 and FROM_REPLAY_ID's 0.
     */
    private String value;
    
    /**
     * Constructs a <code>ReplayOption</code> with the specified value.
     * @param value The option value.
     */
    private ReplayOption(String value) {
        this.value = value;
    }
    
    /**
     * @return the value of the event replay.
     */
    public String getValue() {
        return this.value;
    }
    
}
