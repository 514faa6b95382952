/*
 * Reads a framed binary protocol from a non-blocking socket and writes bind, heartbeat and ack
 * frames on it. start() runs run() on a new thread, then sends one bind frame and periodic
 * heartbeats. run() drains readable bytes, appends them to preByteBuffer and calls parser, which
 * splits frames and keeps a cut-short frame for the next read. parserMessage decodes records
 * inside ack frames and posts them to the callback. Errors or a peer close report onConnectClose;
 * leaving the loop releases buffers, channel and selector and posts onConnectStop.
 */
package com.torvizo.torvizo.chat.message.client;

import com.solradex.manager.LibTaskController;
import com.torvizo.torvizo.chat.message.MessageData;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class WKTVMiopClientReadThread implements Runnable{

    /**
     * Every frame starts with this value as a 2-byte version, followed by a 2-byte opcode. parser
     * stops at a frame whose version differs.
     */
    private static final short MIOP_VERSION = 6; //miop

    /**
     * Cleared by stop(). run() checks it between selector waits, and start() launches only while
     * it is still true.
     */
    private boolean isStart = true;
    private SocketChannel socketChannel;
    private Selector selector;
    /**
     * buffer holds one drain of the socket. preByteBuffer holds the leftover bytes of an
     * unfinished frame followed by the newest drain, and its limit marks the end of the valid
     * data.
     */
    private ByteBuffer buffer;
    private ByteBuffer preByteBuffer;
    private Timer timer;
    
    private String rid;
    private String appId;
    private String ts;
    private String sign;
    private String authType;
    private WKChatCallback callback;

    public WKTVMiopClientReadThread(SocketChannel socketChannel, Selector selector, String rid, String appId, String ts, String sign, String authType, WKChatCallback callback){
        this.socketChannel = socketChannel;
        this.selector = selector;
        buffer = ByteBuffer.allocate(1024 * 1024);
        // At 2 MiB, a full 1 MiB drain still fits behind up to 1 MiB of carried-over bytes.
        preByteBuffer = ByteBuffer.allocate(1024 * 1024 * 2);
        // A limit of 0 means no bytes are carried over, which readyPreByteBuffer relies on because
        // it appends at the limit.
        preByteBuffer.limit(0);
        timer = new Timer();
        this.rid = rid;
        this.appId = appId;
        this.ts = ts;
        this.sign = sign;
        this.authType = authType;
        this.callback = callback;
    }

    /**
     * Runs run() on a new thread and hands LibTaskController a task. That task waits 500 ms, sends
     * the bind frame once, then schedules a heartbeat every 300 ms starting at once. If stop()
     * came during the wait, neither is sent.
     */
    public synchronized void start(){
        if (isStart) {
            new Thread(this).start();
            LibTaskController.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isStart){
                        return;
                    }
                    sendBind();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendHeartBeat();
                        }
                    },0,300);
                }
            });
        }
    }

    /**
     * Stops the heartbeat timer and makes run() leave its loop, at most about one 500 ms select
     * timeout later. The channel and selector are closed by run() itself in threadClear.
     */
    public synchronized void stop(){
        isStart = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void run() {
        //读取
        int numRead; // 接收字节
        // Codes 1 to 3 become CloseType values by subtracting one: a peer close (1) gives
        // SERVER_CLOSE 0, an IOException (2) gives IO_ERROR 1, and a closed selector (3) gives
        // CLIENT_ERROR 2.
        int connectState = 0; // 0 接通 1服务器关闭 2客户端关闭 3 请求关闭
        while (isStart) {
            try {
                // select returns 0 after 500 ms with nothing readable. That drops back to the
                // outer loop, where a stop() is noticed.
                while (selector.select(500) > 0) {
                    for (SelectionKey sk : selector.selectedKeys()) {
                        if (sk.isReadable()) {
                            SocketChannel sc = (SocketChannel) sk.channel();
                            buffer.clear();
                            //防止黏包
                            int numReadAll = 0;
                            // Drains until the channel has nothing more or the 1 MiB buffer is
                            // full (read then returns 0). -1 means the peer closed; the bytes read
                            // before it are still parsed.
                            while ((numRead = sc.read(buffer)) != 0) {
                                if (numRead == -1) {
                                    connectState = 1;
                                    break;
                                }
                                numReadAll += numRead;
                            }
                            // Only bytes actually read are appended. With numReadAll at 0, the
                            // carried-over bytes stay as they are.
                            if (numReadAll > 0){
                                parser(sc, readyPreByteBuffer(buffer, numReadAll));
                            }
                            if (connectState != 0){
                                break;
                            }
                        }
                        selector.selectedKeys().remove(sk);
                    }
                    if (connectState != 0){
                        break;
                    }
                }
            } catch (IOException e) {
                connectState = 2;
            } catch (ClosedSelectorException closedSelectorException){
                connectState = 3;
            }
            // Any close state ends the thread: heartbeats stop, and onConnectClose is posted 200
            // ms later with the mapped CloseType. A loop that ends through stop() reports no
            // close, only the onConnectStop from threadClear.
            if (connectState != 0){
                stop();
                final int closeType = connectState;
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConnectClose(closeType-1);
                        }
                    }
                },200);
                //关闭通道
                break;
            }
        }
        threadClear();
    }

    /**
     * Drops both buffers, closes the channel and selector (printing any close failure) and posts
     * onConnectStop to the callback.
     */
    private synchronized void threadClear(){
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        if (preByteBuffer != null) {
            preByteBuffer.clear();
            preByteBuffer = null;
        }
        if (socketChannel != null){
            try {
                socketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socketChannel = null;
        }
        if (selector != null){
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            selector = null;
        }
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (callback!=null){
                    callback.onConnectStop();
                }
            }
        });
    }

    /**
     * Splits the bytes from position 0 into frames: version, opcode, and for opcodes 3, 6, 7, 11
     * and 15 an unsigned 2-byte property length and the property bytes. Each finished frame slices
     * the view so the next frame starts at position 0. A cut-short frame is rewound to its start
     * and kept as leftover. Example: 7 bytes of an opcode 3 frame with propLen 10 read 6 bytes,
     * find 1 < 10, step back 6 and keep all 7 bytes.
     */
    private void parser(SocketChannel sc, ByteBuffer buffer){
        // More than 4 bytes are needed to start a frame. So a final bare 4-byte header waits as
        // leftover for the next read.
        while (buffer.remaining() > 4) {
            short version = buffer.getShort();
            short opCode = buffer.getShort();
            // A version mismatch ends parsing with its 4 header bytes already consumed. Only the
            // bytes after them are kept as leftover.
            if (version != MIOP_VERSION) {
                break;
            }
            // Opcode 1 is only its 4-byte header. Nothing more is read and the view is not sliced.
            if (opCode != 1) {
                // Only an opcode 3 property starting with "ack:" carries a payload: a 4-byte
                // length and that many bytes of message records.
                if (opCode == 3) {
                    if (2 > buffer.remaining()) {
                        buffer.position(buffer.position() - 4);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    int propLen = buffer.getShort() & 0xFFFF;
                    // A zero length ends the frame right after the length field.
                    if (propLen == 0) {
                        buffer = buffer.slice();
                        buffer.position(0);
                        continue;
                    }
                    if (propLen > buffer.remaining()) {
                        // Steps back over the 2-byte length and the 4-byte header to the frame
                        // start.
                        buffer.position(buffer.position() - 6);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    byte[] propData = new byte[propLen];
                    buffer.get(propData);
                    String propStr = new String(propData);
                    if (propStr != null && propStr.startsWith("ack:")) {
                        if (4 > buffer.remaining()) {
                            // Steps back over the 6 header and length bytes plus the propLen
                            // property bytes.
                            buffer.position(buffer.position() - 6 - propLen);
                            buffer = buffer.slice();
                            buffer.position(0);
                            break;
                        }
                        int dataLen = buffer.getInt();
                        // With a dataLen of 0 or less, the frame ends after the length field and
                        // no ack is sent.
                        if (dataLen > 0) {
                            if (dataLen > buffer.remaining()) {
                                // The 10 adds the 4-byte data length already read to the 6 header
                                // and length bytes.
                                buffer.position(buffer.position() - 10 - propLen);
                                buffer = buffer.slice();
                                buffer.position(0);
                                break;
                            }
                            byte[] msgData = new byte[dataLen];
                            buffer.get(msgData);
                            // Records are delivered before the ack goes out, and the ack echoes
                            // the property bytes unchanged.
                            parserMessage(msgData);
                            //回复ack
                            sendAck(propData);
                        }
                    }
                } else if (opCode == 6) {
                    if (2 > buffer.remaining()) {
                        buffer.position(buffer.position() - 4);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    // Opcodes 6, 7, 11 and 15 are framed like opcode 3 without a payload. Their
                    // property bytes are consumed so parsing moves on to the next frame.
                    int propLen = buffer.getShort() & 0xFFFF;
                    if (propLen == 0) {
                        buffer = buffer.slice();
                        buffer.position(0);
                        continue;
                    }
                    if (propLen > buffer.remaining()) {
                        buffer.position(buffer.position() - 6);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    byte[] propData = new byte[propLen];
                    buffer.get(propData);
                    new String(propData);
                } else if (opCode == 7) {
                    if (2 > buffer.remaining()) {
                        buffer.position(buffer.position() - 4);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    int propLen = buffer.getShort() & 0xFFFF;
                    if (propLen == 0) {
                        buffer = buffer.slice();
                        buffer.position(0);
                        continue;
                    }
                    if (propLen > buffer.remaining()) {
                        buffer.position(buffer.position() - 6);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    byte[] propData = new byte[propLen];
                    buffer.get(propData);
                    new String(propData);
                } else if (opCode == 11) {
                    if (2 > buffer.remaining()) {
                        buffer.position(buffer.position() - 4);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    int propLen = buffer.getShort() & 0xFFFF;
                    if (propLen == 0) {
                        buffer = buffer.slice();
                        buffer.position(0);
                        continue;
                    }
                    if (propLen > buffer.remaining()) {
                        buffer.position(buffer.position() - 6);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    byte[] propData = new byte[propLen];
                    buffer.get(propData);
                    new String(propData);
                } else if (opCode == 15) {
                    if (2 > buffer.remaining()) {
                        buffer.position(buffer.position() - 4);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    int propLen = buffer.getShort() & 0xFFFF;
                    if (propLen == 0) {
                        buffer = buffer.slice();
                        buffer.position(0);
                        continue;
                    }
                    if (propLen > buffer.remaining()) {
                        buffer.position(buffer.position() - 6);
                        buffer = buffer.slice();
                        buffer.position(0);
                        break;
                    }
                    byte[] propData = new byte[propLen];
                    buffer.get(propData);
                    new String(propData);
                }
                // Any opcode not listed above consumes only its 4-byte header.
                buffer = buffer.slice();
                buffer.position(0);
            }
        }
        // What is left, a cut-short frame or the bytes after a bad version, is copied to an array
        // before clearBuffer reuses preByteBuffer. The copy is needed because the slice shares
        // preByteBuffer's storage.
        int remaining = buffer.remaining();
        if (remaining > 0) {
            byte[] leftover = new byte[remaining];
            buffer.get(leftover);
            clearBuffer(leftover);
        } else {
            clearBuffer(null);
        }
    }

    /**
     * The payload is a run of records: an 8-byte messageId, a 4-byte appId widened to long, a
     * 4-byte length, and that many text bytes decoded with the platform charset. Parsing stops
     * when 16 or fewer bytes remain or a record is cut short. Each record reaches onReceiveMessage
     * through LibTaskController.post. Example: 30 bytes with length 14 yield one 14-byte message,
     * leaving 0 bytes.
     */
    private void parserMessage(byte[] msgData){
        ByteBuffer bytes = ByteBuffer.allocate(msgData.length);
        bytes.put(msgData);
        bytes.position(0);
        while (bytes.remaining() > 0) {
            if (bytes.remaining() <= 16) {
                break;
            }
            long messageId = bytes.getLong();
            long appId = bytes.getInt();
            int messagelen = bytes.getInt();
            // A record of length 0 or less has no text, so the next bytes are read as the
            // following record's header.
            if (messagelen <= 0) {
                continue;
            }
            if (bytes.remaining() < messagelen) {
                break;
            }
            byte[] messageData = new byte[messagelen];
            bytes.get(messageData);
            String message = new String(messageData);
            if (callback != null && message != null) {
                final MessageData msg = new MessageData(appId, messageId, message);
                LibTaskController.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceiveMessage(msg);
                    }
                });
            }
        }
        bytes.clear();
    }

    /**
     * 合成buffer 复制进preByteBuffer
     * @return  preByteBuffer
     */
    private synchronized ByteBuffer readyPreByteBuffer(ByteBuffer buffer, int appendLength){
        // Appends the first appendLength bytes of the drain's backing array after the carried-over
        // bytes, which end at the current limit. It then rewinds to 0 so parser sees old and new
        // bytes as one run. Example: 3 leftover bytes and a 10-byte read give a limit of 13.
        preByteBuffer.position(preByteBuffer.limit());
        preByteBuffer.limit(preByteBuffer.limit()+appendLength);
        preByteBuffer.put(buffer.array(), 0, appendLength);
        preByteBuffer.position(0);
        return preByteBuffer;
    }

    /**
     * Resets preByteBuffer to hold only sub; with null, a limit of 0 means nothing is carried
     * over. After the put, position and limit both equal sub.length, which is where the next
     * append starts.
     */
    private synchronized void clearBuffer(byte[] sub){
        preByteBuffer.clear();
        preByteBuffer.position(0);
        preByteBuffer.limit(0);
        if (sub != null) {
            preByteBuffer.limit(sub.length);
            preByteBuffer.put(sub, 0, sub.length);
        }
    }

    /**
     * The heartbeat is a bare 4-byte header with opcode 0. A failed write is printed and the timer
     * keeps running.
     */
    private synchronized void sendHeartBeat(){
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putShort(MIOP_VERSION);
        buffer.putShort((short) 0);
        buffer.position(0);
        try {
            socketChannel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.clear();
    }

    /**
     * The bind frame is a header with opcode 2, a 2-byte length, then the newline-separated u, ts,
     * sign and authtype lines encoded with the platform charset.
     */
    private void sendBind(){
        String bind = "u:"+rid+"@"+appId+"\nts:"+ts+"\nsign:"+sign+"\nauthtype:"+authType;
        byte[] bindData = bind.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(6+bindData.length);
        buffer.putShort(MIOP_VERSION);
        buffer.putShort((short) 2);
        buffer.putShort((short) bindData.length);
        buffer.put(bindData);
        buffer.position(0);
        try {
            socketChannel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.clear();
    }

    /**
     * The ack frame uses opcode 4 and echoes the received property bytes behind their 2-byte
     * length.
     */
    private void sendAck(byte[] propData){
        ByteBuffer buffer = ByteBuffer.allocate(6+propData.length);
        buffer.putShort(MIOP_VERSION);
        buffer.putShort((short) 4);
        buffer.putShort((short) (propData.length));
        buffer.put(propData);
        buffer.position(0);
        try {
            socketChannel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.clear();
    }
}
