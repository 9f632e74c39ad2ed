/*
 * Adapts a list of game maps, each pairing two players, to ListView rows with both names, phone
 * icons, per-player SMS counts, an optional group heading, the game description and one message
 * status icon. incSmsEnviadosJogador bumps one player's count and atualizaSmsEnviadosJogo bumps
 * the game count and rewrites "mensagem_recebida" as the sum of both players' counts; getView then
 * derives the status icon from those same keys. Every method works on the maps of the list passed
 * in, which getData returns as is.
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

public class ArrayAdapterSmsJogos extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    HashMap<String, String> resultp = new HashMap<String, String>();
    private GlobalClass mglobalVariable;    
    
    String _CODIGO;
    String _GESTOR;
    int _DENSITY;
    boolean _FOTOS;

    public ArrayAdapterSmsJogos(Context context, ArrayList<HashMap<String, String>> arraylist, int density, boolean fotos, GlobalClass globalVariable, String codigo, String gestor) {
        this.context = context;
        data = arraylist;
        _DENSITY = density;
        _FOTOS = fotos;        
		_CODIGO = codigo;
		_GESTOR = gestor;
        mglobalVariable = globalVariable;        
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
    
	/**
	 * jogador_id 1 selects the first player; every other value, 0 or 3 included, updates the
	 * second. An empty count counts as zero, so "" becomes "1".
	 */
	public void incSmsEnviadosJogador(int position, int jogador_id) {
		int new_sms;
		
		if( jogador_id == 1 ) {
			String old_sms1 = data.get(position).get("sms_enviados1");
			if( old_sms1.equals("") )
				old_sms1 = "0";
			
			  
			new_sms = Integer.parseInt(old_sms1) + 1;

			data.get(position).put("sms_enviados1", Integer.toString(new_sms));
		}
		else
		{
			String old_sms2 = data.get(position).get("sms_enviados2");
			if( old_sms2.equals("") )
				old_sms2 = "0";
			
			  
			new_sms = Integer.parseInt(old_sms2) + 1;

			data.get(position).put("sms_enviados2", Integer.toString(new_sms));
			
		}	
	}
	
	/**
	 * Adds one to "sms_enviados" and sets "mensagem_recebida" to sms_enviados1 plus sms_enviados2,
	 * treating empty values as zero; e.g. "2" and "" give "2". The per-player counts are read as
	 * they stand, so a send is included in the sum only if incSmsEnviadosJogador ran before this.
	 */
	public void atualizaSmsEnviadosJogo(int position) {
		String old_sms_jogo = data.get(position).get("sms_enviados");
		String old_sms1 = data.get(position).get("sms_enviados1");
		String old_sms2 = data.get(position).get("sms_enviados2");
		
		if( old_sms_jogo.equals("") )
			old_sms_jogo = "0";
			
		if( old_sms1.equals("") )
			old_sms1 = "0";
		
		if( old_sms2.equals("") )
			old_sms2 = "0";
		
		int new_sms_jogo = Integer.parseInt(old_sms_jogo) + 1;
		int new_recebidos = Integer.parseInt(old_sms1) + Integer.parseInt(old_sms2);
		
		data.get(position).put("sms_enviados", Integer.toString(new_sms_jogo));
		data.get(position).put("mensagem_recebida", Integer.toString(new_recebidos));
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.list_item_sms_jogos, parent, false);
        
        resultp = data.get(position);
        
        TextView txtJogador1;
        TextView txtJogador2;
        TextView txtNumSMS1;
        TextView txtNumSMS2;
        
        ImageView imgFoto1;
        ImageView imgFoto2;
        ImageView imgSMS;
        
        txtJogador1 = (TextView) itemView.findViewById(R.id.txt_jogador1);
        txtJogador2 = (TextView) itemView.findViewById(R.id.txt_jogador2);
        txtNumSMS1 = (TextView) itemView.findViewById(R.id.txt_num_sms1);
        txtNumSMS2 = (TextView) itemView.findViewById(R.id.txt_num_sms2);        
        imgFoto1 = (ImageView) itemView.findViewById(R.id.img_foto1);
        imgFoto2 = (ImageView) itemView.findViewById(R.id.img_foto2);
        imgSMS = (ImageView) itemView.findViewById(R.id.img_sms);
        
        String telemovel1 = resultp.get("telemovel1");
        String telemovel2 = resultp.get("telemovel2");
        
        ImageView imgTelemovel1 = (ImageView) itemView.findViewById(R.id.img_telemovel1);
        ImageView imgTelemovel2 = (ImageView) itemView.findViewById(R.id.img_telemovel2);
        
        // Checked in order: no phone for either player gives red; status "2" or both counts other
        // than "0" gives green; status "1" or either count other than "0" gives yellow; else "0"
        // gives red and any other value keeps the layout image. For example counts "1" and "0"
        // with status "1" give yellow, while "2" and "0" summed to status "2" give green.
        if( telemovel1.equals("") && telemovel2.equals("") )
        	imgSMS.setImageResource(R.drawable.ic_mensagem_red);
        else if( resultp.get("mensagem_recebida").equals("2") || !(resultp.get("sms_enviados1").equals("0") || resultp.get("sms_enviados2").equals("0")) ) {
        	imgSMS.setImageResource(R.drawable.ic_mensagem_green);        	
        }
        else if( resultp.get("mensagem_recebida").equals("1") || !(resultp.get("sms_enviados1").equals("0") && resultp.get("sms_enviados2").equals("0")) ) {
        	imgSMS.setImageResource(R.drawable.ic_mensagem_yellow);        	
        }
        else
        {
        	if( resultp.get("mensagem_recebida").equals("0") )
        		imgSMS.setImageResource(R.drawable.ic_mensagem_red);
        }
        
        // Without a phone the player gets the red phone and a blank count; with one, a count of
        // "0" shows blank text and the default phone image, while any other count shows the number
        // and the green phone.
        if( telemovel1.equals("") ) {
        	imgTelemovel1.setImageResource(R.drawable.ic_phone_red);
        	txtNumSMS1.setText("");
        }
        else
        {
        	String num_sms1 = resultp.get("sms_enviados1");
        	if (num_sms1.equals("0"))
        		txtNumSMS1.setText("");
        	else
        		txtNumSMS1.setText(num_sms1);
        	if (!num_sms1.equals("0")) {        		
        		imgTelemovel1.setImageResource(R.drawable.ic_phone_green);
        	}
        }

        // Same rules for the second player, read from the keys ending in "2".
        if( telemovel2.equals("") ) {
        	imgTelemovel2.setImageResource(R.drawable.ic_phone_red);
        	txtNumSMS2.setText("");
        }
        else
        {
        	String num_sms2 = resultp.get("sms_enviados2");
        	if (num_sms2.equals("0"))
        		txtNumSMS2.setText("");
        	else
        		txtNumSMS2.setText(num_sms2);
        	if (!num_sms2.equals("0")) {        		
        		imgTelemovel2.setImageResource(R.drawable.ic_phone_green);
        	}
        }
        
        TextView txtDescricaoJogo;
        TextView txtGrupoJogo;
        
        txtDescricaoJogo = (TextView) itemView.findViewById(R.id.txt_descricao_jogo);
        txtGrupoJogo = (TextView) itemView.findViewById(R.id.txt_grupo_jogos);
        
        String id_fb1 = resultp.get("id_fb1");
        String id_fb2 = resultp.get("id_fb2");        
        String jogador1 = resultp.get("jogador1");
        String jogador2 = resultp.get("jogador2");
                
        txtJogador1.setText(resultp.get("jogador1"));
        txtJogador2.setText(resultp.get("jogador2"));
        txtDescricaoJogo.setText(resultp.get("descricao"));
        
        // An empty "obs" hides the group heading with GONE; otherwise it shows in uppercase.
        if( !resultp.get("obs").equals("") ) {
            txtGrupoJogo.setText((resultp.get("obs")).toUpperCase());        	
        }
        else
        {
            txtGrupoJogo.setVisibility(View.GONE);
        }

        
        if( _FOTOS ) {
        	jogador1 = resultp.get("jogador1");
        	jogador2 = resultp.get("jogador2");
        	// Both photos share the tournament and manager ids, e.g. codigo "12" gives
        	// "_torneio_12".
        	String torneio_id = "_torneio_"+_CODIGO;
        	String gestor_id = "_gestor_"+_GESTOR;        	
        	mglobalVariable.SetImagemJogador(imgFoto1, id_fb1, jogador1, _DENSITY, torneio_id, gestor_id);
        	mglobalVariable.SetImagemJogador(imgFoto2, id_fb2, jogador2, _DENSITY, torneio_id, gestor_id);
        }
        
        return itemView;
    }    

}
