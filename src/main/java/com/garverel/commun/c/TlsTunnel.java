/*
 * Listens on a loopback port and relays each accepted connection over TLS to
 * targetHost:targetPort, opening one outgoing connection per incoming one. start binds the
 * listener, trying up to 20 ports from the requested one, and getLocalPort then reports the port
 * actually bound. stop closes the listener, and that close shuts down both event loop groups.
 * FrontendHandler serves the accepted side and BackendHandler the remote side. With auto-read off
 * on both sides, each side reads its next chunk only after the previous chunk was flushed to the
 * other side.
 */
package com.garverel.commun.c;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;

/**
 * Crée un tunnel TLS entre le localhost et un proxy distant.
 */
public class TlsTunnel {

    private Logger logger = Logger.getLogger(getClass().getName());
    private final String targetHost;
    private final int targetPort;
    /**
     * Not final because start replaces it with the port that was actually bound.
     */
    private int localPort;
    private Channel serverChannel;

    public TlsTunnel(String targetHost, int targetPort, int localPort) {
        this.targetHost = targetHost;
        this.targetPort = targetPort;
        this.localPort = localPort;
    }

    public int getLocalPort() {
        return localPort; 
    }
    
    public void start() throws InterruptedException {

        logger.info("Démarrage du tunnel TLS vers " + targetHost + ":" + targetPort + "...");

        EventLoopGroup bossGroup = new NioEventLoopGroup();
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        ServerBootstrap serverBootstrap = new ServerBootstrap();
        serverBootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // A new FrontendHandler per accepted connection, since each handler keeps
                        // that connection's remote channel.
                        ch.pipeline().addLast(new FrontendHandler());
                    }
                })
                .childOption(ChannelOption.AUTO_READ, false);

        // Open listener port
        AtomicBoolean complete = new AtomicBoolean(false);
        AtomicInteger atomicPort = new AtomicInteger(localPort);
        // Tries localPort up to localPort + 19; localPort changes only on success, so the limit
        // stays fixed. With 10091 requested and busy, it binds 10092. If all 20 fail, the loop
        // ends with serverChannel still null and start returns without an error.
        while (!complete.get() && atomicPort.get() < localPort + 20) {
            CountDownLatch awaiter = new CountDownLatch(1);
            serverBootstrap.bind("127.0.0.1", atomicPort.get())
                    .addListener((ChannelFutureListener) future -> {
                        if (future.isSuccess()) {
                            complete.set(true);
                            logger.info("Tunnel TLS ouvert sur le port " + atomicPort.get());
                            localPort = atomicPort.get();
                            serverChannel = future.channel();
                        } else {
                            logger.info("Impossible d'ouvrir le tunnel TLS sur le port " + atomicPort.get());
                            atomicPort.incrementAndGet();
                        }
                        awaiter.countDown();
                    });

            // Waiting on the latch lets each bind finish before the loop re-checks complete and
            // the port counter that the listener updated.
            awaiter.await();
        }

        // The close listener ties the event loop groups to the listener channel, so the close in
        // stop also shuts them down gracefully.
        if (serverChannel != null) {
            // When the server channel is closed, close the event loop groups
            serverChannel.closeFuture().addListener((ChannelFutureListener) future -> {
                logger.info("Arrêt des thread pools du tunnel TLS");
                bossGroup.shutdownGracefully();
                workerGroup.shutdownGracefully();
            });

            logger.info("Tunnel TLS initialisé [" + serverChannel.id() + "]");
        }
    }

    public void stop() throws InterruptedException {
        if (serverChannel != null && serverChannel.isOpen()) {
            logger.info("Arrêt du tunnel TLS vers " + targetHost + ":" + targetPort + "...");
            // sync waits until the close completes, which also triggers the group shutdown
            // registered in start.
            serverChannel.close().sync();
        }
    }

    public boolean isOpen() {
        return serverChannel != null && serverChannel.isOpen();
    }

    private void closeChannel(Channel ch) {
        if (ch.isActive()) {
            // Writing an empty buffer and closing when that write completes lets writes already
            // queued flush before the channel closes.
            ch.writeAndFlush(Unpooled.EMPTY_BUFFER)
                    .addListener(ChannelFutureListener.CLOSE);
        }
    }

    class FrontendHandler extends ChannelInboundHandlerAdapter {

        private Channel backend;

        public FrontendHandler() {
        }

        @Override
        public void channelActive(final ChannelHandlerContext ctx) throws Exception {

            logger.info("Connexion entrante sur le tunnel TLS [" + ctx.channel().id() + "]");

            final Channel inboundChannel = ctx.channel();

            final SslContext sslContext = SslContextBuilder.forClient().build();

            // Start the connection attempt.
            Bootstrap b = new Bootstrap();
            // The outgoing connection uses the accepted channel's event loop and channel class, so
            // both sides of a pair are handled on the same thread.
            b.group(inboundChannel.eventLoop())
                    .channel(ctx.channel().getClass())
                    .handler(new ChannelInitializer() {
                        @Override
                        protected void initChannel(Channel ch) {
                            // Giving the engine host and port, together with HTTPS endpoint
                            // identification, makes the handshake check the server certificate
                            // against targetHost.
                            SslHandler sslHandler = sslContext.newHandler(ch.alloc(), targetHost, targetPort);
                            SSLParameters sslParameters = sslHandler.engine().getSSLParameters();
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            sslHandler.engine().setSSLParameters(sslParameters);
                            ch.pipeline().addLast(sslHandler);
                            // BackendHandler receives the accepted channel, so data read from the
                            // remote side is written back to the local client.
                            ch.pipeline().addLast(new BackendHandler(inboundChannel));
                        }
                    })
                    .option(ChannelOption.AUTO_READ, false);

            ChannelFuture f = b.connect(targetHost, targetPort);
            // backend is set before the connection completes, so channelInactive can reach it even
            // if the connect never succeeds.
            backend = f.channel();

            f.addListener((ChannelFutureListener) future -> {
                // With auto-read off, no client data is read until this call, so nothing arrives
                // before the remote connection is up; a failed connect closes the client
                // connection.
                if (future.isSuccess()) {

                    // connection complete, start to read first data
                    inboundChannel.read();
                } else {

                    // Close the connection if the connection attempt has failed.
                    inboundChannel.close();
                }
            });
        }

        @Override
        public void channelRead(final ChannelHandlerContext ctx, Object msg) {

            // Data is forwarded only while the remote side is active; after a successful flush one
            // more chunk is read from the client, and a failed write closes the remote channel.
            if (backend.isActive()) {
                backend.writeAndFlush(msg).addListener((ChannelFutureListener) future -> {
                    if (future.isSuccess()) {
                        // was able to flush out data, start to read the next chunk
                        ctx.channel().read();
                    } else {
                        future.channel().close();
                    }
                });
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            logger.info("Désactivation du channel frontend [" + ctx.channel().id() + "]");
            // The remote side is closed as well, after its pending writes flush.
            if (backend != null) {
                closeChannel(backend);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            logger.log(Level.INFO, "Exception sur le canal " + ctx.channel().id(), cause);
            closeChannel(ctx.channel());
        }
    }

    class BackendHandler extends ChannelInboundHandlerAdapter {

        /**
         * Holds the accepted client channel given by FrontendHandler; replies from the remote side
         * are written to it.
         */
        private final Channel backend;

        public BackendHandler(Channel backend) {
            this.backend = backend;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            logger.info("Activation du channel backend [" + ctx.channel().id() + "]");
            // The first read is requested as soon as the TLS side is active, because auto-read is
            // off here too.
            ctx.read();
        }

        @Override
        public void channelRead(final ChannelHandlerContext ctx, Object msg) {

            // Each chunk from the remote side goes to the client, and the next chunk is read only
            // after that write flushed; a failed write closes the client channel.
            backend.writeAndFlush(msg).addListener((ChannelFutureListener) future -> {
                if (future.isSuccess()) {
                    // was able to flush out data, start to read the next chunk
                    ctx.channel().read();
                } else {
                    future.channel().close();
                }
            });
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            logger.info("Désactivation du channel backend [" + ctx.channel().id() + "]");
            // When the remote side closes, the client connection is closed after its pending
            // writes flush.
            closeChannel(backend);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            logger.log(Level.INFO, "Exception sur le canal " + ctx.channel().id(), cause);
            // Errors are logged at INFO and close only the channel that raised them; the paired
            // channel follows through the channelInactive handlers.
            closeChannel(ctx.channel());
        }
    }
}
