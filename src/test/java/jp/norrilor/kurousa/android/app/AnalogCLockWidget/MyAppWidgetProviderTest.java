/*
 * Robolectric tests that drive MyAppWidgetProvider and MyThread the way a launcher and the system
 * would. Widgets are placed through the shadow AppWidgetManager, broadcasts go straight to
 * onReceive, and results are read back from the registered id set in the provider's
 * SharedPreferences, the shadow AlarmManager and the bitmaps set on the widget views. Drawing is
 * measured by counting ColorMatrixColorFilter mentions in a shadow bitmap's description, so each
 * count stands for the layers drawn. Several checks read static fields of MyConfig (bmpBackgnd,
 * colorMatrix, nPrevHue), so what a test draws last decides what it sees.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widget as the launcher (Robolectric's AppWidgetManager) and the system drive it. */
@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * Creates widgets on the fake host and hands back the view each widget was last given.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    /**
     * Records alarms the code schedules; getNextScheduledAlarm removes one, peekNextScheduledAlarm
     * leaves it.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /**
     * Ids are stored as strings; an empty set is returned when nothing is stored, so tests can
     * compare with Set.of directly.
     */
    private Set<String> registered() {
        return context.getSharedPreferences(MyAppWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(MyAppWidgetProvider.PREF_NAME_WIDGETID, new HashSet<String>());
    }

    private void receive(Intent intent) {
        // A fresh provider per broadcast, as the system creates one for each delivery.
        new MyAppWidgetProvider().onReceive(context, intent);
    }

    private Intent action(String action) {
        return new Intent(context, MyAppWidgetProvider.class).setAction(action);
    }

    /** Places a widget; sizeDp 0 means the host reports no size. */
    private int placeWidget(int sizeDp) {
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.my_appwidget);
        // With sizeDp 0 no options are written, so the provider finds no width or height.
        if (sizeDp > 0) {
            Bundle options = new Bundle();
            // All four min/max keys get the same value, so the widget is square whichever key the
            // provider reads.
            for (String key : new String[] {AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT}) {
                options.putInt(key, sizeDp);
            }
            manager.updateAppWidgetOptions(id, options);
        }
        return id;
    }

    private Bitmap drawnBitmap(int id) {
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id)).getDrawable()).getBitmap();
    }

    /** The canvas draws of a bitmap: the face, then one per hand. */
    static int draws(Bitmap bitmap) {
        // The limit -1 keeps trailing empty pieces, so n mentions always give n + 1 pieces, even
        // when the description ends with the marker: two mentions split into three, giving 2.
        return shadowOf(bitmap).getDescription().split("ColorMatrixColorFilter", -1).length - 1;
    }

    private static List<MyThread> clockThreads() {
        List<MyThread> threads = new ArrayList<>();
        // Only live threads are listed, so a clock thread that has already ended is not counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MyThread) {
                threads.add((MyThread) thread);
            }
        }
        return threads;
    }

    @Test
    public void placingWidgetsRegistersThemArmsTheAlarmAndStartsTheClock() throws Exception {
        // The manifest must register the provider for the update action, with metadata pointing at
        // the widget info XML.
        List<ResolveInfo> providers = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(MyAppWidgetProvider.class.getName(), providers.get(0).activityInfo.name);
        assertEquals(R.xml.my_appwidget_info, providers.get(0).activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Taken before the widgets exist, so it bounds the alarm time from below.
        long now = System.currentTimeMillis();
        int[] ids = widgets.createWidgets(MyAppWidgetProvider.class, R.layout.my_appwidget, 2);

        assertEquals(Set.of(String.valueOf(ids[0]), String.valueOf(ids[1])), registered());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger falls on a 5000 ms boundary at most five seconds ahead: a clock at 12003 ms
        // would give 15000.
        assertEquals(0, alarm.triggerAtTime % 5000);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
        assertEquals(MyAppWidgetProvider.ACTION_START_MY_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Besides arming the alarm, the start action is broadcast once right away.
        assertEquals(MyAppWidgetProvider.ACTION_START_MY_ALARM, shadowOf(context).getBroadcastIntents().get(0).getAction());
        String updated = context.getSharedPreferences(MyAppWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(MyAppWidgetProvider.PREF_NAME_ONUPDATE, "");
        // onUpdate stores its time as yyyy/MM/dd HH:mm:ss; the two seconds allow for the dropped
        // milliseconds and the test's own run time.
        assertTrue(Math.abs(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(updated).getTime() - now) < 2000);

        // Clicking the view fires its PendingIntent, which becomes the second broadcast after the
        // start one.
        widgets.getViewFor(ids[1]).performClick();
        Intent tap = shadowOf(context).getBroadcastIntents().get(1);
        assertEquals(MyAppWidgetProvider.ACTION_APPWIDGET_TAPPED, tap.getAction());
        assertEquals(MyAppWidgetProvider.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void startBroadcastRedrawsRegisteredWidgetsRearmsTheAlarmAndDropsFailingOnes() throws Exception {
        int sized = placeWidget(110);
        // This widget cannot be drawn, so the start broadcast should drop it.
        placeWidget(0);    // the host reports no size
        // Takes the alarm armed by placing the widgets, so the peek below can only see one rearmed
        // by the start broadcast.
        alarms.getNextScheduledAlarm();

        receive(action(MyAppWidgetProvider.ACTION_START_MY_ALARM));
        // One thread per registered widget, counted while they still run.
        List<MyThread> threads = clockThreads();
        assertEquals(2, threads.size());
        assertTrue(alarms.peekNextScheduledAlarm() != null);
        // Joining lets both threads finish drawing and dropping before anything is checked.
        for (MyThread thread : threads) {
            thread.join();
        }

        // Four draws: the face and three hands.
        assertEquals(4, draws(drawnBitmap(sized)));
        assertEquals(Set.of(String.valueOf(sized)), registered());

        // setFinish after four failures ends the loop, and the widget is still dropped.
        MyThread finished = new MyThread() {
            private int nFailed = 0;
            @Override
            public boolean updateMyWidget(Context context) {
                if (++nFailed == 4) {
                    setFinish();
                }
                return false;
            }
        };
        // A sized widget whose update always fails; once the loop ends it must leave the
        // registered set, which then holds only the first widget again.
        finished.setmContext(context, placeWidget(110));
        // Run on the test thread, so it returns only after the loop has ended.
        finished.run();
        assertEquals(Set.of(String.valueOf(sized)), registered());
    }

    @Test
    public void startBroadcastWithNoWidgetRegisteredStartsNothing() {
        receive(action(MyAppWidgetProvider.ACTION_START_MY_ALARM));

        assertTrue(clockThreads().isEmpty());
        // With no widget registered, no alarm is rearmed either.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void updateDrawsTheChosenStyleHueAndHandsAtTheWidgetSize() {
        // Style 3, hue 0, hands not customized.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("template_index_key", 3).putInt("color_hue_key", 0).putBoolean("customize_hand_key", false).commit();
        int id = placeWidget(110);
        MyThread thread = new MyThread();
        thread.setmContext(context, id);

        assertTrue(thread.updateMyWidget(context));
        Bitmap drawn = drawnBitmap(id);
        // The bitmap is the widget's dp size times the screen density: at density 2, 110 dp gives
        // 220 pixels.
        assertEquals((int) (110 * context.getResources().getDisplayMetrics().density), drawn.getWidth());
        // The background pixel tells which style bitmap was loaded.
        assertEquals(0xFFCE93D8, MyConfig.bmpBackgnd.getPixel(32, 32));
        // With hand customization off, three layers are drawn; with it on, four.
        assertEquals(3, draws(drawn));
        assertEquals(0, MyConfig.nPrevHue);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("template_index_key", 0).putBoolean("customize_hand_key", true).commit();
        assertTrue(thread.updateMyWidget(context));
        assertEquals(0xFF90CAF9, MyConfig.bmpBackgnd.getPixel(32, 32));
        assertEquals(4, draws(drawnBitmap(id)));

        MyThread unsized = new MyThread();
        unsized.setmContext(context, placeWidget(0));
        // A widget whose host reports no size cannot be drawn, so the update reports failure.
        assertFalse(unsized.updateMyWidget(context));
    }

    @Test
    public void handsPointAtTheCurrentTime() {
        // Loads the style bitmaps into MyConfig, which drawCanvas needs.
        MyThread.loadBitmap(context);
        List<Float> angles = new ArrayList<>();
        // Records each rotation angle instead of rotating.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                angles.add(degrees);
            }
        };
        Calendar now;
        // Drawing is repeated when the second changed during it, so the angles match the time read
        // just before drawing.
        do {
            angles.clear();
            now = Calendar.getInstance();
            assertTrue(MyThread.drawCanvas(canvas, true, 50));
        } while (Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND));

        int hour = now.get(Calendar.HOUR), minute = now.get(Calendar.MINUTE), second = now.get(Calendar.SECOND);
        List<Float> expected = new ArrayList<>();
        // Hour hand 30° per hour plus 0.5° per minute, minute hand 6° per minute plus 0.1° per
        // second, second hand 6° per second: 3:20:30 gives 100, 123 and 180.
        for (float angle : new float[] {30f * hour + minute / 2f, 6f * minute + 6f * second / 60f, 6f * second}) {
            if (angle != 0) {
                expected.add(angle);    // Canvas skips a rotation by 0 degrees.
            }
        }
        assertEquals(expected, angles);
    }

    @Test
    public void hueSettingChangesTheColourMix() {
        MyThread.loadBitmap(context);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing at hue 0 and then 50 must rebuild the colour matrix for the new hue.
        MyThread.drawCanvas(canvas, true, 0);
        float redAtZero = MyConfig.colorMatrix[0];
        MyThread.drawCanvas(canvas, true, 50);

        assertEquals(50, MyConfig.nPrevHue);
        assertTrue(Math.abs(MyConfig.colorMatrix[0] - redAtZero) > 0.1f);
        // The first three coefficients of the red row must still add up to one.
        assertEquals(1f, MyConfig.colorMatrix[0] + MyConfig.colorMatrix[1] + MyConfig.colorMatrix[2], 0.001f);
    }

    @Test
    public void deletingAWidgetUnregistersIt() {
        int[] ids = widgets.createWidgets(MyAppWidgetProvider.class, R.layout.my_appwidget, 2);

        // The system names the deleted widget by a single id extra.
        receive(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));

        assertEquals(Set.of(String.valueOf(ids[1])), registered());
    }

    @Test
    public void tappingTheWidgetOpensTheConfigureScreen() {
        // Sent through the system and delivered when the main looper idles, so the receiver
        // declared in the manifest handles it.
        context.sendBroadcast(action(MyAppWidgetProvider.ACTION_APPWIDGET_TAPPED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MyWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's context needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
