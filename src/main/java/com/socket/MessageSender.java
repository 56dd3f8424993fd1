/*
 * Sends one request per instance over the shared socket. A caller sets the flag and payload with
 * setRequest and then runs the instance. Run proceeds only when UserInfo.txt holds stored
 * credentials or the request is a login, and it connects through SocketConnector when the socket
 * is missing or closed. Dispatch then picks the builder for the flag. Every request is a JSON
 * array whose first object carries the flag, written as one UTF-8 line ending in CRLF.
 */
package com.socket;

import android.content.Context;
import android.util.Log;

import com.data.ChatMessage;
import com.data.UserInfo;
import com.util.Base64Util;
import com.util.FileUtil;
import com.util.JsonWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSender implements Runnable{
    /**
     * Stays -1 until setRequest is called, and dispatch has no case for it, so nothing is sent.
     */
    private int mRequestType = -1;
    private Context context = null;
    private Socket socket = null;
    private BufferedOutputStream output;
    /**
     * Its type depends on the flag: a HashMap of account and password for 11, a UserInfo for 17,
     * 18 and 19, a ChatMessage for 14, and raw bytes for 4422; a mismatched type makes the cast
     * throw.
     */
    private Object mData = null;

    public MessageSender(Context context, Socket socket) {
        this.context = context;
        this.socket = socket;
    }

    private void dispatch() {
        Log.v("LOG", "数据分类" + mRequestType);
        switch (mRequestType) {
            case 11:
                sendLogin();
                break;
            case 12:
                sendGetFriendList();
                break;
            case 13:
                sendAddFriend();
                break;
            case 14:
                sendFriendMessage();
                break;
            case 15:
                sendSearchUser(mData);
                break;
            case 17:
                sendModifyInfo();
                break;
            case 18:
                sendModifyRemark();
                break;
            case 19:
                sendDeleteFriend();
                break;
            case 4422:
                sendPicUpdate(4422);
                break;
            default:
                break;
        }
    }

    public void sendDeleteFriend() {
        // Delete and remark requests reuse sendModifyInfo, which takes its flag from mRequestType,
        // so 19 and 18 go out with the UserInfo payload under their own flag.
        sendModifyInfo();
    }

    public void sendPicUpdate(int flag) {
        try {
            JSONArray updateJson = new JSONArray();
            JSONObject headObj = new JSONObject();
            headObj.put("flag", flag);
            // 修改图片 data中存放string字符串
            headObj.put("data", Base64Util.encodeBase64((byte[]) mData));
            updateJson.put(headObj);
            write(updateJson.toString());
        } catch (Exception e) {
            Log.v("LOG",  "SocketService.class updatePic e:" + e.getMessage());
        }
    }

    public void setRequest(int flag, Object data) {
        this.mRequestType = flag;
        this.mData = data;
    }

    /**
     * 发送搜索朋友请求
     */
    public void sendSearchUser(Object data) {
        try {
            JSONArray jsonArr = new JSONArray();
            JSONObject headObj = new JSONObject();
            headObj.put("flag", 15);
            headObj.put("account", data);
            jsonArr.put(headObj);
            write(jsonArr.toString());
        } catch (Exception e) {
            Log.v("LOG", "SocketService.class loginAccount e:" + e.getMessage());
        }
    }

    public void write(String content) throws IOException {
        // A fresh buffered wrapper is made for each call and flushed before returning, so nothing
        // stays unsent in it.
        output = new BufferedOutputStream(socket.getOutputStream());
        byte[] bytes = content.getBytes("UTF-8");
        output.write(bytes, 0, bytes.length);
        // The CRLF marks the end of one request; JSONArray.toString escapes line breaks inside
        // strings, so the JSON itself adds none.
        output.write("\r\n".getBytes());
        output.flush();
        // 只记录长度，内容可能含有密码
        Log.v("LOG", "发送 == " + bytes.length);
    }

    public void sendModifyRemark() {
        sendModifyInfo();
    }

    public void sendModifyInfo() {
        try {
            JSONArray userJson = new JSONArray();
            JSONObject headObj = new JSONObject();
            headObj.put("flag", mRequestType);
            JSONObject userHead = JsonWriter.buildUserJson((UserInfo)mData);
            userJson.put(headObj);
            userJson.put(userHead);
            write(userJson.toString());
        } catch (Exception e) {
            Log.v("LOG",  "SocketService.class updatePic e:" + e.getMessage());
        }
    }

    /**
     * 发送登录
     */
    public void sendLogin() {
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>)mData;
        String account = map.get("account");
        String password = map.get("password");
        System.out.println("发送登录信息");

        // Missing or empty credentials return before anything is written, so no reply with flag 11
        // will arrive.
        if (account == null || password == null ||
                account.equals("") || password.equals("")) {
            return;
        }

        // 发送数据的类型 11表示登录
        JSONArray request = JsonWriter.buildLoginJson(11, account, password);

        try {
            write(request.toString());
        } catch (IOException e) {
            Log.v("LOG", "SocketService.class loginAccount e:" + e.getMessage());
        }
    }

    /**
     * 发送获取朋友列表
     */
    public void sendGetFriendList() {
        try {
            JSONArray arr = new JSONArray();
            JSONObject headObj = JsonWriter.buildStatusJson(12, 1, "请求得到朋友列表");
            arr.put(headObj);
            write(arr.toString());
        } catch (Exception e) {
            Log.v("LOG", "MsgSend getFriendList e:" + e.getMessage());
        }
    }

    public void sendFriendMessage() {
        try {
            JSONArray msgObj = JsonWriter.buildMessageJson(14, (ChatMessage)mData);
            write(msgObj.toString());
        } catch (Exception e) {
            Log.v("LOG", "SocketService.class loginAccount e:" + e.getMessage());
        }
    }

    /**
     * 发送添加朋友请求
     */
    public void sendAddFriend() {

        try {
            JSONArray request = new JSONArray();
            JSONObject headObj = new JSONObject();
            headObj.put("flag", 13);
            headObj.put("addId", mData);
            request.put(headObj);
            write(request.toString());
        } catch (Exception e) {
            Log.v("LOG", "SocketService.class addFriend e:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        // Only whether stored credentials exist matters here; their values are not sent from this
        // method.
        File file = new File(context.getFilesDir(), "UserInfo.txt");
        String account = null;
        String password = null;
        if (file.exists()) {
            UserInfo info = (UserInfo) FileUtil.readObjectFromFile(file.getAbsolutePath());
            account = info.getEmail();
            password = info.getPassword();
        }
        boolean isAccount = false;
        if (account != null && password != null) {
            isAccount = true;
        }
        // 检查本地文件有没有account
        if (!isAccount && mRequestType != 11) {
            Log.v("LOG", "MsgSend isAccount 为空不能登录 ");
        } else {
            if (socket != null && !socket.isClosed()) {
                dispatch();
            } else {
                // The connector also sends a login with stored credentials on its own thread
                // before finishing, so on a new connection that login precedes this request.
                SocketConnector connector = new SocketConnector(context);
                Thread connectThread = new Thread(connector);
                connectThread.start();
                try {
                    // 等连接线程结束（连接成功或失败），不固定等待
                    connectThread.join();
                    // The join makes the connector's write to the static socket visible here; if
                    // connecting failed, the socket is null or closed and the request is dropped.
                    socket = SocketConnector.socket;
                    if (socket != null && !socket.isClosed()) {
                        dispatch();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.v("LOG", "MsgSend Interrrupted e: " + e.getMessage());
                }
            }
        }
    }
}
