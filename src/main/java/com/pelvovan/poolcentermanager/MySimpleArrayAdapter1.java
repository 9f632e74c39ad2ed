/*
 * Hands ArrayAdapter no items, so the count is 0 unless items are added later through add. Each
 * getView call inflates an empty list_item2 row with no data in it.
 */
package com.pelvovan.poolcentermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MySimpleArrayAdapter1 extends ArrayAdapter<String> {
	private final Context context;

	public MySimpleArrayAdapter1(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		super(context, R.layout.list_item2);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item2, parent, false);

		return rowView;
	}

}
