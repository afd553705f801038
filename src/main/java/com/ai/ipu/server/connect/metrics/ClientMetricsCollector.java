/*
 * Keeps message counters per client in an LRUMap capped at 50000 client ids, which drops the least
 * recently used entry when a new id arrives at capacity. Increment methods fetch or create the
 * client's ClientMessageMetrics under the class lock and then update it outside that lock. The
 * getters are static synchronized, so they share that lock, and they never create entries,
 * returning 0 for unknown or evicted ids. Counts for an evicted client restart from zero on its
 * next increment.
 */
package com.ai.ipu.server.connect.metrics;

import com.ai.ipu.server.connect.metrics.vo.ClientMessageMetrics;

import org.apache.commons.collections.map.LRUMap;

/**
 * 客户端相关私有统计信息收集
 */
public class ClientMetricsCollector {

    /** 单个Client真实连接统计数据 */
    private static final LRUMap clientMetrics = new LRUMap(50000);

    /** 获取各client统计数据，不存在时新建 */
    private static ClientMessageMetrics getClientMetrics(String clientId) {
        ClientMessageMetrics metrics = null;
        // Synchronizes on the class object, the same monitor the static synchronized getters use,
        // so lookups and inserts never overlap.
        synchronized (ClientMetricsCollector.class) {
            metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
            // Creation and insertion happen under one lock, so two threads with the same new id
            // share one metrics object.
            if (metrics == null) {
                metrics = new ClientMessageMetrics();
                clientMetrics.put(clientId, metrics);
            }
        }
        return metrics;
    }

    /** 各Client累加通信量*/
    public static void incrementRead(String clientId) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        // The update runs outside the lock; if the entry is evicted meanwhile, the increment lands
        // on an object that is no longer reachable from the map.
        metrics.incrementRead();
    }
    /** 通过clientId获取通信量数 */
    public static synchronized long getReadCount(String clientId) {
        // A plain get does not create an entry, so reading an unknown client returns 0.
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        return metrics == null ? 0 : metrics.getReadCount();
    }

    /** 各Client累加通信量*/
    public static void incrementWrite(String clientId) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        metrics.incrementWrite();
    }
    /** 通过clientId获取通信量数 */
    public static synchronized long getWriteCount(String clientId) {
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        // Like getReadCount, an unknown id gives 0 and no entry is created.
        return metrics == null ? 0 : metrics.getWriteCount();
    }

    /** 各Client累加通信量*/
    public static void incrementBizRead(String clientId) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        metrics.incrementBizRead();
    }

    /** 通过clientId获取通信量数 */
    public static synchronized long getBizReadCount(String clientId) {
        // A plain get does not create an entry, so reading an unknown client returns 0. The
        // method holds the class lock of getClientMetrics, as LRUMap.get reorders the map.
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        return metrics == null ? 0 : metrics.getBizReadCount();
    }

    /** 各Client累加通信量*/
    public static void incrementBizWrite(String clientId) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        metrics.incrementBizWrite();
    }

    /** 通过clientId获取通信量数 */
    public static synchronized long getBizWriteCount(String clientId) {
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        return metrics == null ? 0 : metrics.getBizWriteCount();
    }

    /** 各Client累加通信流量*/
    public static void incrementBizReadByte(String clientId, long bizReadByte) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        // The byte count is added as given, so any caller-side rounding carries through.
        metrics.incrementBizReadByte(bizReadByte);
    }

    /** 通过clientId获取通信流量 */
    public static synchronized long getBizReadByteCount(String clientId) {
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        return metrics == null ? 0 : metrics.getBizReadByteCount();
    }

    /** 各Client累加通信流量*/
    public static void incrementBizWriteByte(String clientId, long bizWriteByte) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        metrics.incrementBizWriteByte(bizWriteByte);
    }

    /** 通过clientId获取通信流量 */
    public static synchronized long getBizWriteByteCount(String clientId) {
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        return metrics == null ? 0 : metrics.getBizWriteByteCount();
    }

    /** 各Client累加异常量*/
    public static void incrementException(String clientId) {
        ClientMessageMetrics metrics = getClientMetrics(clientId);
        metrics.incrementException();
    }

    /** 通过clientId获取异常量 */
    public static synchronized long getExceptionCount(String clientId) {
        ClientMessageMetrics metrics = (ClientMessageMetrics) clientMetrics.get(clientId);
        // Returns 0 for an id never seen or already evicted.
        return metrics == null ? 0 : metrics.getExceptionCount();
    }
}
