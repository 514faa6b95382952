package com.torvizo.torvizo.chat.message.client;

import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class WKTVMiopClient {
    private SocketChannel socketChannel;
    private Selector selector;
    private WKTVMiopClientReadThread thread;
    
    private volatile boolean isStart = true;

    /**
     * Each connection needs its own instance. isStart is never set back to true once stop() runs.
     */
    public static WKTVMiopClient getNewInstance(){
        return new WKTVMiopClient();
    }

    private WKTVMiopClient(){}

    /**
     * Returns true on every normal path. Connection failures surface only as IOException, with the
     * channel closed.
     */
    public boolean start(String hostIp, int port, String rid, String appId, String ts, String sign, String authType, WKChatCallback callback) throws IOException {
        //开启连接
        socketChannel = SocketChannel.open();
        try {
            // Non-blocking, so connect() may return before the handshake ends and finishConnect()
            // is polled below.
            socketChannel.configureBlocking(false);
            InetSocketAddress socketAddress = new InetSocketAddress(hostIp, port);
            socketChannel.connect(socketAddress);
            //完成连接 可能是异步的
            while (!socketChannel.finishConnect()) {
                // stop() during the connect wait closes the channel and ends the loop with true;
                // no reader thread is started.
                if (!isStart) {
                    socketChannel.close();
                    return true;
                }
            }
            selector = Selector.open();
            socketChannel.register(selector, SelectionKey.OP_READ);
        } catch (IOException e) {
            // A failed connect closes what it opened before the error reaches the caller.
            socketChannel.close();
            if (selector != null) {
                selector.close();
            }
            throw e;
        }
        thread = new WKTVMiopClientReadThread(socketChannel, selector, rid, appId, ts, sign, authType, callback);
        thread.start();
        return true;
    }

    public void stop(){
        isStart = false;
        if (thread != null){
            // This is the reader's own stop(): it cancels the heartbeat timer and ends the read
            // loop.
            thread.stop();
        }
    }
}
