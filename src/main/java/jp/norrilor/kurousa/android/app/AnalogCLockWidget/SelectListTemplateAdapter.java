/*
 * Adapter that draws each CheckBoxListData as a row with a title, an image, and either a download
 * icon or a radio button depending on the item's downloaded flag. Which row is checked comes from
 * mSelectedIndex, not from the ListView's own checked state. setSelectedIndex and
 * updateDownloadedItem change that state and call notifyDataSetChanged so visible rows redraw.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * List Templateの選択リスト表示用アダプター
 */
public class SelectListTemplateAdapter extends ArrayAdapter<CheckBoxListData> {

    private LayoutInflater mLayoutInflater;
    /**
     * -1 matches no position, so no radio button is checked until setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    public SelectListTemplateAdapter(Context context, int textViewResourceId, List<CheckBoxListData> objects) {
        super(context, textViewResourceId, objects);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBoxListData item = getItem(position);
        View view = convertView;
        if (view == null) {
            // Recycled rows keep the previous item's state, which is why every visibility and
            // checked value below is set on each call.
            view = mLayoutInflater.inflate(R.layout.select_listbox_template, null);
        }

        boolean isDownloaded = item.getDownloaded();        // ダウンロードされているか？

        // 未ダウンロードならダウンロードアイコン、ダウンロード済みならラジオボタンを表示
        ImageView downloadImage = view.findViewById(R.id.imageDownload);
        downloadImage.setVisibility( isDownloaded ? View.GONE : View.VISIBLE);

        RadioButton radioButton = view.findViewById(R.id.radio_button);
        radioButton.setVisibility( isDownloaded ? View.VISIBLE : View.GONE);
        // The radio is checked only for the stored index, so selecting one row unchecks the rest
        // on the next redraw.
        radioButton.setChecked( position == mSelectedIndex );

        TextView textTitle = view.findViewById(R.id.textView);
        textTitle.setText(item.getTextTitle());

        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageResource(item.getImageID());

        return view;
    }

    void setSelectedIndex(int ind)
    {
        mSelectedIndex = ind;
        notifyDataSetChanged();
    }

    /**
     * ダウンロード済みを設定
     */
    public void updateDownloadedItem()
    {
        // Acts on the currently selected row; once marked downloaded, that row shows its radio
        // button in place of the download icon.
        CheckBoxListData item = getItem(mSelectedIndex);
        if( item != null) {
            item.setDownloaded(true);
            notifyDataSetChanged();
        }
    }
}
