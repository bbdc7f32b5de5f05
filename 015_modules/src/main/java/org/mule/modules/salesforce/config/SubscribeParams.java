/*
 * Carries the arguments of a streaming topic subscription: topic, callback and username, plus
 * replay settings. Two constructors set the mode. One works without replay, leaving the replay id,
 * option and automatic replay unset and the buffer size at zero. The other works with replay and
 * stores every value it is given. isWithReplay reports which constructor was used, and no field
 * changes after construction.
 */
package org.mule.modules.salesforce.config;

import org.mule.api.callback.SourceCallback;
import org.mule.modules.salesforce.streaming.generic.ReplayOption;

public class SubscribeParams {

    private String topic;
    private SourceCallback callback;
    private String replayId;
    private String username;
    private boolean automaticReplay;
    private Long bufferSizeInBytes;
    private ReplayOption replayOption;
    private boolean withReplay;

    public SubscribeParams(String topic, SourceCallback callback, String username) {
        this.topic = topic;
        this.callback = callback;
        this.withReplay = false;
        // A zero buffer size is the default for subscriptions without replay.
        this.bufferSizeInBytes = 0L;
        this.username = username;
    }

    public SubscribeParams(String topic, SourceCallback callback, String replayId, ReplayOption replayOption,
                           boolean automaticReplay, String username, Long bufferSizeInBytes) {
        this.topic = topic;
        this.callback = callback;
        this.replayId = replayId;
        this.username = username;
        this.automaticReplay = automaticReplay;
        // Stored as given, so it may be null here, unlike the zero set by the other constructor.
        this.bufferSizeInBytes = bufferSizeInBytes;
        this.replayOption = replayOption;
        this.withReplay = true;
    }

    public String getTopic() {
        return topic;
    }

    public String getReplayId() {
        return replayId;
    }

    public SourceCallback getCallback() {
        return callback;
    }

    public ReplayOption getReplayOption() {
        return replayOption;
    }

    public boolean isAutomaticReplay() {
        return automaticReplay;
    }

    public Long getBufferSizeInBytes() {
        return bufferSizeInBytes;
    }

    public String getUsername() {
        return username;
    }

    public boolean isWithReplay() {
        return withReplay;
    }

}
