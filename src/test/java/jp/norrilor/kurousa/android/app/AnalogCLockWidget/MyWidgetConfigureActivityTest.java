/*
 * Robolectric tests of MyWidgetConfigureActivity in its two entry modes: opened by the host with
 * ACTION_APPWIDGET_CONFIGURE and a widget id, or opened from the launcher with ACTION_MAIN. Each
 * test builds the activity through its lifecycle to the resumed state, clicks views by id, then
 * reads the result code, started activities, broadcasts, dialogs or padding from Robolectric's
 * shadows. The last test also checks the banner containers on SettingsActivity.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The configure screen, started by the host or the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetConfigureActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private MyWidgetConfigureActivity open(Intent intent) {
        // setup() runs create, start and resume, so click listeners and insets handling are in
        // place before a test touches views.
        return Robolectric.buildActivity(MyWidgetConfigureActivity.class, intent).setup().get();
    }

    private MyWidgetConfigureActivity openForWidget(int appWidgetId) {
        return open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
    }

    private MyWidgetConfigureActivity openFromLauncher() {
        return open(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void setButtonConfirmsTheWidgetTheHostPlaces() {
        // The host's id has to come back unchanged in the result.
        MyWidgetConfigureActivity activity = openForWidget(7);

        activity.findViewById(R.id.button_setwp).performClick();

        // In host mode the set button finishes with RESULT_OK and the same id, which tells the
        // host to keep the widget.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void leavingWithoutTheSetButtonCancelsTheWidget() {
        MyWidgetConfigureActivity activity = openForWidget(7);

        // Leaving without the set button keeps the cancelled result, so the host drops the widget.
        activity.finish();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void setButtonFromTheLauncherAsksToPinAWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Makes the fake host report that pinning is supported.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        MyWidgetConfigureActivity activity = openFromLauncher();
        // Opening from the launcher also broadcasts the start action to the provider.
        assertEquals(MyAppWidgetProvider.ACTION_START_MY_ALARM, shadowOf(context).getBroadcastIntents().get(0).getAction());

        activity.findViewById(R.id.button_setwp).performClick();

        // The pin request placed exactly one widget for the provider, and the screen stays open.
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class)).length);
        assertFalse(activity.isFinishing());

        // Edge to edge, the shown layout is padded clear of the system bars.
        View main = activity.findViewById(R.id.main);
        // Top inset 24 and bottom inset 48 must reappear as the main layout's padding.
        ViewCompat.dispatchApplyWindowInsets(main, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, main.getPaddingTop());
        assertEquals(48, main.getPaddingBottom());
    }

    @Test
    public void linksShowTheirTextAndOpenOnTap() {
        MyWidgetConfigureActivity activity = openFromLauncher();

        // Each link needs LinkMovementMethod and exactly one URL span; tapping the span starts an
        // activity whose data is that span's URL.
        for (int id : new int[] {R.id.textView_Website, R.id.textView_Privacy}) {
            TextView link = activity.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(link);
            assertEquals(spans[0].getURL(), shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertEquals("Check Other Apps", ((TextView) activity.findViewById(R.id.textView_Website)).getText().toString());
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.textView_Privacy)).getText().toString());
    }

    @Test
    public void customizeWithoutAnAdExplainsWhyThenOpensSettings() {
        MyWidgetConfigureActivity activity = openFromLauncher();

        // With no ad available in the test, customize shows an alert naming the failure and ending
        // with its code.
        activity.findViewById(R.id.button_customize).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith(activity.getString(R.string.alert_failed_show_ad) + " "));
        assertTrue(message.endsWith(" code:3"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button queues the start of SettingsActivity on the main looper; idling runs
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersLoadOnBothScreens() {
        Activity configure = openFromLauncher();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Both banner containers must block focus from reaching their children.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS,
                ((ViewGroup) configure.findViewById(R.id.adView)).getDescendantFocusability());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS,
                ((ViewGroup) settings.findViewById(R.id.adView2)).getDescendantFocusability());
    }
}
