/*
 * Configuration screen that either finishes widget setup or asks the launcher to pin a new widget.
 * Which one depends on whether the launching intent carried a widget id. With an id, the set
 * button returns RESULT_OK with that id and closes. Without one, it asks the AppWidgetManager to
 * pin a MyAppWidgetProvider widget. The customize button shows a loaded interstitial ad and opens
 * SettingsActivity once it is dismissed; if no ad is ready, it shows an error dialog whose OK
 * opens settings instead. loadAd and the ad callbacks keep mInterstitialAd and mLastAdError
 * current, and onCreate also broadcasts ACTION_START_MY_ALARM to the provider.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import jp.norrilor.kurousa.android.app.AnalogCLockWidget.databinding.MyWidgetConfigureActivityBinding;

/**
 * The configuration screen for the {@link MyAppWidgetProvider MyAppWidgetProvider} AppWidget.
 */
public class MyWidgetConfigureActivity extends AppCompatActivity
{

    public static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * True only for a launch that carried a valid widget id; being static, it is shared by every
     * instance of this activity in the process, not just the current one.
     */
    private static boolean mLaunchWithWidgetID;
    private MyWidgetConfigureActivityBinding binding;

    EditText mAppWidgetText;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, which is how a launch
     * from the app icon is recognised.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private AdView mAdView = null;            // 広告処理
    /**
     * Holds an interstitial ready to show; null until onAdLoaded runs, and set back to null once
     * shown or failed so the same ad is never shown twice.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Filled as message plus " code:" plus code, so a failure with message "X" and code 3 becomes
     * "X code:3"; empty until the first failure.
     */
    private String mLastAdError = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        binding = MyWidgetConfigureActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets to keep the buttons reachable.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Cancelled is set first so backing out tells the host to discard the pending widget; only
        // the set button replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setTextLink();

        // The set button reads this flag later, so it must be decided here from the id parsed
        // above.
        mLaunchWithWidgetID = true;
        if( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            mLaunchWithWidgetID = false;        // 「ホーム画面にアイコン作成」ボタン起動
        }

        // 「ホーム画面にアイコン作成」ボタン
        final View setButton = findViewById(R.id.button_setwp);
        setButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppWidgetManager app_widget_manager;
                app_widget_manager = AppWidgetManager.getInstance(MyWidgetConfigureActivity.this);

