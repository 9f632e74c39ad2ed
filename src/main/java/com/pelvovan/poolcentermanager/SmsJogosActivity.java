/*
 * Shows a tournament's upcoming games fetched from the server as JSON, lets the operator send SMS
 * to the players, and announces games by text-to-speech. LoadJogos fetches in the background and
 * appends one HashMap per game to jogosList. CarregaJogos then wraps that list in a new adapter,
 * and the adapter's data is the source for every later send, count and announcement. SMS go out
 * one at a time: EnviarSMS fills four parallel queue lists, startSendMessages sends the first
 * entry, and sentReceiver moves to the next entry once every part of the current one has reported.
 * The _ON_UPDATE_ and _ON_SENDING_SMS_ flags stop the repeating refresh Runnable from overlapping
 * a fetch or a send while auto mode is on.
 */
package com.pelvovan.poolcentermanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Implements OnInitListener for the engine built in onActivityResult. The engine built in onCreate
 * uses its own anonymous listener instead.
 */
public class SmsJogosActivity extends ListActivity implements TextToSpeech.OnInitListener {
	
	/**
	 * Shared by both AsyncTasks. makeHttpRequest returns a JSONObject, or null, which both tasks
	 * treat as "no data".
	 */
	JSONParser jParser = new JSONParser();
	private String url_base;
	
	private int altura;
	private int largura;
	private int horizontal;
	private Intent intent;
	
	/**
	 * Raw extra from the launching intent. onCreate parses it into globalVariable._REFRESH_TIME_,
	 * and that global value is what the refresh Runnable uses as its delay in milliseconds.
	 */
	private String _REFRESH_TIME;
	/**
	 * Set in LoadJogos.onPreExecute and cleared after CarregaJogos in its UI runnable. While it is
	 * true, refresh ticks and the refresh button start no new fetch.
	 */
	private boolean _ON_UPDATE_;
	/**
	 * True from the first send in startSendMessages until sendNextMessage finds the queue empty.
	 * It blocks both EnviarSMS and refresh ticks.
	 */
	private boolean _ON_SENDING_SMS_;
	/**
	 * True while AtualizaChamadasTransmitidas runs. During that time LoadJogos neither announces
	 * games nor clears jogos_texto_voz.
	 */
	private boolean _ON_CHAMADAS_VOZ_UPDATE_;

	/**
	 * Relative path only; onCreate prefixes it with the base URL before the first LoadJogos
	 * starts.
	 */
	private String url_jogos = "adr_get_torneio_proximos_jogos.php";
	private ProgressDialog pDialog;
	
	private TextView txt_torneio;
	
	private ImageView img_logo;
	
	private String _COD_TORNEIO;
	private String _CODIGO;
	private String _TIPO;
	private String _GESTOR;
	private String _CONTA_GESTOR;
	
	private boolean MOSTRA_FOTOS;
	private String modalidade;
	
	private Button btn_atualizar;
	private Button btn_ver_sms;
	private Button btn_enviar_sms;
	private Button btn_chamadas_voz;
	private CheckBox chk_sms_auto;
	
	/**
	 * Only one of the VerSMS, EnviaSMS and ChamadasTextoVoz dialogs can be open at a time. Each
	 * one sets this flag and clears it from its own buttons or early returns.
	 */
	private boolean DialogShowing;
	
	private int densidade;
	
	// JSONArray
	JSONArray jogos = null;
	
	public static final String TAG_SUCCESS = "success";
	
	// JSON de jogos
	public static final String TAG_JOGOS = "jogos";
	public static final String TAG_QUADRO = "quadro";
	public static final String TAG_COD_QUADRO = "cod_quadro";
	public static final String TAG_JOGO = "jogo";
	public static final String TAG_ID1 = "id_fb1";
	public static final String TAG_ID2 = "id_fb2";
	public static final String TAG_JOGADOR1 = "jogador1";
	public static final String TAG_JOGADOR2 = "jogador2";
	public static final String TAG_DECORRER = "decorrer";
	public static final String TAG_DESCRICAO = "descricao";
	public static final String TAG_DIA = "dia";
	public static final String TAG_HORA = "hora";
	public static final String TAG_ESTADO = "estado";
	public static final String TAG_MESA = "mesa";
	public static final String TAG_OBS = "obs";
	public static final String TAG_REFRESH_TIME = "refresh_time";
	public static final String TAG_MODALIDADE = "modalidade";
	public static final String TAG_SMS_ENVIADOS = "sms_enviados";
	public static final String TAG_SMS_ENVIADOS1 = "sms_enviados1";
	public static final String TAG_SMS_ENVIADOS2 = "sms_enviados2";
	public static final String TAG_TELEMOVEL1 = "telemovel1";
	public static final String TAG_TELEMOVEL2 = "telemovel2";
	public static final String TAG_MENSAGEM_SMS = "mensagem";
	public static final String TAG_MENSAGEM_RECEBIDA = "mensagem_recebida";
	public static final String TAG_ENVIA_SMS = "envia";
	public static final String TAG_RESULTADO1 = "resultado1";
	public static final String TAG_RESULTADO2 = "resultado2";
	public static final String TAG_RONDA = "ronda";
	public static final String TAG_RACE_TO = "race_to";
	
	public static final String TAG_TEXTO_VOZ = "texto_voz";
	public static final String TAG_TEXTO_VOZ_MSG_INICIO = "texto_voz_msg_inicio";
	public static final String TAG_TEXTO_VOZ_MSG_JOGO = "texto_voz_msg_jogo";
	public static final String TAG_TEXTO_VOZ_MSG_FIM = "texto_voz_msg_fim";
	public static final String TAG_TEXTO_VOZ_TRANSMITIDAS = "texto_voz_transmitidas";

	/**
	 * Replaced with a new empty list before each fetch, because doInBackground only appends to it.
	 * CarregaJogos hands the same list object to the adapter.
	 */
	ArrayList<HashMap<String, String>> jogosList;

	ArrayAdapterSmsJogos adapter;
	private ListView lv;
	GlobalClass globalVariable;
	
	/**
	 * Reposts itself on mHandler after each run, so it keeps firing until removeCallbacks is
	 * called.
	 */
	Runnable refresh;
	Handler mHandler = new Handler();
	
