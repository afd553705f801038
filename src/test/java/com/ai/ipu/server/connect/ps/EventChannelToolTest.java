/*
 * Checks EventChannelTool publish and subscribe through Subscriber: each subscriber's event
 * records id:arg in received, and each publish callback records the ids it is handed in
 * calledBack. It covers delivery to every subscriber of a topic until one is removed, four
 * subscribers added at once to a topic all being reached, and a topic with no subscribers leaving
 * calledBack empty.
 */
package com.ai.ipu.server.connect.ps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ai.ipu.server.connect.ps.EventChannelTool.PublisherEvent;
import com.ai.ipu.server.connect.ps.EventChannelTool.SubscriberEvent;
import com.ai.ipu.server.connect.ps.impl.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class EventChannelToolTest {

    private final List<String> received = new ArrayList<>();
    /**
     * A TreeSet keeps ids sorted, so toArray can be compared with a fixed array.
     */
    private final TreeSet<String> calledBack = new TreeSet<>();

    private Subscriber subscribe(String id, String topic) {
        Subscriber subscriber = new Subscriber(id);
        subscriber.subscribe(topic, new SubscriberEvent<String>() {
            @Override
            public void callback(String arg, ISubscriber s) {
                received.add(s.getId() + ":" + arg);
            }
        });
        return subscriber;
    }

    private void publish(String topic, String arg) {
        EventChannelTool.publish(topic, new PublisherEvent<String>(arg) {
            @Override
            public void callback(ISubscriber... subscribers) {
                for (ISubscriber s : subscribers) {
                    calledBack.add(s.getId());
                }
            }
        });
    }

    @Test
    public void publishReachesEachSubscriberUntilRemoved() {
        Subscriber a = subscribe("a", "news");
        subscribe("b", "news");
        publish("news", "hello");
        // Sorted because the order in which subscribers are notified is not part of what is
        // checked.
        received.sort(null);
        assertEquals("[a:hello, b:hello]", received.toString());
        assertArrayEquals(new String[]{"a", "b"}, calledBack.toArray());

        // After remove only b is expected to receive, and received is cleared so that only the
        // second publish counts.
        a.remove("news");
        received.clear();
        publish("news", "again");
        assertEquals("[b:again]", received.toString());
    }

    @Test
    public void subscribersAddedAtOnceAreAllKept() throws Exception {
        // 500 rounds, each on a fresh topic, make a lost subscription among concurrent ones likely
        // to show; the latch releases all four threads together.
        for (int round = 0; round < 500; round++) {
            final String topic = "race" + round;
            final CountDownLatch go = new CountDownLatch(1);
            Thread[] threads = new Thread[4];
            for (int i = 0; i < threads.length; i++) {
                final String id = "s" + i;
                threads[i] = new Thread(() -> {
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    subscribe(id, topic);
                });
                threads[i].start();
            }
            // Releases all four threads; joining each one ensures every subscribe call has
            // returned before the publish.
            go.countDown();
            for (Thread thread : threads) {
                thread.join();
            }
            received.clear();
            publish(topic, "x");
            // Exactly one entry per thread is expected; fewer would mean a subscription was lost.
            assertEquals(topic, threads.length, received.size());
        }
    }

    @Test
    public void publishToATopicWithoutSubscribersCallsBackWithNone() {
        publish("nobody", "hello");
        assertEquals("[]", calledBack.toString());
    }
}