                if( mLaunchWithWidgetID )
                {
                    // カスタマイズボタンから起動させるとこっちへ
                    Intent resultValue = new Intent();
                    // The host matches the result to the widget being added by this id, so it must
                    // be the same one received in the intent.
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    mLaunchWithWidgetID = false;    // ボタンを２度押された時、フラグを元に戻す
                    finish();
                }
                else
                {
                    ComponentName provider = new ComponentName(MyWidgetConfigureActivity.this,
                            MyAppWidgetProvider.class);
                    if (app_widget_manager != null) {
                        // The broadcast PendingIntent goes to the provider when the pin succeeds;
                        // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // repeated presses.
                        app_widget_manager.requestPinAppWidget(provider,
                                null,
                                PendingIntent.getBroadcast(
                                        MyWidgetConfigureActivity.this,
                                        0,
                                        new Intent(MyWidgetConfigureActivity.this,
                                                MyAppWidgetProvider.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                ));
                    }
                }
            }
        });

        //  Widget画像のカスタマイズボタンを押された時に動作
        final View customizeButton = findViewById(R.id.button_customize);
        customizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // 広告表示に移行
                if (mInterstitialAd != null) {
                    // What happens after the ad closes or fails is decided by the callback
                    // attached in setMyFullScreenContentCallback.
                    mInterstitialAd.show(MyWidgetConfigureActivity.this);
                } else {
                    // No ad is ready, so a new load starts for the next press while the dialog
                    // still lets the user reach settings.
                    loadAd();
                    AlertMessage_FailedAd();
                }
            }
        });

        // Loading starts as soon as the screen opens so an ad is likely ready by the time
        // customize is pressed.
        loadAd();

        // ALARM設定
        Intent alarmIntent = new Intent( MyWidgetConfigureActivity.this, MyAppWidgetProvider.class );
        alarmIntent.setAction(MyAppWidgetProvider.ACTION_START_MY_ALARM);
        // Explicit intent, so only MyAppWidgetProvider receives this action.
        sendBroadcast(alarmIntent);

    }

    @Override
    protected void onResume()
    {
        // 広告処理
        super.onResume();
        // Runs on every resume, so each return to this screen initializes the SDK again and
        // requests a new banner and a new interstitial.
        mAdView = findViewById(R.id.adView);
        if( mAdView != null)
        {
            // AdMob を表示する為にMobileAdsを初期化
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus)
                {
                    if(mAdView != null)
                    {
                        // Replaces any interstitial already held once the new one loads.
                        loadAd();

                        //新しい広告をロードするときに呼び出す
                        final AdRequest adRequest = new AdRequest.Builder()
                            .build();

                        // Keeps the banner's children from taking focus away from the screen's
                        // buttons.
                        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        mAdView.loadAd(adRequest);
                    }
                }
            });
        }
    }


    // 全画面広告のロード
    private void loadAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous; its outcome is visible only through mInterstitialAd and
        // mLastAdError when a callback below fires.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Attached right after loading so that dismissal or a show failure of this
                        // particular ad reaches the handlers below.
                        setMyFullScreenContentCallback();
                        Log.i("LOG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        mInterstitialAd = null;
                        mLastAdError = loadAdError.getMessage() + " code:" + loadAdError.getCode();
                    }
                });
    }


    /**
     * 全画面広告のコールバック設定
     */
    private void setMyFullScreenContentCallback()
    {
        if(mInterstitialAd == null)
            return;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
                // Reload before opening settings so the next customize press has an ad ready.
                loadAd();               // 広告の再ロード
                ShowSettingsActivity(); // SettingsActivity 表示
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
                // The failed ad is not shown again; the dialog tells this error and a new ad loads.
                mInterstitialAd = null;
                mLastAdError = adError.getMessage() + " code:" + adError.getCode();
                AlertMessage_FailedAd();
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });

    }

    private void ShowSettingsActivity()
    {
        // The explicit class is what selects the target, so the application context is enough to
        // build the intent.
        Intent intent = new Intent(getApplication(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the failure text followed by mLastAdError; pressing OK opens settings, so an ad
     * failure never blocks the customize flow.
     */
    private void AlertMessage_FailedAd()
    {
        // Create the text message with a string
        AlertDialog.Builder builder = new AlertDialog.Builder(MyWidgetConfigureActivity.this);
        // mLastAdError keeps the last load or show failure's text until a later failure overwrites it.
        builder.setMessage(getString(R.string.alert_failed_show_ad) + " "+mLastAdError).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ShowSettingsActivity();
                    }
                });
        builder.show();

    }

    // html 対応用
    private void setTextLink(){
        TextView tvWebsite = findViewById(R.id.textView_Website);
        tvWebsite.setLinksClickable(true);

        // The HTML is turned into a spanned link, and LinkMovementMethod makes a tap on it open
        // the link instead of doing nothing.
        tvWebsite.setText(HtmlCompat.fromHtml("<a href=\"https://play.google.com/store/apps/dev?id=0000000000000000000\">Check Other Apps</a>",HtmlCompat.FROM_HTML_MODE_COMPACT));

        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvPrivacy = findViewById(R.id.textView_Privacy);
        tvPrivacy.setLinksClickable(true);
        tvPrivacy.setText(HtmlCompat.fromHtml("<a href=\"http://privacy.example/Android/Privacy/\">Privacy Policy</a>",HtmlCompat.FROM_HTML_MODE_COMPACT));

        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
