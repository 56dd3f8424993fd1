/*
 * Reads server responses from a shared socket on its own thread and turns each into local state
 * and broadcasts. The run loop calls receive repeatedly; each call reads one response, takes its
 * numeric flag and hands the text to the matching handler. Handlers read a header whose second
 * item is a status, where -1 means failure. They then parse the payload, store some results
 * (UserInfo.txt, the friend cache, chat messages) and broadcast the outcome under the same flag.
 * Stream or JSON errors close the socket and end the loop; flags with no case are read and
 * ignored.
 */
package com.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obrotix.StartAlarmReceiver;
import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.UserInfo;
import com.util.FileSaver;
import com.util.FileUtil;
import com.util.FriendsCache;
import com.util.JsonParser;
import com.util.StreamReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver implements Runnable{
    private Socket socket;
    private Context context;
    private BufferedInputStream input;
    /**
     * Loop condition for run; once cleared by closeSocket or by receive finding the socket closed,
     * this instance never reads again.
     */
    private boolean run = true;

    public MessageReceiver(Context context, Socket socket) {
        this.context = context;
        this.socket = socket;
    }

    private void closeSocket(){
        // Cleared before closing, so the loop ends even if close throws.
        run = false;
        if (null != socket && !socket.isClosed()) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e1) {
                Log.v("LOG", "MsgReceiver closeSocket e: " + e1.getMessage());
            }
        }
    }

    // 本线程没有Looper，Toast须交给主线程显示
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 处理朋友发来的消息
     * @param result 接收的json数据
     */
    private void handleFriendMessage(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            // A non-numeric status throws NumberFormatException, caught below, so the response is
            // dropped with only a log line.
            int state = Integer.parseInt(msgItems[1]);

            if (state == -1) {
                Log.v("LOG", "MsgReceiver formFriend 接收来自朋友的消息失败 state = " + msgItems[1] + " msg: " + msgItems[2]);
            } else {
                ChatMessage chatMessage = JsonParser.parseMessageResponse(result);
                if (chatMessage != null) {
                    // 保存该消息
                    new ClockDao(context).addMessage(chatMessage);
                    // Type 4 goes as an explicit broadcast to StartAlarmReceiver with the action
                    // that receiver checks and flag 22, so it opens the alarm screen with the
                    // message in its extras.
                    if (chatMessage.getType() == 4) {
                        Intent sendIntent = new Intent(this.context, StartAlarmReceiver.class);
                        sendIntent.setAction("com.obrotix.StartAlarmReceiver");
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 22);
                        bundle.putSerializable("data", chatMessage);
                        sendIntent.putExtras(bundle);
                        this.context.sendBroadcast(sendIntent);
                        Log.v("LOG", "MsgREceiver fromFriend 发送广播");
                    } else if (chatMessage.getType() == 1) {
                        // Type 1 is announced twice under flag 14: once on the general result
                        // action through sendBroadcastResult and once on the
                        // "com.alarmServer.action" action, each carrying the same message.
                        sendBroadcastResult(14, chatMessage);
                        Intent intent = new Intent("com.alarmServer.action");
                        intent.putExtra("flag", 14);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", chatMessage);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                    }
                }
            }

        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver fromFriend e:" + e.getMessage());
        }
    }

    /**
     * 接收搜索的用户信息
     */
    private void handleSearchUser(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int status = Integer.parseInt(msgItems[1]);
            if (status == -1) {
                Log.v("LOG", "MsgReceiver searchUser state = -1");
            } else {
                UserInfo userInfo = JsonParser.parseUserInfoResponse(result);
                // A successful status with no user parsed is the not-found case, shown as a toast
                // on the main thread.
                if (null == userInfo) {
                    toast("找不到该用户哦");
                } else {
                    Log.v("LOG", "搜索成功");
                    sendBroadcastResult(15, userInfo);
                }
            }
        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver searchUser e:" + e.getMessage());
        }
    }

    /**
     * Each call reads a single response with readHttpResponse and dispatches it by flag; run keeps
     * calling this while run is true.
     */
    public void receive() {

        try {
            // 整个连接只用一个缓冲流，上次读入缓冲的后续消息不丢失
            if (input == null) {
                input = new BufferedInputStream(socket.getInputStream());
            }
            Log.v("LOG", "收到返回的数据");
            // A closed or disconnected socket ends the loop without an error after closing the
            // buffered stream.
            if (!socket.isClosed() && socket.isConnected()) {
                String result = StreamReader.readHttpResponse(input);
                int flag = JsonParser.parseFlag(result);
                Log.v("LOG", "收到信息" + flag);
                Log.v("LOG", result);
                // The cases are the same flags MessageSender writes for each request, for example
                // 15 for a user search; any other flag falls through with no effect.
                switch (flag) {
                    case 11:
                        handleLogin(result);
                        break;
                    case 12:
                        handleFriendList(result);
                        break;
                    case 13:
                        handleAddFriend(result);
                        break;
                    case 14:
                        handleFriendMessage(result);
                        break;
                    case 15:
                        handleSearchUser(result);
                        break;
                    case 17:
                        handleModifyInfo(result);
                        break;
                    case 18:
                        handleModifyRemark(result);
                        break;
                    case 19:
                        handleDeleteFriend(result);
                        break;
                    case 4422:
                        handleUpdatePic(result);
                        break;
                }
            } else {
                input.close();
                socket.isClosed();
                run = false;
            }
        } catch (StreamCorruptedException e) {
            closeSocket();
            Log.v("LOG", "MsgReceiver receiverData corrupted e:" + e.getMessage());
        } catch (IOException e) {
            closeSocket();
            Log.v("LOG", "MsgReceiver receiverData IOE e:" + e.getMessage());
        } catch (JSONException e) {
            closeSocket();
            Log.v("LOG", "MsgReceiver receiverData json e:" + e.getMessage());
        }
    }

    /**
     * Every result goes out on the same action and is told apart by the flag extra. The data must
     * be Serializable or null, for example the Boolean from handleModifyRemark or the HashMap from
     * handleAddFriend; otherwise the cast throws.
     */
    public void sendBroadcastResult(int flag, Object data) {
        Intent intent = new Intent("com.lorvirio.broadcastReceiver.action");
        intent.putExtra("flag", flag);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable)data);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public void handleDeleteFriend(String result) {
        try {
            Log.v("LOG", "MsgReceiver deleteFriend ");
            String[] msgItems = JsonParser.parseHeader(result);
            int status = Integer.parseInt(msgItems[1]);
            if (status == -1) {
                Log.v("LOG", "MsgReceiver deleteFriend state -1");
            } else {
                // The reply is a JSON array whose second element holds the result; a missing
                // "isDelete" or "content" key throws, and then no broadcast is sent.
                JSONArray tempArray = new JSONArray(result);
                JSONObject obj = tempArray.getJSONObject(1);
                boolean delete = obj.getBoolean("isDelete");
                String account = obj.getString("content");

                sendBroadcastResult(19, delete);
            }
        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver deleteFriend e:" + e.getMessage());
        }
    }

    public void handleModifyRemark(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int status = Integer.parseInt(msgItems[1]);
            if (status == -1) {
                Log.v("LOG", "MsgReceiver deleteFriend state -1");
                // The outcome is a Boolean under flag 18, false for status -1 and true for any
                // other status, so listeners get an answer whenever the header parses.
                sendBroadcastResult(18, false);
            } else {
                sendBroadcastResult(18, true);
            }
        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver modifyRemark e:" + e.getMessage());
        }
    }

    public void handleModifyInfo(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int status = Integer.parseInt(msgItems[1]);
            if (status == -1) {
                Log.v("LOG", "MsgReceiver modifyInfo state = " + msgItems[1] + " msg: " + msgItems[2]);
            } else {
                // The user object is the array's second element; it is parsed to a UserInfo and
                // broadcast under flag 17 without being written to UserInfo.txt.
                JSONArray tempArr = new JSONArray(result);
                JSONObject obj = tempArr.getJSONObject(1);
                UserInfo userInfo = JsonParser.parseUser(obj);
                sendBroadcastResult(17, userInfo);
            }
        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver modifyInfo e:" + e.getMessage());
        }
    }

    public void handleUpdatePic(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int state = Integer.parseInt(msgItems[1]);
            if (state == -1) {
                Log.v("LOG", "MsgReceiver formFriend 接收来自朋友的消息失败 state = " + msgItems[1] + " msg: " + msgItems[2]);
            } else {
                JSONArray tempArr = new JSONArray(result);
                JSONObject obj = tempArr.getJSONObject(1);
                String picName = obj.getString("picName");
                if (picName != null) {
                    // The stored profile is updated only when it already exists; the new picture
                    // name is broadcast either way.
                    File file = new File(context.getFilesDir(), "UserInfo.txt");
                    if (file.exists()) {
                        UserInfo info = (UserInfo) FileUtil.readObjectFromFile(file.getAbsolutePath());
                        info.setPicPath(picName);
                        FileSaver.writeObjectToFile(info, file.getAbsolutePath());
                    }
                    sendBroadcastResult(4422, picName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("LOG", "MsgReceive updatePic e:" + e.getMessage());
        }
    }

    public void handleLogin(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int state = Integer.parseInt(msgItems[1]);
            if (state == -1) {
                toast("登录失败");
            } else {
                Log.v("LOG", "receiverLogin  == 1");
                UserInfo info = JsonParser.parseUserResponse(result);
                Log.v("LOG", "userInfo " + info.toString());
                File dir = context.getApplicationContext().getFilesDir();
                // The profile, credentials included, is written to UserInfo.txt, which
                // MessageSender and SocketConnector read to decide whether to send and to log in
                // again automatically.
                FileSaver.writeObjectToFile(info, new File(dir, "UserInfo.txt").getAbsolutePath());
                Log.v("LOG", "receiverLogin  == 2");
                byte[] bytes = info.getPicData();
                if (bytes != null) {
                    // 保存该图片到本地
                    File headImgDir = new File("/sdcard/QuailClock/");
                    File headImgFile = new File(headImgDir, String.valueOf(info.getPicPath()));
                    String dirPath = headImgDir.getCanonicalPath() + File.separator;
                    // The image is written only if its canonical path stays inside the head image
                    // directory. A picture name such as "../x.png" resolves to /sdcard/x.png,
                    // outside it, and is only logged. A null name becomes the file name "null".
                    if (headImgFile.getCanonicalPath().startsWith(dirPath)) {
                        if (!headImgFile.getParentFile().exists()) {
                            headImgFile.getParentFile().mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(headImgFile);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                    } else {
                        Log.v("LOG", "MsgReceiver receiverLoginInfo 头像文件名无效: " + info.getPicPath());
                    }
                }
                // Sent after the image step, so an exception while writing the image skips this
                // broadcast and only the failure is logged.
                sendBroadcastResult(11, info);
                Log.v("LOG", "MsgReceiver receiverLoginInfo 接收到登录信息登录成功");
            }

        } catch (Exception e) {
            Log.v("LOG", "接收登录信息失败 e: " + e.getMessage());
        }
    }

    /**
     * 更新好友列表
     */
    public void handleFriendList(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int state = Integer.parseInt(msgItems[1]);

            if (state == -1) {
                toast("获取朋友列表失败");
            } else {

                ArrayList list = (ArrayList) JsonParser.parseFriendList(result);
                // A non-null list is cached, its location key is saved in the "AlarmClock"
                // preferences, and the list is broadcast under flag 12.
                if (list != null) {
                    Log.v("LOG", "MsgReceiver mkFriends 接收的朋友列表");
                    new FriendsCache(context).writeList(list, "friendCache/" + "friendsInfo");

                    SharedPreferences sp = context.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("friendCache", "friendsInfo");
                    editor.commit();

                    sendBroadcastResult(12, list);
                } else {
                    // 删除所有好友的缓存
                    String path = context.getExternalCacheDir().getAbsolutePath() + "/" + "friendCache" + "/" + "friendsInfo";
                    File delFile = new File(path);
                    delFile.delete();
                    sendBroadcastResult(12, null);
                }
            }
        } catch (Exception  e) {
            Log.v("LOG", "MsgReceiver mkFriends e:" + e.getMessage());
        }
    }

    /**
     * 接收添加朋友的结果
     */
    public void handleAddFriend(String result) {
        try {
            String[] msgItems = JsonParser.parseHeader(result);
            int status = Integer.parseInt(msgItems[1]);
            if (status == -1) {
                Log.v("LOG", "MsgReceiver addFriend state = -1");
            } else {
                JSONArray tempArr = new JSONArray(result);
                JSONObject obj = tempArr.getJSONObject(1);
                boolean isAdd = obj.getBoolean("isAdd");
                String msg = obj.getString("msg");
                // The reply is forwarded as a map with the keys "msg" and "isAdd" under flag 13.
                HashMap<String, Object> map = new HashMap<>();
                map.put("msg", msg);
                map.put("isAdd", isAdd);
                sendBroadcastResult(13, map);
            }
        } catch (Exception e) {
            Log.v("LOG", "MsgReceiver searchUser e:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        // Checked only between receive calls, so clearing run does not interrupt a read already in
        // progress.
        while (run) {
            receive();
        }
    }
}
