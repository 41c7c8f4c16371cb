/*
 * Popup list of font family names taken from the fontsList string array. Each row is drawn in its
 * own typeface, with a check mark on the font given at construction. Tapping a row passes that
 * name to the FontListener. The check marks do not change, since currentFont is set only in the
 * constructor.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.R;

public class FontSelectView extends LinearLayout {

    private ListView fontList;

    private FontListener listener;

    private String currentFont;

    public FontSelectView(Context context, String currentFont) {
        super(context);

        this.currentFont = currentFont;

        init();
    }

    private void init(){
        fontList = new ListView(getContext());

        final String[] fonts = getResources().getStringArray(R.array.fontsList);

        // The simple_list_item_checked layout supplies a CheckedTextView with id text1, which
        // getView styles after the base adapter has bound the text.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_checked, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String font = getItem(position);
                View v = super.getView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                // Renders each name in the typeface it names, so the list previews the fonts.
                tv.setTypeface(Typeface.create(font, Typeface.NORMAL));

                // Both branches set the check state, so a recycled row never keeps the check from
                // an earlier position. A null currentFont leaves every row unchecked.
                if (font.equals(currentFont)) {
                    tv.setChecked(true);
                } else {
                    tv.setChecked(false);
                }
                return v;
            }
        };
        fontList.setAdapter(adapter);

        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Without a listener a tap does nothing.
                if(listener != null){
                    String font = adapter.getItem(i);

                    listener.onFont(font);
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(fontList, params);
    }

    public void setListener(FontListener newListener) {
        this.listener = newListener;
    }

    public interface FontListener {
        void onFont(String fontName);
    }
}
