/*
 * Robolectric tests of SettingsActivity, its style list adapter SelectListTemplateAdapter and
 * CheckboxListItemAdapter. They share the default SharedPreferences with the code under test: keys
 * such as template_index_key are written before a screen opens, and template_index_key and
 * imagePaths_key are read back after clicks. The preview is checked both by idling the main looper
 * and by drawing it into a bitmap, reusing MyAppWidgetProviderTest.draws to count layers.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, its style list and the checkbox list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * A row with the given text and any thumbnail drawable.
     */
    private static CheckBoxListData item(String text) {
        CheckBoxListData data = new CheckBoxListData();
        data.setTextData(text);
        data.setImageID(R.drawable.thum_tmp001);
        return data;
    }

    @Test
    public void settingsShowThePreferencesALivePreviewAndAnUpButton() {
        SettingsActivity activity = open();

        // The action bar shows an up button.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        SwitchPreferenceCompat hand = fragment.findPreference("customize_hand_key");
        SeekBarPreference hue = fragment.findPreference("color_hue_key");
        // With no stored preferences, the hand switch is on and the hue sits at 50 of 100.
        assertTrue(hand.isChecked());
        assertEquals(50, hue.getValue());
        assertEquals(100, hue.getMax());

        // The third child of the settings layout is the live preview.
        View preview = ((LinearLayout) activity.findViewById(R.id.layoutSetting)).getChildAt(2);
        assertTrue(preview instanceof MyImageView);
        // Clearing first means only a redraw during the next second can set the flag.
        shadowOf(preview).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(preview).wasInvalidated());

        // Changes made through the preferences reach the next draw: hue 20 lands in MyConfig, and
        // with hands off three layers are drawn.
        hand.setChecked(false);
        hue.setValue(20);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        assertEquals(20, MyConfig.nPrevHue);
        assertEquals(3, MyAppWidgetProviderTest.draws(drawn));
    }

    @Test
    public void tappingAStyleRowStoresItChecksItAndTheNextDrawUsesIt() {
        // An index stored before opening must show as the checked third row, labelled "Style 3".
        settings.edit().putInt("template_index_key", 2).commit();
        SettingsActivity activity = open();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(5, list.getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(((RadioButton) row.findViewById(R.id.radio_button)).isChecked());
        assertEquals("Style 3", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());

        // Tapping row 4 stores 4 and moves the check from row 2 to row 4.
        list.performItemClick(null, 4, 4);

        assertEquals(4, settings.getInt("template_index_key", -1));
        assertTrue(((RadioButton) list.getAdapter().getView(4, null, list).findViewById(R.id.radio_button)).isChecked());
        assertFalse(((RadioButton) list.getAdapter().getView(2, null, list).findViewById(R.id.radio_button)).isChecked());
        // loadBitmap reads the stored index, so the background now comes from style 4.
        MyThread.loadBitmap(context);
        assertEquals(0xFFBCAAA4, MyConfig.bmpBackgnd.getPixel(32, 32));
    }

    @Test
    public void aRowNotDownloadedShowsTheDownloadIconUntilItIsMarkedDownloaded() {
        CheckBoxListData data = item("");
        // Even when selected, a row not yet downloaded shows the download icon in place of its
        // radio button.
        data.setDownloaded(false);
        List<CheckBoxListData> items = new ArrayList<>();
        items.add(data);
        SelectListTemplateAdapter adapter = new SelectListTemplateAdapter(context, 0, items);
        adapter.setSelectedIndex(0);

        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageDownload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.radio_button).getVisibility());

        // After updateDownloadedItem, rebinding the same row view hides the icon and shows the
        // radio button.
        adapter.updateDownloadedItem();
        row = adapter.getView(0, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.imageDownload).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.radio_button).getVisibility());
    }

    @Test
    public void checkingARowAddsItsTextToTheImagePathsAndUncheckingRemovesIt() {
        List<CheckBoxListData> items = new ArrayList<>();
        items.add(item("a.png"));
        items.add(item("b.png"));
        ListView list = new ListView(context);
        list.setAdapter(new CheckboxListItemAdapter(context, 0, items));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a.png", ((TextView) row.findViewById(R.id.textMemoView)).getText().toString());
        CheckBox box = row.findViewById(R.id.check_box);
        // Checking a row adds its text to the stored image path set.
        box.performClick();
        assertEquals(Set.of("a.png"), settings.getStringSet("imagePaths_key", null));

        // The row now shows b, unchecked: rebinding it must not uncheck a.
        list.getAdapter().getView(1, row, list);
        assertEquals(Set.of("a.png"), settings.getStringSet("imagePaths_key", null));
        // The reused box now belongs to b: the first click adds b, the second removes it and
        // leaves a.
        box.performClick();
        assertEquals(Set.of("a.png", "b.png"), settings.getStringSet("imagePaths_key", null));
        box.performClick();
        // The default set only matters if the key were absent; a must still be stored.
        assertEquals(Set.of("a.png"), settings.getStringSet("imagePaths_key", new HashSet<String>()));
    }
}
