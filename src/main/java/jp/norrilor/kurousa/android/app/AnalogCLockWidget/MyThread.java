/*
 * Redraws one widget's analog clock once per second for five ticks and then ends; the provider
 * starts a new thread for each widget on every five-second alarm. Each tick reloads the four clock
 * bitmaps into MyConfig statics when the style changed or a reload was requested, draws the face
 * and hands through a hue filter onto a bitmap sized from the widget's options, and pushes it to
 * the widget with RemoteViews. setmContext must be called before start, and setFinish clears the
 * context to end the loop early. When at least four of the five ticks fail, the widget ID is
 * removed from the stored set, so later alarms start no thread for it.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MyThread extends Thread {

    /**
     * A null context is the stop signal for the loop in run.
     */
    private Context mContext = null;
    /**
     * Stays -1 until setmContext gives the thread a widget.
     */
    private int widgetID = -1;

    public void setmContext(Context context, int id) {
        mContext = context;
        widgetID = id;
    }

    /**
     * Only clears the context; the loop notices it at its next check and exits.
     */
    public void setFinish() {
        mContext = null;
    }

    public int getWidgetID() {
        return widgetID;
    }

    @Override
    public void run() {

        Context context = mContext;     // setFinish clears mContext; the registry below still needs it
        int nCheckCnt = 0;
        int nLoopCnt = 0;
        long nTime = 0;

        // Five ticks of about one second each fill the provider's five-second alarm period.
        int nCount = 5;
        while( (mContext != null)&&(nLoopCnt < nCount) ) {
            // 次の秒の区切りまで待機
            nTime = System.currentTimeMillis();
            // Sleeps until 1 ms past the next whole second; at a remainder of 250 ms it waits 751
            // ms, and the wait is always between 2 and 1001 ms.
            long nWait = 1001 - (nTime % 1000);
            try {
                // An interruption is ignored and the tick goes ahead.
                Thread.sleep(nWait);
            }
            catch(Exception e) {
                ;
            }

            // システムの時間を取得
            nTime = System.currentTimeMillis();

            // ウィジェットのアップデート
            if(mContext!=null) {
                // A failed tick is logged and counted, and the shared draw time is still updated.
                if(updateMyWidget(mContext) == false) {
                    Log.d("MyThread","updateMyWidget is failed WidgetID="+widgetID);
                    nCheckCnt++;
                }
                // 最後に時間を更新
                MyConfig.nPrevDrawTime = nTime;
            }
            else {
                break;
            }
            nLoopCnt++;
        }

        // 更新の失敗が続いた場合はウィジェットIDを登録から外す
        if(nCheckCnt >= nCount-1) {
            // プリファレンスの読込
            SharedPreferences pref = context.getSharedPreferences(MyAppWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE);
            // Four or more failures out of five count as a widget that no longer draws; the local
            // context copy is used because mContext may be null by now.
            Set<String> val = pref.getStringSet(MyAppWidgetProvider.PREF_NAME_WIDGETID, new HashSet<String>());
            val.remove(String.valueOf(widgetID));
            MyAppWidgetProvider.saveSetValues(pref, val);
        }
    }

    /**
     * Returns false when the widget reports no size or any clock bitmap is missing; otherwise it
     * pushes the drawn image and returns true.
     */
    public boolean updateMyWidget(Context context)
    {
        // プリファレンスから描画スタイル読込
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // スタイルの設定
        boolean bStyle = true;
        // The default of 50 matches the preference default read below.
        int nHue = 50;    // 色相補正値
        if( pref != null ) {
            // This flag decides whether drawCanvas draws the second hand.
            bStyle = pref.getBoolean("customize_hand_key", true);
            nHue = pref.getInt("color_hue_key", 50);
        }

        // Viewをインフレートします。
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_appwidget);

        // ビットマップのロード
        loadBitmap(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());

        // 画面サイズの取得
        final Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        // Any orientation other than portrait, including undefined, is treated as landscape.
        boolean isLandscape = orientation != Configuration.ORIENTATION_PORTRAIT;
        float dp = context.getResources().getDisplayMetrics().density;
        // Widget options give sizes in dp, which are scaled to pixels by density; 110 dp at
        // density 2.0 gives 220 px.
        int newWidth  = (int)(getWidgetWidth(appWidgetManager, isLandscape) * dp);
        int newHeight = (int)(getWidgetHeight(appWidgetManager, isLandscape) * dp);

        // A size of zero means the options lacked the key, so nothing is drawn and the tick counts
        // as a failure.
        if((newWidth > 0)&&(newHeight > 0)) {
            // ビットマップ
            Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 描画
            if( drawCanvas(canvas, bStyle, nHue) == false ) {
                // On failure the widget is not updated and keeps its last image.
                return false;
            }

            views.setImageViewBitmap(R.id.imageView, bitmap);
            // Only this thread's widget is updated, not every placed widget.
            appWidgetManager.updateAppWidget(widgetID, views);

            // ビットマップを解放
            bitmap.recycle();

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Loads the four clock bitmaps into MyConfig statics, which every thread shares. It skips the
     * work when the chosen style matches the last loaded index and MyConfig.bLoadedBitmap is set,
     * so clearing that flag, as onUpdate does, forces a reload.
     */
    public static void loadBitmap(Context context) {
        // プリファレンスから表示スタイル読込
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(pref == null) {
            return;
        }

        // Template indices 1 to 4 pick other assets; 0 and any other value keep the watch01 files.
        int nStyle = pref.getInt("template_index_key", 0);
        // 同じスタイルを読込済みなら何もしない
        if( nStyle == pref.getInt("loading_index_key", -1) && MyConfig.bLoadedBitmap ) {
            return;
        }
        Log.d("MyThread","load bitmaps styleID="+nStyle);

        String strBackgnd = "watch01.png";
        String strHand_H = "watch01_hand_h.png";
        String strHand_M = "watch01_hand_m.png";
        String strHand_S = "watch01_hand_s.png";

        // Styles 1 to 4 share the watch02 hands and differ only in their background image.
        switch(nStyle) {
            case 1:
                strBackgnd = "watch02.png";
                strHand_H = "watch02_hand_h.png";
                strHand_M = "watch02_hand_m.png";
                strHand_S = "watch02_hand_s.png";
                break;
            case 2:
                strBackgnd = "watch03.png";
                strHand_H = "watch02_hand_h.png";
                strHand_M = "watch02_hand_m.png";
                strHand_S = "watch02_hand_s.png";
                break;
            case 3:
                strBackgnd = "watch04.png";
                strHand_H = "watch02_hand_h.png";
                strHand_M = "watch02_hand_m.png";
                strHand_S = "watch02_hand_s.png";
                break;
            case 4:
                strBackgnd = "watch05.png";
                strHand_H = "watch02_hand_h.png";
                strHand_M = "watch02_hand_m.png";
                strHand_S = "watch02_hand_s.png";
                break;
            default:
                break;
        }

        // 画像の読込
        AssetManager as = context.getAssets();
        // An IOException stops the remaining loads; bitmaps decoded before it are already
        // replaced, and bLoadedBitmap is not set on this path.
        try {
            // 背景画像の読込
            {
                InputStream is = as.open(strBackgnd);
                // decodeStream yields null for data it cannot decode, and drawCanvas checks every
                // bitmap for null before drawing.
                MyConfig.bmpBackgnd = BitmapFactory.decodeStream(is);
                is.close();
            }

            // 時針
            {
                InputStream is = as.open(strHand_H);
                MyConfig.bmpHand_H = BitmapFactory.decodeStream(is);
                is.close();
            }

            // 分針
            {
                InputStream is = as.open(strHand_M);
                MyConfig.bmpHand_M = BitmapFactory.decodeStream(is);
                is.close();
            }

            // 秒針
            {
                InputStream is = as.open(strHand_S);
                MyConfig.bmpHand_S = BitmapFactory.decodeStream(is);
                is.close();
            }

            MyConfig.bLoadedBitmap = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // ロードの状態をプリファレンスに格納
        SharedPreferences.Editor editor = pref.edit();
        // The index is stored whether or not loading worked; a retry for the same index happens
        // only while bLoadedBitmap is false.
        editor.putInt("loading_index_key", nStyle);
        editor.commit();
    }

    /**
     * Draws the background and hands centred in the largest square that fits the canvas. It
     * returns false, drawing nothing, if any shared bitmap is null.
     */
    public static boolean drawCanvas(Canvas canvas, boolean bStyle, int nHue) {

        if( (MyConfig.bmpBackgnd == null)||
            (MyConfig.bmpHand_M == null)||
            (MyConfig.bmpHand_H == null)||
            (MyConfig.bmpHand_S == null)
        ) {
            return false;
        }

        Paint myPaint = new Paint();
        ColorMatrix colorMatrix  = new ColorMatrix();
        ColorMatrix colorMatrix2 = new ColorMatrix();

        ///////////////////////////////////////////////////////
        // 背景画像の表示

        // 画像サイズ取得
        int nWidth = MyConfig.bmpBackgnd.getWidth();
        // The whole background bitmap is the source rectangle and is stretched into the square
        // below.
        int nHeight= MyConfig.bmpBackgnd.getHeight();

        // 色相の変更が必要な場合
        if(MyConfig.nPrevHue != nHue) {
            // The hue matrix is rebuilt only when nHue differs from the last value used, and the
            // result is kept in MyConfig across calls.
            MyConfig.colorMatrix = MyConfig.colorDefault;

            // 補正値を色相角度に変換
            float fHue   = nHue * 3.2f - 102.3f;
            // nHue maps to an angle as nHue × 3.2 − 102.3; at 50 that is 57.7°, giving red cos
            // 57.7° ≈ 0.534, green cos(−62.3°) ≈ 0.465 and blue cos(−182.3°) < 0, clamped to 0. Of
            // three cosines 120° apart one is always at least 0.5, so fSumColor never reaches
            // zero.
            float fRed   = Math.max(0f, (float)Math.cos(fHue/360f*2f*Math.PI));
            float fGreen = Math.max(0f, (float)Math.cos((fHue-120f)/360f*2f*Math.PI));
            float fBlue  = Math.max(0f, (float)Math.cos((fHue-240f)/360f*2f*Math.PI));

            float fSumColor = fRed + fGreen + fBlue;

            // 色の変更
            MyConfig.colorMatrix[0]  = MyConfig.colorMatrix[6] =MyConfig.colorMatrix[12]=fRed/fSumColor;
            MyConfig.colorMatrix[1]  = MyConfig.colorMatrix[7] =MyConfig.colorMatrix[10]=fGreen/fSumColor;
            MyConfig.colorMatrix[2]  = MyConfig.colorMatrix[5] =MyConfig.colorMatrix[11]=fBlue/fSumColor;
            MyConfig.nPrevHue = nHue;
        }
        // 彩度の変更
        colorMatrix2.setSaturation(3.0f);
        // The hue matrix is copied in, and postConcat then applies the saturation boost of 3 after
        // the hue mix.
        colorMatrix.set( MyConfig.colorMatrix);
        // カラーマトリクスの作成
        colorMatrix.postConcat(colorMatrix2);

        // カラーマトリクス・マグニチュードフィルタ作成
        ColorMatrixColorFilter  cmcf = new ColorMatrixColorFilter(colorMatrix);
        // One paint, with this filter, is used for the background and every hand, so the hue shift
        // tints them all.
        myPaint.setColorFilter(cmcf);

        // 現在時刻の取得
        Calendar now = Calendar.getInstance();
        if(now == null) {
            return false;
        }
        // HOUR runs 0–11, so the % 12 below leaves it unchanged.
        int hour = now.get(Calendar.HOUR);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        // At 3:15:30 the second hand is at 180°, the minute hand at 90 + 3 = 93° and the hour hand
        // at 90 + 7.5 = 97.5°; the hour angle ignores seconds.
        float angleSecond = 6.0f * second;
        float angleMinute = 6.0f * minute + angleSecond / 60.0f;
        float angleHour   = 30.0f * (hour % 12) + minute / 2.0f;

        // 描画範囲はデバイスの画面によって異なる場合があるのでリサイズがいる
        int mx = canvas.getWidth();
        int my = canvas.getHeight();
        int oy = 0, ox = 0;     // 描画のオフセット
        int cvsSize = mx;       // 正方形での描画ということで縦横を合わせる
        if( mx > my ) { // 横長
            cvsSize = my;
            ox = (mx-my)/2;
        }
        else {
            oy = (my-mx)/2;
        }
        Rect srcRect = new Rect(0, 0, nWidth, nHeight);
        Rect dstRect = new Rect(ox, oy, ox + cvsSize, oy + cvsSize);
        // Each hand below rotates about the canvas centre, which is also the centre of this
        // square, so each hand image must be drawn centred on that point.
        canvas.drawBitmap(MyConfig.bmpBackgnd, srcRect, dstRect, myPaint);

        ///////////////////////////////////////////////////////
        // 時針

        // 回転を記憶
        canvas.save();
        // 回転　この時点ではまだ動かさない
        canvas.rotate(angleHour, mx/2, my/2);

        // 画像サイズ取得
        nWidth = MyConfig.bmpHand_H.getWidth();
        nHeight= MyConfig.bmpHand_H.getHeight();

        // 針全体の長さは72%で決め打ち
        int nHeightHand = (int)(cvsSize * 0.72f);
        int nWidthHand = (int)(nHeightHand * ((float)nWidth/nHeight));
        int ox2 = ox + (cvsSize-nWidthHand)/2;
        int oy2 = oy + (cvsSize-nHeightHand)/2;

        // 描画
        srcRect = new Rect(0, 0, nWidth, nHeight);
        dstRect = new Rect(ox2, oy2, ox2+nWidthHand, oy2+nHeightHand);
        canvas.drawBitmap(MyConfig.bmpHand_H, srcRect, dstRect, myPaint);

        // 回転の復旧
        canvas.restore();

        ///////////////////////////////////////////////////////
        // 分針

        // 回転を記憶
        canvas.save();
        // 回転　この時点ではまだ動かさない
        canvas.rotate(angleMinute, mx/2, my/2);

        // 画像サイズ取得
        nWidth = MyConfig.bmpHand_M.getWidth();
        nHeight= MyConfig.bmpHand_M.getHeight();

        // The minute hand reuses the hour hand's height and vertical offset; only its width and
        // horizontal offset are recomputed.
        nWidthHand = (int)(nHeightHand * ((float)nWidth/nHeight));
        ox2 = ox + (cvsSize-nWidthHand)/2;

        // 描画
        srcRect = new Rect(0, 0, nWidth, nHeight);
        dstRect = new Rect(ox2, oy2, ox2+nWidthHand, oy2+nHeightHand);
        canvas.drawBitmap(MyConfig.bmpHand_M, srcRect, dstRect, myPaint);

        // 回転の復旧
        canvas.restore();

        ///////////////////////////////////////////////////////
        // 秒針（秒針ありの場合のみ描画)

        if(bStyle == true) {

            // 回転を記憶
            canvas.save();
            // 回転　この時点ではまだ動かさない
            canvas.rotate(angleSecond, mx/2, my/2);

            // 画像サイズ取得
            nWidth = MyConfig.bmpHand_S.getWidth();
            nHeight= MyConfig.bmpHand_S.getHeight();

            // Same sizing as the minute hand, with the width taken from the second-hand bitmap's
            // aspect ratio.
            nWidthHand = (int)(nHeightHand * ((float)nWidth/nHeight));
            ox2 = ox + (cvsSize-nWidthHand)/2;

            // 描画
            srcRect = new Rect(0, 0, nWidth, nHeight);
            dstRect = new Rect(ox2, oy2, ox2+nWidthHand, oy2+nHeightHand);
            canvas.drawBitmap(MyConfig.bmpHand_S, srcRect, dstRect, myPaint);

            // 回転の復旧
            canvas.restore();
        }

        return true;
    }

    // ウィジェットのサイズ取得
    private int getWidgetWidth(@NonNull AppWidgetManager appWidgetManager, boolean isLandscape) {
        // In landscape a widget is widest at its maximum width, and in portrait at its minimum
        // width, so the size that matches the current orientation is chosen.
        return getWidgetSizeInDp(appWidgetManager, isLandscape ? "appWidgetMaxWidth" : "appWidgetMinWidth");
    }

    private int getWidgetHeight(@NonNull AppWidgetManager appWidgetManager, boolean isLandscape) {
        // Mirrors the width choice: landscape uses the minimum height and portrait uses the
        // maximum height.
        return getWidgetSizeInDp(appWidgetManager, isLandscape ? "appWidgetMinHeight" : "appWidgetMaxHeight");
    }

    private int getWidgetSizeInDp(@NonNull AppWidgetManager appWidgetManager, @NonNull String key) {
        // Reads the option for this thread's widget ID; a missing key yields 0, which
        // updateMyWidget treats as a failure.
        return appWidgetManager.getAppWidgetOptions(widgetID).getInt(key, 0);
    }
}
