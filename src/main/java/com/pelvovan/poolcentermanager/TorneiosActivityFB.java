/*
 * Lets a user sign in either through a Facebook account or with an email and id that the server
 * checks, then lists that user's tournaments from the server and opens a detail screen for the
 * tapped row. onCreate wires the views, refills the email and id fields from SharedPreferences,
 * and picks the signed-in or signed-out path. Sign-in state lives in GlobalClass (email flag,
 * Facebook flag, user id), and atualizaLayoutAutenticacao reads it to choose which controls are
 * visible. The Facebook path runs token, then Graph "me" request, then user id stored globally,
 * then LoadTorneios; the email path runs InfoUtilizador, then the server check, then LoadTorneios.
 * LoadTorneios fills torneiosList off the UI thread, and LigaTorneios binds that list to the
 * ListView afterwards.
 */
package com.pelvovan.poolcentermanager;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorneiosActivityFB extends ListActivity {

    private LoginButton login_button_facebook; // botao referente ao facebook
    private TextView txt_torneios; // texto com o titulo do objeto
    private TextView txt_ligar_fb;

    private EditText txt_email;
    private EditText txt_id;
    private Button btn_entrar; // botao de login/logout para entrar com email

    /**
     * Reused for both preference files: each click reassigns it to the email file's editor, then
     * to the id file's editor.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sp_email;
    SharedPreferences sp_id;

    public static int MY_PERMISSIONS_REQUEST_SEND_SMS = 100;

    private ProgressDialog pDialog;
    /**
     * Replaced by a new list before each load; LoadTorneios appends rows to it in the background,
     * and LigaTorneios hands the same reference to the adapter.
     */
    ArrayList<HashMap<String, String>> torneiosList;
    JSONParser jParser = new JSONParser();

    /**
     * Only a relative file name until onCreate prefixes it, and url_gestor, with GlobalClass's
     * base URL.
     */
    private String url_torneios = "adr_get_torneios_gestor.php";
    private String url_gestor = "adr_verifica_gestor.php";

    /**
     * With the default "FACEBOOK", LoadTorneios sends the user id; any other value is sent as the
     * "torneios" parameter instead.
     */
    private String _TIPO = "FACEBOOK"; //POOL/BILHAR/SINUCA...
    /**
     * Holds the current user's id, taken from the Graph response or from the email/id check.
     */
    private String _ID_FB; // IDFACEBOOK
    private String _ID_FB_LISTA;

    /**
     * Set to true as soon as any load starts, not when it ends; the Graph callbacks call
     * atualizaUser only while it is still false.
     */
    private boolean _LOADED = false; // verifica se esta loaded ou nao

    /**
     * Last array parsed by LoadTorneios; written on the background thread.
     */
    JSONArray torneios = null; // array com os torneios

    public GlobalClass globalVariable;

    private String url_base;


    // Tags JSON
    public static final String TAG_SUCCESS = "success";
    /**
     * These keys serve three roles: names in the server JSON, keys of each torneiosList row, and
     * Intent extra names for TorneioInfoSMSActivity, so changing one changes all three.
     */
    public static final String TAG_TORNEIOS = "torneios";
    public static final String TAG_CODIGO   = "codigo";
    public static final String TAG_NOME   = "nome";
    /**
     * Not read from the server; LoadTorneios builds this value from data_ini and data_fim.
     */
    public static final String TAG_DATA = "data";
    public static final String TAG_GESTOR = "gestor";
    public static final String TAG_MODALIDADE ="modalidade";
    public static final String TAG_INSCRICOES_FECHADAS ="inscricoes_fechadas";
    public static final String TAG_DATA_INI = "data_ini";
    public static final String TAG_DATA_FIM = "data_fim";
    public static final String TAG_CONTA_GESTOR ="conta_gestor";
    public static final String TAG_REFRESH_TIME ="refresh_time";


    /**
     * Receives login results only because onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;



    /**
     * Builds the absolute URLs, restores the last typed credentials, registers the listeners, then
     * either loads the Facebook profile or shows the layout that matches the current GlobalClass
     * flags.
     */
    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torneios_fb);

        globalVariable = (GlobalClass) getApplicationContext();
        url_base = globalVariable.getURL();

        // Runs once per activity instance, so the URLs are absolute before any task uses them.
        url_torneios = url_base + url_torneios;
        url_gestor =  url_base + url_gestor;

        txt_torneios = (TextView) this.findViewById(R.id.txt_torneios);
        txt_ligar_fb = (TextView) this.findViewById(R.id.txt_ligar_fb);
        txt_ligar_fb.setVisibility(View.GONE);

        txt_email = (EditText) this.findViewById(R.id.txt_email);
        txt_id = (EditText) this.findViewById(R.id.txt_id);
        btn_entrar = (Button) this.findViewById(R.id.btn_entrar);
        login_button_facebook = (LoginButton) this.findViewById(R.id.login_button);

        // Each value has its own preferences file, and inside it the key has the same name as the
        // file.
        sp_email = getSharedPreferences(getString(R.string.key_email), Context.MODE_PRIVATE);
        sp_id = getSharedPreferences(getString(R.string.key_id), Context.MODE_PRIVATE);

        // Both default to "" when nothing has been saved yet.
        String savedemail = sp_email.getString(getString(R.string.key_email),"");
        String savedid = sp_id.getString(getString(R.string.key_id),"");

        txt_email.setText(savedemail);
        txt_id.setText(savedid);

        // inicializar o callbackManager do facebook
        callbackManager = CallbackManager.Factory.create();
        // permissoes a utilizar na conexao do facebook (perfil publico para obter o nome e o email)
        login_button_facebook.setPermissions(Arrays.asList("email", "public_profile"));

        // The button does two jobs: while an email session is active it logs out, and otherwise it
        // saves the typed values and starts the server check.
        btn_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(globalVariable.getLoginEmail()){
                    // Logging out sets the id to "" and clears the flag; the layout refresh that
                    // follows hides the list and detaches its adapter.
                    globalVariable.setLoginEmail(false);
                    globalVariable.setUserID("");
                    atualizaLayoutAutenticacao();
                }
                else
                {
                    // The values are saved before the check runs, so they are refilled on the next
                    // start even if the check rejects them.
                    editor = sp_email.edit();
                    editor.putString(getString(R.string.key_email),txt_email.getText().toString()); // Stores the new string in SharedPreferences
                    editor.apply(); // Applies changes

                    editor = sp_id.edit();
                    editor.putString(getString(R.string.key_id), txt_id.getText().toString()); // Stores the new string in SharedPreferences
                    editor.apply(); // Applies changes

                    InfoUtilizador infoUtilizador =  new InfoUtilizador();
                    // The thread pool executor lets this run alongside a LoadTorneios instead of
                    // waiting behind it on AsyncTask's default serial executor.
                    infoUtilizador.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


            }
        });


        // registo do callback-manager do facebook
        login_button_facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("dbg: registerCallback.onSuccess()");
                // já é detetado pelo AccessTokenTracker
                // nenhuma ação adicional é necessário, o user já fez login
            }

            @Override
            public void onCancel() {
                System.out.println("dbg: registerCallback.onCancel()");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("dbg: registerCallback.onError()");
            }
        });



        // Row values come from the row's own views by id, not from torneiosList, so the row layout
        // must hold these views. inscricoes_fechadas comes from the title view's tag, which must
        // be set or getTag().toString() throws.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                String codigo = ((TextView) view.findViewById(R.id.codigo)).getText().toString();
                String gestor = ((TextView) view.findViewById(R.id.gestor)).getText().toString();
                String nome = ((TextView) view.findViewById(R.id.txt_torneio)).getText().toString();
                String inscricoes_fechadas = ((TextView) view.findViewById(R.id.txt_torneio)).getTag().toString();
                String conta_gestor = ((TextView) view.findViewById(R.id.conta_gestor)).getText().toString();
                String refresh_time = ((TextView) view.findViewById(R.id.refresh_time)).getText().toString();
                String modalidade = ((TextView) view.findViewById(R.id.modalidade)).getText().toString();

                Intent intent = new Intent(getApplicationContext(), TorneioInfoSMSActivity.class);
                // enviar o codigo do torneio para esse ativity
                intent.putExtra(TAG_CODIGO, codigo);
                intent.putExtra(TAG_NOME, nome);
                intent.putExtra(TAG_GESTOR,gestor);
                intent.putExtra(TAG_INSCRICOES_FECHADAS,inscricoes_fechadas);
                intent.putExtra(TAG_CONTA_GESTOR,conta_gestor);
                intent.putExtra(TAG_REFRESH_TIME,refresh_time);
                intent.putExtra(TAG_MODALIDADE,modalidade);
                // Request code 100; the result returns through onActivityResult, which only
                // forwards it to callbackManager.
                startActivityForResult(intent, 100);
            }
        });


        // caso seja um utilizador já ligado
        if(isLoggedIn())
        {
            // Here the list is not loaded yet; loadUserProfile's Graph callback starts the load
            // once the id is known.
            globalVariable.setLoginFacebook(true);
            loadUserProfile();

            txt_email.setVisibility(View.GONE);
            txt_id.setVisibility(View.GONE);
            btn_entrar.setVisibility(View.GONE);
            login_button_facebook.setVisibility(View.VISIBLE);
            txt_torneios.setVisibility(View.VISIBLE);
        }
        else
        {
            // GlobalClass holds the email flag, so a live email session still gets its own layout
            // here, and a load starts whatever the id is.
            globalVariable.setLoginFacebook(false);
            atualizaLayoutAutenticacao();
            atualizaTorneios();

        }
    }

    // deteta o logout (ou expirar da sessão) do facebook
    AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        // A new non-null token counts as a Facebook login and reloads the profile, which then
        // reloads the list; a null token clears the id and the flag. In both cases the layout is
        // refreshed.
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if(currentAccessToken!=null) {
                globalVariable.setLoginFacebook(true);
                loadUserProfile(currentAccessToken);
            }
            else
            {
                globalVariable.setUserID("");
                globalVariable.setLoginFacebook(false);

            }

            atualizaLayoutAutenticacao();
        }
    };

    /**
     * Email login wins over Facebook login, so if both flags are true the email layout is shown,
     * with btn_entrar kept visible as a logout button.
     */
    private void atualizaLayoutAutenticacao(){
        System.out.println("dbg: atualizaLayoutAutenticacao()");

        if(globalVariable.getLoginEmail()){

            txt_email.setVisibility(View.GONE);
            txt_id.setVisibility(View.GONE);
            btn_entrar.setText(getString(R.string.logout));
            login_button_facebook.setVisibility(View.GONE);
            txt_torneios.setVisibility(View.VISIBLE);
            return;
        }
        else if(globalVariable.getLoginFacebook()){

            txt_email.setVisibility(View.GONE);
            txt_id.setVisibility(View.GONE);
            btn_entrar.setVisibility(View.GONE);
            login_button_facebook.setVisibility(View.VISIBLE);
            txt_torneios.setVisibility(View.VISIBLE);
        }
        else
        {
            // Signed out: credential fields and both buttons are shown, and the list is emptied so
            // the previous user's tournaments don't stay on screen.
            txt_torneios.setVisibility(View.GONE);
            txt_email.setVisibility(View.VISIBLE);
            txt_id.setVisibility(View.VISIBLE);
            btn_entrar.setText(getString(R.string.login));
            btn_entrar.setVisibility(View.VISIBLE);
            login_button_facebook.setVisibility(View.VISIBLE);
            limpaListaTorneios();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginButton starts its own activity, and its result reaches the FacebookCallback only
        // through this forward.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // fecha o diálogo de carga se a activity for destruída (ex.: ao rodar) antes do fim da carga
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }


    // verifica se entrou com o facebook
    public boolean isLoggedIn(){
        System.out.println("dbg: isLoggedIn()");
        // A stored token is not enough; it must also be unexpired.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }


    // obtem o perfil do utilizador via facebook
    private void loadUserProfile(AccessToken newAccessToken)
    {
        // The tracker calls this version with the token it was given; the no-argument version
        // reads the current token.
        System.out.println("dbg: loadUserProfile(AccessToken)");

        GraphRequest request = GraphRequest.newMeRequest(newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response){
                        try{
                            // getString throws JSONException when a field is absent. If "email" is
                            // missing, atualizaUser and atualizaTorneios are both skipped and no
                            // list load starts.
                            _ID_FB = object.getString("id");
                            globalVariable.setUserID(_ID_FB);

                            if(!_LOADED && _ID_FB!=null) {

                                txt_ligar_fb.setVisibility(View.GONE);


                                String name = object.getString("name");
                                String email = object.getString("email");

                                // Runs only before the first load, because atualizaTorneios,
                                // called next, sets _LOADED to true.
                                globalVariable.atualizaUser(_ID_FB, "", "", name, "", "", _ID_FB_LISTA);
                            }

                            atualizaTorneios();

                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();

                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only these fields are requested; the callback reads all three.
        parameters.putString("fields","id, name, email"); // pedir estes campos ao json
        request.setParameters(parameters);
        // Asynchronous: atualizaTorneios runs only in the callback, after the response arrives.
        request.executeAsync();

    }

    // atualiza o id do user e depois os seus torneios
    private void loadUserProfile(){

        System.out.println("dbg: loadUserProfile()");

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Same steps as the overload above, but with the current token.
                        try{
                            _ID_FB = object.getString("id");
                            globalVariable.setUserID(_ID_FB);

                            if(!_LOADED && _ID_FB!=null) {
                                txt_ligar_fb.setVisibility(View.GONE);
                                String name = object.getString("name");
                                String email = object.getString("email");

                                globalVariable.atualizaUser(_ID_FB, "", "", name, "", "", _ID_FB_LISTA);
                            }

                            atualizaTorneios();
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields","id, name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //atualiza os torneios do utilizador
    private void updateView(){
        // Starts a load only if none has started yet and an id exists; "" passes the null check.
        _ID_FB = globalVariable.getUserID();
        if(!_LOADED && _ID_FB!=null) {

            torneiosList = new ArrayList<HashMap<String, String>>();
            LoadTorneios loadTorneios;
            loadTorneios = new LoadTorneios(_TIPO);
            loadTorneios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            _LOADED = true;
        }
    }

    // atualiza os torneios
    private void atualizaTorneios(){

        System.out.println("dbg: atualizaTorneios()");

        // A fresh list keeps rows from this load apart from the list that may still be bound to
        // the current adapter.
        torneiosList = new ArrayList<HashMap<String, String>>();
        LoadTorneios loadTorneios;
        loadTorneios = new LoadTorneios(_TIPO);
        loadTorneios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Flagged as loaded at start, so a Graph callback arriving during the load skips
        // atualizaUser.
        _LOADED = true;
    }

    private void limpaListaTorneios(){
        // A null adapter empties the ListView.
        getListView().setAdapter(null);
    }



    /**
     * LOADS THE TOURNAMENTS INTO THE LIST VIEW
     * */
    protected void LigaTorneios(){
        System.out.println("dbg: LigaTorneios()");

        // Each call builds a new adapter around the current torneiosList and GlobalClass.
        ArrayAdapterTorneios torneios = new ArrayAdapterTorneios(this,torneiosList,globalVariable);

        setListAdapter(torneios);

        torneios.notifyDataSetChanged();
    }




    /**
     * Checks the typed email and id against url_gestor in the background; it returns "OK" on
     * success and "" on any failure.
     */
    class InfoUtilizador extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancelling here means doInBackground never runs and onPostExecute is not called, so
            // an empty field changes no state and shows nothing.
            if((txt_email.getText().toString().equals(""))||(txt_id.getText().toString().equals("")))
                cancel(true);
        }

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Sent as GET parameters "email" and "id".
            String email = txt_email.getText().toString();
            params.add(new BasicNameValuePair("email", email));
            String id = txt_id.getText().toString();
            params.add(new BasicNameValuePair("id", id));

            JSONObject json = jParser.makeHttpRequest(url_gestor, "GET", params);
            // A null reply counts as a failure and leaves the flags unchanged.
            if(json==null)
                return "";

            try {
                int success = json.getInt(TAG_SUCCESS);
                // Only success == 1 signs the user in; the typed id becomes the global user id
                // that LoadTorneios sends.
                if (success == 1) {

                    globalVariable.setUserID(id);
                    globalVariable.setLoginEmail(true);
                    _ID_FB = id;
                    return "OK";
                }
                else {
                    // Any other success value clears the id and the email flag.
                    globalVariable.setUserID("");
                    globalVariable.setLoginEmail(false);
                    _ID_FB = "";
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                globalVariable.setLoginEmail(false);
            }

            globalVariable.setLoginEmail(false);
            return "";
        }

        protected void onPostExecute(final String resposta) {

            TorneiosActivityFB.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Only "OK" acts; on failure the layout stays on the sign-in form.
                    if(resposta.equals("OK")) {
                        // The load starts first, then the layout switches to the signed-in view.
                        atualizaTorneios();
                        atualizaLayoutAutenticacao();
                    }
                }
            });

        }

    }


    /**
     * Carrega os torneios do servidor em segundo plano
     * */
    class LoadTorneios extends AsyncTask<String, String, String> {

        /**
         * Chooses the request parameter; see _TIPO.
         */
        String tipo_torneios;
        public LoadTorneios(String tipo) {
            System.out.println("dbg: LoadTorneios()");
            tipo_torneios = tipo;
        }
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("dbg: LoadTorneios.onPreExecute");
            // Stored in the field so onDestroy can dismiss it; setCancelable(false) keeps it on
            // screen until onPostExecute.
            pDialog = new ProgressDialog(TorneiosActivityFB.this);
            pDialog.setMessage(getResources().getString(R.string.carregar_torneios));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * obtem os torneios a partir do url
         * */
        protected String doInBackground(String... args) {

            System.out.println("dbg: LoadTorneios.doInBackground");

            // A null id clears the rows and returns null, so onPostExecute detaches the adapter;
            // an empty id is not null and is still sent.
            if(globalVariable.getUserID()==null)
            {
                torneiosList.clear();
                return null;
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // For "FACEBOOK" the server gets id=<user id>; otherwise it gets torneios=<type>.
            if(tipo_torneios.equals("FACEBOOK"))
                params.add(new BasicNameValuePair("id", globalVariable.getUserID()));
            else
                params.add(new BasicNameValuePair("torneios", tipo_torneios));

            JSONObject json = jParser.makeHttpRequest(url_torneios, "GET", params);
            if(json==null)
                return null;

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // A success value other than 1 skips parsing but still returns "ok", so an empty
                // list gets bound.
                if (success == 1) {
                    torneios = json.getJSONArray(TAG_TORNEIOS);

                    for (int i = 0; i < torneios.length(); i++) {

                        JSONObject c = torneios.getJSONObject(i);
                        // Storing each json item in variable
                        String codigo = c.getString(TAG_CODIGO);
                        String nome = c.getString(TAG_NOME);
                        String gestor = c.getString(TAG_GESTOR);
                        // Example: data_ini "A", data_fim "B" and string resource path "P" give "A
                        // P B".
                        String data = c.getString(TAG_DATA_INI)+" "+getResources().getString(R.string.path)+" "+c.getString(TAG_DATA_FIM);
                        String modalidade = c.getString(TAG_MODALIDADE);
                        String inscricoes_fechadas = c.getString(TAG_INSCRICOES_FECHADAS);
                        String conta_gestor = c.getString(TAG_CONTA_GESTOR);
                        String refresh_time = c.getString(TAG_REFRESH_TIME);


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put(TAG_CODIGO, codigo);
                        map.put(TAG_NOME, nome);
                        map.put(TAG_GESTOR, gestor);
                        map.put(TAG_DATA, data);
                        map.put(TAG_MODALIDADE, modalidade);
                        map.put(TAG_INSCRICOES_FECHADAS, inscricoes_fechadas);
                        map.put(TAG_CONTA_GESTOR, conta_gestor);
                        map.put(TAG_REFRESH_TIME, refresh_time);

                        // adding HashList to ArrayList
                        torneiosList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error returns "", so onPostExecute clears the view and any rows already
                // added are not shown.
                return "";
            }

            return "ok";
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(final String resposta) {

            System.out.println("dbg: LoadTorneios.onPostExecute");

            // Dismissed before the list is bound or cleared, whatever the result.
            pDialog.dismiss();

            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // null (no id or no reply) and "" (parse error) both clear the list; only "ok"
                    // binds it.
                    if(resposta!=null && resposta.equals("ok")) {

                        LigaTorneios();
                    }
                    else
                        limpaListaTorneios();
                }
            });

        }

    }
}
