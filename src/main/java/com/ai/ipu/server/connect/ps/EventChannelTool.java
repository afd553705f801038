package com.ai.ipu.server.connect.ps;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventChannelTool {
    /**
     * Maps each topic to its subscribers keyed by subscriber id; the outer map is concurrent but
     * each inner map is a plain HashMap.
     */
    private static final ConcurrentHashMap<String, Map<String, ISubscriber>> subscribesMap = new ConcurrentHashMap<>();

    public static void addSubscribe(String topic, ISubscriber subscriber) {
        Map<String, ISubscriber> subscribeMap = subscribesMap.get(topic);
        // Check-then-put is not atomic, so two callers adding the first subscriber of a topic at
        // once can each create a map and one loses its entry.
        if (subscribeMap == null) {
            subscribeMap = new HashMap<>();
            subscribesMap.put(topic, subscribeMap);
        }
        // A second subscriber with the same id replaces the first for this topic.
        subscribeMap.put(subscriber.getId(), subscriber);
    }

    public static void removeSubscribe(String topic, String id) {
        Map<String, ISubscriber> subscribeMap = subscribesMap.get(topic);
        if (subscribeMap == null) {
            return;
        }
        // The topic entry stays even when its last subscriber leaves, so getTopicSize counts
        // emptied topics too.
        subscribeMap.remove(id);
    }

    public static void publish(String topic, PublisherEvent<?> publisherEvent) {
        Map<String, ISubscriber> subscribers = subscribesMap.get(topic);
        // A topic never subscribed to has no map, so publishing to it throws NullPointerException.
        for (ISubscriber subscriber : subscribers.values()) {
            subscriber.notify(topic, publisherEvent.getArg());
        }
        // The callback runs only after every subscriber was notified, and receives all of them.
        publisherEvent.callback(subscribers.values().toArray(new ISubscriber[]{}));
    }

    public static int getTopicSize() {
        return subscribesMap.size();
    }

    public static abstract class SubscriberEvent<T> {
        public abstract void callback(T arg, ISubscriber subscriber);
    }

    public static abstract class PublisherEvent<T> {

        private T arg;

        public PublisherEvent(T arg) {
            this.arg = arg;
        }

        public T getArg() {
            return arg;
        }

        public abstract void callback(ISubscriber... subscribers);
    }

}
