/*
 * Opens or reuses one process-wide socket to ServerUrls.host on port 8055 and makes sure a
 * MessageReceiver thread is reading it. When UserInfo.txt holds credentials, it also logs in with
 * them. The socket and reader thread are static, so MessageSender, which joins this runnable's
 * thread and then reads socket, uses the same connection.
 */
package com.socket;

import android.content.Context;
import android.util.Log;

import com.data.ServerUrls;
import com.data.UserInfo;
import com.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 连接 socket
 */
public class SocketConnector implements Runnable {
    private Context context;
    public static Socket socket;
    public static Thread thread;


    public SocketConnector(Context context) {
        this.context = context;

    }

    public void connect() {

        try {
            // 初始化socket
            if(socket == null || socket.isClosed()) {
                socket = new Socket(ServerUrls.host, 8055);
                // A new socket leaves the old reader on a dead connection, so the thread is
                // cleared to force a receiver for the new one.
                thread = null;
            }

            // 开启接收信息线程，已有线程在读该socket时不再开启
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(new MessageReceiver(context, socket));
                thread.start();
            }

            // 自动登录
            File file = new File(context.getFilesDir(), "UserInfo.txt");
            String account = null;
            String password = null;
            if (file.exists()) {
                UserInfo info = (UserInfo) FileUtil.readObjectFromFile(file.getAbsolutePath());
                account = info.getEmail();
                password = info.getPassword();
            }

            if (account != null && password != null) {
                MessageSender messageSender = new MessageSender(context, socket);
                // 在本线程发送登录消息给server，连接完成时登录已先于其他请求发出
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", account);
                map.put("password", password);
                messageSender.setRequest(11, map);
                // Called directly instead of on a thread; the socket is already open, so the
                // sender dispatches at once without starting another connector.
                messageSender.run();
            }

        } catch (UnknownHostException e) {
            Log.v("SocketService.class startSocket e:", e.getMessage());
        } catch (IOException e) {
            Log.v("SocketService.class startSocket e:", e.getMessage());
        }
    }

    @Override
    public void run() {
        connect();
    }
}
