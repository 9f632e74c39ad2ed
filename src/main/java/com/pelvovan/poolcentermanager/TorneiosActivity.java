/*
 * Lists tournaments of one kind, chosen by the TIPO extra and loaded from the server's tournament
 * endpoint. onCreate sets the heading and starts LoadTorneios. LoadTorneios shows a blocking
 * progress dialog, fetches JSON off the UI thread and fills torneiosList with one map per
 * tournament, then binds the list through ArrayAdapterTorneios. Tapping a row reads that
 * tournament's values back from the row's views and opens TorneioInfoActivity for it.
 */
package com.pelvovan.poolcentermanager;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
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

public class TorneiosActivity extends ListActivity {

	JSONParser jParser = new JSONParser();

	private ProgressDialog pDialog;

	/**
	 * Relative endpoint name, which onCreate prefixes with the base URL from GlobalClass.
	 */
	private String url_torneios = "adr_get_torneios.php", url_base;

	/**
	 * JSON response keys. Several of them are also keys of each row map and names of the extras
	 * sent to the info screen.
	 */
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TORNEIOS = "torneios";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_NOME = "nome";
	public static final String TAG_DATA = "data";
	public static final String TAG_DATA_INI = "data_ini";
	public static final String TAG_DATA_FIM = "data_fim";
	public static final String TAG_MODALIDADE = "modalidade";
	public static final String TAG_GESTOR = "gestor";
	public static final String TAG_INSCRICOES_FECHADAS = "inscricoes_fechadas";
	public static final String TAG_CONTA_GESTOR = "conta_gestor";
	public static final String TAG_REFRESH_TIME = "refresh_time";

	/**
	 * Holds the last parsed tournaments array and is written by the background task.
	 */
	JSONArray torneios = null;

    private String _TIPO;
	private Intent intent;

	/**
	 * One map per tournament. The background task fills it and it is handed to the adapter after
	 * the task finishes, and AsyncTask makes those writes visible to onPostExecute.
	 */
	ArrayList<HashMap<String, String>> torneiosList;

	private TextView txt_torneios;

    GlobalClass globalVariable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torneios);
		
		globalVariable = (GlobalClass) getApplicationContext();
		url_base = globalVariable.getURL();
		url_torneios = url_base + url_torneios;

		txt_torneios = (TextView) findViewById(R.id.txt_torneios);
		
	    intent = getIntent();
	    
	    _TIPO = intent.getStringExtra("TIPO");

        // TIPO must be present. "ON", "NEXT" and "OLD" pick the running, upcoming and finished
        // headings with green, blue and red icons, and any other value shows the my-tournaments
        // heading.
        if (_TIPO.equals("ON")) {
            txt_torneios.setText(getResources().getString(R.string.torneios_decorrer));
            txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_green), null, null, null);
        }
        else
            if (_TIPO.equals("NEXT")) {
                txt_torneios.setText(getResources().getString(R.string.torneios_proximos));
                txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_blue), null, null, null);
            }
            else
                if (_TIPO.equals("OLD")) {
                    txt_torneios.setText(getResources().getString(R.string.torneios_realizados));
                    txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_torneios_red), null, null, null);
                }
                else {
                    txt_torneios.setText(getResources().getString(R.string.meus_torneios));
                    txt_torneios.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_meus_torneios_green), null, null, null);
                }

		torneiosList = new ArrayList<HashMap<String, String>>();

		// The same TIPO value is sent to the server as the torneios parameter.
		new LoadTorneios(_TIPO).execute();

		
		// get listview
		ListView lv = getListView();

		// on clicking a single torneio
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
				String codigo = ((TextView) view.findViewById(R.id.codigo)).getText().toString();
				// Values come from the tapped row's views rather than from torneiosList, so each
				// row must hold codigo and gestor views carrying that tournament's values.
				String gestor = ((TextView) view.findViewById(R.id.gestor)).getText().toString();
				String torneio = ((TextView) view.findViewById(R.id.txt_torneio)).getText().toString();
				// The closed-registrations flag is read from the tag of the row's name view, so
				// the adapter has to set that tag.
				String inscricoes_fechadas = ((TextView) view.findViewById(R.id.txt_torneio)).getTag().toString();

				// Starting individual torneio
				Intent intent = new Intent(getApplicationContext(), TorneioInfoActivity.class);

				// sending data to next activity
				intent.putExtra(TAG_CODIGO, codigo);
				// The info screen reads exactly these four extras: codigo, nome, gestor and
				// inscricoes_fechadas.
				intent.putExtra(TAG_NOME, torneio);
				intent.putExtra(TAG_GESTOR, gestor);
				intent.putExtra(TAG_INSCRICOES_FECHADAS, inscricoes_fechadas);

				// starting new activity and expecting some response back
				startActivityForResult(intent, 100);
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
	 * Builds a new adapter over torneiosList. It is called once loading ends, even when no rows
	 * were added.
	 */
	protected void LigaTorneios() {
		
		ListAdapter adapter = new ArrayAdapterTorneios(this, torneiosList, globalVariable);

        setListAdapter(adapter);
	}

	class LoadTorneios extends AsyncTask<String, String, String> {

		String tipo_torneios;

		public LoadTorneios(String tipo_torneios) {
			super();
			this.tipo_torneios = tipo_torneios;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TorneiosActivity.this);
			pDialog.setMessage(getResources().getString(R.string.carregar_torneios));
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all torneios from url
		 * */
		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server filters by this kind, which is sent as a GET parameter.
			params.add(new BasicNameValuePair("torneios", tipo_torneios));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_torneios, "GET", params);

			// With no JSON the task ends with torneiosList empty, and the empty list is still
			// bound.
			if (json == null)
				return null;

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 adds no rows.
				if (success == 1) {
					// torneios found
					// Getting Array of torneios
					torneios = json.getJSONArray(TAG_TORNEIOS);

					// looping through All torneios
					for (int i = 0; i < torneios.length(); i++) {
						JSONObject c = torneios.getJSONObject(i);

						// Storing each json item in variable
						String codigo = c.getString(TAG_CODIGO);
						String nome = c.getString(TAG_NOME);
						String gestor = c.getString(TAG_GESTOR);
						// Shown as the start date, a space, the R.string.path text, a space and
						// the end date.
						String data = c.getString(TAG_DATA_INI) + " " + getResources().getString(R.string.path) + " " + c.getString(TAG_DATA_FIM);
						String modalidade = c.getString(TAG_MODALIDADE);
						String inscricoes_fechadas = c.getString(TAG_INSCRICOES_FECHADAS);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_CODIGO, codigo);
						map.put(TAG_NOME, nome);
						map.put(TAG_GESTOR, gestor);
						map.put(TAG_DATA, data);
						map.put(TAG_MODALIDADE, modalidade);
						map.put(TAG_INSCRICOES_FECHADAS, inscricoes_fechadas);
						// The account and refresh time go straight into the map. As with every
						// getString here, a missing key raises JSONException.
						map.put(TAG_CONTA_GESTOR, c.getString(TAG_CONTA_GESTOR));
						map.put(TAG_REFRESH_TIME, c.getString(TAG_REFRESH_TIME));

						// adding HashList to ArrayList
						torneiosList.add(map);
					}
				}
			} catch (JSONException e) {
				// A JSONException stops the loop, but maps added before it stay in the list and
				// are shown.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all torneios
			pDialog.dismiss();
			// updating UI
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * 
					 * */

					LigaTorneios();

				}
			});

		}

	}

}
