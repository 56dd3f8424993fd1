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
            }

            // 开启接收信息线程
            thread = new Thread(new MessageReceiver(context, socket));
            thread.start();

            // 自动登录
            File file = new File(context.getFilesDir(), "UserInfo.txt");
            String account = null;
            String password = null;
            if (file.exists()) {
                Object obj = FileUtil.readObjectFromFile(file.getAbsolutePath());
                UserInfo info = (UserInfo)obj;
                account = info.getEmail();
                password = info.getPassword();
            }

            if (account != null && password != null) {
                MessageSender messageSender = new MessageSender(context, socket);
                // 新建一个线程发送消息给server
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", account);
                map.put("password", password);
                messageSender.setRequest(11, map);
                new Thread(messageSender).start();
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
