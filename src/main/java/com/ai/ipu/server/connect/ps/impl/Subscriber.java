/*
 * Keeps one handler per topic and joins the static EventChannelTool registry. Subscribe stores the
 * handler and registers this object with the channel. A publish then calls notify, which hands the
 * argument and this subscriber to that topic's handler. Remove undoes both steps.
 */
package com.ai.ipu.server.connect.ps.impl;

import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.EventChannelTool.SubscriberEvent;
import com.ai.ipu.server.connect.ps.ISubscriber;

import java.util.HashMap;
import java.util.Map;

public class Subscriber implements ISubscriber {

    private String id;
    private String desc;
    /**
     * Subscribing again to the same topic replaces the earlier handler.
     */
    private Map<String, SubscriberEvent> eventMap = new HashMap<>();

    public Subscriber(String id) {
        this.id = id;
    }

    @Override
    public void subscribe(String topic, SubscriberEvent event) {
        // The handler is stored before registering with the channel, so a publish never finds
        // this subscriber without it.
        eventMap.put(topic, event);
        EventChannelTool.addSubscribe(topic, this);
    }

    @Override
    public void remove(String topic) {
        // Reverses the order used by subscribe: the channel entry goes first, then the handler.
        EventChannelTool.removeSubscribe(topic, id);
        eventMap.remove(topic);
    }

    @Override
    public <T> void notify(String topic, T arg) {
        // Only topics subscribed through this object have a handler here.
        SubscriberEvent event = eventMap.get(topic);
        event.callback(arg, this);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
