package com.ai.ipu.server.connect.ps;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventChannelTool {
    /**
     * Maps each topic to its subscribers keyed by subscriber id; both maps are concurrent.
     */
    private static final ConcurrentHashMap<String, Map<String, ISubscriber>> subscribesMap = new ConcurrentHashMap<>();

    public static void addSubscribe(String topic, ISubscriber subscriber) {
        // Two callers adding the first subscriber of a topic at once share one map.
        Map<String, ISubscriber> subscribeMap = subscribesMap.computeIfAbsent(topic, key -> new ConcurrentHashMap<>());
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
        // A topic never subscribed to has no subscribers, like one whose subscribers all left.
        Map<String, ISubscriber> subscribers = subscribesMap.getOrDefault(topic, Collections.emptyMap());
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
