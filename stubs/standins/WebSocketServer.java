/*
 * WebSocket server on the loopback interface shared by the feed stand-ins (caltaRex, MDG push):
 * each message received is handed to the handler with the client's channel, binary messages as
 * bytes and text messages as a String; answers are sent on the channel.
 */
package standins;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSocketServer implements AutoCloseable {

    private static final Logger log = Logger.getLogger(WebSocketServer.class.getName());

    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;

    /** Handler of each message, then of each closed connection. */
    public WebSocketServer(BiConsumer<Channel, Object> handler, Consumer<Channel> closed) throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.closeFuture().addListener(f -> closed.accept(ch));
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                                new WebSocketServerProtocolHandler("/", null, true, 1 << 20, false, true),
                                new WebSocketFrameAggregator(1 << 20),
                                new SimpleChannelInboundHandler<WebSocketFrame>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
                                        try {
                                            if (frame instanceof BinaryWebSocketFrame) {
                                                handler.accept(ctx.channel(), ByteBufUtil.getBytes(frame.content()));
                                            } else if (frame instanceof TextWebSocketFrame) {
                                                handler.accept(ctx.channel(), ((TextWebSocketFrame) frame).text());
                                            }
                                        } catch (RuntimeException e) {
                                            log.log(Level.WARNING, "Message WebSocket non traité", e);
                                        }
                                    }
                                });
                    }
                }).bind(InetAddress.getLoopbackAddress(), 0).sync().channel();
    }

    public String getUrl() {
        return "ws://localhost:" + ((InetSocketAddress) server.localAddress()).getPort() + "/";
    }

    public static void send(Channel client, byte[] message) {
        client.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(message)));
    }

    public static void send(Channel client, String message) {
        client.writeAndFlush(new TextWebSocketFrame(message));
    }

    @Override
    public void close() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }
}
