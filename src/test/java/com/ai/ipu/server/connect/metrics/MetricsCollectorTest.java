/*
 * Exercises the static ClientMetricsCollector and ServerMetricsCollector: counts stay separate per
 * client id, an unknown id reads as zero, reads that run while another thread adds new ids throw
 * nothing, and the current channel count falls back after a decrement while the all-time count
 * keeps its rise.
 */
package com.ai.ipu.server.connect.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class MetricsCollectorTest {

    @Test
    public void clientCountsAreKeptPerClient() {
        // The counters are static, but ids c1 and c2 appear nowhere else in this class, so the
        // exact values expected here hold.
        ClientMetricsCollector.incrementBizRead("c1");
        ClientMetricsCollector.incrementBizRead("c1");
        ClientMetricsCollector.incrementBizRead("c2");
        ClientMetricsCollector.incrementBizWriteByte("c1", 10);
        ClientMetricsCollector.incrementBizWriteByte("c1", 5);
        assertEquals(2, ClientMetricsCollector.getBizReadCount("c1"));
        assertEquals(1, ClientMetricsCollector.getBizReadCount("c2"));
        assertEquals(15, ClientMetricsCollector.getBizWriteByteCount("c1"));
        assertEquals(0, ClientMetricsCollector.getBizWriteByteCount("c2"));
        assertEquals(0, ClientMetricsCollector.getBizReadCount("unknown"));
    }

    @Test(timeout = 60000)
    public void readsWhileNewClientsAreCountedKeepTheMapWhole() throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread writer = new Thread(() -> {
            try {
                // One million increments cycle over 60000 ids, so new keys keep appearing while
                // the main thread reads; anything thrown on this thread is kept in failure, since
                // it would not fail the test by itself.
                for (int i = 0; i < 1000000; i++) {
                    ClientMetricsCollector.incrementBizRead("race" + (i % 60000));
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        writer.start();
        // Reads until the writer finishes, spreading lookups over the same id range.
        for (int i = 0; writer.isAlive(); i++) {
            ClientMetricsCollector.getBizReadCount("race" + (i * 7 % 60000));
        }
        assertNull(failure.get());
    }

    @Test
    public void currentChannelCountDropsButAllTimeCountDoesNot() {
        // Baselines are taken first because the static counts may already be nonzero.
        long current = ServerMetricsCollector.getChannelCount();
        long all = ServerMetricsCollector.getChannelAllCount();
        ServerMetricsCollector.incrementChannel();
        ServerMetricsCollector.incrementChannelAll();
        ServerMetricsCollector.decrementChannel();
        assertEquals(current, ServerMetricsCollector.getChannelCount());
        assertEquals(all + 1, ServerMetricsCollector.getChannelAllCount());
    }
}
