/*
 * Handles HTTP traffic on a Netty channel by turning request parameters into calls of configured
 * actions and answering with their text results. Parameters come from the query string, or from
 * the query joined with the body when a body is present. The action name maps through
 * PushActionConfig to an IHttpAction class built by HttpActionManager, and each result is appended
 * to responseBuff. The request and responseBuff fields carry state from the HttpRequest message to
 * the content messages after it. The response is written when LastHttpContent arrives, and the
 * connection is closed when keep-alive is off.
 */
package com.ai.ipu.server.connect.http.handler;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.connect.action.HttpActionManager;
import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.config.PushActionConfig;
import com.ai.ipu.server.connect.util.ConnectServerManager;
import com.ai.ipu.server.connect.util.IpUtil;
import com.ai.ipu.server.connect.util.NettyHttpUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.util.CharsetUtil;

import java.util.Map;

import org.apache.log4j.Logger;

@ChannelHandler.Sharable
public class NettyHttpSeverHandler extends ChannelInboundHandlerAdapter {

    private static final transient Logger logger = Logger.getLogger(NettyHttpSeverHandler.class);

    /**
     * Parameter that names the action to run.
     */
    public static final String ACTION = "action";

    /**
     * Parameter whose string value is handed to DataMap as the action's input.
     */
    public static final String DATA = "data";

    /**
     * HttpRequest缓存
     */
    private HttpRequest request;

    /**
     * 返回结果缓存
     */
    private final StringBuilder responseBuff = new StringBuilder();

