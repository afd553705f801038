/*
 * Seven independent counters for one client, each an AtomicLong, so several threads can add to and
 * read them without locks; each increment method changes one counter and its matching getter
 * returns that counter's current value.
 */
package com.ai.ipu.server.connect.metrics.vo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One client's message counters.
 */
public class ClientMessageMetrics {

    /**
     * All counters start at zero; the five count fields rise by one per call, while the two byte
     * fields add the amount given.
     */
    private final AtomicLong readCount = new AtomicLong();
    private final AtomicLong writeCount = new AtomicLong();
    private final AtomicLong bizReadCount = new AtomicLong();
    private final AtomicLong bizWriteCount = new AtomicLong();
    private final AtomicLong bizReadByteCount = new AtomicLong();
    private final AtomicLong bizWriteByteCount = new AtomicLong();
    private final AtomicLong exceptionCount = new AtomicLong();

    public void incrementRead() {
        readCount.incrementAndGet();
    }

    /**
     * Each getter reads one counter alone, so values from several getters are not one snapshot:
     * increments can land between the reads.
     */
    public long getReadCount() {
        return readCount.get();
    }

    public void incrementWrite() {
        writeCount.incrementAndGet();
    }

    public long getWriteCount() {
        return writeCount.get();
    }

    public void incrementBizRead() {
        bizReadCount.incrementAndGet();
    }

    public long getBizReadCount() {
        return bizReadCount.get();
    }

    public void incrementBizWrite() {
        bizWriteCount.incrementAndGet();
    }

    public long getBizWriteCount() {
        return bizWriteCount.get();
    }

    /**
     * addAndGet adds whatever is passed, so calls with 10 and then 5 leave 15, and a negative
     * argument lowers the total.
     */
    public void incrementBizReadByte(long bizReadByte) {
        bizReadByteCount.addAndGet(bizReadByte);
    }

    public long getBizReadByteCount() {
        return bizReadByteCount.get();
    }

    public void incrementBizWriteByte(long bizWriteByte) {
        bizWriteByteCount.addAndGet(bizWriteByte);
    }

    public long getBizWriteByteCount() {
        return bizWriteByteCount.get();
    }

    public void incrementException() {
        exceptionCount.incrementAndGet();
    }

    public long getExceptionCount() {
        return exceptionCount.get();
    }
}
