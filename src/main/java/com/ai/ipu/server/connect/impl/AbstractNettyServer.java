/*
 * Holds the listen port for INettyServer implementations and leaves start and shutdown to
 * subclasses. The port stays 0 until setServerPort is called.
 */
package com.ai.ipu.server.connect.impl;

import com.ai.ipu.server.connect.INettyServer;

/**
 * Netty网络服务抽象实现，保存服务端口
 */
public abstract class AbstractNettyServer implements INettyServer {

    /** netty监听服务端口 */
    protected int port;

    @Override
    public void setServerPort(int port) {
        this.port = port;
    }

    @Override
    public int getServerPort() {
        return port;
    }

}