	/**
	 * Counts SENT broadcasts for the message now in flight. It is compared with
	 * mMessageSentTotalParts to detect that the last part has reported.
	 */
	private int mMessageSentParts;
    private int mMessageSentTotalParts;
    /**
     * Index of the queue entry now being sent, across arrayNumeros, arrayMensagens, arrayIndices
     * and arrayPlayerSide.
     */
    private int mMessageSentCount;
    private boolean mMessageSentAllOK;
    private BroadcastReceiver sentReceiver, deliveredReceiver;
	
	int density;

	/**
	 * Action strings shared by the PendingIntents in sendSMS and the IntentFilters in
	 * registerBroadCastReceivers. They must match for the receivers to see the reports.
	 */
	final String SENT = "SMS_SENT";
	final String DELIVERED = "SMS_DELIVERED";

	Vibrator vibrator;
	
	// Text-to-speech
	private TextToSpeech tts;
    private static final int MY_CHECK_CODE_TTS = 0;
    private boolean temTTS;
    private boolean emAlame;
    private boolean TTS_ATIVADO;
 
    /**
     * Four parallel queue lists: entry k of each describes the same SMS. arrayIndices holds the
     * adapter row, and arrayPlayerSide holds 1 or 2 for which player of that row.
     */
    ArrayList<String> arrayNumeros;
    ArrayList<String> arrayMensagens;
    ArrayList<Integer> arrayIndices;
    ArrayList<Integer> arrayPlayerSide;
    
