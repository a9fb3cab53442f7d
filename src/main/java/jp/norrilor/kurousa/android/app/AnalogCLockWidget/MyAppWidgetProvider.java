/*
 * Keeps the IDs of placed widgets in a private preference file and drives the clock's redraw cycle
 * through broadcasts. onUpdate records each ID, makes a tap on the widget image send
 * ACTION_APPWIDGET_TAPPED, schedules an alarm and at once broadcasts ACTION_START_MY_ALARM. On
 * each ACTION_START_MY_ALARM, onReceive starts one MyThread per stored ID and, if the set is not
 * empty, schedules the next alarm, so the cycle stops once no IDs remain. onDeleted removes IDs
 * from the set, and a tap opens MyWidgetConfigureActivity.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * These action strings are set on outgoing intents and matched again in onReceive, so the two
     * places must keep the same values.
     */
    public static String ACTION_APPWIDGET_TAPPED = "ACTION_APPWIDGET_TAPPED";
    public static String ACTION_START_MY_ALARM = "My_Widget_Action_START01";

    // プリファレンス
    public static String PREFS_NAME = "jp.norrilor.kurousa.android.app.AnalogCLockWidget.pref";
    public static String PREF_NAME_ENABLED = "WIDGET_ENABLE";
    public static String PREF_NAME_ONUPDATE = "WIDGET_ONUPDATE";
    /**
     * Under this key the IDs are stored as a set of decimal strings made with String.valueOf and
     * read back with Integer.parseInt.
     */
    public static String PREF_NAME_WIDGETID = "WIDGETID";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,	int[] appWidgetIds) {

        Log.d("MyAppWidgetProvider","onUpdate");

        // ビットマップを再読込させるためのフラグ
        MyConfig.bLoadedBitmap = false;

        // プリファレンス取得
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Starts from the stored IDs, so widgets recorded earlier stay in the set; an empty set is
        // used when nothing is stored yet.
        Set<String> val = pref.getStringSet(PREF_NAME_WIDGETID, new HashSet<String>() );
        for (int appWidgetId : appWidgetIds) {
            val.add(String.valueOf(appWidgetId));
            {
                // ペンディングインテントの生成
                Intent tapIntent = new Intent(context, MyAppWidgetProvider.class);
                tapIntent.setAction(ACTION_APPWIDGET_TAPPED);
                // The widget ID is the request code, so each widget gets its own PendingIntent,
                // but the intent carries no ID and onReceive cannot tell which widget was tapped.
                PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId, tapIntent, PendingIntent.FLAG_IMMUTABLE);

                // クリックリスナー登録
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_appwidget);
                views.setOnClickPendingIntent(R.id.imageView, pending);
                // This update only attaches the click handler; the clock image itself is drawn
                // later by MyThread.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                Log.d("MyAppWidgetProvider","ID="+appWidgetId);
            }
        }

        // The set is written once, after every ID in this call has been added.
        saveSetValues(pref, val);
        // The alarm is scheduled first, and the broadcast below then starts the first redraw at
        // once instead of waiting up to five seconds for the alarm.
        setAlarm(context);
        Intent intent = new Intent(context, MyAppWidgetProvider.class);
        intent.setAction(ACTION_START_MY_ALARM);
        context.sendBroadcast(intent);

        // プリファレンスにonUpdate値を格納
        setOnUpdate(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        Log.d("MyAppWidgetProvider","onDeleted");

        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            Log.d("MyAppWidgetProvider","onDeleted ID="+appWidgetId);

            // Preferences are read and written again for each deleted ID, so every removal sees
            // the result of the one before.
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Set<String> val = pref.getStringSet(PREF_NAME_WIDGETID, new HashSet<String>() );
            val.remove(String.valueOf(appWidgetId));
            saveSetValues(pref, val);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("MyAppWidgetProvider","onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("MyAppWidgetProvider","onDisabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyAppWidgetProvider","onReceive");

        // The base class hands the standard widget broadcasts on to onUpdate and onDeleted; the
        // custom actions are handled after it.
        super.onReceive(context, intent);

        String action;
        // A missing intent or action is ignored.
        if(intent==null) {
            return;
        }
        if((action = intent.getAction())==null) {
            return;
        }

        Log.d("MyAppWidgetProvider","action="+action);

        if( action.equals(ACTION_START_MY_ALARM) ) {
            // プリファレンスの取得
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            Set<String> val = pref.getStringSet(PREF_NAME_WIDGETID, new HashSet<String>() );
            // With no stored IDs, no thread starts and no further alarm is set, so the cycle ends
            // until onUpdate runs again.
            if( val.size() > 0 ) {
                Iterator<String> it = val.iterator();
                while(it.hasNext()) {
                    String id = it.next();
                    Log.d("MyAppWidgetProvider","WidgetID = "+id);

                    // ウィジェットごとに更新スレッドを開始
                    MyThread mt = new MyThread();
                    // Each thread is bound to one widget ID before start, since run reads the
                    // context and ID set here.
                    mt.setmContext(context, Integer.parseInt(id));
                    mt.start();
                }
                // Rescheduling happens only on this branch, which makes each alarm start the next
                // one.
                setAlarm(context);
            }
        }
        else if (action.equals(ACTION_APPWIDGET_TAPPED)) {
            // ウィジェットをタップしたら設定画面を開く
            Intent configureIntent = new Intent(context, MyWidgetConfigureActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(configureIntent);
        }
    }

    private void setAlarm(Context context) {
        Log.d("MyAppWidgetProvider","setAlarm");

        PendingIntent pending;
        Intent intent = new Intent(context, MyAppWidgetProvider.class);
        intent.setAction(ACTION_START_MY_ALARM);
        // The same intent and request code 0 are used on every call, so each new alarm replaces
        // the pending one and at most one is waiting.
        pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        long currentTimeMills = System.currentTimeMillis();
        int nWatchDrawMSec = 5000;
        // Rounds up to the next multiple of 5000 ms strictly after now: at 12,345 ms, (12,346 %
        // 5000) = 2,346, giving 12,345 + 5,001 − 2,346 = 15,000; at exactly 15,000 the result is
        // 20,000.
        long nextTime = currentTimeMills + nWatchDrawMSec + 1 - (currentTimeMills + 1) % nWatchDrawMSec;

        //OSのアラームマネージャに追加
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake the device; set is not an exact alarm, so
        // delivery can drift past nextTime.
        am.set(AlarmManager.RTC, nextTime, pending);
    }

    /**
     * The old value is removed and committed synchronously, then the new one is written
     * asynchronously with apply.
     */
    private void setEnabled(Context context, boolean valueEnable){
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_NAME_ENABLED);
        editor.commit();
        editor.putBoolean(PREF_NAME_ENABLED, valueEnable);
        editor.apply();
    }

    private boolean getEnabled(Context context){
        SharedPreferences pref =
                context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        // Returns false when the flag has never been stored.
        return pref.getBoolean(PREF_NAME_ENABLED,false);
    }

    private void setOnUpdate(Context context) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Formats the current time in the default time zone and locale, to the second, and stores
        // it under PREF_NAME_ONUPDATE.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String text = sdf.format(date);

        // プリファレンス取得
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_NAME_ONUPDATE);
        editor.commit();
        editor.putString(PREF_NAME_ONUPDATE, text);
        editor.apply();
    }

    /**
     * Shared by this provider and MyThread to replace the stored ID set.
     */
    public static void saveSetValues(SharedPreferences pref, Set<String> val) {
        HashSet<String> set = new HashSet<String>();
        // The values are copied into a fresh HashSet so that the stored set is a different object
        // from the one the caller read and edited.
        set.addAll(val);

        SharedPreferences.Editor editor = pref.edit();
        // The key is cleared with a synchronous commit, then the new set is written with apply.
        editor.remove(PREF_NAME_WIDGETID);
        editor.commit();
        editor.putStringSet(PREF_NAME_WIDGETID, set);
        editor.apply();
    }
}
