/*
 * Feeds a list view with greeting strings, showing each on one line at a text size picked for the
 * screen orientation. setTexts must run with a non-null array before the list asks for rows, since
 * getCount reads texts directly; it stores the originals, builds a parallel array of display
 * strings and picks the pixel size. getView then inflates or recycles rows through the ViewHolder.
 * clear drops both arrays, so setTexts has to run again before the adapter is next queried.
 */
package com.nordelor.keyboard.keyboardmanage.datamanage;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.lezhuan.luckykeyboard.R;

public class GreetingsAdapter extends BaseAdapter{

    /**
     * The strings as given, which getItem returns; displayTexts holds the same entries at the same
     * indices with newlines flattened, and only getView reads it.
     */
    private String[] texts;
    private String[] displayTexts;
    /**
     * Size in raw pixels, which is why getView applies it with COMPLEX_UNIT_PX rather than sp.
     */
    private int textSize;



    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        if(position<0 || position>=texts.length){
            return null;
        }
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( displayTexts == null)
            return null;
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; its TextView lookup is
            // cached in a ViewHolder on the tag so reused rows skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.greetings_item, null);
            holder = new ViewHolder();
            holder.textView=(TextView)convertView.findViewById(R.id.greetings_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(displayTexts[position]);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        // Recycled rows may still carry selected or pressed state from their last use, so both are
        // reset on every bind.
        holder.textView.setSelected(false);
        holder.textView.setPressed(false);
        return convertView;
    }

    public void setTexts(String[] texts,boolean isLandscape) {
        if(texts == null)
            return;
        // The size is refreshed on every call, so passing a new orientation with the same texts
        // still updates the rows.
        updateTextSize(isLandscape);
        this.texts = texts;
        this.displayTexts = new String[this.texts.length];
        for(int i=0;i<this.texts.length;i++){
            String greeting = this.texts[i];

            // Each newline becomes a space, so "Happy\nNew Year" shows as "Happy New Year", while
            // getItem still returns the text with its line break.
            greeting = greeting.replaceAll("\n", " ");
            displayTexts[i]=greeting;
        }
    }

    private void updateTextSize(boolean isLandscape) {
        Context context = CoolKeyboardApplication.getInstance().getApplicationContext();
        // Landscape uses the greetings dimension; any other orientation uses the pad language list
        // dimension.
        if(isLandscape){
            textSize = context.getResources().getDimensionPixelSize(R.dimen.greetings_listview_item_text_size);
        }else{
            textSize = context.getResources().getDimensionPixelSize(R.dimen.pad_language_changed_listview_item_text_size);
        }
    }

    static class ViewHolder{
        TextView textView;
    }

    /**
     * Once both arrays are null, getView returns null and getCount fails, so the adapter must be
     * given texts again before reuse.
     */
    public void clear() {
        if (texts != null) {
            texts = null;
        }
        if(displayTexts != null){
            displayTexts = null;
        }
    }
}
