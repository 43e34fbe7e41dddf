/*
 * Feeds spinners from string arrays. The closed spinner shows items[position]. The open list shows
 * the matching dropItems entry when that array was given, and items otherwise. Both views come
 * from the spinner_text layout, whose TextView with id text1 gets the string.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.game.wifiwebcam2.R;

public final class StringSpinnerAdapter extends ArrayAdapter {
   public final String[] items;
   public final Context context;
   public final int layoutId;
   /**
    * Stays null with the first constructor. When set, it is indexed by the same positions as
    * items, so it must be at least as long.
    */
   public String[] dropItems;

   public StringSpinnerAdapter(Context context, String[] items) {
      super(context, R.layout.spinner_text, items);
      this.items = items;
      this.context = context;
      layoutId = R.layout.spinner_text;
   }

   public StringSpinnerAdapter(Context context, String[] items, String[] dropItems) {
      super(context, R.layout.spinner_text, items);
      this.items = items;
      this.dropItems = dropItems;
      this.context = context;
      layoutId = R.layout.spinner_text;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Text is set only on a freshly inflated row.
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater)
                 context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(layoutId, parent, false);
         ((TextView) convertView.findViewById(android.R.id.text1)).setText(items[position]);
      }
      return convertView;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // Every call inflates a new row; convertView is never reused here.
      LayoutInflater inflater = (LayoutInflater)
              context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(layoutId, parent, false);
      TextView textView = (TextView) view.findViewById(android.R.id.text1);
      String text = (dropItems != null) ? dropItems[position] : items[position];
      textView.setText(text);
      return view;
   }
}
