/*
 * Shows the details of one tournament, fetched from the server by its code. onCreate adds the
 * server base URL to the script name, binds the views, sizes the title for the screen, blanks the
 * detail fields and reads the codigo, gestor and torneio extras. It then starts LoadTorneioInfo.
 * That task shows a progress dialog and sends a GET with the code. When success is 1 it stores the
 * first tournament object in torneio_info. onPostExecute closes the dialog and calls CarregaInfo,
 * which formats the values and writes them into the text views. torneio_info is the only state
 * shared between them: it is written on the worker thread and read on the UI thread after the task
 * ends.
 */
package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoTorneioActivity extends Activity {
	private ProgressDialog pDialog;
	private String _CODIGO;
	private String _GESTOR;
	private ImageView img_logo;
	private TextView txt_torneio;
	private TextView txt_local;
	private TextView txt_data_ini;
	private TextView txt_data_fim;
	private TextView txt_jogadores;
	private TextView txt_modalidade;
	private TextView txt_inscricao;
	private TextView txt_taxa;
	private TextView txt_gestor;
	private TextView txt_obs;
	private TextView txt_path;
	private Intent intent;
	/**
	 * horizontal is the shorter screen side, so the size thresholds in ArranjaOjetosDisplay give
	 * the same result in portrait and landscape.
	 */
	private int densidade, largura, altura, horizontal;

	JSONParser jParser = new JSONParser();
	/**
	 * Stays null until the background task gets a reply with success 1 and at least one
	 * tournament; CarregaInfo treats null as nothing loaded.
	 */
	JSONObject torneio_info;

	/**
	 * Holds only the script name until onCreate puts the global base URL in front of it; the task
	 * must not run before that.
	 */
	private String url_torneio = "adr_get_torneio_info.php";

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TORNEIO = "torneio";

	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_INFO = "info";
	public static final String TAG_LOCAL = "local";
	public static final String TAG_DATA_INI = "data_ini";
	public static final String TAG_DATA_FIM = "data_fim";
	public static final String TAG_JOGADORES = "jogadores";
	public static final String TAG_MODALIDADE = "modalidade";
	public static final String TAG_EUROS = "euros";
	public static final String TAG_INSCRICAO = "inscricao";
	public static final String TAG_TAXA = "taxa_jogo";
	public static final String TAG_GESTOR = "gestor";
	public static final String TAG_GESTOR_NOME = "nome";
	public static final String TAG_GESTOR_LINK = "link";
	public static final String TAG_LATITUDE = "lat";
	public static final String TAG_LONGITUDE = "lng";
	public static final String TAG_OBS = "obs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_torneio);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		url_torneio = globalVariable.getURL() + url_torneio;

		img_logo = (ImageView) findViewById(R.id.img_foto);
		txt_torneio = (TextView) findViewById(R.id.txt_torneio);
		txt_path = (TextView) findViewById(R.id.txt_path);
		txt_local = (TextView) findViewById(R.id.txt_local);
		txt_data_ini = (TextView) findViewById(R.id.txt_inicio);
		txt_data_fim = (TextView) findViewById(R.id.txt_fim);
		txt_jogadores = (TextView) findViewById(R.id.txt_jogadores);
		txt_modalidade = (TextView) findViewById(R.id.txt_modalidade);
		txt_inscricao = (TextView) findViewById(R.id.txt_inscricao);
		txt_taxa = (TextView) findViewById(R.id.txt_taxa);
		txt_gestor = (TextView) findViewById(R.id.txt_gestor);
		txt_obs = (TextView) findViewById(R.id.txt_obs);

		// Caputura resolução e densidade totais do dispositivo
		densidade = getResources().getDisplayMetrics().densityDpi;
		largura = getResources().getDisplayMetrics().widthPixels;
		altura = getResources().getDisplayMetrics().heightPixels;
		// For example, a 720 x 1280 screen gives 720 whichever way the device is held.
		horizontal = Math.min(largura, altura);
		// A função abaixo arranja o tamanho dos ojetos de acordo com a
		// densidade/resolucao do LCD
		this.ArranjaOjetosDisplay();
		// The fields start empty because CarregaInfo only overwrites a field when its value is
		// non-empty, and a failed load writes nothing at all.
		txt_local.setText("");
		txt_data_ini.setText("");
		txt_data_fim.setText("");
		txt_jogadores.setText("");
		txt_modalidade.setText("");
		txt_inscricao.setText("");
		txt_taxa.setText("");
		txt_gestor.setText("");
		txt_obs.setText("");

		// get intent data
		intent = getIntent();
		_CODIGO = intent.getStringExtra("codigo");
		_GESTOR = intent.getStringExtra("gestor");
		txt_path.setText(getString(R.string.informacao_torneio) + " " + getString(R.string.path_rev));
		txt_torneio.setText(intent.getStringExtra("torneio"));
		// The logo is requested only when a gestor code came with the intent.
		if (!_GESTOR.equals("")) {
			globalVariable.SetImagemTorneio(img_logo, _CODIGO, _GESTOR);
		}

		// Started last so that every view the task's result writes to is already bound.
		new LoadTorneioInfo().execute();
	}

	@Override
	protected void onDestroy() {
		// fecha o diálogo de carga se a activity for destruída (ex.: ao rodar) antes do fim da carga
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	protected void CarregaInfo() {
		// nothing was loaded from the server
		if (torneio_info == null) {
			// Covers no reply, a success value other than 1, and an empty or malformed tournament
			// array.
			return;
		}
		try {
			// Every value is read before any view is set, so one missing key throws JSONException
			// and leaves all fields blank rather than half filled.
			String local = torneio_info.getString(TAG_LOCAL);
			String data_ini = torneio_info.getString(TAG_DATA_INI);
			String data_fim = torneio_info.getString(TAG_DATA_FIM);
			String jogadores = torneio_info.getString(TAG_JOGADORES);
			String modalidade = torneio_info.getString(TAG_MODALIDADE);

			String euros = torneio_info.getString(TAG_EUROS);
			// Because a space and the euros value are appended, inscricao and taxa are never
			// empty, so their isEmpty checks below always pass; for example, an empty inscricao
			// with euros "X" becomes " X".
			String inscricao = torneio_info.getString(TAG_INSCRICAO)
					+ " " + euros;
			String taxa = torneio_info.getString(TAG_TAXA) + " " + euros;
			String gestor = torneio_info.getString(TAG_GESTOR_NOME);
			String obs = torneio_info.getString(TAG_OBS);

			// ConverteData returns null for a date it cannot parse, and the null checks below then
			// keep that field blank.
			data_ini = ConverteData(data_ini);
			data_fim = ConverteData(data_fim);

			String lang = Locale.getDefault().getLanguage();
			// The R.string.bola text goes before the modality for Portuguese and Spanish and after
			// it for all other languages; either way modalidade is never empty.
			if (lang.equals("pt") || lang.equals("es")) {
				modalidade = getString(R.string.bola) + " " + modalidade;
			}else{
				modalidade = modalidade + " " + getString(R.string.bola); 
			}

			if (local != null && !local.isEmpty()) {
				txt_local.setText(local);
			}
			if (data_ini != null && !data_ini.isEmpty()) {
				txt_data_ini.setText(data_ini);
			}
			if (data_fim != null && !data_fim.isEmpty()) {
				txt_data_fim.setText(data_fim);
			}
			if (jogadores != null && !jogadores.isEmpty()) {
				txt_jogadores.setText(jogadores);
			}
			if (modalidade != null && !modalidade.isEmpty()) {
				txt_modalidade.setText(modalidade);
			}
			if (inscricao != null && !inscricao.isEmpty()) {
				txt_inscricao.setText(inscricao);
			}
			if (taxa != null && !taxa.isEmpty()) {
				txt_taxa.setText(taxa);
			}
			if (gestor != null && !gestor.isEmpty()) {
				txt_gestor.setText(gestor);
			}
			if (obs != null && !obs.isEmpty()) {
				txt_obs.setText(obs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a year-month-day string with dashes and reformats it in the device's medium date
	 * style. Text after a valid date is ignored, because parse reads from the start of the string.
	 * An empty string or any other layout returns null.
	 */
	protected String ConverteData(String data) {
		DateFormat dateFormat = android.text.format.DateFormat
				.getMediumDateFormat(getApplicationContext());
		// A new formatter is made on each call, in the default locale, so no formatter is shared.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = formatter.parse(data);
			data = dateFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/********************************************************************************************/
	class LoadTorneioInfo extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can't be cancelled, so the screen stays blocked until onPostExecute or
			// onDestroy dismisses it.
			pDialog = new ProgressDialog(InfoTorneioActivity.this);
			pDialog.setMessage(getResources().getString(R.string.carregar_informacao));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the tournament info from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The tournament code is sent as the "torneio" parameter, which JSONParser appends to
			// the URL as a query string for GET.
			params.add(new BasicNameValuePair("torneio", _CODIGO));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_torneio, "GET", params);
			// A null result means there was no reply or the reply was not valid JSON; torneio_info
			// then stays null.
			if (json == null) {
				return null;
			}
			try {
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// tournament found
					JSONArray torneio = json.getJSONArray(TAG_TORNEIO);
					// Only the first tournament in the array is used. An empty array throws
					// JSONException, which is caught here, leaving torneio_info null.
					torneio_info = torneio.getJSONObject(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					// onPostExecute already runs on the UI thread, where runOnUiThread runs the
					// Runnable at once, so the fields are filled right after the dialog closes.
					CarregaInfo();
				}
			});
		}
	}

	/********************************************************************************************/
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Decodes the image at the first URL on a worker thread. Any failure is printed and gives
		 * null, and the stream is closed either way.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try (InputStream in = new URL(urldisplay).openStream()) {
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves whatever image the view already shows.
			if (result != null) {
				bmImage.setImageBitmap(result);
			}
		}
	}

	// A função abaixo arranja o tamanho dos ojetos de acordo com a
	// densidade do LCD
	public void ArranjaOjetosDisplay() {
		// Only the title's text size changes. LOW and unlisted densities keep the layout size. For
		// example, MEDIUM with horizontal 800 gets 30, but MEDIUM with 1000 or more keeps the
		// layout size.
		switch (densidade) {
		case DisplayMetrics.DENSITY_LOW:
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			if (horizontal < 500) {
				AjustaTextoMenu(20);
			} else if (horizontal < 1000) {
				AjustaTextoMenu(30);
			}
			break;
		case DisplayMetrics.DENSITY_TV:
			AjustaTextoMenu(30);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			if (horizontal < 1200) {
				AjustaTextoMenu(20);
			} else {
				AjustaTextoMenu(30);
			}
			break;
		}
	}

	/**
	 * setTextSize with a plain number uses scaled pixels (sp), so 20 means 20sp.
	 */
	public void AjustaTextoMenu(int tamanho) {
		txt_torneio.setTextSize(tamanho);
	}
}
