/*
 * An in-app view that renders the same clock as the widget. Each onDraw loads the style's bitmaps
 * if needed, reads the hand style and hue from the default preferences, and draws through
 * MyThread.drawCanvas.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

public class MyImageView extends AppCompatImageView {

    private SharedPreferences mPref = null;

    public MyImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景画像・針画像の読込
        MyThread.loadBitmap(this.getContext());

        // プリファレンスから描画スタイル読込
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        // スタイルの設定
        boolean bStyle = true;
        int nHue = 50;    // 色相補正値
        // The defaults match those in MyThread.updateMyWidget: the second hand is shown and the
        // hue value is 50.
        if( pref != null ) {
            bStyle = pref.getBoolean("customize_hand_key", true);
            nHue = pref.getInt("color_hue_key", 50);
        }

        // キャンバスへの描画
        MyThread.drawCanvas(canvas, bStyle, nHue);
    }
}
