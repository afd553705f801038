package com.ai.ipu.server.connect.util;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/**
 * Address helpers.
 */
public class IpUtil {

    private IpUtil() {
    }

    /**
     * The host address of the channel's remote end.
     */
    public static String getRemoteHost(Channel channel) {
        // Works for IP channels only: another address type fails the cast.
        InetSocketAddress address = (InetSocketAddress) channel.remoteAddress();
        return address.getAddress().getHostAddress();
    }
}
