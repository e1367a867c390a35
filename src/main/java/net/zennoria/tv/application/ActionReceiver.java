package net.zennoria.tv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zennoria.tv.activity.ActivityLoginQR;
import net.zennoria.tv.activity.ActivityVideoPlayer;
import net.zennoria.tv.dlna.EMMediaRendererService;

/**
 * Joins the app's broadcasts to what they start: the DLNA renderer at app start, the player on a
 * URI a control point sends, and the QR login screen when the session has expired.
 */
public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_START_RENDER".equals(action)) {
            context.startService(new Intent(context, EMMediaRendererService.class));
        } else if ("ACTION_START_PLAYER".equals(action)) {
            Intent player = new Intent(context, ActivityVideoPlayer.class);
            player.putExtra("url", intent.getStringExtra("url"));
            player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(player);
        } else if ("com.yujian360.action.start.login".equals(action)) {
            Intent login = new Intent(context, ActivityLoginQR.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        }
    }
}
