/*
 * Adapts a list of invitee maps to ListView rows showing an optional uppercase group heading, the
 * invitee's name, an optional photo and a send checkbox whose icon reflects the invitation's
 * status. setEnviar writes the "envia" flag into the same maps getView reads, and getData returns
 * that list itself, so the caller sees the choices made. getTextSMS reads the message from the
 * first row, so it needs a non-empty list.
 */
package com.pelvovan.poolcentermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrayAdapterSmsConvites extends BaseAdapter {
	Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    /**
     * Replaced on each getView call by the map of the row being drawn.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    private GlobalClass mglobalVariable;    
    String _URL;
    String _CODIGO;
    String _GESTOR;
    int _DENSITY;
    boolean _FOTOS;    

    public ArrayAdapterSmsConvites(Context context, ArrayList<HashMap<String, String>> arraylist, int density, boolean fotos, String url, GlobalClass globalVariable, String codigo, String gestor) {
        this.context = context;
        data = arraylist;
        _DENSITY = density;
        _FOTOS = fotos;
		_CODIGO = codigo;
		_GESTOR = gestor;
        mglobalVariable = globalVariable;        
    }  
    
	/**
	 * Stored as "1" or "0"; getView ticks the box only for "1".
	 */
	public void setEnviar(int position, boolean enviar) {
		if (enviar)
			data.get(position).put("envia", "1");
		else
			data.get(position).put("envia", "0");
	}  

	public ArrayList<HashMap<String, String>> getData() {
		return data;
	}
	
	public String getTextSMS() {
		return data.get(0).get("mensagem");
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
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.list_item_sms_convites, parent, false);
        
        resultp = data.get(position);
        
        Boolean gr = true;
        
        TextView txtGrupoJogo;
        TextView txtJogador;        
        ImageView imgFoto;
        CheckBox chkEnviar;
        
        txtGrupoJogo = (TextView) itemView.findViewById(R.id.txt_grupo_jogos);
        txtJogador = (TextView) itemView.findViewById(R.id.txt_jogador);        
        imgFoto = (ImageView) itemView.findViewById(R.id.img_foto);
        
        
        // An empty "obs" hides the heading with GONE so it takes no space; a missing key makes
        // equals throw on null.
        if( !resultp.get("obs").equals("") ) {
        	txtGrupoJogo.setText((resultp.get("obs")).toUpperCase());
        }
        else
        {
            txtGrupoJogo.setVisibility(View.GONE);
        }
        
        
        chkEnviar = (CheckBox) itemView.findViewById(R.id.chk_enviar);        
        
        String envia = resultp.get("envia");
        
        if( resultp.get("envia").equals("0") )
        	gr = false;
        else
        	gr = true;

        chkEnviar.setChecked(envia.equals("1"));
    	// Only "0", "1" and "2" set an icon; other values leave the checkbox without one.
    	if(resultp.get("mensagem_recebida").equals("1")) 
    		chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_green, 0);
    	else if(resultp.get("mensagem_recebida").equals("2"))
    		chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_yellow, 0);
    	else if (resultp.get("mensagem_recebida").equals("0")) 
    		chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_red, 0);

        String id_facebook = resultp.get("id_facebook");        
        // Rows here carry the name under "nome", unlike the welcome adapter's "jogador" key.
        String jogador = resultp.get("nome");
                
        txtJogador.setText(resultp.get("nome"));
        
        if( _FOTOS ) {
        	jogador = resultp.get("nome");
        	// Only when photos are enabled are prefixed ids, e.g. codigo "12" giving
        	// "_torneio_12", passed with the photo view to GlobalClass.SetImagemJogador.
        	String torneio_id = "_torneio_"+_CODIGO;
        	String gestor_id = "_gestor_"+_GESTOR;        	
        	mglobalVariable.SetImagemJogador(imgFoto, id_facebook, jogador, _DENSITY, torneio_id, gestor_id);
        }
        
        return itemView;
    }    

}
