/*
 * Combines a text field with two buttons inflated from a layout: one opens a drop-down list under
 * the view and the other empties the field. Each open builds a new PopupWindow as wide as this
 * view and 200 dp tall around a shared adapter. Opening, item choice, dismissal and cancel are
 * reported through optional listeners. setDataSource refills the adapter, and getText and setText
 * read and write the field.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import digimagus.quabelio.acplug.R;

import java.util.List;

public class EditableSpinner extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * These package-visible fields are reachable by other classes in this package, such as the
     * helpers that receive this view.
     */
    EditText inputText;
    private ImageView spinnerButton;
    private ImageView cancelButton;
    private ListView historyList;
    HistoryMeshAdapter adapter;
    OnSpinnerItemClickListener itemClickListener;
    OnSpinnerDismissListener dismissListener;
    private OnSpinnerOpenListener openListener;
    private OnCancelInputListener cancelListener;

    public EditableSpinner(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private int dp2px(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    private void init() {
        // attachToRoot true adds the inflated views under this layout, so the lookups below search
        // this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.editable_spinner, this, true);
        inputText = (EditText) findViewById(R.id.ssid_name);
        spinnerButton = (ImageView) findViewById(R.id.spinner);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        spinnerButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // One adapter for the view's lifetime, shared by every popup opened later.
        adapter = new HistoryMeshAdapter(this, context);
    }


    private void showHistoryPopup() {
        // The width follows this view's current width, so the list lines up under the field.
        PopupWindow popupWindow = new PopupWindow(getWidth(), dp2px(200));
        View pop = LayoutInflater.from(context).inflate(R.layout.history_mesh_list_layout, null);
        historyList = (ListView) pop.findViewById(R.id.history_mesh_list);
        historyList.setAdapter(adapter);
        popupWindow.setContentView(pop);
        // Focusable and outside-touchable with a background drawable set lets a touch outside the
        // popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(this,0,0 , Gravity.CENTER);
        // The open listener fires only after the popup is shown; dismiss and item listeners are
        // attached afterwards, fresh for each popup.
        if (openListener != null) {
            openListener.onSpinnerOpen();
        }
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        historyList.setOnItemClickListener(new HistoryItemClickListener(this, popupWindow));
    }

    public String getText() {
        // Trimmed, so leading and trailing spaces are never returned.
        return inputText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spinner:
                showHistoryPopup();
                break;
            case R.id.cancel:
                // The field is cleared before the cancel listener runs, so the listener sees it
                // empty.
                inputText.setText("");
                if (cancelListener != null) {
                    cancelListener.onCancelInput();
                }
                break;
        }
    }

    public void setDataSource(List ssidList) {
        // historyList is set only when the popup first opens, so before that this call changes
        // nothing and the given list is not kept.
        if (historyList != null && adapter != null) {
            adapter.clear();
            // A null or empty list leaves the adapter empty after the clear.
            if (ssidList != null && !ssidList.isEmpty()) {
                adapter.addAll(ssidList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnCancelInputListener(OnCancelInputListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissSpinnerListener(OnSpinnerDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnOpenSpinnerListener(OnSpinnerOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setText(String ssid) {
        inputText.setText(ssid);
    }
}
