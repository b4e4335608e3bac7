/*
 * Handles alarm broadcasts for countdown and reminder items loaded through Model, and re-registers
 * alarms for any other action it receives. An "ACTION_ALARM_TIME" intent carries "compoID". The
 * item is looked up, a notification is posted, and setNextTime schedules the next alarm or clears
 * a finished one. reBindTimers walks the countdown and reminder lists and registers one broadcast
 * per item. Each one uses the item's ID as request code with the same action and receiver, so
 * registering again replaces the earlier alarm instead of adding one.
 */
package dev.alvilix.kirox;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import dev.alvilix.kirox.compo.Compo;

public class MyReceiver extends BroadcastReceiver {

	// BroadCastを受信
	@Override
	public void onReceive(Context context, Intent intent) {

		// アップデート時のキャッチ（他のパッケージの更新は無視する）
		if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
		     // The data string has the form "package:" plus a package name, so an update of
		     // another app returns here before anything is rebound.
		     if (!intent.getDataString().equals("package:" + context.getPackageName()) ) {
		    	return;
		     }
		}

		// Every other action, including this app's own package replacement, falls to reBindTimers.
		if(intent.getAction().equals("ACTION_ALARM_TIME")){
			// ★アラーム時間の通知処理呼び出し
			Compo compo = Model.getCompoByID(context, intent.getLongExtra("compoID", 0));
			// An item deleted after its alarm was set produces neither a notification nor another
			// alarm.
			if(compo==null || Model.isOnDB(context, compo)==false) return;
			
			// 通知の表示
			showNotification(context, compo);
			
			// 次回アラームの設定
			setNextTime(context, intent, compo);
		} else {
			reBindTimers(context);
		}

    }
	
	public void reBindTimers(Context context) {
        // データベースからすべてのタイマーを取得して、再度登録する。
		for(Compo compo: Model.getCompoListByType(context, Compo.TYPE_COUNTDOWN)) {
			// Countdowns with no repeat unit have no alarm to restore.
			if(compo.unit==null || compo.unit.equals("")) continue;
            
			Intent intent = new Intent(context, MyReceiver.class);
			intent.setAction("ACTION_ALARM_TIME");
			// PendingIntent matching ignores extras but uses the action, target class and request
			// code. With the request code set to compoID, each item keeps a single alarm slot.
			intent.putExtra("compoID", compo.compoID);
			
			// アラーム時刻に設定（アラーム時刻には定時設定したPendingIntentが発行される）----------

            PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)compo.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENTは既に同じIntentがAlarmManagerに設定されていた場合に値を上書きするために必要
			
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // The stored time text is parsed as a number and compared with current epoch
	        // milliseconds. A one-shot countdown already past is cleared instead of being
	        // scheduled.
	        if(compo.unit.equals("REPEAT_NONE") && Long.valueOf(compo.getTimeText(compo.option))<System.currentTimeMillis()) {
	        	// 設定日付を超えているのはリセットする
                Model.resetAlarmData(context, compo.compoID, "", compo.option);
	        } else {
				// RTC_WAKEUP wakes the device at that wall-clock time to deliver the broadcast.
				am.set(AlarmManager.RTC_WAKEUP, compo.getNextTime(), pIntent);
			}

		}

		// イベントの登録
		for(Compo compo: Model.getCompoListByType(context, Compo.TYPE_REMINDER)) {
			// A reminder with empty time text has no alarm to restore.
			if(compo.getTimeText(compo.option).equals("")) continue;
            
			Intent intent = new Intent(context, MyReceiver.class);
			intent.setAction("ACTION_ALARM_TIME");
			intent.putExtra("compoID", compo.compoID);
			
			// アラーム時刻に設定（アラーム時刻には定時設定したPendingIntentが発行される）----------
            PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)compo.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENTは既に同じIntentがAlarmManagerに設定されていた場合に値を上書きするために必要
			
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// No past-time check is made here; AlarmManager delivers an alarm whose time has
			// already passed right away.
			am.set(AlarmManager.RTC_WAKEUP, compo.getNextTime(), pIntent);
		}
	}
	
	/**
	 * Notification（通知）を表示する
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(Context context, Compo compo) {

        Intent newIntent = new Intent(context, MainActivity.class);
        newIntent.putExtra("compoID", compo.compoID);
        newIntent.putExtra("page", compo.page);
        newIntent.putExtra("fromNotification", true);
        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using compoID as request code gives each item its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes its extras if one already exists.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int)compo.compoID, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setContentIntent(pIntent);
        builder.setTicker(compo.title);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(compo.title);
        builder.setContentText("kiRox Page" + compo.page);
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the item ID, so a repeat alarm for the same item replaces its
        // earlier notification.
        manager.notify((int)compo.compoID, builder.build());

	}


    // ********************************************************************
    // ** アラームの処理 : 次回アラームの設定
    // ********************************************************************
	public void setNextTime(Context context, Intent intent, Compo compo) {
		if(compo.type==Compo.TYPE_COUNTDOWN) {
			if(compo.unit.equals("REPEAT_NONE")) {
				// 繰り返しがない場合はアラームを消す
                Model.resetAlarmData(context, compo.compoID, "", compo.option);
				// Only this in-memory object is blanked here; the stored data was reset on the
				// line before.
				compo.unit = "";
				
			} else {
				// 次回アラームの設定
				long nextTime = compo.getNextTime();

				// 既に指定時刻を過ぎていたら、消して終わり
				if(nextTime<System.currentTimeMillis()) {
					// A repeating countdown whose next time is already past is cleared and gets no
					// further alarm.
					Model.resetAlarmData(context, compo.compoID, "", compo.option);
					return;
				}

				// 次回アラームの設定
		        intent.setClass(context, MyReceiver.class);
		        
				// The received intent is reused with the same action, extra and request code, so
				// the new alarm replaces the one that just fired.
				PendingIntent pIntent2 = PendingIntent.getBroadcast(context, (int)compo.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENTは既に同じIntentがAlarmManagerに設定されていた場合に値を上書きするために必要
				
		        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, nextTime, pIntent2); 

			}
			
		} else if(compo.type==Compo.TYPE_REMINDER) {
			// 次回アラームの設定
			long nextTime = compo.getNextTime();
			
			// 既に指定時刻を過ぎていたら終わり
			if(nextTime<System.currentTimeMillis()) return;

			// 次回アラームの設定
	        intent.setClass(context, MyReceiver.class);
	        
			PendingIntent pIntent2 = PendingIntent.getBroadcast(context, (int)compo.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//FLAG_UPDATE_CURRENTは既に同じIntentがAlarmManagerに設定されていた場合に値を上書きするために必要
			
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        am.set(AlarmManager.RTC_WAKEUP, nextTime, pIntent2); 

		}
        
	}

}
