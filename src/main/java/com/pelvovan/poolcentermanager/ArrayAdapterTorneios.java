/*
 * Adapts a list of tournament maps to ListView rows showing code, manager, name, date, manager
 * account, refresh time and game type, plus an image. The image first comes from a drawable chosen
 * by the "modalidade" code, then GlobalClass.SetImagemTorneio is handed the view when a manager is
 * set. The closed-registration value rides on the name view's tag rather than in visible text.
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

public class ArrayAdapterTorneios extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    HashMap<String, String> resultp = new HashMap<String, String>();
    private GlobalClass mglobalVariable;

    public ArrayAdapterTorneios(Context context, ArrayList<HashMap<String, String>> arraylist, GlobalClass globalVariable) {
        this.context = context;
        data = arraylist;
        mglobalVariable = globalVariable;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for every position, and getItemId below returns 0, so code needing a row has to
     * read it from the list passed to the constructor.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.list_item_torneios, parent, false);
        // Each call inflates a fresh row and reads the map at this position.
        resultp = data.get(position);
        TextView txtCodigo = (TextView) itemView.findViewById(R.id.codigo);
        TextView txtGestor = (TextView) itemView.findViewById(R.id.gestor);
        TextView txtTorneio = (TextView) itemView.findViewById(R.id.txt_torneio);
        TextView txtObs = (TextView) itemView.findViewById(R.id.txt_descricao);
        ImageView img_foto = (ImageView) itemView.findViewById(R.id.img_foto);
        TextView txtContaGestor = (TextView) itemView.findViewById(R.id.conta_gestor);
        TextView txtRefreshTime = (TextView) itemView.findViewById(R.id.refresh_time);
        TextView txtModalidade = (TextView) itemView.findViewById(R.id.modalidade);
        txtCodigo.setText(resultp.get("codigo"));
        txtGestor.setText(resultp.get("gestor"));
        txtTorneio.setText(resultp.get("nome"));
        // Kept as the tag so code holding only this view can read it back with getTag.
        txtTorneio.setTag(resultp.get("inscricoes_fechadas"));
        txtObs.setText(resultp.get("data"));
        txtContaGestor.setText(resultp.get("conta_gestor"));
        txtRefreshTime.setText(resultp.get("refresh_time"));
        txtModalidade.setText(resultp.get("modalidade"));
        // These reads feed the checks below; a missing "modalidade", "gestor" or "conta_gestor"
        // makes equals throw NullPointerException.
        String modalidade = resultp.get("modalidade");
        String gestor = resultp.get("gestor");
        String codigo = resultp.get("codigo");
        String contagestor = resultp.get("conta_gestor");
        // Only "8", "9", "10" and "501" pick a drawable; any other code keeps the layout's image.
        if(modalidade.equals("8")){
            img_foto.setImageResource(R.drawable.bola_8_2);
        }
        else if (modalidade.equals("9")){
            img_foto.setImageResource(R.drawable.bola_9_2);
        }
        else if (modalidade.equals("10")){
            img_foto.setImageResource(R.drawable.bola_10_2);
        }
        else if (modalidade.equals("501")){
            img_foto.setImageResource(R.drawable.dardos);
        }
        // With a manager set, the account is appended after an underscore when present, so "g1"
        // and "7" give "g1_7"; SetImagemTorneio runs after the drawable choice above, so an image
        // it sets replaces that one.
        if (!gestor.equals("")) {
            if (!contagestor.equals(""))
                gestor = String.join("_", gestor, contagestor);
            mglobalVariable.SetImagemTorneio(img_foto, codigo, gestor);
        }
        return itemView;
    }
}
