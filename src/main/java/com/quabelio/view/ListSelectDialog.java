package com.quabelio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.entities.StatusRecord;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog just like the Android alert dialog, featuring list items to select
 * and two selection confirmation items.
 */
public class ListSelectDialog extends Dialog implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	Context context;
	private String title;
	private TextView titleView;
	private SelectConfirmListener listener;
	List items = new ArrayList();
	private ListView listView;
	private TextView cancelView;
	private TextView confirmView;
	private SelectListAdapter adapter = new SelectListAdapter(this);

	/**
	 * When true, selecting an item deselects all other items; otherwise a
	 * click toggles the item.
	 */
	public boolean singleSelect = false;

	/**
	 * @param context
	 *            The context this dialog runs in.
	 * @param rid
	 *            Theme resource id.
	 * @param title
	 *            Title of the dialog.
	 */
	public ListSelectDialog(Context context, int rid, String title) {
		super(context, rid);
		this.title = title;
		this.context = context;
	}

	/**
	 * Needs the layout set in onCreate; before that, the findViewById calls return null.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.dialog_list);
		cancelView = (TextView) findViewById(R.id.cancel);
		confirmView = (TextView) findViewById(R.id.confirm);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		titleView.setText(title);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets singleSelect to false. Items must be StatusRecord instances, since onItemClick casts
	 * them.
	 */
	public void setItems(SelectConfirmListener listener, List items) {
		this.items = items;
		this.listener = listener;
		singleSelect = false;
	}

	public void setItems(SelectConfirmListener listener, List items,
			boolean singleSelect) {
		this.items = items;
		this.listener = listener;
		this.singleSelect = singleSelect;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Flags toggled by clicks are already written to the records, so cancel does not undo
			// them.
			dismiss();
			break;
		case R.id.confirm:
			// Passes the same list whose records were changed in place; setItems must have set a
			// listener before confirm is pressed.
			listener.onClick(this, items);
			dismiss(); 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_mode);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (singleSelect) {
			for (StatusRecord record : (List<StatusRecord>)items) {
				record.setActive(false);
			}
			((StatusRecord) items.get(position)).setActive(true);
		} else {
			if (((StatusRecord) items.get(position)).isActive()) {
				((StatusRecord) items.get(position)).setActive(false);
			} else {
				((StatusRecord) items.get(position)).setActive(true);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
