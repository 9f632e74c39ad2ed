/*
 * Home screen of the app. onCreate makes a single-stream sound pool and has the global object
 * check the connection and set the server mode. It records the user's locale and starts
 * TestarServidor against the base URL. It then binds four buttons and scales them for the screen.
 * Each button first checks isOnline and shows a toast when offline. The "my tournaments" button
 * opens TorneiosActivityFB, and the other three open TorneiosActivity with a list type ON, NEXT or
 * OLD under the TIPO extra.
 */
package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainActivity extends Activity {
	// private variabels====================================================
	// Button
	private Button btn_decorrer;
	private Button btn_proximos;
	private Button btn_realizados;
	private Button btn_meus_torneios;
	private Button btn_minhas_estatisticas;
	private Button btn_rankings;
	private Button btn_meus_rankings;

	/**
	 * Static, so it outlives one instance of the screen; onCreate releases any earlier pool before
	 * making a new one.
	 */
	private static SoundPool soundPool;
	public int alarme;

	JSONParser jParser = new JSONParser();

	// Caputura resolução e densidade totais do dispositivo
	private int densidade, largura, altura, horizontal;
	GlobalClass globalVariable;

	// Variaveis
	private String _TIPO = "TIPO";
	private String _DECORRER = "ON";
	private String _PROXIMOS = "NEXT";
	private String _REALIZADOS = "OLD";

	// fim de variaveis =====================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Plays at most one sound stream at a time. The pool of an earlier instance is released first.
		if (soundPool != null)
			soundPool.release();
		// Arguments are the maximum number of streams (1), the audio stream type and the source
		// quality.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		globalVariable = (GlobalClass) getApplicationContext();
		globalVariable.verificaLigacaoInternet();
		globalVariable.setServidor("ONLINE_HTTPS");

		globalVariable._USER_LOCALE_ = globalVariable.getCurrentLocale();
		// TestarServidor keeps the URL it is given here, so it tests the base URL as it stands at
		// this point.
		new TestarServidor(globalVariable.getURL()).execute();

		btn_meus_torneios = (Button) findViewById(R.id.btn_meus_torneios);
		btn_decorrer = (Button) findViewById(R.id.btn_decorrer);
		btn_proximos = (Button) findViewById(R.id.btn_proximos);
		btn_realizados = (Button) findViewById(R.id.btn_realizados);

		// Caputura resolução e densidade totais do dispositivo
		densidade = getResources().getDisplayMetrics().densityDpi;
		largura = getResources().getDisplayMetrics().widthPixels;
		altura = getResources().getDisplayMetrics().heightPixels;
		// The shorter side, so the thresholds below do not depend on orientation.
		horizontal = Math.min(largura, altura);

		// A função abaixo arranja o tamanho dos ojetos de acordo com a
		// densidade/resolucao do LCD
		this.ArranjaOjetosDisplay();

		btn_meus_torneios.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, a short toast is shown and the screen stays where it is.
				if (!globalVariable.isOnline()) {
					Toast.makeText(
							MainActivity.this,
							getResources().getString(
									R.string.verifica_ligacao_internet),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(MainActivity.this,
						TorneiosActivityFB.class);
				startActivity(i);
			}
		});

		btn_decorrer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbreTorneios(_DECORRER);
			}
		});
		btn_proximos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbreTorneios(_PROXIMOS);
			}
		});
		btn_realizados.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbreTorneios(_REALIZADOS);
			}
		});
	}

	// Abre a lista de torneios do tipo dado, se houver ligação
	public void AbreTorneios(String tipo) {
		// Same offline guard as the "my tournaments" button, shared by the three list buttons.
		if (!globalVariable.isOnline()) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.verifica_ligacao_internet),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i = new Intent(MainActivity.this, TorneiosActivity.class);
		// TorneiosActivity receives the list type under the key "TIPO".
		i.putExtra(_TIPO, tipo);
		startActivity(i);
	}

	// A função abaixo arranja o tamanho dos ojetos de acordo com a
	// densidade do LCD
	public void ArranjaOjetosDisplay() {
		// LOW density tests altura, the height, not the shorter side, so it depends on
		// orientation; for example, a 240 x 320 portrait screen gets a top padding of 5, while
		// landscape (height 240) gets it too. MEDIUM below 500 and XHIGH below 1200 keep the
		// layout size.
		switch (densidade) {
		case DisplayMetrics.DENSITY_LOW:
			if (altura < 400) {
				AjustaPaddingMenu(5);
			}
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			if (horizontal >= 500 && horizontal < 1000) {
				AjustaTextoMenu(30);
			}
			break;
		case DisplayMetrics.DENSITY_TV:
			AjustaTextoMenu(25);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			if (horizontal >= 1200) {
				AjustaTextoMenu(30);
			}
			break;
		}
	}

	// The rankings buttons are never bound; unbound buttons are skipped
	public void AjustaPaddingMenu(int valor) {
		// setPadding takes left, top, right and bottom in pixels; only the top value changes, and
		// the other sides are set to 10.
		if (btn_decorrer != null) btn_decorrer.setPadding(10, valor, 10, 10);
		if (btn_proximos != null) btn_proximos.setPadding(10, valor, 10, 10);
		if (btn_realizados != null) btn_realizados.setPadding(10, valor, 10, 10);
		if (btn_meus_torneios != null) btn_meus_torneios.setPadding(10, valor, 10, 10);
		if (btn_rankings != null) btn_rankings.setPadding(10, valor, 10, 10);
		if (btn_meus_rankings != null) btn_meus_rankings.setPadding(10, valor, 10, 10);
	}

	public void AjustaTextoMenu(int tamanho) {
		if (btn_decorrer != null) btn_decorrer.setTextSize(tamanho);
		if (btn_proximos != null) btn_proximos.setTextSize(tamanho);
		if (btn_realizados != null) btn_realizados.setTextSize(tamanho);
		if (btn_meus_torneios != null) btn_meus_torneios.setTextSize(tamanho);
		if (btn_rankings != null) btn_rankings.setTextSize(tamanho);
		if (btn_meus_rankings != null) btn_meus_rankings.setTextSize(tamanho);
	}

	class TestarServidor extends AsyncTask<String, String, String> {
		String url;

		public TestarServidor(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * checks whether the server answers
		 * */
		protected String doInBackground(String... args) {
			// An empty string stands for a failed test and "OK" for success, so resposta is never
			// null.
			String resposta = "";
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// test the request to the URL
			boolean testeOK = jParser.testHttpRequest(url, "GET", params);
			if (testeOK) {
				resposta = "OK";
			}
			return resposta;
		}

		/**
		 * After completing background task apply the result
		 * **/
		protected void onPostExecute(final String resposta) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					DefineServidor(resposta);
				}
			});
		}
	}

	/**
	 * Only a result other than "OK" reaches setServidor.
	 */
	public void DefineServidor(String resposta) {
		if (resposta.equals("OK")) {
		} else {
			globalVariable.setServidor("ONLINE_HTTPS");
		}

	}

}
