/*
 * Holds the data for one checkable list row: a text value, title, memo, image ID, downloaded flag,
 * checked state and a bitmap list, each read and written through a plain setter and getter.
 * CheckboxListItemAdapter reads the checked state and the text value to draw a row, and writes the
 * checked state back when the box is toggled.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.graphics.Bitmap;

import java.util.ArrayList;

// チェックボックスリストアイテムのデータ格納クラス
public class CheckBoxListData {

    /**
     * Starts as an empty string, while textData_ has no initializer and stays null until
     * setTextData is called.
     */
    private String keyDate_ = "";
    private String textData_, textTitle_, textMemo_;
    private int imageID_;
    private boolean bDownloaded_;
    private boolean bChecked_;
    public  ArrayList<Bitmap> mImageList;

    /**
     * Sets defaults: empty title and memo, image ID 0, downloaded true and an empty bitmap list;
     * bChecked_ keeps Java's default of false.
     */
    public CheckBoxListData() {
        textTitle_ = textMemo_ = "";
        imageID_ = 0;
        bDownloaded_ = true;

        mImageList = new ArrayList<Bitmap>();
    }

    // アクセッサ、セッター
    public void setChecked(boolean bState)     { bChecked_ = bState; }
    public boolean getChecked()                { return bChecked_; }
    public void setKeyDate(String text)        { keyDate_ = text; }
    public void setTextData(String text)       { textData_ = text; }
    public void setTextTitle(String text)      { textTitle_ = text; }
    public void setTextMemo(String text)       { textMemo_ = text; }
    public void setImageID(int id)             { imageID_ = id; }
    public void setDownloaded(boolean bLoaded) { bDownloaded_ = bLoaded; }

    public String getKeyDate()   { return keyDate_; }
    public String getTextData()  { return textData_; }
    public String getTextTitle(){ return textTitle_; }
    public String getTextMemo()  { return textMemo_; }
    public int getImageID()      { return imageID_; }
    public boolean getDownloaded(){ return bDownloaded_; }
}