    // texto-voz
    private Integer texto_voz;
    /**
     * Reset on every successful fetch, so the opening message is spoken at most once per fetch,
     * just before the first game announced.
     */
    private boolean ja_disse_inicio;
    private boolean ja_disse_fim;
    /**
     * Comma-joined "cod_quadro_jogo" keys of the games announced. For example, quadro "A" with
     * games "3" and "4" gives "A_3,A_4". It is sent to the server to mark those calls as
     * transmitted.
     */
    private String jogos_texto_voz;
    
	
	/**
	 * The order here matters: the SMS queue lists and receivers exist before any send, and
	 * url_jogos is prefixed before the first LoadJogos. That first load is non-silent and shows a
	 * progress dialog. Periodic silent loads start only when the auto checkbox is ticked.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_jogos);
		
		arrayNumeros = new ArrayList<String>();
		arrayMensagens = new ArrayList<String>();
		arrayIndices = new ArrayList<Integer>();
		arrayPlayerSide = new ArrayList<Integer>();
		temTTS = true;
		emAlame = false;
		TTS_ATIVADO = true;
		texto_voz = 0;
		ja_disse_inicio = false;
		ja_disse_fim = false;
		
		mHandler = new Handler();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// If permission is denied, onRequestPermissionsResult disables the send controls. Item
		// clicks also check the permission again each time.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS);	            
		}
	    
	    DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.densityDpi;		
		globalVariable = (GlobalClass) getApplicationContext();
		
		// Registered once here and unregistered once in onDestroy. Every queued message reports
		// through these two receivers.
		registerBroadCastReceivers();
		
		// Inicializa texto-voz
		if (TTS_ATIVADO) {
			// On success the engine speaks the activation message with QUEUE_FLUSH, which drops
			// anything already queued. Only globalVariable.temTTS is updated here, not the field
			// temTTS.
			tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.ERROR) {
						globalVariable.temTTS = false;
					} else {
						globalVariable.temTTS = true;
						getTextoVoz(getString(R.string.modo_texto_voz_ativado), TextToSpeech.QUEUE_FLUSH);
					}
				}
			});
		}
		
		url_base = globalVariable.getURL();
		url_jogos = url_base + url_jogos;
		
		btn_atualizar		= (Button) findViewById(R.id.btn_atualizar);
		btn_ver_sms			= (Button) findViewById(R.id.btn_ver_sms);
		btn_enviar_sms		= (Button) findViewById(R.id.btn_enviar_sms);
		btn_chamadas_voz	= (Button) findViewById(R.id.btn_chamadas_voz);
		chk_sms_auto		= (CheckBox) findViewById(R.id.chk_sms_auto);
		img_logo 			= (ImageView) findViewById(R.id.img_foto);
		txt_torneio 		= (TextView) findViewById(R.id.txt_torneio);
		
		// horizontal is the smaller screen side, so portrait and landscape give the same value.
		// For example, 1080x1920 gives 1080. ArranjaOjetosDisplay uses it to pick the header text
		// size.
		densidade		= getResources().getDisplayMetrics().densityDpi;
		largura			= getResources().getDisplayMetrics().widthPixels;
		altura			= getResources().getDisplayMetrics().heightPixels;
		horizontal		= Math.min(largura, altura);
		
		// consulta os objetos gráficos consoante a resolução
		ArranjaOjetosDisplay();
		
		intent = getIntent();
		
		_COD_TORNEIO		= intent.getStringExtra("cod_torneio");
		_CODIGO 			= intent.getStringExtra("codigo");
		_GESTOR 			= intent.getStringExtra("gestor");
		_CONTA_GESTOR 		= intent.getStringExtra("conta_gestor");
		_TIPO 				= intent.getStringExtra("tipo");
		_REFRESH_TIME		= intent.getStringExtra("refresh_time");
		modalidade 			= intent.getStringExtra("modalidade");
		
		// atualiza tempo de refresh
		globalVariable._REFRESH_TIME_ = Integer.parseInt(_REFRESH_TIME);
		
		if (intent.getStringExtra("fotos_jogos").equals("1"))   // se estiver ativada, mostra fotos dos jogadores
			MOSTRA_FOTOS = true;
		else
			MOSTRA_FOTOS = false;
		
		txt_torneio.setText(intent.getStringExtra("torneio"));
		
		// atualiza logo da modalidade
		if (modalidade.equals("8"))
			img_logo.setImageResource(R.drawable.bola_8_2);
		else if (modalidade.equals("9"))
			img_logo.setImageResource(R.drawable.bola_9_2);
		else if (modalidade.equals("10"))
			img_logo.setImageResource(R.drawable.bola_10_2);
		else if (modalidade.equals("501"))
			img_logo.setImageResource(R.drawable.dardos);
		
		// Verifica se torneio tem fotografia associada
		if (!_GESTOR.equals("")){
			// The image name is the manager alone, or manager and account joined by an underscore.
			// For example, "g" and "c" give "g_c".
			String img_name = _GESTOR;
			if (!_CONTA_GESTOR.equals(""))
				img_name = String.join("_", _GESTOR, _CONTA_GESTOR);
			
			globalVariable.SetImagemTorneio(img_logo, _CODIGO, img_name);
		}
		
		// Desativa botão atualiza inicialmente
		btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
		// Kept disabled until the first load finishes. CarregaJogos re-enables it only in manual
		// mode.
		btn_atualizar.setEnabled(false);
		
		jogosList = new ArrayList<HashMap<String, String>>();
		
		// Carrega jogos na primeira vez
		new LoadJogos(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    
		// Skips the fetch while a load or an SMS queue is in flight, but reschedules in every
		// case. Ticks therefore keep coming every _REFRESH_TIME_ ms until removeCallbacks. Loads
		// started here are silent.
		refresh = new Runnable() {
		    public void run() {
		    	System.out.println("kamy: Tenta atualizar lista de jogos...");
		    	// Atualiza lista de jogos consoante o tempo definido
		    	if (!_ON_UPDATE_ && !_ON_SENDING_SMS_) {
		    		System.out.println("kamy: Atualiza lista de jogos...");
		    		jogosList = new ArrayList<HashMap<String, String>>();
		    		new LoadJogos(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	}
		        mHandler.postDelayed(refresh, globalVariable._REFRESH_TIME_);
		    }
		};
		
		// Ver Mensagem de SMS
		btn_ver_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VerSMS();
			}
		});
		
		// Enviar Mensagem de SMS
		btn_enviar_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				EnviaSMS();
			}
		});
		
		// Fazer chamadas por voz
		btn_chamadas_voz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {								
				ChamadasTextoVoz();
			}
		});
		
		// Atualizar Automaticamente
		chk_sms_auto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto mode locks every manual control and schedules the first tick one delay from
				// now. After that, each finished load ends in CarregaJogos calling EnviarSMS for
				// all unsent messages.
				if (chk_sms_auto.isChecked()){
					// Evita que equipamento adormeça enquanto lista de jogos é exibida
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					lv.setClickable(false);
					
					btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
					btn_atualizar.setEnabled(false);
					
					btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_gray, 0, 0, 0);
					btn_ver_sms.setEnabled(false);
					
					btn_enviar_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_enviar_sms_gray, 0, 0, 0);
					btn_enviar_sms.setEnabled(false);
					
					mHandler.postDelayed(refresh, globalVariable._REFRESH_TIME_);
				}
				else{
					// Permite que equipamento adormeça enquanto lista de jogos é exibida
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					lv.setClickable(true);
					
					btn_atualizar.setEnabled(true);
					btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_green, 0, 0);
					
					btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_yellow3, 0, 0, 0);
					btn_ver_sms.setEnabled(true);
					
					btn_enviar_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_enviar_sms_green3, 0, 0, 0);
					btn_enviar_sms.setEnabled(true);
						
					// Stops future ticks only; a load already running still completes and
					// refreshes the list.
					mHandler.removeCallbacks(refresh);
				}
			}
		});
		
		// Atualizar jogos
		btn_atualizar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a fetch is running, so two loads never append to the same
				// jogosList.
				if (!_ON_UPDATE_){
					btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_gray2, 0, 0);
					btn_atualizar.setEnabled(false);

					jogosList = new ArrayList<HashMap<String, String>>();
					new LoadJogos(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		
		lv = getListView();
		lv.setClickable(true);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// não mostra caixa de seleção na opção de enviar quando está em modo automático ou sem permissão de SMS
				if (chk_sms_auto.isChecked() || ContextCompat.checkSelfPermission(SmsJogosActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
					return;
				
				final HashMap<String, String> item_selecionado = adapter.getItem(position);
				
				final String telemovel1 = item_selecionado.get(TAG_TELEMOVEL1);
				final String telemovel2 = item_selecionado.get(TAG_TELEMOVEL2);
				final String jogador1 = item_selecionado.get(TAG_JOGADOR1);
				final String jogador2 = item_selecionado.get(TAG_JOGADOR2);

				// With neither player having a number there is nothing to offer, so no dialog is
				// shown.
				if (telemovel1.equals("") && telemovel2.equals(""))
					return;
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmsJogosActivity.this);									
				alertDialogBuilder.setTitle(R.string.enviar_sms_para);
				alertDialogBuilder.setIcon(R.drawable.ic_sms_green2);

				// Conforme os números disponíveis, definir os dialogs
				if (!telemovel1.equals("")) {					
					alertDialogBuilder.setNegativeButton(jogador1, new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog,int id) {									
	                	EnviarSMS(telemovel1, "");
	                }    
				    });
				}
				
				if (!telemovel1.equals("") && !telemovel2.equals("")){
					alertDialogBuilder.setNeutralButton(R.string.ambos, new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog,int id) {
		                	EnviarSMS(telemovel1, telemovel2);
		                }    
					});
				}
			    
				if (!telemovel2.equals("")){
					alertDialogBuilder.setPositiveButton(jogador2, new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog,int id) {
		                	EnviarSMS("", telemovel2);
		                }    
					});
				}
					
				alertDialogBuilder.show();
			}
		});

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array counts as a denial. It disables sending and auto mode, while
		// viewing the SMS text stays available.
		switch (requestCode) {
	        case GlobalClass.MY_PERMISSIONS_REQUEST_SEND_SMS: {
	            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {	            	
					btn_enviar_sms.setEnabled(false);
					chk_sms_auto.setEnabled(false);
	            }
	        }
	    }
	}

	
	@Override
	public void onBackPressed() {
		// Removes pending ticks so the Runnable does not fire again after the activity is closing.
		super.onBackPressed();
		
		// Remove callbacks da atualização da lista de jogos		
		mHandler.removeCallbacks(refresh);
		
		if (refresh != null)
			refresh = null;

		finish();
	}
	
	@Override
	protected void onDestroy() {
		// liberta o que a activity registou ou iniciou
		mHandler.removeCallbacks(refresh);
		// Each receiver is registered exactly once in onCreate, so each is unregistered once here.
		unregisterReceiver(sentReceiver);
		unregisterReceiver(deliveredReceiver);
		if (tts != null)
			tts.shutdown();
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);    
	    // A result code of 100 from any request restarts this activity with its original intent.
	    if (resultCode == 100) {
	        Intent refresh = getIntent();
	        finish();
	        startActivity(refresh);
	    }
	    
	    if (requestCode == MY_CHECK_CODE_TTS) {
            // On a successful voice-data check a new engine is built with this activity as its
            // listener, so onInit below reports its failure.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(this, this);
                globalVariable.temTTS = true;
            } else {
            	Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);                
                globalVariable.temTTS = false;
            }
        }
	}
	
	/**
     * Carrega lista de jogos
     * */
    @SuppressLint("NewApi") @SuppressWarnings("deprecation")
	protected void CarregaJogos(){
    	System.out.println("kamy: Carrega jogos...");
    	
    	// guarda o valor da densidade do screen
    	DisplayMetrics dm = getResources().getDisplayMetrics();
		int density = dm.densityDpi;
    	
		// The SMS preview is available only when rows were loaded and manual mode is on.
		if (jogosList.isEmpty() || chk_sms_auto.isChecked()){
			btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_gray, 0, 0, 0);
			btn_ver_sms.setEnabled(false);
		}
		else{
			btn_ver_sms.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ver_sms_yellow3, 0, 0, 0);
			btn_ver_sms.setEnabled(true);
		}
		
		// A new adapter is built on every load. Send counters changed locally by
		// AtualizaEstadoEnvio are replaced by the server's values at the next fetch.
		adapter = new ArrayAdapterSmsJogos(SmsJogosActivity.this, jogosList, density, MOSTRA_FOTOS, globalVariable, _CODIGO, _GESTOR);
		
		// Atualiza lista de jogos
		setListAdapter(adapter);
		
		// depois de atualizado a lista
		if (!chk_sms_auto.isChecked()){
			btn_atualizar.setEnabled(true);
			btn_atualizar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_green, 0, 0);
		}
		else{
			// Envia mensagens automaticamente
			EnviarSMS();
		}
    }
	
	protected void VerSMS(){
		if (DialogShowing)
			return;
		
		// The dialog is not cancelable, so the OK button is the only path that clears
		// DialogShowing.
		DialogShowing = true;
		
		String sms_a_enviar = adapter.getTextSMS();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmsJogosActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(R.drawable.ic_sms_green2);
		alertDialogBuilder.setTitle(getString(R.string.sms_a_enviar));
		alertDialogBuilder.setMessage(sms_a_enviar);	
		
		alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	            DialogShowing = false;
	        }    
	    });
		
		alertDialogBuilder.show();	    
	}
	
	protected void EnviaSMS(){
		if (DialogShowing)
			return;
		
		DialogShowing = true;
		
		ArrayList<HashMap<String, String>> list = adapter.getData();
		
		// verifica a quantidade de sms a enviar
		int qtd = 0;
		// Uses the same test as EnviarSMS in "all" mode: a non-empty number whose per-player sent
		// flag is "0". For example, a row with both numbers, sms_enviados1 "0" and sms_enviados2
		// "1", counts 1.
		for (int i = 0; i < list.size(); i++){
			HashMap<String, String> map = list.get(i);
			
			if (!map.get(TAG_TELEMOVEL1).equals("") && map.get(TAG_SMS_ENVIADOS1).equals("0"))
				qtd++;
			
			if (!map.get(TAG_TELEMOVEL2).equals("") && map.get(TAG_SMS_ENVIADOS2).equals("0"))
				qtd++;
		}
		
		// With nothing to send no dialog opens, so the flag is cleared here instead.
		if (qtd == 0){
			Toast.makeText(this, getString(R.string.nao_existem_sms_enviar), Toast.LENGTH_SHORT).show();
			DialogShowing = false;
			return;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmsJogosActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(R.drawable.ic_sms_green2);
		alertDialogBuilder.setTitle(getString(R.string.enviar_sms) + " " + qtd + " " + getString(R.string.sms) + "?");

		// Enviar SMS
		alertDialogBuilder.setPositiveButton(R.string.enviar_sms,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	        	EnviarSMS();
	        	DialogShowing = false;
	        }
	    });
		
		// Cancelar SMS
		alertDialogBuilder.setNegativeButton(R.string.cancelar,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	            DialogShowing = false;
	        }    
	    });
		
		alertDialogBuilder.show();	    
	}
	
	protected void EnviarSMS(){
		// Two empty numbers select "all" mode: every unsent message in the list is queued.
		EnviarSMS("", "");
	}
	
	/**
	 * In targeted mode, side 1 rows are matched only against telemovel1 and side 2 rows only
	 * against telemovel2. A row matches whether or not it was already sent. For example, ("X", "")
	 * queues every row whose player 1 number is X and no side 2 entries.
	 */
	protected void EnviarSMS(final String telemovel1, final String telemovel2){
		System.out.println("kamy: Verifica se tem SMS para enviar...");
		
		// A queue still being sent is kept whole: its pending reports index into it.
		if (_ON_SENDING_SMS_)
			return;
		
		ArrayList<HashMap<String, String>> list = adapter.getData();
		
		// Clearing is allowed only because the guard above ensures no earlier report still indexes
		// into these lists.
		arrayNumeros.clear();
		arrayMensagens.clear();
		arrayIndices.clear();
		arrayPlayerSide.clear();
		
		for (int i = 0; i < list.size(); i++){
			HashMap<String, String> map = list.get(i);
			boolean isSent = false;
			
			if (telemovel1.equals("") && telemovel2.equals("")){ // envia todos
				isSent = !map.get(TAG_TELEMOVEL1).equals("") && map.get(TAG_SMS_ENVIADOS1).equals("0");
			}
			else { // só envia consoante o número definido
				isSent = !telemovel1.equals("") && map.get(TAG_TELEMOVEL1).equals(telemovel1);
			}
			
			// Per row, player 1 is queued before player 2. Both players get the same message text
			// from the row.
			if (isSent){
				arrayNumeros.add(map.get(TAG_TELEMOVEL1));
				arrayMensagens.add(map.get(TAG_MENSAGEM_SMS));
				arrayPlayerSide.add(1);
				arrayIndices.add(i);
			}
			
			if (telemovel1.equals("") && telemovel2.equals("")){ // envia todos
				isSent = !map.get(TAG_TELEMOVEL2).equals("") && map.get(TAG_SMS_ENVIADOS2).equals("0");
			}
			else { // só envia consoante o número definido
				isSent = !telemovel2.equals("") && map.get(TAG_TELEMOVEL2).equals(telemovel2);
			}
				
			if (isSent){
				arrayNumeros.add(map.get(TAG_TELEMOVEL2));
				arrayMensagens.add(map.get(TAG_MENSAGEM_SMS));	
				arrayPlayerSide.add(2);
				arrayIndices.add(i);
			}
		}
		
	    // Does nothing when the queue is empty, so _ON_SENDING_SMS_ stays false.
	    startSendMessages();
	}
	
	protected void ChamadasTextoVoz(){
		if (DialogShowing)
			return;
		
		DialogShowing = true;
		
		// With voice off on the server, the rows lack the voice text keys, so calling is refused.
		if (texto_voz == 0){
			Toast.makeText(this, getString(R.string.deve_ativar_texto_voz), Toast.LENGTH_SHORT).show();
			DialogShowing = false;
			return;
		}
		
		ArrayList<HashMap<String, String>> data = adapter.getData();
		
		if (data.size() == 0){
			Toast.makeText(this, getString(R.string.nao_existem_jogos_para_chamar), Toast.LENGTH_SHORT).show();
			DialogShowing = false;
			return;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmsJogosActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setIcon(R.drawable.ic_chamadas_red);
		alertDialogBuilder.setTitle(getString(R.string.chamar) + " " + data.size() + " " + getString(R.string.jogos) + "?");

		// Enviar SMS
		alertDialogBuilder.setPositiveButton(R.string.enviar_sms,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	        	ChamaJogosPorVoz();
	        	DialogShowing = false;
	        }
	    });
		
		// Cancelar SMS
		alertDialogBuilder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	            DialogShowing = false;
	        }   
		});
		
		alertDialogBuilder.show();	    
	}
	
	/**
	 * Unlike the automatic calls in LoadJogos, this path ignores the transmitted flag and
	 * announces every row. Only games whose speak call did not return ERROR go into
	 * jogos_texto_voz. The closing message and the server update happen only if at least one game
	 * was queued.
	 */
	protected void ChamaJogosPorVoz(){
		int p_tts;
		ArrayList<HashMap<String, String>> data = adapter.getData();
		
		if (data.size() == 0)
			return;
		
		jogos_texto_voz = "";
		
		// texto faz parte do primeiro jogo
		String texto_msg_inicio = data.get(0).get(TAG_TEXTO_VOZ_MSG_INICIO);
		String texto_msg_fim = data.get(0).get(TAG_TEXTO_VOZ_MSG_FIM);
		
		// fazendo chamada para início das mensagens
		p_tts = getTextoVoz(texto_msg_inicio, TextToSpeech.QUEUE_ADD);
			
		for (int i = 0; i < data.size(); i++){
			HashMap<String, String> map = data.get(i);
			String cod_quadro = map.get(TAG_COD_QUADRO);
			String cod_jogo = map.get(TAG_JOGO);
			String texto_msg_jogo = map.get(TAG_TEXTO_VOZ_MSG_JOGO);
			
			// voice feedback de mensagem dos jogos
			p_tts = getTextoVoz(texto_msg_jogo, TextToSpeech.QUEUE_ADD);
			
			if (p_tts != TextToSpeech.ERROR){
				System.out.println("kamy: Fazer chamada para jogo...");
				
				if (jogos_texto_voz.equals("")){
					jogos_texto_voz += cod_quadro + "_" + cod_jogo;
				}
				else {
					jogos_texto_voz += "," + cod_quadro + "_" + cod_jogo;
				}
			}
		}
		
		if (!jogos_texto_voz.equals("")){
			// fazendo chamada para o fim das mensagens
			p_tts = getTextoVoz(texto_msg_fim, TextToSpeech.QUEUE_ADD);
			
			// atualiza DB para colocar estado transmitido
			new AtualizaChamadasTransmitidas(jogos_texto_voz).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS)
        	Toast.makeText(this, getResources().getString(R.string.erro_tts), Toast.LENGTH_SHORT).show();
	}
	
	/**
     * Mostra alerta de perda de ligação à internet
     * */
    public void MostraLigacaoInternet(){
		// emAlame stays true while the alarm dialog is open, so later silent loads that find no
		// connection do not stack more alarms.
		emAlame = true;
		
		// Configura mensagem a mostras
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmsJogosActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(R.string.perdeu_ligacao_internet);
		alertDialogBuilder.setMessage(R.string.verifica_ligacao_internet);
		
		// Define padrão de vibração		
		customVibratePatternRepeat();
		
		// Tenta fazer o som alarme do equipamento
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		final Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		
		// The ringtone and the repeating vibration both continue until the OK button stops them.
		r.play();
		
		alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog,int id) {
	        	r.stop();
	        	vibrator.cancel();
				emAlame = false;
	        }
	    });
		
	    alertDialogBuilder.show();	    
    }
    
    // Padrão de vibração custom, repetido até ser cancelado
 	private void customVibratePatternRepeat() {
 	    // Wait 0 ms, vibrate 400, pause 200, vibrate 400. The repeat index 2 makes the device loop
 	    // the pause-and-vibrate pair until vibrator.cancel().
 	    long pattern[] = {0, 400, 200, 400};
 	    vibrator.vibrate(pattern , 2);
 	}

 	// Faz texto-voz se o TTS estiver disponível
 	public int textoParaVoz(String texto_mudanca_vez) {
 		// Without TTS the result is ERROR, so callers can treat "no TTS" the same as an engine
 		// failure.
 		int p_tts = TextToSpeech.ERROR;
 		
 		// The text is queued with QUEUE_ADD, behind anything already being spoken.
 		if (globalVariable.temTTS && tts != null) {
 			p_tts = getTextoVoz(texto_mudanca_vez, TextToSpeech.QUEUE_ADD);
 		}
 		
 		return p_tts;
 	}
	
	/**
     * Redimensiona objetos consoante a resolução do ecrã
     * */
    @SuppressWarnings("deprecation")
	public void ArranjaOjetosDisplay(){
    	// Only these four densityDpi values change the header text size; any other density keeps
    	// the layout size.
    	switch (densidade){
    	
    	case DisplayMetrics.DENSITY_HIGH: // 240
    		break;
    	
    	case DisplayMetrics.DENSITY_XHIGH: // 320
    		// For example, horizontal 1080 gives size 20, and 1600 gives 30.
    		if (horizontal < 1200)
    			AjustaTextoMenu(20);
    		else if (horizontal >= 1200)
    			AjustaTextoMenu(30);
    		break;
    	
    	case DisplayMetrics.DENSITY_TV: // 213 - tablets
    		AjustaTextoMenu(30);
    		break;
    		
    	case DisplayMetrics.DENSITY_DEFAULT: // 160 - generic android
    		// For example, 480 gives 20 and 800 gives 30, while 1000 or more leaves the size
    		// unchanged.
    		if (horizontal < 500)
    			AjustaTextoMenu(20);
    		else if (horizontal >= 500 && horizontal < 1000)
    			AjustaTextoMenu(30);
    		break;
    	}
	}
    
    /**
     * Ajusta tamanho do texto do header
     * */
    public void AjustaTextoMenu(int tamanho){
    	// TextView.setTextSize(float) takes scaled pixels (sp), so the size also follows the
    	// user's font scale.
    	txt_torneio.setTextSize(tamanho);
    }
    
    private void startSendMessages() {
		// Only the first entry is sent here. Each later entry is sent from sentReceiver after the
		// previous one reports, so at most one message is in flight.
		mMessageSentCount = 0;
        if (arrayNumeros.size() > 0 && !_ON_SENDING_SMS_) {
        	_ON_SENDING_SMS_ = true;
        	mMessageSentAllOK = true;
            sendSMS(arrayNumeros.get(mMessageSentCount), arrayMensagens.get(mMessageSentCount));
        }
    }

    /**
     * The parameter carries the field's value from the receiver. When the queue is exhausted the
     * busy flag is cleared, and a success toast is shown only if no entry failed.
     */
    private void sendNextMessage(boolean mMessageSentAllOK) {
        if (thereAreSmsToSend()) {
            sendSMS(arrayNumeros.get(mMessageSentCount), arrayMensagens.get(mMessageSentCount));
        }
        else{
        	_ON_SENDING_SMS_ = false;
        	
        	// mostra mensagem final se não houve nenhuma falha em todo o envio
        	if (mMessageSentAllOK)
        		Toast.makeText(getBaseContext(), R.string.sms_enviados, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean thereAreSmsToSend() {
        return mMessageSentCount < arrayNumeros.size();
    }
    
    private void sendSMS(String receiver, String message) {
    	SmsManager smsManager = SmsManager.getDefault();
    	// divideMessage splits long text into parts. The receiver waits for one SENT report per
    	// part before moving on.
    	ArrayList<String> divided_message = smsManager.divideMessage(message);
    	
    	mMessageSentTotalParts = divided_message.size();
 
    	ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        
        // All parts share one PendingIntent per action. With request code 0 and the same action,
        // the same PendingIntent is reused for every message.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE);
 
        for (int j = 0; j < mMessageSentTotalParts; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }
        
        // Reset before sending so the count of reports starts from zero for this message.
        mMessageSentParts = 0;
        System.out.println("kamy: Envia SMS para " + receiver);
        smsManager.sendMultipartTextMessage(receiver, null, divided_message, sentIntents, deliveryIntents);
    }
    
    private void registerBroadCastReceivers() {
        // Both receivers are registered once in onCreate and serve every message sent from this
        // activity, until onDestroy unregisters them.
        registerReceiver(sentReceiver = new BroadcastReceiver() {
        	
            public void onReceive(Context context, Intent intent) {
                // Only the report for the last part is acted on. For a 3-part message, the first
                // two broadcasts just count, and the result code of the third decides success.
                mMessageSentParts++;
                if (mMessageSentParts == mMessageSentTotalParts) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                        	AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), true);
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            mMessageSentAllOK = false;
                            Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
                            
                            AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            mMessageSentAllOK = false;
                            Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
                            
                            AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            mMessageSentAllOK = false;
                            Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                            
                            AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            mMessageSentAllOK = false;
                            Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
                            
                            AtualizaEstadoEnvio(arrayIndices.get(mMessageSentCount), false);
                            break;
                        // Other result codes mark the run as failed without updating the row.
                        default:
                            mMessageSentAllOK = false;
                            break;
                    }
                    // The counter is advanced only after AtualizaEstadoEnvio, because that method
                    // reads arrayPlayerSide at the current index.
                    mMessageSentCount++;
                    sendNextMessage(mMessageSentAllOK);
                }
            }
        }, new IntentFilter(SENT));
        
        
        //---when the SMS has been delivered---
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a cancelled delivery report is shown to the user; other delivery results
                // are ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));   
    }
    
    public void AtualizaEstadoEnvio(int position, boolean send_ok){
    	// The side comes from the current queue slot, so this method is only valid while
    	// mMessageSentCount points at the message being reported.
    	Integer player_side = arrayPlayerSide.get(mMessageSentCount);
    	
    	String cod_quadro = adapter.getItem(position).get(TAG_COD_QUADRO); // quadro do jogo
    	String cod_jogo = adapter.getItem(position).get(TAG_JOGO); // jogo
    	String estado_jogo = adapter.getItem(position).get(TAG_ESTADO);
    	
		// A success increments the player's count in the adapter and is saved through
		// globalVariable. A failure only refreshes the row's state.
		if (send_ok){ // Inc número de SMS enviados				
			adapter.incSmsEnviadosJogador(position, player_side);
		}
    	
		// Atualiza o estado no adapter
		adapter.atualizaSmsEnviadosJogo(position);
		
		if (send_ok){ // Grava envio do SMS
			globalVariable.AtualizaSmsEnviadoJogos(cod_quadro, cod_jogo, player_side.toString(), estado_jogo);
		}
		
		adapter.notifyDataSetChanged();
    }
    
    /**
     * Sends the list of announced games to the server so they are marked as transmitted.
     */
    class AtualizaChamadasTransmitidas extends AsyncTask<String, String, String>{
    	
    	String jogos;
    	
    	public AtualizaChamadasTransmitidas(String jogos_){
    		jogos = jogos_;
    	}
		
		@Override		
		protected void onPreExecute() {
			super.onPreExecute();
			
			// An empty or null list cancels the task before any request. onCancelled then runs
			// instead of onPostExecute, so the flag is cleared here directly.
			if (jogos != null && !jogos.equals("")) {
				System.out.println("kamy: Atualiza chamadas transmitidas...");
				_ON_CHAMADAS_VOZ_UPDATE_ = true;
			}
			else {
				_ON_CHAMADAS_VOZ_UPDATE_ = false;
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... args) {
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("jogos", jogos));
			
			// grava mudança na base de dados
			JSONObject json = jParser.makeHttpRequest(globalVariable.url_atualizar_chamadas_voz_jogos,
	  				"GET", params);
			
			if (json == null) {
				return null;
			}
	  		
	  		try {
	  			
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				
				// The server result is only logged. The flag is cleared in onPostExecute either
				// way.
				if (success == 1) {
					System.out.println("kamy: Chamadas transmitidas atualizadas com sucesso...");
				}
				else {
					System.out.println("kamy: Chamadas transmitidas NÃO atualizadas...");
			    }
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
	
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {		
			// dismiss the dialog
			pDialog.dismiss();
				
			runOnUiThread(new Runnable() {
				public void run() {
					// muda variáveis para o estado normal
					_ON_CHAMADAS_VOZ_UPDATE_ = false;
				}
			});
		}
    }
    
    /**
     * Função ASYNC TASK
     * */
    class LoadJogos extends AsyncTask<String, String, String> {
    	
    	/**
    	 * true skips the progress dialog and only checks that the device is online.
    	 */
    	boolean _silent;
    	
    	public LoadJogos(boolean silent_){
    		_silent = silent_;
    	}

		@Override				
		protected void onPreExecute() {
			super.onPreExecute();
			
			_ON_UPDATE_ = true;
			
			if (!_silent){
				// Verifica se está online
				globalVariable.verificaLigacaoInternet(false);
				
				// pDialog is created only on non-silent loads.
				pDialog = new ProgressDialog(SmsJogosActivity.this);
				pDialog.setMessage(getResources().getString(R.string.carregar_jogos));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			else {
				// Verifica se está online
				if (!globalVariable.isOnline()){
					_ON_UPDATE_ = false;
					_ON_SENDING_SMS_ = false;
					_ON_CHAMADAS_VOZ_UPDATE_ = false;
					
					// Quebra a função assincrona
					super.cancel(true);
					
					if (!emAlame)
						MostraLigacaoInternet();
				}
			}
		}

		@Override
		protected String doInBackground(String... args) {
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("torneio", _CODIGO));
			params.add(new BasicNameValuePair("locale", globalVariable._USER_LOCALE_));
			
			// getting JSON string from URL
	  		JSONObject json = jParser.makeHttpRequest(url_jogos, "GET", params);
	  		
	  		// On a failed request no rows are added. The fresh jogosList then reaches CarregaJogos
	  		// empty, and the list shows no games.
	  		if (json == null) {
	  			return null;
	  		}
	  		
			// l_estado holds the previous row's estado, so the obs header is set only on the first
			// row of each run of equal states. For example, states 0,0,1 give the proximos_jogos
			// header, then "", then em_chamada.
			String l_estado = "", descricao, obs = "";
			String l_msg_inicio = "", l_msg_jogo = "", l_msg_fim = "";
			Integer l_texto_voz_transmitidas = 0;
	  		
	  		try {
	  			
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				
				if (success == 1) {
					
					if (TTS_ATIVADO) {
						texto_voz = json.getInt(TAG_TEXTO_VOZ);
						ja_disse_inicio = false;
					}
					
					// jogos found // Getting Array of Jogos
					jogos = json.getJSONArray(TAG_JOGOS);
					
					// The list of announced games is kept while a server update for it is still
					// running.
					if (TTS_ATIVADO && !_ON_CHAMADAS_VOZ_UPDATE_) {
						jogos_texto_voz = "";
					}
					
					// percorre todos os jogos
					for (int i = 0; i < jogos.length(); i++) {
						
						JSONObject c = jogos.getJSONObject(i);						
						String quadro = c.getString(TAG_QUADRO);
						String cod_quadro = c.getString(TAG_COD_QUADRO);
						String ronda = c.getString(TAG_RONDA);
						String jogo = c.getString(TAG_JOGO);
						String id_fb1 = c.getString(TAG_ID1);
						String id_fb2 = c.getString(TAG_ID2);
						String jogador1 = c.getString(TAG_JOGADOR1);
						String jogador2 = c.getString(TAG_JOGADOR2);
						String dia = c.getString(TAG_DIA);
						String hora = c.getString(TAG_HORA);						
						String mesa = c.getString(TAG_MESA);
						String race_to = c.getString(TAG_RACE_TO);
						String estado = c.getString(TAG_ESTADO);
						String sms_enviados = c.getString(TAG_SMS_ENVIADOS);
						String sms_enviados1 = c.getString(TAG_SMS_ENVIADOS1);
						String sms_enviados2 = c.getString(TAG_SMS_ENVIADOS2);
						String telemovel1 = c.getString(TAG_TELEMOVEL1);
						String telemovel2 = c.getString(TAG_TELEMOVEL2);
						String sms_mensagem = c.getString(TAG_MENSAGEM_SMS);
						
						// The voice fields are read only when voice is on. Otherwise l_msg_* stay
						// "" and the map gets no voice keys.
						if (TTS_ATIVADO && texto_voz == 1) {
							l_msg_inicio = c.getString(TAG_TEXTO_VOZ_MSG_INICIO);
							l_msg_jogo = c.getString(TAG_TEXTO_VOZ_MSG_JOGO);
							l_msg_fim = c.getString(TAG_TEXTO_VOZ_MSG_FIM);
							l_texto_voz_transmitidas = c.getInt(TAG_TEXTO_VOZ_TRANSMITIDAS);
						}
						
	  					if (_TIPO == null)
	  						_TIPO = "";
	  					
						// Preparando descrição
						descricao = quadro + " " + getResources().getString(R.string.path) + " " + ronda + 
		  						" " + getResources().getString(R.string.path) + " " + 
		  					getResources().getString(R.string.jogo) + " " + jogo;

						if (!mesa.equals(""))
		  					descricao += " " + getResources().getString(R.string.path) + " " + 
		  					getResources().getString(R.string.mesa) + " " + mesa;
						
						descricao += " " + getResources().getString(R.string.path) + " " + dia;
						if (!hora.equals(""))
							descricao += " (" + hora + ")";
						
						// Atualiza a descrição do estado do jogo
						if (!estado.equals(l_estado)){
							if (estado.equals("0"))	// Próximos jogos
								obs = getResources().getString(R.string.proximos_jogos);
							else if (estado.equals("1")) // Jogos em chamada/decorrer							
								obs = getResources().getString(R.string.em_chamada);
							else
								obs = "";
							
							l_estado = estado;
						}
						else
							obs = "";
						
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						
						// adding each child node to HashMap key => value
						map.put(TAG_COD_QUADRO, cod_quadro);
						map.put(TAG_JOGO, jogo);
						map.put(TAG_ID1, id_fb1);
						map.put(TAG_ID2, id_fb2);
						map.put(TAG_JOGADOR1, jogador1);
						map.put(TAG_JOGADOR2, jogador2);
						map.put(TAG_DIA, dia);
						map.put(TAG_HORA, hora);
						map.put(TAG_MESA, mesa);
						map.put(TAG_RACE_TO, race_to);
						map.put(TAG_DESCRICAO, descricao);
						map.put(TAG_OBS, obs);
						map.put(TAG_ESTADO, estado);
						map.put(TAG_SMS_ENVIADOS, sms_enviados);
						map.put(TAG_SMS_ENVIADOS1, sms_enviados1);
						map.put(TAG_SMS_ENVIADOS2, sms_enviados2);
						map.put(TAG_TELEMOVEL1, telemovel1);
						map.put(TAG_TELEMOVEL2, telemovel2);
						map.put(TAG_MENSAGEM_SMS, sms_mensagem);
						// The received-message field starts empty for every row.
						map.put(TAG_MENSAGEM_RECEBIDA, "");
						
						if (TTS_ATIVADO && texto_voz == 1) {
							map.put(TAG_TEXTO_VOZ, texto_voz.toString());
							map.put(TAG_TEXTO_VOZ_MSG_INICIO, l_msg_inicio);
							map.put(TAG_TEXTO_VOZ_MSG_JOGO, l_msg_jogo);
							map.put(TAG_TEXTO_VOZ_MSG_FIM, l_msg_fim);
							
							if (!_ON_CHAMADAS_VOZ_UPDATE_){
								// Automatic calls happen only for rows the server has not marked
								// as transmitted. The opening message is spoken once, before the
								// first game.
								if (texto_voz == 1 && l_texto_voz_transmitidas == 0){
									
									// Chamadas de voz					
									int p_tts;
									if (!ja_disse_inicio) {
										p_tts = getTextoVoz(l_msg_inicio, TextToSpeech.QUEUE_ADD);
										if (p_tts != TextToSpeech.ERROR)
											ja_disse_inicio = true;
									}
									
									// voice feedback de mensagem dos jogos
									p_tts = getTextoVoz(l_msg_jogo, TextToSpeech.QUEUE_ADD);
									
									if (p_tts != TextToSpeech.ERROR){
										System.out.println("kamy: Fazer chamada para jogo...");
										
										if (jogos_texto_voz.equals("")){
											jogos_texto_voz += cod_quadro + "_" + jogo;
										}
										else {
											jogos_texto_voz += "," + cod_quadro + "_" + jogo;
										}
									}
								}
							}
						}
						
						// adding HashList to ArrayList
						jogosList.add(map);
					}
				}
				
				// fazendo chamada para o fim das mensagens
				if (!_ON_CHAMADAS_VOZ_UPDATE_) {
					if (texto_voz == 1 && !jogos_texto_voz.equals("")) {
						getTextoVoz(l_msg_fim, TextToSpeech.QUEUE_ADD);
					}
				}
		    }
			catch (JSONException e) {
				// Rows parsed before the exception stay in jogosList and are still shown.
				e.printStackTrace();
			}
	
			return null;
		}
	
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String file_url) {
			System.out.println("onPostExecute - inicio");
			
			// dismiss the dialog
			pDialog.dismiss();				
			// CarregaJogos runs before _ON_UPDATE_ is cleared, so in auto mode the SMS queue is
			// built while refresh ticks are still blocked. The server update is started with the
			// announced list and cancels itself if that list is empty.
			runOnUiThread(new Runnable() {
				public void run() {
					CarregaJogos();
					_ON_UPDATE_ = false;
					
					if (TTS_ATIVADO) {
						if (texto_voz == 1) {
							new AtualizaChamadasTransmitidas(jogos_texto_voz).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			});
		}
    }
    
    /**
     * Converte texto em voz
     * */
    public int getTextoVoz(String p_texto_voz, int p_queue) {
    	int p_tts;
    	
    	// API 21 and later use the four-argument speak; older versions use the deprecated form.
    	// Both return SUCCESS or ERROR, and callers check for ERROR to decide whether a game
    	// counts as called.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            p_tts = tts.speak(p_texto_voz, p_queue, null, null);
        else
        	p_tts = tts.speak(p_texto_voz, p_queue, null);
    	
    	return p_tts;
    }
    
}
