/*
 * Shows the brackets ("quadros") of one tournament, whose code, name, manager and photo flag
 * arrive as intent extras. onCreate reads the screen size and the extras, sets the title size, may
 * load the logo and then starts LoadQuadros. LoadQuadros fetches JSON over HTTP on a background
 * thread and turns each entry into a row map in quadrosList. When it finishes, CarregaQuadros
 * binds the rows through ArrayAdapterQuadros, or shows a toast and closes the screen if there are
 * none. quadrosList is shared state: the background thread writes it and the UI thread reads it
 * only after onPostExecute.
 */
package com.pelvovan.poolcentermanager;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadrosActivity extends ListActivity {
	
	/**
	 * densidade holds the densityDpi bucket and horizontal the shorter screen side in pixels, so
	 * the same device gives the same value in portrait and landscape; ArranjaOjetosDisplay
	 * switches on both.
	 */
	private int densidade, largura, altura, horizontal;
	private Intent intent;
	
	private ProgressDialog pDialog;
	
	JSONArray quadros = null;
	/**
	 * Each row map has the keys codigo, nome and descricao; doInBackground fills it and
	 * CarregaQuadros reads it.
	 */
	ArrayList<HashMap<String, String>> quadrosList;
	JSONParser jParser = new JSONParser();
	
	private String _CODIGO, _GESTOR , _REFRESH_TIME , url_quadros, _TIPO = "quadro";
	/**
	 * True only when the fotos_jogos extra is exactly "1".
	 */
	private boolean MOSTRA_FOTOS;
	
	private ImageView img_logo;
	private TextView txt_torneio, txt_path;
	
    /**
     * The same key strings serve as JSON field names in the server response, intent extra names
     * and row map keys, so TAG_CODIGO names all three.
     */
    public static final String TAG_SUCCESS         	= "success";
    public static final String TAG_QUADROS         	= "quadros";
    public static final String TAG_CODIGO         		= "codigo";
    public static final String TAG_COD_TORNEIO         = "cod_torneio";
    public static final String TAG_NOME         		= "nome";
    public static final String TAG_JOGADORES         	= "jogadores";
    public static final String TAG_KO         			= "ko";
    public static final String TAG_APURA         		= "apura";
    public static final String TAG_RACE_TO         	= "race_to";
    public static final String TAG_RACE_TO_FINAL       = "race_to_final";
    public static final String TAG_MODALIDADE         	= "modalidade";
    
    public static final String TAG_TORNEIO         	= "torneio";
    public static final String TAG_GESTOR         		= "gestor";
    public static final String TAG_CONTA_GESTOR       	= "conta_gestor";
    public static final String TAG_REFRESH_TIME       	= "refresh_time";
    public static final String TAG_FOTOS_JOGOS       	= "fotos_jogos";
    public static final String TAG_FOTOS_MEUS_JOGOS    = "fotos_meus_jogos";
    
    public static final String TAG_DESCRICAO           = "descricao";
    
    public static final String TAG_TIPO                = "tipo";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadros);
        
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // Must be set before LoadQuadros runs, since doInBackground reads url_quadros.
        url_quadros = globalVariable.getURL() + "adr_get_torneio_quadros.php";
        
        img_logo = (ImageView) findViewById(R.id.img_foto);
        txt_torneio = (TextView) findViewById(R.id.txt_torneio);
        
        txt_path = (TextView) findViewById(R.id.txt_path);
        
        densidade = getResources().getDisplayMetrics().densityDpi;
        largura = getResources().getDisplayMetrics().widthPixels;
        altura = getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080x1920 screen gives horizontal = 1080.
        horizontal = Math.min(largura, altura);
        
        // Runs after txt_torneio is found and the metrics are read, because AjustaTextoMenu
        // changes that view's size based on densidade and horizontal.
        ArranjaOjetosDisplay();
		
        /* Recebe parâmetros do bundle e imprime o nome do torneio no texto.
         * Depois, se o gestor foi passado, exibe o logotipo.
         */
        intent = getIntent();
        _CODIGO = intent.getStringExtra(TAG_CODIGO);
        _GESTOR = intent.getStringExtra(TAG_GESTOR);
        _REFRESH_TIME = intent.getStringExtra(TAG_REFRESH_TIME);
        
        if (intent.getStringExtra(TAG_FOTOS_JOGOS).equals("1")) MOSTRA_FOTOS = true;
        else MOSTRA_FOTOS = false;
        
        txt_torneio.setText(intent.getStringExtra(TAG_TORNEIO));
        txt_path.setText(getResources().getString(R.string.quadros) + " " + getResources().getString(R.string.path_rev));
        
        // The logo is loaded only when a non-empty manager value was passed.
        if (!_GESTOR.equals(""))
        	globalVariable.SetImagemTorneio(img_logo, _CODIGO, _GESTOR);

        
        // Hashmap para a listview
        quadrosList = new ArrayList<HashMap<String,String>>();
        
        // Carregar todos os quadros em thread em background
        new LoadQuadros().execute();
        
        // Pega valor, quando clicar no item
        ListView lv = getListView();
        
        lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code and name are taken back from the clicked row's own TextViews, not from
				// quadrosList.
				String codQuadro = ((TextView) view.findViewById(R.id.codigo)).getText().toString();
				String nomeQuadro = ((TextView) view.findViewById(R.id.txt_jogador)).getText().toString();
				
				String nome_torneio = (String) txt_torneio.getText();
				
				boolean fotos_jogos = MOSTRA_FOTOS;
			}
		});
    }
    
    /*
     * Recebe resposta do Intent
     * Se resultado for 100, destrói essa tela e reinicia através do Intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Result code 100 closes this screen and starts it again with the same intent, so the
        // brackets are fetched fresh from the server.
        if (resultCode == 100) {
            Intent intent = getIntent();
            finish();
            
        	startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // fecha o diálogo de carga se a activity for destruída (ex.: ao rodar) antes do fim da carga
        if (pDialog != null)
            pDialog.dismiss();
        // Dismissing first keeps the dialog from staying attached to a window that no longer
        // exists.
        super.onDestroy();
    }
    
    public void finish()
    {
        super.finish();
    }

    protected void CarregaQuadros() {
    	// An empty list covers a null response, a success value other than 1, a JSON error before
    	// any row was added, or a tournament with no brackets.
    	if (quadrosList.size() == 0){
    		Toast toast = Toast.makeText(this, getResources().getString(R.string.torneio_sem_quadros), Toast.LENGTH_SHORT);
			toast.show();
			
			finish();
    	}
    	
    	ListAdapter adapter;
    	
		adapter = new ArrayAdapterQuadros(this, quadrosList);
        // updating listview
        setListAdapter(adapter);
	}
    
    public void ArranjaOjetosDisplay(){
    	
		// Only medium, xhigh and TV densities change the title size; the others keep the layout's
		// size. For example, medium with horizontal 480 gives 20, medium with 800 gives 30, medium
		// with 1000 or more stays unchanged, and xhigh with 1080 gives 20 while xhigh with 1440
		// gives 30.
		switch (densidade) {
    		case DisplayMetrics.DENSITY_LOW:
    			break;
    		case DisplayMetrics.DENSITY_MEDIUM:
    			if (horizontal < 500) {
     				AjustaTextoMenu(20);
    			} else {
    				if (horizontal < 1000) {
    					AjustaTextoMenu(30);
    				}
    			}
    			break;
    		case DisplayMetrics.DENSITY_HIGH:
    			break;
    		case DisplayMetrics.DENSITY_XHIGH:
    			if (horizontal < 1200) {
    				AjustaTextoMenu(20);
    			} else {
    				AjustaTextoMenu(30);
    			}
    			break;    			
    		case DisplayMetrics.DENSITY_TV:
    			AjustaTextoMenu(30);
    			break;
    		case DisplayMetrics.DENSITY_XXHIGH:
    			break;
    		case DisplayMetrics.DENSITY_XXXHIGH:
    			break;
    		default:
    			break;
    		}
	}

	public void AjustaTextoMenu(int tamanho){
		// The int is taken as scaled pixels (sp), the unit that TextView.setTextSize(float) uses
		// by default.
		txt_torneio.setTextSize(tamanho);
	}
	
	// Carrega a imagem em uma Async Task
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    @Override
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        // Try-with-resources closes the stream. Any failure, such as a bad URL or a network
	        // error, is printed and leaves the result null, and decodeStream also returns null for
	        // data it cannot decode.
	        try (InputStream in = new URL(urldisplay).openStream()) {
	            mIcon11 = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	// A null bitmap leaves whatever image the view already had.
	    	if (result != null)
	    		bmImage.setImageBitmap(result);
	    }
	}
    
    /**
     * Background Async Task to Load all quadros by making HTTP Request
     * */
    class LoadQuadros extends AsyncTask<String, String, String> {
    	
        /**
         * Cria progress diálogo
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            pDialog = new ProgressDialog(QuadrosActivity.this);
            pDialog.setMessage(getResources().getString(R.string.carregar_quadros));
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * carrega quadros
         * */
        protected String doInBackground(String... args) {
            // Constroi parâmetros
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The tournament code from the intent goes to the server as the GET parameter
            // "torneio".
            params.add(new BasicNameValuePair("torneio", _CODIGO));
            
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_quadros, "GET", params);
            
            // With no JSON there are no rows, so CarregaQuadros will see an empty list.
            if (json == null) {
            	return null;
            }
 
            try {
                // Checa tag SUCCESS
                int success = json.getInt(TAG_SUCCESS);
                 
                // Any success value other than 1 adds no rows and is not reported separately.
                if (success == 1) {
                    // quadros found
                    // Getting Array of quadros
                	quadros = json.getJSONArray(TAG_QUADROS);
                 
                    // loop Através de todos os quadros
                    for (int i = 0; i < quadros.length(); i++) {
                        // A missing field makes getString throw, which ends the loop; rows added
                        // before that stay in the list.
                        JSONObject c = quadros.getJSONObject(i);
                 
                        // Storing each json item in variable
                        String cod = c.getString(TAG_CODIGO);
                        String nome = c.getString(TAG_NOME);
                        String jogadores = c.getString(TAG_JOGADORES);
                        String ko = c.getString(TAG_KO);
                        String apura = c.getString(TAG_APURA);
                        String race_to = c.getString(TAG_RACE_TO);
                        String race_to_final = c.getString(TAG_RACE_TO_FINAL);
                        String descricao = "";
                        
                        // The description joins localized labels with the path separator. For
                        // example, jogadores "16", ko "1", apura "4", race_to "5" and
                        // race_to_final "7" give: 16 players, path, direct KO, path, qualify 4,
                        // path, race to 5, and then "(race to final 7)".
                        descricao = jogadores + " " + getResources().getString(R.string.jogadores);
                        
                        if (ko.equals("1")) {
                        	descricao = descricao + " " + getResources().getString(R.string.path) + " " + getResources().getString(R.string.ko_direto);
                        } else {
                        	descricao = descricao + " " + getResources().getString(R.string.path) + " " +getResources().getString(R.string.duplo_ko);
                        }

                        descricao = descricao + " " + getResources().getString(R.string.path) + " " + getResources().getString(R.string.apura) + " " + apura;
                        descricao = descricao + " " + getResources().getString(R.string.path) + " " + getResources().getString(R.string.race_to) + " " + race_to;
                        
                        // A race_to_final of "0" leaves out the bracketed part, so that the final
                        // race is shown only when the server sends another value.
                        if (!race_to_final.equals("0"))
                        	descricao = descricao + " (" + getResources().getString(R.string.race_to_final) + " " + race_to_final + ")";
                        
                 
                        // Criando HashMap para guardar as informações do quadro
                        HashMap<String, String> map = new HashMap<String, String>();
                 
                        // Colocando cada nó em um hashmap de par-chave
                        map.put(TAG_CODIGO, cod);
                        map.put(TAG_NOME, nome);
                        map.put(TAG_DESCRICAO, descricao);
                 
                        // Adicionando HashList em ArrayList
                        quadrosList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
 
            return null;
        }
 
        /**
         * Após completar tarefa em background fecha o progress diálogo
         * **/
        protected void onPostExecute(String file_url) {
            // Fecha o progress diálogo depois de receber todos os quadros
            pDialog.dismiss();
            // Atualiza a tela na thread de UI
            runOnUiThread(new Runnable() {
                public void run() {
                    CarregaQuadros();
                }
            });
 
        }
 
    }
}
