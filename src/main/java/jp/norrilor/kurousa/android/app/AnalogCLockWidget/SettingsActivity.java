/*
 * Settings screen that hosts the preference fragment, a banner ad, an image preview and a template
 * selection list. The preview is a MyImageView linked to a HandlerMessage and inserted into the
 * layout. The chosen template is kept under "template_index_key" in the default SharedPreferences.
 * It is read in onCreate to preselect a row and written on each row tap. The list rows and their
 * radio state come from SelectListTemplateAdapter, which updateList builds.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private AdView mAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);      // 左の戻るボタン
        }

        // 広告処理
        mAdView = findViewById(R.id.adView2);

        // AdMob を表示する為にMobileAdsを初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });

        // The banner request is sent straight away; it does not wait for the initialization
        // callback above.
        if (mAdView != null) {
            //新しい広告をロードするときに呼び出す
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            mAdView.loadAd(adRequest);
        }

        LinearLayout layout = findViewById(R.id.layoutSetting);
        // 画像を表示
        MyImageView myImageView = new MyImageView(getApplicationContext());
        myImageView.setBackgroundColor(Color.rgb(20,20,20));
        HandlerMessage myMessage = new HandlerMessage();
        myMessage.setView(myImageView);

        LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                512);
        // Index 2 makes the preview the third child, so layoutSetting must already hold at least
        // two children; the height of 512 is in pixels.
        layout.addView(myImageView,2, LLparams);

        myMessage.sleep(0);         // myImageViewの再描画

        // list view
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if( prefs != null) {
            // Defaults to 0, so the first template is selected when nothing has been saved yet.
            int template = prefs.getInt("template_index_key", 0);
            ListView lv = findViewById(R.id.list_view);
            // Single-choice mode is set, but the checked radio shown in each row comes from the
            // adapter's own selected index.
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setOnItemClickListener(this);
            // 選択リスト更新
            updateList(lv, template);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;

        SelectListTemplateAdapter adapter = (SelectListTemplateAdapter)lv.getAdapter();
        // Updates the radio buttons right away, before the choice is saved.
        adapter.setSelectedIndex(position);

        // 個別インデックス選択
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if( prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("template_index_key", position);
            // commit writes synchronously, so the new index is stored before this method returns.
            editor.commit();
        }

    }

    private void updateList(ListView lv, int idx)
    {
        String[] templateNames = getResources().getStringArray(R.array.array_template_name);
        int[] templateImageID = {R.drawable.thum_tmp001, R.drawable.thum_tmp002, R.drawable.thum_tmp003,
                R.drawable.thum_tmp004, R.drawable.thum_tmp005};

        ArrayList<CheckBoxListData> listItems = new ArrayList<CheckBoxListData>();
        // The loop is bounded by the five image ids, so array_template_name needs at least five
        // entries; any extra names are ignored.
        for(int i = 0; i < templateImageID.length; i++)
        {
            CheckBoxListData data = new CheckBoxListData();
            data.setTextTitle(templateNames[i]);
            data.setImageID(templateImageID[i]);
            listItems.add(data);
        }

        // The adapter's getView inflates its own row layout, so the simple_list_item_1 passed here
        // does not shape the rows.
        SelectListTemplateAdapter la = new SelectListTemplateAdapter(this, android.R.layout.simple_list_item_1, listItems);
        // A saved index outside 0 to 4 matches no row, leaving every radio unchecked.
        la.setSelectedIndex(idx);

        lv.setAdapter(la);
    }
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Builds the preference screen from root_preferences; rootKey is passed through
            // unchanged.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
