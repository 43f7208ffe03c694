package com.weltetro.zhzj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base of the receivers of the "com.zhzn.chooseRoom" broadcast (a room picked in
 * RoomChooseActivity). Subclasses do the work and call super first.
 */
public class RoomChooseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("RoomChooseReceiver", "action==" + intent.getAction());
    }
}
