/*
 * A dropdown popup built once per ItemMenu from the item-menu layout. show places it below a view.
 * The listener can be changed between shows, since it is read only when the tap comes.
 */
package com.ixnevo.flow.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixnevo.flow.R;

/**
 * A popup under a row with one "not interested" action. A tap on it closes the popup and calls
 * the listener set at that time.
 */
public class ItemMenu {

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }

    private final PopupWindow popupWindow;
    private OnMenuClickListener listener;

    public ItemMenu(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.rozfeed_item_menu, null);
        // The last argument makes the popup focusable, so it takes focus and the Back key closes
        // it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.tv_not_interested).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that shows the menu again
                // finds it closed.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onMenuClick(v);
                }
            }
        });
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }
}
