/*
 * Holds process-wide counters for business reads and writes, byte traffic, current and total
 * channels, and exceptions. Each counter is a static atomic that is updated and read on its own.
 * Values read together therefore do not form one consistent snapshot.
 */
package com.ai.ipu.server.connect.metrics;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

/**
 * 服务端相关统计信息收集
 */
public class ServerMetricsCollector {

    /** 业务内读统计数据 */
    private static LongAdder bizReadCount = new LongAdder();
    /** 业务内写统计数据 */
    private static AtomicLong bizWriteCount = new AtomicLong();
    /** 业务内读统计流量 */
    private static AtomicLong bizReadByteCount = new AtomicLong();
    /** 业务内写统计流量 */
    private static AtomicLong bizWriteByteCount = new AtomicLong();
    /** 业务内当前连接数 */
    private static AtomicLong channelCount = new AtomicLong();
    /** 业务内历史连接数 */
    private static AtomicLong channelAllCount = new AtomicLong();
    /** 异常数量统计 */
    private static AtomicLong exceptionCount = new AtomicLong();

    /** 业务内读统计*/
    public static void incrementBizRead() {
        // The LongAdder spreads contention across cells; reading it sums them, so the sum may miss
        // increments made during the read.
        bizReadCount.increment();
    }

    public static long getBizReadCount() {
        return bizReadCount.longValue();
    }

    /** 业务内写统计*/
    public static void incrementBizWrite() {
        bizWriteCount.incrementAndGet();
    }

    public static long getBizWriteCount() {
        return bizWriteCount.get();
    }

    /** 业务内读流量统计*/
    public static void incrementBizReadByte(long bizReadByte) {
        // The argument is added as is, so a negative value lowers the total.
        bizReadByteCount.addAndGet(bizReadByte);
    }

    /** 业务内读流量统计*/
    public static long getBizReadByteCount() {
        return bizReadByteCount.get();
    }

    /** 业务写流量统计*/
    public static void incrementBizWriteByte(long bizWriteByte) {
        bizWriteByteCount.addAndGet(bizWriteByte);
    }

    /** 业务写流量统计*/
    public static long getBizWriteByteCount() {
        return bizWriteByteCount.get();
    }

    /** 业务开始建立连接数*/
    public static void incrementChannel() {
        // Callers must pair each increment with a decrementChannel, or the current count drifts.
        channelCount.incrementAndGet();
    }

    /** 业务断开连接数*/
    public static void decrementChannel() {
        channelCount.decrementAndGet();
    }

    /** 业务当前连接数*/
    public static long getChannelCount() {
        return channelCount.get();
    }

    /** 业务建立历史连接数*/
    public static void incrementChannelAll() {
        // Only ever increments, so it counts every connection since startup, unlike channelCount.
        channelAllCount.incrementAndGet();
    }

    /** 业务内历史连接数*/
    public static long getChannelAllCount() {
        return channelAllCount.get();
    }

    /** 业务内异常数量*/
    public static void incrementException() {
        exceptionCount.incrementAndGet();
    }

    /** 业务内异常数量*/
    public static long getExceptionCount() {
        return exceptionCount.get();
    }

}
