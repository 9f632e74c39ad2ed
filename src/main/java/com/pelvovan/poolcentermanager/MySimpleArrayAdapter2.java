/*
 * Lists a list of string maps, one row per map, with getCount equal to the list size. getView puts
 * the map's "codigo", "nome" and "data" values into the row and picks a ball image from
 * "modalidade". getItem always returns null and getItemId always returns 0.
 */
package com.pelvovan.poolcentermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MySimpleArrayAdapter2 extends BaseAdapter {
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Replaced in every getView call, so after rendering it holds the map of the row drawn last.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	public MySimpleArrayAdapter2(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Declare Variables
		TextView codigo;
		TextView txt_jogador;
		TextView txt_descricao;
		ImageView modalidade;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so a new row is inflated every time.
		View itemView = inflater.inflate(R.layout.list_item2, parent, false);

		// Get the position
		resultp = data.get(position);
		codigo = (TextView) itemView.findViewById(R.id.codigo);
		txt_jogador = (TextView) itemView.findViewById(R.id.txt_jogador);

		txt_descricao = (TextView) itemView.findViewById(R.id.txt_descricao);
		modalidade = (ImageView) itemView.findViewById(R.id.img_foto);

		// Capture position and set to the TextViews
		codigo.setText(resultp.get("codigo"));
		txt_jogador.setText(resultp.get("nome"));
		txt_descricao.setText(resultp.get("data"));
		String img_mod= resultp.get("modalidade");
		// Only "8", "9" and "10" set an image; any other modality leaves the image from the
		// layout.
		if (img_mod.equals("8")) {
			modalidade.setImageResource(R.drawable.bola_8_2);
		} else if (img_mod.equals("9")) {
			modalidade.setImageResource( R.drawable.bola_9_2);
		} else if (img_mod.equals("10")) {
			modalidade.setImageResource( R.drawable.bola_10_2);
		}

		return itemView;
	}
}
