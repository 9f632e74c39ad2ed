/*
 * Builds one row view per map in the shared list for a ListView, copying the map's "codigo",
 * "nome" and "descricao" values into the row's code, name and description text views. getCount and
 * getItem read that same list directly, and an item's id is simply its position.
 */
package com.pelvovan.poolcentermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the quadros list. Rows use the keys "codigo", "nome" and "descricao"; the row keeps
 * the code in its hidden "codigo" view, which the row tap reads back.
 */
public class ArrayAdapterQuadros extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    /**
     * Overwritten by each getView call with that row's map, so it only ever holds the row drawn
     * last.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();

    public ArrayAdapterQuadros(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // A new row is inflated on every call and convertView is not used. Passing parent with
        // attach set to false gives the row the parent's layout params without adding it to the
        // parent.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.list_item2, parent, false);
        resultp = data.get(position);
        TextView txtCodigo = (TextView) itemView.findViewById(R.id.codigo);
        TextView txtNome = (TextView) itemView.findViewById(R.id.txt_jogador);
        TextView txtDescricao = (TextView) itemView.findViewById(R.id.txt_descricao);
        txtCodigo.setText(resultp.get("codigo"));
        txtNome.setText(resultp.get("nome"));
        txtDescricao.setText(resultp.get("descricao"));
        return itemView;
    }
}
