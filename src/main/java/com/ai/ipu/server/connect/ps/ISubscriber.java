package com.ai.ipu.server.connect.ps;

import com.ai.ipu.server.connect.ps.EventChannelTool.SubscriberEvent;

/**
 * A subscriber to topics of EventChannelTool.
 */
public interface ISubscriber {

    /**
     * Subscribes to the topic; the event handles each published argument.
     */
    void subscribe(String topic, SubscriberEvent event);

    /**
     * Arguments published to the topic afterwards no longer reach this subscriber, as
     * EventChannelToolTest checks.
     */
    void remove(String topic);

    /**
     * Called by EventChannelTool for each argument published to the topic.
     */
    <T> void notify(String topic, T arg);

    String getId();

    String getDesc();

    void setDesc(String desc);
}
