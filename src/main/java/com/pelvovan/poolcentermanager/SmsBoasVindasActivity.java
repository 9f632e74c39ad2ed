/*
 * Loads a tournament's registrations from a server endpoint and lists them so that players with a
 * phone number can be ticked. It then sends each ticked player their welcome SMS, one after
 * another. onCreate reads the tournament data from the launching intent, then LoadInscricoes
 * fetches JSON in the background and fills inscricoesList, which CarregaInscricoesSMS wraps in a
 * fresh adapter. EnviaSMS copies the ticked rows into three parallel lists, and startSendMessages
 * sends the first entry. The sent-broadcast receiver moves to the next entry only after every part
 * of the current message has reported back, so messages go out strictly in sequence. The outcome
 * of each send is written back to its adapter row, and on success the registration code is passed
 * to GlobalClass.
 */
package com.pelvovan.poolcentermanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsBoasVindasActivity extends ListActivity {

	// URL to get Data 
		private String url_base;
		/**
		 * Relative endpoint path; onCreate prepends the base URL from GlobalClass, so from then on
		 * this field holds the full request URL.
		 */
		private String url_inscricoes = "adr_get_torneio_boas_vindas.php";
		
		// JSON IDS:
		public static final String TAG_SUCCESS = "success";
		public static final String TAG_FOTOS = "fotos";
		public static final String TAG_INSCRICOES = "inscricoes";
		public static final String TAG_NOME_TORNEIO = "torneio";
		public static final String TAG_LOCAL_TORNEIO = "local";
		public static final String TAG_NOME_JOGADOR = "jogador";
		public static final String TAG_ID_FACEBOOK = "id_facebook";
		public static final String TAG_TELEMOVEL = "telemovel";
		public static final String TAG_SMS_ENVIADOS = "sms_enviados";
		public static final String TAG_MENSAGEM_SMS = "mensagem";
		public static final String TAG_ENVIA_SMS = "envia";
		public static final String TAG_MENSAGEM_RECEBIDA = "mensagem_recebida";
		public static final String TAG_GENERO = "genero";
		public static final String TAG_COD_INSCRICAO = "inscricao";
		public static final String TAG_CODIGO_TORNEIO = "cod_torneio";
		public static final String TAG_CODIGO_GESTOR = "cod_gestor";
		public static final String TAG_CONTA_GESTOR = "conta_gestor";
		public static final String TAG_REFRESH_TIME = "refresh_time";
		public static final String TAG_MODALIDADE = "modalidade";
		
		// progress dialog 
		private ProgressDialog pDialog;
		
		// JSON parser class
		JSONParser jParser = new JSONParser();
		/**
		 * Assumed true at the start of each parse and cleared by any row that is not preselected;
		 * after loading it sets the select-all checkbox.
		 */
		Boolean todos_selecionados = false;
		
		/**
		 * DialogShowing keeps VerSMS and EnviaSMS from opening a second dialog on repeated taps;
		 * only the dialogs' button handlers or the empty-selection path clear it.
		 */
		private boolean MOSTRA_FOTOS, DialogShowing;

		private Intent intent;
		private Button btn_atualizar, btn_ver_sms, btn_enviar_sms;
		private CheckBox chk_sms_selecao;
		private ImageView img_logo;
		private TextView txt_torneio;
		JSONArray inscricoes = null;
		/**
		 * Rows built by the background task, which only appends, so callers assign a new list
		 * before each load.
		 */
		ArrayList<HashMap<String, String>> inscricoesList;
		ArrayAdapterSmsBoasVindas adapter;
		private String  _COD_TORNEIO, _GESTOR, _CONTA_GESTOR, _REFRESH_TIME, modalidade;
		int density;
		private int largura, altura, horizontal, densidade;
		GlobalClass globalVariable;
		/**
		 * Action strings for the PendingIntents handed to SmsManager; the receivers registered in
		 * registerBroadCastReceivers filter on these same strings.
		 */
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		/**
		 * mMessageSentParts counts SENT callbacks for the message in flight and is compared with
		 * mMessageSentTotalParts; mMessageSentCount is the position in the three lists below.
		 */
		private int mMessageSentParts;
		private int mMessageSentTotalParts;
		private int mMessageSentCount;
		private boolean receiversRegistered;
		private BroadcastReceiver sendBR, deliverBR;
		/**
		 * Parallel lists filled by EnviaSMS: entry k holds the number, the text and the adapter
		 * position of the k-th message to send.
		 */
		ArrayList<String> arrayNumeros = new ArrayList<>();
		ArrayList<String> arrayMensagens = new ArrayList<>();
		ArrayList<Integer> arrayIndices = new ArrayList<>();
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sms_boas_vindas);
			
			// Requests SEND_SMS at runtime when it is missing; the answer arrives in
			// onRequestPermissionsResult, which disables the send button if it is refused.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS);
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			density  = dm.densityDpi;
			
			// base url 
			globalVariable = (GlobalClass) getApplicationContext();
			url_base = globalVariable.getURL();
			url_inscricoes = url_base + url_inscricoes;
			
			btn_atualizar = (Button)findViewById(R.id.btn_atualizar);
			btn_ver_sms = (Button)findViewById(R.id.btn_ver_sms);
			btn_enviar_sms = (Button)findViewById(R.id.btn_enviar_sms);
			chk_sms_selecao = (CheckBox)findViewById(R.id.chk_sms_selecao);
			img_logo = (ImageView)findViewById(R.id.img_foto);
			txt_torneio = (TextView)findViewById(R.id.txt_torneio);
			
			// dimensoes do ecra.
			densidade = getResources().getDisplayMetrics().densityDpi;
			largura = getResources().getDisplayMetrics().widthPixels;
			altura = getResources().getDisplayMetrics().heightPixels;
			// The shorter screen side in pixels, so the title size chosen in ArranjaOjetosDisplay
			// does not depend on orientation.
			horizontal = Math.min(largura, altura);
			ArranjaOjetosDisplay();
			
			// recebe dados do intent
			intent = getIntent();
			_COD_TORNEIO = intent.getStringExtra(TAG_CODIGO_TORNEIO);
			_GESTOR = intent.getStringExtra(TAG_CODIGO_GESTOR);
			_CONTA_GESTOR = intent.getStringExtra(TAG_CONTA_GESTOR);
			_REFRESH_TIME = intent.getStringExtra(TAG_REFRESH_TIME);
			modalidade = intent.getStringExtra(TAG_MODALIDADE);
			
			// Only the exact value "1" turns photos on; any other value hides them.
			if(intent.getStringExtra(TAG_FOTOS).equals("1"))
				MOSTRA_FOTOS = true;				
			else
				MOSTRA_FOTOS = false;
			
			txt_torneio.setText(intent.getStringExtra(TAG_NOME_TORNEIO));
			
         // Known game codes pick a default logo; any other code keeps the image set in the layout.
         if(modalidade.equals("8"))
            img_logo.setImageResource(R.drawable.bola_8_2);
            else if(modalidade.equals("9"))
            img_logo.setImageResource(R.drawable.bola_9_2);
            else if(modalidade.equals("10"))
            img_logo.setImageResource(R.drawable.bola_10_2);
            else if(modalidade.equals("501"))
            img_logo.setImageResource(R.drawable.dardos);
			
			// carrega foto do torneio
			String id_foto = "";
			// A custom tournament image is loaded only when a manager code exists. The id joins
			// manager and account with "_", e.g. manager "12" and account "3" give "12_3"; with no
			// account it is just "12".
			if(!_GESTOR.equals("")){
				if(!_CONTA_GESTOR.equals(""))
					id_foto = String.join("_", _GESTOR, _CONTA_GESTOR);
				else
					id_foto = _GESTOR;
				globalVariable.SetImagemTorneio(img_logo, _COD_TORNEIO, id_foto);
			}
			
			// Refresh shows a grey icon and stays disabled while loading; CarregaInscricoesSMS
			// turns it green and enables it again.
			btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
			btn_atualizar.setEnabled(false);
			
			inscricoesList = new ArrayList<HashMap<String, String>>();
			// The first load passes false so a progress dialog is shown; the refresh button passes
			// true to load silently.
			new LoadInscricoes(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			btn_ver_sms.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VerSMS();
				}
			});
			
			btn_enviar_sms.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EnviaSMS();
				}
			});
			
			chk_sms_selecao.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The select-all box pushes its new state to every row that has a phone
					// number.
					if(chk_sms_selecao.isChecked())
						AtualizaTodos(true);
					else
						AtualizaTodos(false);
				}
			});
			
			btn_atualizar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
					btn_atualizar.setEnabled(false);
					// A fresh list is needed because the task appends, so reusing the old one
					// would duplicate every row.
					inscricoesList = new ArrayList<HashMap<String, String>>();
					new LoadInscricoes(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			ListView lv = getListView();
			lv.setClickable(true);
			// onClique: marca ou desmarca o checkbox "enviar"
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps on rows without a phone number are ignored, so those rows can never be
					// ticked for sending.
					String telemovel = adapter.getItem(position).get(TAG_TELEMOVEL);
					if(!telemovel.equals("")){
						CheckBox checkbox = (CheckBox) view.findViewById(R.id.chk_enviar);
						if(checkbox.isChecked()){
							checkbox.setChecked(false);
							adapter.setEnviar(position, false);
							// Unticking any row also clears select-all; ticking a row never checks
							// it again, even when every row ends up ticked.
							chk_sms_selecao.setChecked(false);
						}
						else{
							checkbox.setChecked(true);
							adapter.setEnviar(position, true);
						}
					}
				}
			});
		}
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		    switch (requestCode) {
		        case GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS: {
		            // sem permissao para enviar SMS
		            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
		            	btn_enviar_sms.setEnabled(false);
		            }
		            return;
		        }
		    }
		}

		@Override
		public void onBackPressed(){
			super.onBackPressed();
			finish();
		}
		
		@Override
		protected void onDestroy(){
			// liberta os receivers e o diálogo de carga desta activity
			if (receiversRegistered) {
				unregisterReceiver(sendBR);
				unregisterReceiver(deliverBR);
			}
			if (pDialog != null)
				pDialog.dismiss();
			super.onDestroy();
		}
		
		protected void onActivityResult (int requestCode, int resultCode, Intent intent){   
			super.onActivityResult(requestCode, resultCode, intent);
			// Result code 100 from a child activity restarts this activity with the same intent,
			// which reloads the list from scratch.
			switch(resultCode){
			case 100:
				Intent j = getIntent();
				finish();
				startActivity(j);
				break;
			}
		}        
		
		class LoadInscricoes extends AsyncTask<String, String, String> {
			
			/**
			 * When true, no progress dialog is created or shown.
			 */
			boolean _silent;
			
			public LoadInscricoes(boolean silent){
				_silent = silent;
			}
			
			@Override	protected	void	onPreExecute()	{		super.onPreExecute();	    	
			if(_silent == false){
				pDialog = new ProgressDialog(SmsBoasVindasActivity.this);
					pDialog.setMessage(getResources().getString(R.string.carregar_jogadores));				
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}
			}

			/**
			 * Runs off the UI thread and sends the tournament code and user locale as GET
			 * parameters. The result is passed back through the shared inscricoesList field; the
			 * returned value is always null.
			 */
			protected String doInBackground(String... args) {			
	       	 	List<NameValuePair> params = new ArrayList<NameValuePair>();
	       	 	params.add(new BasicNameValuePair("torneio", _COD_TORNEIO));
	       	 	params.add(new BasicNameValuePair("locale", globalVariable._USER_LOCALE_));
	       	 	
				JSONObject json = jParser.makeHttpRequest(url_inscricoes, "GET", params);

				// With no reply the list stays empty, so onPostExecute shows an empty list with
				// the view-SMS button disabled.
				if (json == null) {
					return null;
				}
				
			    try {
			        int success = json.getInt(TAG_SUCCESS);

			        // Any success value other than 1 leaves the list empty without an error
			        // message.
			        if (success == 1) {			           
			    			inscricoes = json.getJSONArray(TAG_INSCRICOES);
		    				// An empty array leaves this true; a single row that is not
		    				// preselected makes it false, e.g. three rows with one lacking a phone
		    				// number leave select-all unchecked.
		    				todos_selecionados = true;
			    			for (int	i	=	0;	i	<	inscricoes.length();	i++)	{	
		    					JSONObject c = inscricoes.getJSONObject(i);
		    					String _torneio = c.getString(TAG_NOME_TORNEIO);
		    					String _local = c.getString(TAG_LOCAL_TORNEIO);
		    					String _jogador = c.getString(TAG_NOME_JOGADOR);
		    					String _genero = c.getString(TAG_GENERO);
		    					String _id_facebook = c.getString(TAG_ID_FACEBOOK);
		    					String _telemovel = c.getString(TAG_TELEMOVEL);
		    					String _sms_enviado = c.getString(TAG_SMS_ENVIADOS);
		    					String _mensagem = c.getString(TAG_MENSAGEM_SMS);
		    					String _cod_inscricao = c.getString(TAG_COD_INSCRICAO);
		    					String _envia = "";
		    					// The same field is read again as an int to decide preselection,
		    					// while its string form is stored in the map for display.
		    					int sms_enviado = c.getInt(TAG_SMS_ENVIADOS);
		    					
		    					// A row is preselected only when it has a phone number and its
		    					// sent count is 0; e.g. a phone number with sms_enviados 2 gives
		    					// "0".
		    					if(_telemovel.length() > 0 && sms_enviado == 0)
		    						_envia = "1";
		    					else{
		    						_envia = "0";
		    						todos_selecionados = false;
		    					}
		    					
		    					HashMap<String, String> map	=	new HashMap<String, String>();
		    					map.put(TAG_NOME_TORNEIO, _torneio);
		    					map.put(TAG_LOCAL_TORNEIO, _local);
		    					map.put(TAG_NOME_JOGADOR, _jogador);
		    					map.put(TAG_GENERO, _genero);
		    					map.put(TAG_ID_FACEBOOK, _id_facebook);
		    					map.put(TAG_TELEMOVEL, _telemovel);
		    					map.put(TAG_SMS_ENVIADOS, _sms_enviado);
		    					map.put(TAG_MENSAGEM_SMS, _mensagem);
		    					map.put(TAG_ENVIA_SMS, _envia);
		    					map.put(TAG_COD_INSCRICAO, _cod_inscricao);
		    					map.put(TAG_MENSAGEM_RECEBIDA, "");
		    					inscricoesList.add(map);
		    			}
			        }
			    } catch (JSONException e) {
			        e.printStackTrace();
			    }
				return null;
			}

			/**
			 * Hands off to CarregaInscricoesSMS, which builds the adapter over the list the
			 * background work filled.
			 */
			protected void onPostExecute(String file_url) {
				pDialog.dismiss();

				runOnUiThread(new Runnable() {
					public void run() {
						CarregaInscricoesSMS();
					}
				});
			}

		}
		
		protected	void	CarregaInscricoesSMS()	{
			if(inscricoesList.isEmpty()){
				btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_gray, 0, 0, 0);
				btn_ver_sms.setEnabled(false);
			}
			else{
				btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_yellow3, 0, 0, 0);
				btn_ver_sms.setEnabled(true);
			}
				
			adapter = new ArrayAdapterSmsBoasVindas(this, inscricoesList, density, MOSTRA_FOTOS, url_base, globalVariable, _COD_TORNEIO, _GESTOR);
			setListAdapter(adapter);
			btn_atualizar.setEnabled(true);
			btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_green, 0, 0);
			chk_sms_selecao.setChecked(todos_selecionados);
		}
		
		protected void VerSMS(){
			if(DialogShowing == true)
				return;
						
			DialogShowing = true;
			
			// The adapter supplies the preview text; the single OK button is the only way to clear
			// the guard, because the dialog cannot be cancelled.
			String mensagem = adapter.getTextSMS();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setIcon(R.drawable.ic_sms_green2);
			alert.setTitle(getString(R.string.sms_a_enviar));
			alert.setMessage(mensagem);
		
			alert.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DialogShowing = false;
				}
			});
			
			alert.show();
		}
		
		protected void EnviaSMS(){
			if(DialogShowing == true)
				return;
			DialogShowing = true;
			
			// Ticked state is read from the adapter's row maps (TAG_ENVIA_SMS "1"), which row taps
			// and select-all both update.
			ArrayList<HashMap<String, String>> data = adapter.getData();
			
			int n_enviar = 0;
			
			// Cleared so that a new batch never includes entries from the previous one.
			arrayNumeros.clear();
			arrayMensagens.clear();
			arrayIndices.clear();
			
			for(int i = 0; i < data.size(); i++){
				HashMap<String, String> map = data.get(i);
				String envia  = map.get(TAG_ENVIA_SMS);
				if(envia.equals("1")){
					n_enviar++;
					String telemovel = map.get(TAG_TELEMOVEL);
					String mensagem = map.get(TAG_MENSAGEM_SMS);
					arrayNumeros.add(telemovel);
					arrayMensagens.add(mensagem);
					arrayIndices.add(i);
				}
			}
			
			// no players selected
			if(n_enviar == 0){
				Toast.makeText(this, getString(R.string.nao_tem_jogadores_sel), Toast.LENGTH_SHORT).show();
				DialogShowing = false;
				return;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setIcon(R.drawable.ic_sms_green2);
			// The title carries the count of ticked rows, e.g. 3, between the two translated
			// strings.
			alert.setTitle(getString(R.string.enviar_sms) + " " + n_enviar + " " + getString(R.string.sms) + "?");
			
			alert.setPositiveButton(R.string.enviar_sms, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {			
					// Sending begins only after confirmation. The guard is cleared at once while
					// the rest of the batch continues through broadcasts, so a new batch can be
					// started during sending.
					startSendMessages();
					DialogShowing = false;
				}
			});
			
			alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DialogShowing = false;
				}
			});
			
			alert.show();
		}
		
		protected void AtualizaTodos(boolean state){
			// Edits the row maps in place, then wraps the same data in a new adapter so that every
			// checkbox is redrawn.
			ArrayList<HashMap<String, String>> data = adapter.getData();
			String _state;
			
			if(state == true)
				_state = "1";
			else
				_state = "0";
			
			for(int i = 0; i < data.size(); i++){
				HashMap<String, String> map = data.get(i);
				// Rows without a phone number keep their current value.
				if(!map.get(TAG_TELEMOVEL).equals(""))
					map.put(TAG_ENVIA_SMS, _state);
			}
			
			adapter = new ArrayAdapterSmsBoasVindas(this, data, density, MOSTRA_FOTOS, url_base, globalVariable, _COD_TORNEIO, _GESTOR);
			setListAdapter(adapter);
		}
		
		/**
		 * Picks the title size from density and shorter side. At medium density, 480 gives 20 and
		 * 800 gives 30, while 1000 or more keeps the layout size. At xhigh, 1080 gives 20 and 1440
		 * gives 30. Other densities keep the layout size.
		 */
		public void ArranjaOjetosDisplay()
		{
			// definir tamanho de texto para cada densidade:
			
			switch(densidade){
			case DisplayMetrics.DENSITY_MEDIUM:
				if(horizontal < 500)
					AjustaTextoMenu(20);
				else if(horizontal < 1000)
					AjustaTextoMenu(30);
				break;
			case DisplayMetrics.DENSITY_TV:
				AjustaTextoMenu(30);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				if(horizontal < 1200)
					AjustaTextoMenu(20);
				else
					AjustaTextoMenu(30);
				break;
			}
		
		}

		// metodo que ajusta o tamanho de texto aos menus
		public void AjustaTextoMenu(int size){
			txt_torneio.setTextSize(size);
		}
		
	    // iniciar envio sequencial de sms's
	    private void startSendMessages(){
	    	// os receivers só são registados uma vez por activity
	    	if (!receiversRegistered) {
	    		// With a second registration, each SENT broadcast would reach two receivers and
	    		// advance the counters twice.
	    		registerBroadCastReceivers();
	    		receiversRegistered = true;
	    	}
	    	// Starts from the first entry of the lists built by EnviaSMS; every later message is
	    	// sent from sendBR once the previous one has finished.
	    	mMessageSentCount = 0;
	    	
	        if(arrayNumeros.size()>0){
	            sendSMS(arrayNumeros.get(mMessageSentCount), arrayMensagens.get(mMessageSentCount));
	        }
	    }

	    /**
	     * Called after mMessageSentCount has been advanced: it either sends the next entry or, at
	     * the end of the list, shows the completion toast.
	     */
	    private void sendNextMessage(){
	        if(thereAreSmsToSend()){
	            sendSMS(arrayNumeros.get(mMessageSentCount), arrayMensagens.get(mMessageSentCount));
	        } else {
	            //Successfully sent all SMS
        		Toast.makeText(getBaseContext(), R.string.sms_enviados, Toast.LENGTH_SHORT).show();
	        }
	    }

	    private boolean thereAreSmsToSend(){
	        return mMessageSentCount < arrayNumeros.size();
	    }

	    private void sendSMS(String phoneNumber, String message)        
	    {        
	        SmsManager sms = SmsManager.getDefault();
	        // divideMessage splits long text into parts; the count tells sendBR when the whole
	        // message has reported, e.g. 3 parts mean the third callback completes it.
	        ArrayList<String> parts = sms.divideMessage(message);
	        mMessageSentTotalParts = parts.size();
	        
	        ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>();
	        ArrayList<PendingIntent> deliverList = new ArrayList<PendingIntent>();

	        // Every part uses the same SENT and DELIVERED intents, so each part fires an identical
	        // broadcast that the receivers count.
	        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
	        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

	        for (int j = 0; j < mMessageSentTotalParts; j++) {
	            sendList.add(sentPI);
	            deliverList.add(deliveredPI);
	        }

	        // Reset before sending, because the callbacks for this message increment it from zero.
	        mMessageSentParts = 0;
	        sms.sendMultipartTextMessage(phoneNumber, null, parts, sendList, deliverList);
	    }
	    
	    private void registerBroadCastReceivers(){
	        //---when the SMS has been sent---
	        sendBR = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                String message = "";
	                // Each part's callback increments the count, but only the last part's result
	                // code decides the row's outcome; results for earlier parts are ignored.
	                mMessageSentParts++;
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                        if(mMessageSentParts==mMessageSentTotalParts){
	                            // arrayIndices maps the position in send order back to the adapter
	                            // row.
	                            AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), true);
	                        }
	                        break;
	                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                    	if(mMessageSentParts==mMessageSentTotalParts){
		                        message = "Generic failure";
		                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
		                        AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
	                    	}
	                    	break;
	                    case SmsManager.RESULT_ERROR_NO_SERVICE:
	                    	if(mMessageSentParts==mMessageSentTotalParts){
		                        message = "No service";
		                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
		                        AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
	                    	}
	                    	break;
	                    case SmsManager.RESULT_ERROR_NULL_PDU:
	                    	if(mMessageSentParts==mMessageSentTotalParts){
		                        message = "Null PDU";
		                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
		                        AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
	                    	}
	                    	break;
	                    case SmsManager.RESULT_ERROR_RADIO_OFF:
	                    	if(mMessageSentParts==mMessageSentTotalParts){
		                        message = "Radio off";
		                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
		                        AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
	                    	}
	                    	break;

	                }

	                // After the last part, whatever its result code, including codes not listed
	                // above, the next message is sent; this chain is what keeps sending
	                // sequential.
	                if(mMessageSentParts==mMessageSentTotalParts){
	                    mMessageSentCount++;
	                    sendNextMessage();
	                }
	            }
	        };

	        //---when the SMS has been delivered---
	        deliverBR = new BroadcastReceiver()
	        {
	            @Override
	            public void onReceive(Context arg0, Intent arg1)
	            {
	                String message = "";
	                // Only RESULT_CANCELED raises a toast; delivery reports never change a row's
	                // state.
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_CANCELED:
	                        message = "SMS not delivered";
	                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
	                        break;                        
	                }
	            }
	        };

	        // Both receivers are tied to this activity and released in onDestroy.
	        registerReceiver(sendBR, new IntentFilter(SENT));
	        registerReceiver(deliverBR, new IntentFilter(DELIVERED));
	    }
	  
	    /**
	     * Marks the row with status "2" and redraws the list.
	     */
	    public void AtualizaEnvio(int position){
	        adapter.setEnviado(position, "2");
	        adapter.notifyDataSetChanged();
	    }

	    /**
	     * Marks the row "1", unticks it, increments its sent count and redraws.
	     */
	    public void AtualizaEntrega(int position){
	        adapter.setEnviado(position, "1");
	        adapter.setEnviar(position, false);
	        adapter.incSmsEnviados(position);
	        adapter.notifyDataSetChanged();
	    }
	    
	    public void AtualizaEstadoEnvio(int position, boolean state){
	    	
	    	// On success the row gets status "1" and is unticked so that the next batch skips it.
	    	// Its count is incremented, and its registration code is reported through GlobalClass.
	    	if(state){ // SMS_SENT
	    		adapter.setEnviado(position, "1");
			    adapter.setEnviar(position, false);
			    adapter.incSmsEnviados(position);	    		
			    
	    		String cod_inscricao = adapter.getItem(position).get(TAG_COD_INSCRICAO);
	    		globalVariable.AtualizaSmsEnviadoBoasVindas(cod_inscricao);
	    	}
	    	
	    	else{ // SMS_FAILURE
	    		// On failure the row gets status "2" but stays ticked, so the next EnviaSMS
	    		// includes it again.
	    		adapter.setEnviado(position, "2");
	    	}
	        adapter.notifyDataSetChanged();
	    }	    
}
