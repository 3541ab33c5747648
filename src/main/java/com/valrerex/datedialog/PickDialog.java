/*
 * A Dialog with a title and a single ListView. Picking a row closes the dialog and passes the
 * position and text to the listener, and cancelling calls listener.onCancel. The ListView is
 * created in onCreate, which runs on show, so initListViewData only works after show.
 */
package com.valrerex.datedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 带标题的列表选择框：点选一项后回调 listener 并关闭。列表数据在 show() 之后用 initListViewData 填入。
 */
public class PickDialog extends Dialog {
	private String title;
	private PickDialogListener listener;
	private ListView listView;

	public PickDialog(Context context, String title, PickDialogListener listener) {
		super(context);
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		// The list is built in code rather than from a layout file.
		listView = new ListView(getContext());
		listView.setId(android.R.id.list);
		setContentView(listView);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	public void initListViewData(final ArrayList<String> items) {
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dismiss does not trigger the cancel listener, so a pick reaches only
				// onListItemClick.
				dismiss();
				listener.onListItemClick(position, items.get(position));
			}
		});
	}
}
