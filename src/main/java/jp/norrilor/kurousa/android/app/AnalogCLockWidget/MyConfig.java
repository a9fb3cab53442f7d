package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.graphics.Bitmap;

/**
 * 描画の共有状態: the clock bitmaps that MyThread.loadBitmap reads, and the colour matrix that
 * drawCanvas keeps for the last hue.
 */
public class MyConfig {

    public static boolean bLoadedBitmap = false;
    public static long nPrevDrawTime = 0;

    public static Bitmap bmpBackgnd = null;
    public static Bitmap bmpHand_H = null;
    public static Bitmap bmpHand_M = null;
    public static Bitmap bmpHand_S = null;

    // No hue setting is -1, so the first draw computes the matrix.
    public static int nPrevHue = -1;
    public static float[] colorMatrix = null;
    // The identity 4x5 colour matrix.
    public static float[] colorDefault = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0 };
}
