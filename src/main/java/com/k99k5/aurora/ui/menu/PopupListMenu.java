/*
 * Builds a focusable pop-up window that holds a list of strings, then shows it at a point measured
 * from an anchor view. setup must run before showAt, because showAt reads the anchor and the
 * window that setup stores. A tap on a row closes the pop-up first and then calls the listener
 * with that row.
 */
package com.k99k5.aurora.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.k99k5.aurora.util.UiUtils;

import java.util.List;

/** A pop-up list of items shown at a touch point of an anchor view. */
public class PopupListMenu {
    public interface OnItemClickListener {
        /** position is the tapped row of the list, index the item it shows. */
        void onItemClick(View view, int position, int index);
    }

    View anchor;
    PopupWindow popupWindow;

    public void setup(Context context, View anchor, List<String> items, final OnItemClickListener listener) {
        this.anchor = anchor;
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        // The window is 200 dp wide and just tall enough for its rows. The final true makes it
        // focusable, so it takes touch and key input while it is shown.
        popupWindow = new PopupWindow(listView, UiUtils.dpToPx(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Both arguments receive the same list position, so position and index are equal
                // on every call from here.
                listener.onItemClick(view, position, position);
            }
        });
    }

    public void showAt(float x, float y) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x and y are offsets from the anchor's top-left corner on screen, so adding them gives
        // screen coordinates. For example, an anchor at (0, 120) and a touch at (30.7, 40) place
        // the pop-up at (30, 160); the int casts drop the fractions.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + (int) x, location[1] + (int) y);
    }
}
