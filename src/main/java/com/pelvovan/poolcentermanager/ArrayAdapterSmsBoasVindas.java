/*
 * Adapts a list of per-player string maps to ListView rows, each showing the player's name, an
 * optional photo, a send checkbox, a phone status icon and a count of SMS sent. The caller changes
 * rows through setEnviar, setEnviado and incSmsEnviados, which write into the same maps getView
 * reads, so a change appears when the list next draws that row. getData returns the very list
 * passed to the constructor, and getTextSMS takes the message text from the first row alone.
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

public class ArrayAdapterSmsBoasVindas extends BaseAdapter {
	Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    /**
     * Points at the row being drawn; getView replaces it on every call with the map held in data,
     * so it shares that map with the list.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    private GlobalClass mglobalVariable;    
    String _URL;
    String _CODIGO;
    String _GESTOR;
    int _DENSITY;
    boolean _FOTOS;    

    public ArrayAdapterSmsBoasVindas(Context context, ArrayList<HashMap<String, String>> arraylist, int density, boolean fotos, String url, GlobalClass globalVariable, String codigo, String gestor) {
        this.context = context;
        data = arraylist;
        _DENSITY = density;
        _FOTOS = fotos;
		_CODIGO = codigo;
		_GESTOR = gestor;
        mglobalVariable = globalVariable;        
    }  
    
	/**
	 * Stored as the string "1" or "0" because getView ticks the checkbox only when the value
	 * equals "1".
	 */
	public void setEnviar(int position, boolean enviar) {
		if (enviar)
			data.get(position).put("envia", "1");
		else
			data.get(position).put("envia", "0");
	}  
	
	/**
	 * The value is stored as given; getView picks an icon only for "0", "1" or "2".
	 */
	public void setEnviado(int position, String enviado) {
		data.get(position).put("mensagem_recebida", enviado);
	}
	
	public void incSmsEnviados(int position) {
		// An empty count counts as zero, so "" becomes "1" and "4" becomes "5"; a missing key
		// yields null and equals throws, and non-numeric text makes parseInt throw
		// NumberFormatException.
		String old_sms = data.get(position).get("sms_enviados");
		if( old_sms.equals("") )
			old_sms = "0";
		
		int new_sms = Integer.parseInt(old_sms) + 1; 
		
		data.get(position).put("sms_enviados", Integer.toString(new_sms));
	}
	
	public ArrayList<HashMap<String, String>> getData() {
		return data;
	}

	public String getTextSMS() {
		// Needs at least one row; on an empty list get(0) throws IndexOutOfBoundsException.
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
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false gives the row the parent's layout parameters without adding it, since
        // ListView attaches the returned view itself.
        itemView = inflater.inflate(R.layout.list_item_sms_boas_vindas, parent, false);
        
        resultp = data.get(position);
        
        TextView txtJogador;        
        TextView txtNumSMS;
        ImageView imgStatusTelemovel;
        ImageView imgFoto;
        CheckBox chkEnviar;
        
        txtJogador = (TextView) itemView.findViewById(R.id.txt_jogador);
        txtNumSMS =  (TextView) itemView.findViewById(R.id.txt_num_sms);        
        imgStatusTelemovel = (ImageView) itemView.findViewById(R.id.img_telemovel);        
        imgFoto = (ImageView) itemView.findViewById(R.id.img_foto);

        chkEnviar = (CheckBox) itemView.findViewById(R.id.chk_enviar);
        
        String num_sms = resultp.get("sms_enviados");
        String telemovel = resultp.get("telemovel");
        String envia = resultp.get("envia");

        // Any value other than "0", "1" or "2" leaves the checkbox with no icon.
        if (resultp.get("mensagem_recebida").equals("1"))	//resposta a dizer que recebeu
            chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_green, 0);
        else if (resultp.get("mensagem_recebida").equals("2"))	//enviou em vez de o gajo resposnder
            chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_yellow, 0);
        else if (resultp.get("mensagem_recebida").equals("0")) //nao confirmou
            chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_red, 0);
        
        // This check runs after the message icon is set, so a row with no phone number always ends
        // with the red icon whatever its status.
        if (telemovel.equals("")) {    	
        	imgStatusTelemovel.setImageResource(R.drawable.ic_phone_red);
        	chkEnviar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mensagem_red, 0);        	
        	txtNumSMS.setText("");
        }
        else
        {
        	// A count of "0" leaves the phone image at the layout's default; any other value, for
        	// example "3", shows the green phone and the text "3".
        	if (num_sms.equals("0"))  {  		
        		txtNumSMS.setText("");
        	}
        	else {    
        		imgStatusTelemovel.setImageResource(R.drawable.ic_phone_green);
        		txtNumSMS.setText(num_sms);
        	}
        }
        
        chkEnviar.setChecked(envia.equals("1"));
        
        String id_facebook = resultp.get("id_facebook");        
        String jogador = resultp.get("jogador");
                
        txtJogador.setText(resultp.get("jogador"));
        
        if( _FOTOS ) {
        	jogador = resultp.get("jogador");
        	// Built as prefix plus value, so a codigo of "12" gives "_torneio_12".
        	String torneio_id = "_torneio_"+_CODIGO;
        	String gestor_id = "_gestor_"+_GESTOR;        	
        	mglobalVariable.SetImagemJogador(imgFoto, id_facebook, jogador, _DENSITY, torneio_id, gestor_id);
        }
        
        return itemView;
    }    

}
