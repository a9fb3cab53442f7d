/*
 * Binds each CheckBoxListData to a row holding a checkbox and a text view, reusing recycled row
 * views. Toggling a box sets the item's checked state and adds its text value to, or removes it
 * from, the string set stored under "imagePaths_key" in the default shared preferences. Rows
 * therefore stay in step with the item objects, and the stored set collects the text values of
 * every row ticked so far.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// チェックボックスリストアイテムを管理するアダプタ
public class CheckboxListItemAdapter extends ArrayAdapter<CheckBoxListData> {

    private List checked;
    private LayoutInflater mLayoutInflater;

    public CheckboxListItemAdapter(Context context, int textViewResourceId, List<CheckBoxListData> objects) {
        super(context, textViewResourceId, objects);
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckBoxListData item = getItem(position);

        if(null == convertView) {
            // A new row is inflated only when there is no recycled view to reuse; it is inflated
            // without a parent.
            convertView = mLayoutInflater.inflate(R.layout.check_listbox, null);
        }

        final CheckBox cb = convertView.findViewById(R.id.check_box);
        // The listener is detached before setChecked so that a recycled view's old listener cannot
        // fire for this row's state and write another item's value into the preferences.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.getChecked());
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // The item is fetched again by the position captured when the row was bound.
                CheckBoxListData item = getItem(position);
                item.setChecked(isChecked);

                // 表示したい画像をプリファレンスのセーブデータに加える
                //　isChecked = 追加、そうでない場合はリストの該当アイテムの取り消し
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                if( pref != null ) {
                    Set<String> val = pref.getStringSet("imagePaths_key", new HashSet<String>() );
                    // A value that is already in the set is not duplicated, and removing one that
                    // is absent changes nothing.
                    if(isChecked)
                        val.add(item.getTextData());
                    else
                        val.remove(item.getTextData());

                    // remove()とcommit()で一端削除する。
                    SharedPreferences.Editor editor = pref.edit();
                    // The write takes two commits: the first clears the key, the second stores
                    // val, so the stored set is replaced as a whole.
                    editor.remove("imagePaths_key");
                    editor.commit();

                    // 改めて処理し直し
                    editor.putStringSet("imagePaths_key", val);
                    editor.commit();
                }
            }
        });

        // テキストデータを表示
        TextView txtView = convertView.findViewById(R.id.textMemoView);
        // The label shows the same text value that the checkbox adds to or removes from the
        // preference set.
        txtView.setText(item.getTextData());

        return convertView;
    }
}
