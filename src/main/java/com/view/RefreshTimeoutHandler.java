/*
 * Ignores the message contents: each message sets the list's state to 0, clears touching, and sets
 * the header padding to minus its own height.
 */
package com.view;

import android.os.Handler;
import android.os.Message;

// 重置状态并隐藏头部
class RefreshTimeoutHandler extends Handler {
    final MyListView  listView;
    RefreshTimeoutHandler( MyListView  lv) {
            listView = lv;
    }
    @Override
    public void handleMessage(Message msg){
            listView.state = 0;
            listView.touching =false;
            listView.setHeaderPadding( -listView.headerHeight);
    }
}
