/*
 * Loads a tournament's invitation list from the server, shows it as a checklist, and sends the
 * selected invitations as SMS one number at a time. LoadInscricoes fetches the rows off the UI
 * thread, then CarregaConvitesSMS binds them to an ArrayAdapterSmsConvites. The row maps are
 * shared: the checkboxes write the "envia" flag into them, and the send flow writes a status into
 * "mensagem_recebida". EnviaSMS copies the selected rows into three parallel lists, and
 * startSendMessages sends the first one. The SENT receiver then advances the queue once every part
 * of the current message has reported, so sending stays sequential.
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

public class SmsConvitesActivity  extends ListActivity {
	
	JSONParser jParser = new JSONParser();

	private ProgressDialog pDialog;

	/**
	 * Parts of the current message whose SENT broadcast has arrived, compared with the part count
	 * from divideMessage to know when the message is finished.
	 */
	private int mMessageSentParts;
	private int mMessageSentTotalParts;
	/**
	 * Queue position: the index into arrayNumeros, arrayMensagens and arrayIndices of the message
	 * now being sent.
	 */
	private int mMessageSentCount;
	
	private int mMessageReceivedParts;
	private int mMessageReceivedTotalParts;
	private int mMessageReceivedCount;

	/**
	 * Set once the shared SENT/DELIVERED receivers are registered, so they are registered only
	 * once and onDestroy unregisters only what exists.
	 */
	private boolean receiversRegistered;
	private BroadcastReceiver sentReceiver, deliveredReceiver;
	
	private CheckBox chk_sms_selecao;
	
	private Button btn_atualizar;
	private Button btn_ver_sms;
	private Button btn_enviar_sms;
	
	private ImageView img_logo;
	private TextView txt_torneio;
	
	private int largura, altura;
	/**
	 * horizontal is the shorter screen side, used with densidade to pick the title text size.
	 */
	private int densidade, horizontal;
	private String url_base;
	private String modalidade;
	
	/**
	 * Read from the launching intent in onCreate and sent with the request or used to load the
	 * tournament image.
	 */
	private String _COD_TORNEIO, _GESTOR, _CONTA_GESTOR, _REFRESH_TIME;
		
	ArrayList<HashMap<String, String>> convitesList;
	
	private Intent intent;
	
	/**
	 * Keeps only one dialog open at a time; each dialog button clears it, and the empty-selection
	 * path in EnviaSMS clears it too.
	 */
	private boolean DialogShowing;
	private boolean MOSTRA_FOTOS;
	
	/**
	 * Relative path; onCreate prefixes it with the base URL from GlobalClass.
	 */
	private String url_convites = "adr_get_torneio_convites.php";
	
	JSONArray convites = null;
	
	/**
	 * These action strings are used both for the PendingIntents and for the receivers'
	 * IntentFilters, so they must stay equal or no broadcast arrives.
	 */
	String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    
    public static final String TAG_CONVITES = "convites";
    public static final String TAG_LOCAL_TORNEIO = "local";
	public static final String TAG_NOME_TORNEIO = "torneio";
	public static final String TAG_OBS = "obs";
	public static final String TAG_MEUS_TORNEIOS = "meus_torneios";
	public static final String TAG_NOME_JOGADOR = "nome";
	public static final String TAG_GENERO = "genero";
	public static final String TAG_ID_FACEBOOK = "id_facebook";
	public static final String TAG_TELEMOVEL = "telemovel";	
	public static final String TAG_MENSAGEM_SMS = "mensagem";	
	public static final String TAG_MODALIDADE = "modalidade";
	public static final String TAG_FOTOS = "fotos";
	/**
	 * Same key that EnviaSMS reads as the literal "envia"; a value of "1" means the row is
	 * selected for sending.
	 */
	public static final String TAG_ENVIA_SMS = "envia";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_MENSAGEM_RECEBIDA = "mensagem_recebida";
	public static final String TAG_CODIGO_TORNEIO = "cod_torneio";
	public static final String TAG_CODIGO_GESTOR = "cod_gestor";
	public static final String TAG_CONTA_GESTOR = "conta_gestor";
	public static final String TAG_REFRESH_TIME = "refresh_time";

	
	ArrayAdapterSmsConvites adapter;
	GlobalClass globalVariable;
	
	/**
	 * Parallel lists filled by EnviaSMS: entry i of each describes the same message, and
	 * arrayIndices.get(i) is that row's position in the adapter.
	 */
	ArrayList<String> arrayNumeros = new ArrayList<String>();
	ArrayList<String> arrayMensagens = new ArrayList<String>();
	ArrayList<Integer> arrayIndices = new ArrayList<Integer>();
	
	int density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sms_boas_vindas);
		
		// If the permission is refused, onRequestPermissionsResult disables the send button; the
		// screen still loads.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS);
		}
        
		density = getResources().getDisplayMetrics().densityDpi;
		
		
        // The cast only works because the application object is a GlobalClass.
        globalVariable = (GlobalClass) getApplicationContext();
        url_base = globalVariable.getURL();
        url_convites = url_base + url_convites;

		btn_atualizar = (Button)findViewById(R.id.btn_atualizar);		
		btn_ver_sms = (Button)findViewById(R.id.btn_ver_sms);
		btn_enviar_sms = (Button)findViewById(R.id.btn_enviar_sms);
				
		chk_sms_selecao = (CheckBox)findViewById(R.id.chk_sms_selecao);
		
		img_logo = (ImageView)findViewById(R.id.img_foto);
		txt_torneio = (TextView)findViewById(R.id.txt_torneio);
		
		densidade = getResources().getDisplayMetrics().densityDpi; 	   
        largura = getResources().getDisplayMetrics().widthPixels;
        altura = getResources().getDisplayMetrics().heightPixels;
        // For example, 720x1280 gives horizontal = 720, whatever the orientation.
        horizontal = Math.min(largura, altura);

        // Must run after txt_torneio is found, because AjustaTextoMenu sets its text size.
        ArranjaOjetosDisplay();

		intent = getIntent();

		_COD_TORNEIO = intent.getStringExtra(TAG_CODIGO_TORNEIO);
		_GESTOR = intent.getStringExtra(TAG_CODIGO_GESTOR);
		_CONTA_GESTOR = intent.getStringExtra(TAG_CONTA_GESTOR);
		_REFRESH_TIME = intent.getStringExtra(TAG_REFRESH_TIME);
		modalidade = intent.getStringExtra(TAG_MODALIDADE);
		
		// The caller must pass the "fotos" extra; only the exact value "1" turns photos on.
		if(intent.getStringExtra(TAG_FOTOS).equals("1")) 
			MOSTRA_FOTOS = true;
		else
			MOSTRA_FOTOS = false;
		
		txt_torneio.setText(intent.getStringExtra(TAG_NOME_TORNEIO));

		// Picks a default logo from the modality code; any other value keeps the image set in the
		// layout.
		if(modalidade.equals("8"))
			img_logo.setImageResource(R.drawable.bola_8_2);
		else if(modalidade.equals("9"))
			img_logo.setImageResource(R.drawable.bola_9_2);
		else if(modalidade.equals("10"))
			img_logo.setImageResource(R.drawable.bola_10_2);
		else if(modalidade.equals("501"))
			img_logo.setImageResource(R.drawable.dardos);

		// Se for passado o gestor, mostra a imagem do torneio
		if(!_GESTOR.equals("")) {
			// With a manager account, the key becomes manager and account joined by "_", for
			// example A and B give "A_B".
			String cod_gestor = _GESTOR;
			if(!_CONTA_GESTOR.equals(""))
				cod_gestor = String.join("_", _GESTOR, _CONTA_GESTOR);
			globalVariable.SetImagemTorneio(img_logo, _COD_TORNEIO, cod_gestor);
		}
		
		// Refresh stays grey and disabled until CarregaConvitesSMS re-enables it after the load.
		btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
		btn_atualizar.setEnabled(false);

		convitesList = new ArrayList<HashMap<String, String>>();
		// The first load is not silent, so it shows the progress dialog; the thread-pool executor
		// lets it run without queuing behind other AsyncTasks.
		new LoadInscricoes(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
        btn_ver_sms.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	VerSMS();
		    }
		}
        );        

        btn_enviar_sms.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	EnviaSMS();
		    }
		}        
        );

        // The master checkbox overwrites the flag of every row, whatever was selected one by one
        // before.
        chk_sms_selecao.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// Deteta seleção do CheckBox
				if (chk_sms_selecao.isChecked()) {
					// Atualiza toda a lista
					AtualizaTodos(true);
				} else {
					// Atualiza toda a lista
					AtualizaTodos(false);
				}	
			}
		}
        );

		btn_atualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mostra spinner
				btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
				btn_atualizar.setEnabled(false);
				// coloca a lista de convites vazia
				convitesList = new ArrayList<HashMap<String, String>>();
				// A refresh runs silently, with no progress dialog, into the fresh empty list.
				new LoadInscricoes(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		);
		
				
		ListView list = getListView();
		list.setClickable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a,
                    final View v, final int position, long id) {

				// Toggles both the visible checkbox and the adapter's flag, so EnviaSMS sees the
				// change.
				CheckBox chk_enviar = (CheckBox)v.findViewById(R.id.chk_enviar);

				if(chk_enviar.isChecked()) {
					chk_enviar.setChecked(false);
					adapter.setEnviar(position, false);
					// Unchecking any single row also clears the master checkbox, because the list
					// is no longer all selected.
					chk_sms_selecao.setChecked(false);
				}
				else {
					chk_enviar.setChecked(true);
					adapter.setEnviar(position, true);
				}
			}
		});

	}	

	/**
	 * Shows the adapter's SMS text in a dialog that can only be closed with OK, which also clears
	 * DialogShowing.
	 */
	protected void VerSMS() {
		
		if(DialogShowing) return;
		DialogShowing = true;
	
		String sms = adapter.getTextSMS();
			
		AlertDialog.Builder alertadd = new AlertDialog.Builder(SmsConvitesActivity.this);
		
		alertadd.setCancelable(false);
		alertadd.setIcon(R.drawable.ic_sms_green2);
		alertadd.setTitle(getString(R.string.sms_a_enviar));	
		alertadd.setMessage(sms);

		alertadd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	             
	            public void onClick(DialogInterface dialog, int which) { 
	            	DialogShowing = false;
	            }
	        });
	        
		alertadd.show();
		
	}
	
	/**
	 * Builds the send queue from the rows flagged "envia" = "1" and asks for confirmation with the
	 * count; for example, flags 0,1,0,1 give arrayIndices [1,3] and a count of 2.
	 */
	protected void EnviaSMS() {

		if(DialogShowing) return;
		DialogShowing = true;
		int total_enviar = 0;
		
		ArrayList<HashMap<String, String>> mapArray = adapter.getData();

		HashMap<String, String> map;
		String enviar;

		// Cleared first so entries from an earlier run are not sent again.
		arrayNumeros.clear();
		arrayMensagens.clear();
		arrayIndices.clear();

		for(int i = 0; i < mapArray.size(); i++) {
			map = mapArray.get(i);
			enviar = map.get("envia");
			// Every row built by LoadInscricoes has the "envia" key, so this get never returns
			// null for those rows.
			if(enviar.equals("1")) {
				arrayNumeros.add(map.get("telemovel"));
				arrayMensagens.add(map.get("mensagem"));
				arrayIndices.add(i);
				total_enviar++;
			}
		}
		
		// With nothing selected, a toast is shown and no dialog opens, so the flag is reset here.
		if(total_enviar == 0) {
			Toast.makeText(SmsConvitesActivity.this, getString(R.string.nao_tem_jogadores_sel), Toast.LENGTH_SHORT).show();
			DialogShowing = false;
			return;
		}
		
		AlertDialog.Builder alertadd = new AlertDialog.Builder(SmsConvitesActivity.this);
		
		alertadd.setCancelable(false);	
		alertadd.setIcon(R.drawable.ic_sms_green2);
		alertadd.setTitle(getString(R.string.enviar_sms) + " " + total_enviar + " " + getString(R.string.sms) + "?");
		
		alertadd.setPositiveButton(R.string.enviar_sms, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	// Sending continues asynchronously through the SENT receiver; this call only
            	// starts the first message.
            	startSendMessages();
            	DialogShowing = false;
            }
        });
        
        alertadd.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                	DialogShowing = false;
                }
        });
        
        alertadd.show();

	}
	
	 @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
         switch (requestCode) {
             case GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS: {
                 // If request is cancelled, the result arrays are empty.
                 if (grantResults.length <= 0
                		 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					 btn_enviar_sms.setEnabled(false);
                 }
                 return;
             }
         }
     }
	

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();		
		
		finish();	
	}
	
	@Override
	protected void onDestroy() {
		// liberta os receivers e o diálogo de carga desta activity
		if (receiversRegistered) {
			unregisterReceiver(sentReceiver);
			unregisterReceiver(deliveredReceiver);
		}
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);

		 // A result code of 100 reloads this screen by finishing it and restarting it with the
		 // same intent and extras.
		 if(resultCode==100)
		 {
			 // recarrega a activity
			 Intent intent1 = getIntent();
			 finish();
			 startActivity(intent1);
		 }
	 }

	/**
	 * Writes "1" or "0" into every row map, then builds a new adapter over the same list so every
	 * checkbox is redrawn with its new flag.
	 */
	protected void AtualizaTodos(boolean atualizar) {
		int density = getResources().getDisplayMetrics().densityDpi;
		
		ArrayList<HashMap<String, String>> listaConvites = adapter.getData();
		
		String atualiza;
		
		if(atualizar)
			atualiza = "1";
		else
			atualiza = "0";
		
		for (int i = 0; i < listaConvites.size(); i++) {
			HashMap<String, String> obj = listaConvites.get(i);
			obj.put(TAG_ENVIA_SMS, atualiza);
		}

		adapter = new ArrayAdapterSmsConvites(SmsConvitesActivity.this, listaConvites, density, MOSTRA_FOTOS, url_base, globalVariable, _COD_TORNEIO, _GESTOR);
		setListAdapter(adapter);
	}
	
	/**
	 * Runs after each load: it binds the loaded rows, enables "view SMS" only when there is at
	 * least one row, and turns refresh back on.
	 */
	protected void CarregaConvitesSMS() {
		
		int density = getResources().getDisplayMetrics().densityDpi;
		
		if(convitesList.isEmpty()) {
			//parametros são: Drawable esquerda, Drawable em cima, Drawble direita, Drawable em baixo
			btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_gray, 0, 0, 0);
			btn_ver_sms.setEnabled(false);
		} else {
			btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_yellow3, 0, 0, 0);
			btn_ver_sms.setEnabled(true);
		}
		
		adapter = new ArrayAdapterSmsConvites(SmsConvitesActivity.this, convitesList, density, MOSTRA_FOTOS, url_base, globalVariable, _COD_TORNEIO, _GESTOR);
		setListAdapter(adapter);
		
		btn_atualizar.setEnabled(true);
		btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_green, 0, 0);

	}
	
	/**
	 * Background load of the invitations; _silent skips the progress dialog, which is used for
	 * refreshes.
	 */
	class LoadInscricoes extends AsyncTask<String, String, String> {
		
		boolean _silent;

		public LoadInscricoes(boolean silent) {
			_silent = silent;
		}

        @Override
        protected void onPreExecute() {
  
            super.onPreExecute();
            System.out.println("onPreExecute - inicio");
            if (!_silent) {
				pDialog = new ProgressDialog(SmsConvitesActivity.this);
				pDialog.setMessage(getResources().getString(R.string.carregar_jogadores));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
            System.out.println("onPreExecute - fim");
        }

        @Override
        protected String doInBackground(String... args) {
        	System.out.println("doInBackground - inicio");
        	
        	// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request sends the tournament code and the user's locale as GET parameters.
			params.add(new BasicNameValuePair("torneio", _COD_TORNEIO));
			params.add(new BasicNameValuePair("locale", globalVariable._USER_LOCALE_));
			
			// Getting JSON from URL
			JSONObject json = jParser.makeHttpRequest(url_convites, "GET", params);
						
			// On a failed request the list stays empty; onPostExecute still runs and shows the
			// empty state.
			if (json == null) {
				return null;
			}
				
			// Checking for SUCCESS TAG
			try {
	            int success = json.getInt(TAG_SUCCESS);

	            // Rows are added only when the server reports success == 1; any other value leaves
	            // the list empty.
	            if (success == 1) {
	            // Getting Array of convites
	            convites = json.getJSONArray(TAG_CONVITES);

	            // Vars para ver se o titulo de grupo tem de ser atualizado
	            String obs;
	            String new_group = "";
	            String old_group = "";

	            // looping through all convites
	            for (int i = 0; i < convites.length(); i++) {
	            	
	            	JSONObject c = convites.getJSONObject(i);
	
	            	// Storing each json item in variable
	            	String nome = c.getString(TAG_NOME_JOGADOR);
	            	String genero = c.getString(TAG_GENERO);
	            	String id_facebook = c.getString(TAG_ID_FACEBOOK);
	            	String telemovel = c.getString(TAG_TELEMOVEL);
	            	String meus_torneios = c.getString(TAG_MEUS_TORNEIOS);
	            	String mensagem = c.getString(TAG_MENSAGEM_SMS);
	            	
	            	// Obs assume o nome do grupo
					if(c.getInt(TAG_MEUS_TORNEIOS) > 0)
						new_group = getResources().getString(R.string.participantes_meus_torneios);
					else
						new_group = getResources().getString(R.string.participantes_outros_torneios);
					
					// A group heading goes into "obs" only on the first row of each run of the
					// same group; for example, tournament counts 2,1,0,0 give "my tournaments",
					// "", "other tournaments", "".
					if(!new_group.equals(old_group)) {
						old_group = new_group;
						obs = new_group;
					} else
						obs = "";
					
	            	// se não tem torneios (0), não envia sms
	            	String envia_sms;
	            	// Rows whose tournament count is exactly "0" start unselected, and all the
	            	// others start selected.
	            	if(meus_torneios.equals("0"))
	            		envia_sms = "0";
	            	else
	            		envia_sms = "1";
	            	
	            	// The send status starts empty; AtualizaEntrega later sets it to "1" and
	            	// AtualizaEnvio to "2".
	            	String mensagem_recebida = "";

					// creating new HashMap
					HashMap<String, String> convite = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					convite.put(TAG_NOME_JOGADOR, nome);
					convite.put(TAG_GENERO, genero);
					convite.put(TAG_ID_FACEBOOK, id_facebook);
					convite.put(TAG_TELEMOVEL, telemovel);
					convite.put(TAG_MEUS_TORNEIOS, meus_torneios);
					convite.put(TAG_MENSAGEM_SMS, mensagem);
					convite.put(TAG_ENVIA_SMS, envia_sms);
					convite.put(TAG_OBS, obs);
					convite.put(TAG_MENSAGEM_RECEBIDA, mensagem_recebida);
	 
					// adding HashList to ArrayList
					convitesList.add(convite);
				}
	        	
	            }
			} catch (JSONException e) {
						// A malformed entry stops the loop, and the rows added before it are kept
						// and shown.
						e.printStackTrace();
				}
		
			System.out.println("doInBackground - fim");
			return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
			System.out.println("onPostExecute - inicio");
        	// Closes the progress dialog created by the last non-silent run, then rebinds the
        	// list.
        	pDialog.dismiss();			

		    // updating UI from Background Thread
		    runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 CarregaConvitesSMS();
				 }
				});
			System.out.println("onPostExecute - fim");
		}
	}

	/**
	 * Sets the title size from the screen density and the shorter side. Medium density gives 20
	 * below 500 px, 30 below 1000 px, and no change from 1000 px up. TV density always gives 30.
	 * Extra-high density gives 20 below 1200 px and 30 otherwise. Other densities keep the
	 * layout's size.
	 */
	public void ArranjaOjetosDisplay() {
		
		// Ajusta o tamanho do texto conforme a densidade do ecrã
		switch(densidade){
			case DisplayMetrics.DENSITY_MEDIUM:
				if(horizontal < 500) {
					// ecrãs QVGA e HVGA baixa resolução
					AjustaTextoMenu(20);
				} else if(horizontal < 1000) {
					// ecra HVGA-P (480x800)
					AjustaTextoMenu(30);
				}
				break;
			case DisplayMetrics.DENSITY_TV:
				AjustaTextoMenu(30);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				// ecrãs 720p (1280x720)
				if(horizontal < 1200) {
					AjustaTextoMenu(20);
				} else {
					AjustaTextoMenu(30);
				}
			break;
		}
	}
	
	public void AjustaTextoMenu(int value){
		// TEXTO GERAL
		txt_torneio.setTextSize(value);
	}
	
	/**
	 * Sends one message with its own pair of receivers registered on each call. It marks the row
	 * through AtualizaEnvio on a successful SENT and through AtualizaEntrega on a successful
	 * DELIVERED. An empty number returns false before anything is registered. The method returns
	 * true once the message is handed to SmsManager, and false on any exception.
	 */
	public boolean	EnviaSmsConvites(String numero, String mensagem, final int item){

		if(numero.equals("")) return false;

        try {
        	
        	registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context arg0, Intent arg1)
                {
                    if (getResultCode() == Activity.RESULT_OK) {
                        AtualizaEnvio(item);
                    }
                }
            }, new IntentFilter(SENT));


            //---when the SMS has been delivered---
            registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context arg0, Intent arg1)
                {
                    if (getResultCode() == Activity.RESULT_OK) {
                        AtualizaEntrega(item);
                    }
                }
            }, new IntentFilter(DELIVERED));        

        	// Get the default instance of the SmsManager
        	SmsManager smsManager = SmsManager.getDefault();
        	// Divide the Message in multiple parts if it is too long to be sent as a whole.
        	ArrayList<String> parts = smsManager.divideMessage(mensagem);
        	// divideMessage splits text that is too long for one SMS; one PendingIntent per part
        	// is added to each list below.
        	int NumberOfParts = parts.size();
 
        	// Add these parts to an Array List containing your PendingIntents 
        	// for DeliveryIntent and SentIntent as these Lists will be 
        	// the parameters to send multipart text message.
        	ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
        	ArrayList<PendingIntent> deliveredPI = new ArrayList<PendingIntent>();
        	for (int i = 0; i < NumberOfParts; i++) {
        	    sentPI.add(PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0));
                deliveredPI.add(PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0));
        	}

        	// Use a Multipart SMS Text Method of SmsManager
        	smsManager.sendMultipartTextMessage(numero, null, parts, sentPI, deliveredPI);

            return true;
        } catch (Exception e) {
        	 e.printStackTrace();
        	 return false;
        }
	}
	
	/**
	 * Starts the queue at index 0. The shared SENT receiver then sends each next message, so the
	 * three lists must not change until the queue is done.
	 */
	private void startSendMessages() {
		
		// os receivers só são registados uma vez por activity
		if (!receiversRegistered) {
			registerBroadCastReceivers();
			receiversRegistered = true;
		}
		
		mMessageSentCount = 0;
		mMessageReceivedCount = 0;
		
		if (arrayNumeros.size() > 0) {
			String numero = arrayNumeros.get(mMessageSentCount);
			String mensagem = arrayMensagens.get(mMessageSentCount);
			
			sendSMS(numero, mensagem);
		}
	}
	
	/**
	 * Called once the previous message is fully reported or has thrown; when the index passes the
	 * end, the user gets a final toast.
	 */
	private void sendNextMessage() {
		
		if (thereAreSmsToSend()) {
			String numero = arrayNumeros.get(mMessageSentCount);
			String mensagem = arrayMensagens.get(mMessageSentCount);
			
			sendSMS(numero, mensagem);
		} else {
			Toast.makeText(getBaseContext(), R.string.sms_enviados, Toast.LENGTH_SHORT).show();
		}	
	}
	
	private boolean thereAreSmsToSend() {
		return mMessageSentCount < arrayNumeros.size();
	}

	/**
	 * Sends one queued message and records how many parts it was split into, for example 3 parts,
	 * so the SENT receiver advances only on its third broadcast.
	 */
	private void sendSMS(String numero, String mensagem) {
		SmsManager smsManager = SmsManager.getDefault();
		
       	// Divide the Message in multiple parts if it is too long to be sent as a whole.
       	ArrayList<String> parts = smsManager.divideMessage(mensagem);
       	mMessageSentTotalParts = parts.size();
        mMessageReceivedTotalParts = parts.size();

       	// Add these parts to an Array List containing your PendingIntents 
       	// for DeliveryIntent and SentIntent as these Lists will be 
       	// the parameters to send multipart text message.
       	ArrayList<PendingIntent> arraySentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> arrayDeliveredIntents = new ArrayList<PendingIntent>();

        // With the same action and request code 0, the same PendingIntent instance is used for
        // every part, so each part's result comes to the one SENT receiver.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);

      	for (int i = 0; i < mMessageSentTotalParts; i++) {
      		arraySentIntents.add(sentIntent);
            arrayDeliveredIntents.add(deliveredIntent);
      	}

        // Reset before sending because the part broadcasts arrive later and are counted against
        // the totals just set.
        mMessageSentParts = 0;
        mMessageReceivedParts = 0;

       	// A throw here (an empty or refused number) gets no SENT broadcast, so the row is marked
       	// failed here and the queue moves on to the next number.
       	try {
       		// Use a Multipart SMS Text Method of SmsManager
       		smsManager.sendMultipartTextMessage(
       				numero,
       				null,
       				parts,
                    arraySentIntents,
                    arrayDeliveredIntents);
       	} catch (Exception e) {
       		e.printStackTrace();
       		AtualizaEnvio(arrayIndices.get(mMessageSentCount));
       		mMessageSentCount++;
       		sendNextMessage();
       	}
	}
	
	/**
	 * Registers the shared receivers that drive the queue; they rely on mMessageSentCount still
	 * pointing at the message whose parts are reporting.
	 */
	private void registerBroadCastReceivers() {
		
		// --- when the SMS has been sent ---
       registerReceiver(sentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {

				// Counted for every part, but the row status and the queue change only when the
				// last part's broadcast arrives, using that part's result code.
				mMessageSentParts++;
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						if (mMessageSentParts == mMessageSentTotalParts) {
							// On success the row gets status "1" and is unselected, so a later
							// send skips it.
							AtualizaEntrega(arrayIndices.get(mMessageSentCount));
						}
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						if(mMessageSentParts == mMessageSentTotalParts) {
							Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
							// The failure cases mark the row with status "2" and show the reason;
							// a result code not listed here leaves the row unchanged.
							AtualizaEnvio(arrayIndices.get(mMessageSentCount));
						}
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						if(mMessageSentParts == mMessageSentTotalParts) {
							Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
							AtualizaEnvio(arrayIndices.get(mMessageSentCount));
						}
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						if(mMessageSentParts == mMessageSentTotalParts) {
							Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
							AtualizaEnvio(arrayIndices.get(mMessageSentCount));
						}
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						if(mMessageSentParts == mMessageSentTotalParts) {
							Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
							AtualizaEnvio(arrayIndices.get(mMessageSentCount));
						}
						break;
				}

				// The queue advances after the last part whatever its result, so one failed number
				// does not stop the others.
				if(mMessageSentParts == mMessageSentTotalParts) {
					mMessageSentCount++;
					sendNextMessage();
				}
			}
		}, new IntentFilter(SENT));
       
		// --- when the SMS has been delivered ---
		registerReceiver(deliveredReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
					// Delivery reports only show a toast when delivery failed; they do not change
					// any row or counter.
					case Activity.RESULT_CANCELED:
						Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
						break;					
				}			
			}
		}, new IntentFilter(DELIVERED)); 
	}
	
	/**
	 * Sets status "2" on the row at adapter position pos, which comes from arrayIndices, and
	 * redraws the list.
	 */
	public void AtualizaEnvio(int pos){
		
		HashMap<String, String> map = adapter.getItem(pos);
		map.put(TAG_MENSAGEM_RECEBIDA, "2");
		adapter.notifyDataSetChanged();
	}
	 
	/**
	 * Sets status "1" on the row at pos and clears its send flag, then redraws the list.
	 */
	public void AtualizaEntrega(int pos){
		
		HashMap<String, String> map = adapter.getItem(pos);
		map.put(TAG_MENSAGEM_RECEBIDA, "1");
		adapter.setEnviar(pos, false);
		adapter.notifyDataSetChanged();
	}

}
