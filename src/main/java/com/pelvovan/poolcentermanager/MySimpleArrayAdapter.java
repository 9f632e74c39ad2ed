/*
 * Lists an array of strings, building a new row for each position from list_item2. The row's name
 * is the string, its description is a fixed text, and its ball image depends on how the string
 * starts.
 */
package com.pelvovan.poolcentermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;

	public MySimpleArrayAdapter(Context context, String[] values) {
		super(context, R.layout.rowlayout, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so a new row is inflated for every call; the rowlayout passed to
		// super is not used here.
		View rowView = inflater.inflate(R.layout.list_item2, parent, false);
		ImageView img_foto = (ImageView) rowView.findViewById(R.id.img_foto);

		TextView txt_jogador = (TextView) rowView.findViewById(R.id.txt_jogador);
		TextView txt_descricao = (TextView) rowView
				.findViewById(R.id.txt_descricao);

		txt_jogador.setText(values[position]);
		txt_descricao.setText("4 a 6 de Março");
		String s = values[position];
		// A string starting with any of these three prefixes gets bola_10_2; every other string
		// gets bola_9_2.
		if (s.startsWith("Windows7") || s.startsWith("iPhone")
				|| s.startsWith("Solaris")) {
			img_foto.setImageResource(R.drawable.bola_10_2);
		} else {
			img_foto.setImageResource(R.drawable.bola_9_2);
		}

		return rowView;
	}
}
