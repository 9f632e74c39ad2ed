/*
 * Shows the list of tournaments in one category, chosen by the TIPO intent extra and fetched as
 * JSON from the server. onCreate sets the header text and icon, builds the absolute URL, starts
 * LoadTorneios and makes each row open TorneioInfoActivity when tapped. LoadTorneios shows a
 * progress dialog and sends a GET with the category as the "torneios" parameter. It fills the
 * shared torneiosList in the background, then binds that list to the ListView through
 * LigaTorneios. onDestroy dismisses the dialog if the activity ends while loading.
 */
package com.pelvovan.poolcentermanager;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorneiosActivityFB2 extends ListActivity {

	private TextView txt_torneios;
	
	// Global
	public GlobalClass globalVariable;
	private String url_base;
	
	// Progress Dialog
	private ProgressDialog pDialog;
	private Intent intent;
	private String tipo;
	
	// URL Torneios (relativo ao url_base)
	JSONParser jParser = new JSONParser();
	/**
	 * Holds a relative path until onCreate prepends the global base URL, turning it into the
	 * absolute URL used by doInBackground.
	 */
	private String url_torneios = "adr_get_torneios.php";
	
	/**
	 * Written only by doInBackground and read by the adapter, which is created only after the task
	 * finishes, so the two never touch it at the same time.
	 */
	ArrayList<HashMap<String, String>> torneiosList;

	// nodes JSON
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TORNEIOS = "torneios";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_NOME = "nome";
	public static final String TAG_GESTOR = "gestor";
	public static final String TAG_MODALIDADE = "modalidade";
	public static final String TAG_DATA_INI = "data_ini";
	public static final String TAG_DATA_FIM = "data_fim";
	public static final String TAG_DATA = "data";
	public static final String TAG_INSCRICOES_FECHADAS = "inscricoes_fechadas";
	public static final String TAG_CONTA_GESTOR = "conta_gestor";
	public static final String TAG_REFRESH_TIME = "refresh_time";

	// torneios JSONArray
	JSONArray torneios = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torneios_fb2);		
		
		globalVariable = (GlobalClass) getApplicationContext();
		url_base=globalVariable.getURL();
		// Must run before LoadTorneios starts, because doInBackground reads url_torneios as it is
		// at that moment.
		url_torneios=url_base+url_torneios;
		
		txt_torneios = (TextView)findViewById(R.id.txt_torneios);

        intent = getIntent();
        tipo = intent.getStringExtra("TIPO");
        // Any TIPO value other than ON, NEXT or OLD falls through to the user's-own-tournaments
        // header and icon; the same value is still sent to the server unchanged.
        if(tipo.equals("ON"))
		  { txt_torneios.setText(getResources().getString(R.string.torneios_decorrer));
			txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_green),null,null,null);}
		else if(tipo.equals("NEXT"))
		  { txt_torneios.setText(getResources().getString(R.string.torneios_proximos));
			txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_blue),null,null,null);}
        else if(tipo.equals("OLD"))
		  { txt_torneios.setText(getResources().getString(R.string.torneios_realizados));
			txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_red),null,null,null);}
        else
		  { txt_torneios.setText(getResources().getString(R.string.meus_torneios));
		    txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_meus_torneios_green),null,null,null);}
		
        // Hashmap para carregar a ListView
		torneiosList = new ArrayList<HashMap<String, String>>();

		// Carregar os Torneios em Background Thread
		new LoadTorneios(tipo).execute();

		// Obter a referencia a ListView
		ListView lv = getListView();

		// ao selecionar um torneio, abrir a informacao do torneio
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Reads the tournament fields back from the tapped row's views rather than from
				// torneiosList, so the row layout must contain the codigo and gestor views.
				String codigo = ((TextView) view.findViewById(R.id.codigo)).getText().toString();
				String gestor = ((TextView) view.findViewById(R.id.gestor)).getText().toString();
				String nome = ((TextView) view.findViewById(R.id.txt_torneio)).getText().toString();
				Intent in = new Intent(getApplicationContext(),
						TorneioInfoActivity.class);
				in.putExtra(TAG_CODIGO, codigo);
				in.putExtra(TAG_NOME, nome);
				in.putExtra(TAG_GESTOR, gestor);
				// Uses the tag on the row's txt_torneio view as the closed-registration flag; the
				// row must carry a non-null tag, or toString throws.
				in.putExtra(TAG_INSCRICOES_FECHADAS, ((TextView) view.findViewById(R.id.txt_torneio)).getTag().toString());
				startActivityForResult(in, 100);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// fecha o diálogo de carga se a activity for destruída (ex.: ao rodar) antes do fim da carga
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Builds a new adapter over the current torneiosList each time it is called, replacing any
	 * previous adapter.
	 */
	protected void LigaTorneios() {
		ArrayAdapterTorneios adaptador = new ArrayAdapterTorneios(
				this,
				torneiosList, globalVariable);
		setListAdapter(adaptador);		
	}

	class LoadTorneios extends AsyncTask<String, String, String> {

		String tipo_torneios;

		public LoadTorneios(String tipo_torneios) {
			this.tipo_torneios = tipo_torneios;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the outer field rather than locally so that onDestroy can dismiss it.
			pDialog = new ProgressDialog(TorneiosActivityFB2.this);
			pDialog.setMessage(getResources().getString(R.string.carregar_torneios));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("torneios", tipo_torneios));

			JSONObject json = jParser.makeHttpRequest(url_torneios, "GET",
					params);

			// A failed request leaves torneiosList empty, so the screen shows an empty list with
			// no error message.
			if (json == null)
				return null;

			try {
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 also leaves the list empty.
				if (success == 1) {
					torneios = json.getJSONArray(TAG_TORNEIOS);

					for (int i = 0; i < torneios.length(); i++) {
						JSONObject c = torneios.getJSONObject(i);

						String codigo = c.getString(TAG_CODIGO);
						String nome = c.getString(TAG_NOME);
						String gestor = c.getString(TAG_GESTOR);
						// Joins the start and end with the "path" string resource between them,
						// for example start A, end B and resource "to" give "A to B".
						String data = c.getString(TAG_DATA_INI) + " " + getResources().getString(R.string.path) + " " + c.getString(TAG_DATA_FIM);
						String modalidade = c.getString(TAG_MODALIDADE);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_CODIGO, codigo);
						map.put(TAG_NOME, nome);
						map.put(TAG_GESTOR, gestor);
						map.put(TAG_DATA, data);
						map.put(TAG_MODALIDADE, modalidade);
						// A tournament missing any of these keys throws JSONException, which ends
						// the loop.
						map.put(TAG_INSCRICOES_FECHADAS, c.getString(TAG_INSCRICOES_FECHADAS));
						map.put(TAG_CONTA_GESTOR, c.getString(TAG_CONTA_GESTOR));
						map.put(TAG_REFRESH_TIME, c.getString(TAG_REFRESH_TIME));
						torneiosList.add(map);
					}
				}
			} catch (JSONException e) {
				// Rows added before the failing element stay in the list and are still shown.
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so runOnUiThread runs LigaTorneios at
			// once, right after the dialog is dismissed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LigaTorneios();
				}
			});
		}
	}
}
