/*
 * Starts the AlarmServer service for every broadcast delivered, ignoring the intent's action and
 * extras; repeated starts reach the same running service.
 */
package com.obrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.server.AlarmServer;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 开启socket服务
        Intent socketConIntent = new Intent(context, AlarmServer.class);
        context.startService(socketConIntent);
    }
}
