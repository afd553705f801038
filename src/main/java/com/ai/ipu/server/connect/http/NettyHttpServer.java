package com.ai.ipu.server.connect.http;

import com.ai.ipu.server.connect.http.handler.NettyHttpSeverHandler;
import com.ai.ipu.server.connect.impl.AbstractNettyServer;
import com.ai.ipu.server.connect.util.ConnectServerManager;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * HTTP action service: runs NettyHttpSeverHandler on the server port.
 */
public class NettyHttpServer extends AbstractNettyServer {

    private volatile Channel serverChannel;

    /**
     * Binds the port and blocks until the server channel closes.
     */
    @Override
    public void start() throws Exception {
        ConnectServerManager.saveHttpPort(port);
        // One boss thread accepts connections; the worker group, at Netty's default size, serves
        // them.
        EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        try {
            ServerBootstrap bootstrap = new ServerBootstrap();
            bootstrap.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // The handler keeps per-request state, so each channel gets its own. It
                            // gets each request whole, so a body read in pieces runs one action.
                            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(Integer.MAX_VALUE),
                                    new NettyHttpSeverHandler());
                        }
                    });
            // Set before start blocks, so shutdown called from another thread can close it;
            // volatile makes the write seen there.
            serverChannel = bootstrap.bind(port).sync().channel();
            // Returns only once the channel is closed, normally by shutdown.
            serverChannel.closeFuture().sync();
        } finally {
            // Runs on a failed bind as well, so a port in use leaves no event loop threads behind.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    /**
     * Closes the server channel, so that start returns.
     */
    @Override
    public void shutdown() throws Exception {
        // Waits for the close, after which start's wait ends and the groups shut down.
        serverChannel.close().sync();
    }
}
