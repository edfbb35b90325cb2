/*
 * Firebase Cloud Messaging service that subscribes the device to a topic when it is created and
 * reacts to incoming messages. The topic is the app's app_name string, looked up by reflection on
 * the package's generated R class. A data payload or a notification payload is each logged as an
 * event, and each starts NodieSevice when BootReceiver reports it is not running. Notification
 * payloads also post a local notification that opens MainActivity. Every received message ends by
 * logging the current instance-ID token.
 */
package com.zenbevio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        String packageName = this.getPackageName();
        // Looks up packageName + ".R$string" by reflection. If the class, field or resource lookup
        // fails, the topic "Notification" is used instead.
        String RStringClassName = packageName + ".R$string";
        Log.d(TAG,"R string class name is::"+RStringClassName);
        Class stringClass = null;
        try{
            stringClass = Class.forName(RStringClassName);
            Field appNameField = stringClass.getField("app_name");
            // The class object is passed as the receiver, which reflection ignores for a static
            // field.
            int app_name = appNameField.getInt(stringClass);
            // Runs every time the service is created, not only the first time.
            FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(app_name));
        }catch (Exception e){
            FirebaseMessaging.getInstance().subscribeToTopic("Notification");
        }
    }

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        //It is optional
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A message can carry both data and a notification; then both blocks run, and each checks
        // the service and logs its own event separately.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getData().get("body"));
            Firebase.getInstance(this).logEvent("FCM通知","接收到data");
            boolean bServiceRunning = BootReceiver.isServiceWork(this, NodieSevice.class.getName());
            if(!bServiceRunning){
                Firebase.getInstance(this).logEvent("FCM唤醒","FCMdata唤醒");
                Intent intent = new Intent(this, NodieSevice.class);
                this.startService(intent);
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Firebase.getInstance(this).logEvent("FCM通知","接收到消息");
            boolean bServiceRunning = BootReceiver.isServiceWork(this, NodieSevice.class.getName());
            if(!bServiceRunning){
                Firebase.getInstance(this).logEvent("FCM唤醒","FCM唤醒");
                Intent intent = new Intent(this, NodieSevice.class);
                this.startService(intent);
            }
            // Only the notification body is shown; the title comes from app_name.
            sendNotification(remoteMessage.getNotification().getBody());
        }

        // getToken may return null before a token exists, and the value is passed to logEvent as
        // it is.
        String Token = FirebaseInstanceId.getInstance().getToken();
        Firebase.getInstance(this).logEvent("user_id", Token);
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String messageBody) {

        String packageName = this.getPackageName();
        // The R classes are nested: ".R$drawable" and ".R$string". Both must resolve, or the
        // catch branch builds a plain notification with the application's icon.
        String RDrawableClassName = packageName + ".R$drawable";
        String RStringClassName = packageName + ".R$string";
        Log.d(TAG,"R drawable class name is::"+RDrawableClassName);
        Log.d(TAG,"R string class name is::"+RStringClassName);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task rather than
        // stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT, this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);



        Class drawableClass = null;
        Class stringClass = null;

        NotificationCompat.Builder notificationBuilder;
        try{
            drawableClass = Class.forName(RDrawableClassName);
            stringClass = Class.forName(RStringClassName);
            Field iconField = drawableClass.getField("icon");
            Field appNameField = stringClass.getField("app_name");
            // The small icon comes from the package's drawable named icon; the fallback uses the
            // application icon instead.
            int icon = iconField.getInt(drawableClass);
            int app_name = appNameField.getInt(stringClass);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(icon)
                    .setContentTitle(getResources().getString(app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }catch (Exception e){
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle("Notification")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses ID 0, so each new one replaces the previous one instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
