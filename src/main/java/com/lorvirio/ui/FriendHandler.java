/*
 * Runs on the thread that built the adapter. On the avatar-loaded code it calls
 * notifyDataSetChanged so rows rebind from the filled cache; any other code is ignored.
 */
package com.lorvirio.ui;

import android.os.Handler;
import android.os.Message;

class FriendHandler extends Handler {

    final FriendListAdapter adapter;

    FriendHandler(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2434:// 图片加载好且保存该图片后则更新用户列表
                adapter.notifyDataSetChanged();
                break;
            default:break;
        }
    }

}
