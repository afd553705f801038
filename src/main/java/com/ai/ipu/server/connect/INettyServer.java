/*
 * Contract for a network server that is given a port before start and can later be shut down.
 */
package com.ai.ipu.server.connect;

public interface INettyServer {

    void start() throws Exception;

    void shutdown() throws Exception;

    /**
     * 设置启动端口
     */
    void setServerPort(int port);

    /**
     * 获取启动端口
     *
     * @return netty服务监听端口
     */
    int getServerPort();
}