    /**
     * The writes in this class use ctx.write without flushing, so this flush after each read batch
     * is what sends the queued 100 Continue and responses.
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        ctx.flush();
    }

    /**
     * http请求结果处理, 解析数据
     * 
     * @param ctx netty的channelContext
     * @param msg 接收的数据对象
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof HttpRequest) {
            // Kept in the field because later HttpContent messages and sendResponse need the uri,
            // cookies and keep-alive state of this request.
            HttpRequest request = this.request = (HttpRequest) msg;

            // The 100 Continue is only queued here; it goes out at the channelReadComplete flush.
            if (HttpUtil.is100ContinueExpected(request)) {
                send100Continue(ctx);
            }

            // Cleared at each new request so output from the previous request on this connection
            // is not sent again.
            responseBuff.setLength(0);
            boolean isGet = request.method().equals(HttpMethod.GET);
            // A request with a body runs its query together with the body in the HttpContent branch.
            boolean hasBody = HttpUtil.getContentLength(request, 0L) > 0 || HttpUtil.isTransferEncodingChunked(request);
            if (isGet) {
                Map<String, String> params = NettyHttpUtil.parseQuery(request);
                // On a decoder failure the message is appended to responseBuff and no action runs;
                // the final status still comes from the trailer's own decoder result.
                if (checkDecoderResult(responseBuff, request) && !hasBody) {
                    executeAction(ctx, params);
                }
            } else {
                // For a non-GET request, query-string parameters are executed here only when no body
                // follows.
                Map<String, String> params = NettyHttpUtil.parseQuery(request);
                if (checkDecoderResult(responseBuff, request)) {
                    // A non-GET request with no query parameters runs nothing here.
                    if (params != null && params.size() > 0 && !hasBody) {
                        executeAction(ctx, params);
                    }
                }
            }
        }
        // A FullHttpRequest is both HttpRequest and HttpContent, so a single message passes
        // through both branches; its action runs in this one only when it has a body.
        if (msg instanceof HttpContent) {
            HttpContent httpContent = (HttpContent) msg;
            ByteBuf content = httpContent.content();
            // Empty content, such as the empty LastHttpContent ending a GET, runs no action. In a
            // chunked body each readable chunk runs executeAction on its own with that chunk as
            // the body.
            if (content.isReadable()) {
                String bodyString = content.toString(CharsetUtil.UTF_8);
                // The body is appended to the uri's query. For example, "/p?a=1" with body "b=2"
                // parses "/p?a=1&b=2".
                String uri = request.uri();
                Map<String, String> params = NettyHttpUtil.parseQuery(uri + (uri.indexOf('?') < 0 ? "?" : "&") + bodyString);
                executeAction(ctx, params);
            }

            if (msg instanceof LastHttpContent) {
                LastHttpContent trailer = (LastHttpContent) msg;
                // The status is OK unless the trailer failed to decode. The result of sendResponse
                // is keep-alive; when it is false, the empty buffer flushes the queued response
                // and the listener closes the channel afterwards.
                if (!sendResponse(ctx,
                        trailer.decoderResult().isSuccess() ? HttpResponseStatus.OK : HttpResponseStatus.BAD_REQUEST)) {
                    logger.error(".................CLOSE HTTP...............");
                    ctx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
                }
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Only the message is logged, and the channel is closed whatever the cause.
        logger.error("[exceptionCaught]:" + cause.getMessage());
        ctx.close();
    }

    /**
     * http结果处理完毕 返回执行结果
     * @param ctx netty的channelContext
     * @param status 返回完成状态
     * @return 是否保持连接
     */
    private boolean sendResponse(ChannelHandlerContext ctx, HttpResponseStatus status) {
        // Reads the cached request, so it depends on an HttpRequest having arrived before the
        // content.
        final boolean keepAlive = HttpUtil.isKeepAlive(request);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(responseBuff.toString(), CharsetUtil.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=UTF-8");

        if (keepAlive) {
            // Content-Length is set only with keep-alive; otherwise the end of the body is marked
            // by the channel closing.
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        }
        NettyHttpUtil.setCookies(request, response);
        // Only queued; it is flushed by channelReadComplete or by the close path's writeAndFlush.
        ctx.write(response);

        return keepAlive;
    }

    /**
     * 执行接口处理
     * 
     * @param ctx netty的channelContext
     * @param params 请求参数
     */
    private void executeAction(ChannelHandlerContext ctx, Map<String, String> params) {
        // An empty map appends nothing, so the response body holds only earlier output.
        if (params.isEmpty()) {
            return;
        }
        String action = params.get(ACTION);
        String data = params.get(DATA);
        IData result = null;
        // The port is used only to prefix error messages and the log entry.
        int httpPort = ConnectServerManager.takeHttpPort();
        try {
            if (action == null) {
                IpuUtility.error(httpPort + "\u8bf7\u6c42action\u7f3a\u5931\uff0c\u8bf7\u6838\u5b9e");
            } else {
                String className = PushActionConfig.getClass(action);
                IpUtil.getRemoteHost(ctx.channel());

                if (className == null) {
                    IpuUtility.error(httpPort + "[" + action + "]\u6570\u636e\u63a5\u53e3\u914d\u7f6e\u5f02\u5e38");
                } else {
                    // The class is resolved on every call, and a ClassNotFoundException falls into
                    // the catch below.
                    Class<?> clazz = Class.forName(className);

                    // A missing data parameter gives the action an empty DataMap.
                    IData param = data == null ? new DataMap() : new DataMap(data);
                    IHttpAction httpAction = HttpActionManager.createPushAction((Class<? extends IHttpAction>) clazz);
                    result = httpAction.doAction(param);
                    if (result != null) {
                        // X_STATUS_CODE is 1 on success. If doAction returns null, the append
                        // below writes the text "null".
                        result.put("X_STATUS_CODE", 1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception becomes a result with X_STATUS_CODE -1 and the message from
            // IpuUtility.getBottomMessage.
            logger.error(httpPort, e);
            result = new DataMap();
            result.put("X_STATUS_CODE", -1);
            result.put("X_RESULT_INFO", "\u5f02\u5e38\u9519\u8bef:" + IpuUtility.getBottomMessage(e));
        }
        // The result's string form is appended, so several actions in one request, such as one per
        // chunk, are concatenated into one response body.
        responseBuff.append(result);
    }

    /**
     * Http Request检查
     */
    private static boolean checkDecoderResult(StringBuilder buf, HttpObject o) {
        // Returns true when decoding succeeded; otherwise it writes "decoder failure: " and the
        // cause into buf and returns false.
        DecoderResult result = o.decoderResult();
        if (result.isSuccess()) {
            return true;
        }
        buf.append("decoder failure: ");
        buf.append(result.cause());
        return false;
    }

    private static void send100Continue(ChannelHandlerContext ctx) {
        // An interim response that lets the client go on sending the body it announced with
        // Expect: 100-continue.
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE);
        ctx.write(response);
    }

}
