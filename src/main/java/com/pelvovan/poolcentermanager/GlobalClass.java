/*
 * Holds app-wide state for the Android application: the chosen server mode and the endpoint URLs
 * built from it, the signed-in user's profile fields, an in-memory bitmap cache, and helpers for
 * connectivity checks, image loading and SMS sending. setServidor must run before the update tasks
 * post anything, because it is what puts a base address in front of the bare endpoint script
 * names. Each image setter first looks in the LruCache under a full image URL, then starts an
 * AsyncTask that tries the same URLs over the network in the same order and stores the first
 * success under that URL, so the next call hits the cache. The SMS helpers send through SmsManager
 * and then report the send to the server through small AsyncTasks that pass parameters to the
 * shared JSONParser.
 */
package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalClass extends Application{

    /**
     * Server mode name, null until setServidor runs; getURL and getURLhttps then fall through to
     * the HTTPS base, since null matches none of the three named modes.
     */
    private String SERVIDOR;
    /**
     * Each base address ends with a slash, so the image folders and script names are joined by
     * plain concatenation with no separator added.
     */
    private String URL_LOCAL="http://10.0.2.2/poolcenterapp_local/";  //Ao emular num dispositivo android está a apontar diretamente para o servidor local.
    private String URL_LOCAL_DEVICE="http://192.168.1.190/poolcenterapp_local/"; //Num dispositivo android físico, é preciso colocar o ip.
    private String URL_ONLINE="http://pool-server.example/";
    private String URL_ONLINE_HTTPS ="https://pool-server.example/";

    /**
     * Image folders relative to the base; getURLCasas, getURLPaises and getURLJogadores prepend
     * the current base, and the image helpers then append a file name and extension.
     */
    private String URL_CASAS="images/casas/";
    private String URL_PAISES="images/flags/";
    private String URL_JOGADORES="images/jogadores/";

    /**
     * Read only by SetImagemJogador_OLD, which builds profile picture addresses from it.
     */
    private String URL_FACEBOOK="https://graph.facebook.com/";

    /**
     * Milliseconds; it starts at one minute, but every branch of setServidor lowers it to 30 000
     * ms, so after any mode is set it is 30 seconds.
     */
    public int _REFRESH_TIME_ = 60 * 1000; // 60 seg * 1000 ms

    /**
     * Endpoint script names, bare until setServidor prefixes them; each update task reads the
     * value current when its doInBackground runs, not when it was created.
     */
    private String url_atualizar_user="adr_atualiza_utilizador.php";
    private String url_atualizar_sms_boasvindas="adr_atualiza_sms_enviado_boasvindas.php";
    private String url_atualizar_sms_jogos="adr_atualiza_sms_enviado_jogos.php";

    /**
     * Public, unlike its siblings, but setServidor rewrites it in the same way, so readers outside
     * the class see the prefixed address once a mode is set.
     */
    public String url_atualizar_chamadas_voz_jogos="adr_atualiza_chamadas_voz_jogos.php";

    /**
     * Profile fields filled by atualizaUser and setUserID; AtualizaUtilizador reads them on its
     * background thread as the request parameters.
     */
    public String _USER_FB_ID_;
    public String _USER_NAME_;
    public String _USER_UNAME_;
    public String _USER_LINK_;
    public String _USER_GENDER_;
    public String _USER_LOCALE_;
    public String _USER_ID_LIST_;
    /**
     * Becomes true only when the server answers success 1; while it is true, atualizaUser returns
     * without storing or sending anything.
     */
    private boolean _USER_ATUALIZADO_;
    /**
     * Login flags reached through Boolean setters, so passing a null Boolean throws
     * NullPointerException when it is unboxed into these primitives.
     */
    private boolean LOGIN_COM_EMAIL=false;
    private boolean LOGIN_COM_FACEBOOK=false;

    // JSON parser class
    JSONParser jParser = new JSONParser();

    public boolean temTTS;

    //CONSTANTES
    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS=100;
    /**
     * Guards EnviaSmsConvites so that its two broadcast receivers are registered on the first send
     * only and then serve every later send.
     */
    private boolean receiversConvitesRegistados;

    /**
     * Builds the cache in the constructor, so it already exists before any activity can call the
     * image helpers.
     */
    public GlobalClass()
    {
        //inicializar cache de imagens
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        // Capacity is in kilobytes: maxMemory in bytes / 1024 gives KB, and / 8 keeps an eighth of
        // it, e.g. a 256 MB heap gives 262 144 KB / 8 = 32 768 KB.
        mMemoryCache = new LruCache<String, Bitmap>(memClass) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes each entry in KB to match the capacity unit, e.g. a 100x100 ARGB_8888
                // bitmap is 40 000 bytes, which counts as 39 KB after integer division.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Keys are full image URLs with extension, and the same strings are built by the Set* lookups
     * and by the download tasks, which is how downloads get reused.
     */
    public LruCache<String, Bitmap> mMemoryCache;

    /**
     * Keeps the first bitmap stored under a key: a put for a key already present is skipped, and a
     * null bitmap is never stored, so a failed download leaves no entry behind.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        try {
            // A null key makes LruCache throw; the lookup swallows that and returns null, the put
            // then throws as well, and this catch logs it.
            if (getBitmapFromMemCache(key) == null) {
                if (bitmap!=null) {
                    mMemoryCache.put(key, bitmap);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both on a miss and when the lookup throws, so callers need only one null test.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        Bitmap retorno=null;
        try
        {
            retorno=mMemoryCache.get(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Each branch prepends the base URL to the endpoint script names, which are first taken back
     * from any base an earlier call put in front of them, so the mode can be set again. Any value
     * other than the three named ones selects the HTTPS server.
     */
    public void setServidor(String servidor)
    {
        this.SERVIDOR=servidor;
        // Cuts off any base a previous call added; with no slash, lastIndexOf gives -1 and
        // substring(0) keeps the whole name, e.g. "adr_atualiza_utilizador.php" stays as it is.
        url_atualizar_user=url_atualizar_user.substring(url_atualizar_user.lastIndexOf('/')+1);
        url_atualizar_sms_boasvindas=url_atualizar_sms_boasvindas.substring(url_atualizar_sms_boasvindas.lastIndexOf('/')+1);
        url_atualizar_sms_jogos=url_atualizar_sms_jogos.substring(url_atualizar_sms_jogos.lastIndexOf('/')+1);
        url_atualizar_chamadas_voz_jogos=url_atualizar_chamadas_voz_jogos.substring(url_atualizar_chamadas_voz_jogos.lastIndexOf('/')+1);
        if (servidor=="LOCAL")
        {
            url_atualizar_user=URL_LOCAL+url_atualizar_user;
            url_atualizar_sms_boasvindas=URL_LOCAL+url_atualizar_sms_boasvindas;
            url_atualizar_sms_jogos=URL_LOCAL+url_atualizar_sms_jogos;
            url_atualizar_chamadas_voz_jogos=URL_LOCAL+url_atualizar_chamadas_voz_jogos;
            // Every branch sets the same 30 second refresh, so the mode choice changes only the
            // base address.
            _REFRESH_TIME_= 30 * 1000;
        }
        else if (servidor=="LOCAL_DEVICE")
        {
            url_atualizar_user=URL_LOCAL_DEVICE+url_atualizar_user;
            url_atualizar_sms_boasvindas=URL_LOCAL_DEVICE+url_atualizar_sms_boasvindas;
            url_atualizar_sms_jogos=URL_LOCAL_DEVICE+url_atualizar_sms_jogos;
            url_atualizar_chamadas_voz_jogos=URL_LOCAL_DEVICE+url_atualizar_chamadas_voz_jogos;
            _REFRESH_TIME_= 30 * 1000;
        }
        else if (servidor=="ONLINE")
        {
            url_atualizar_user=URL_ONLINE+url_atualizar_user;
            url_atualizar_sms_boasvindas=URL_ONLINE+url_atualizar_sms_boasvindas;
            url_atualizar_sms_jogos=URL_ONLINE+url_atualizar_sms_jogos;
            url_atualizar_chamadas_voz_jogos=URL_ONLINE+url_atualizar_chamadas_voz_jogos;
            _REFRESH_TIME_= 30 * 1000;
        }
        else
        {
            url_atualizar_user=URL_ONLINE_HTTPS+url_atualizar_user;
            url_atualizar_sms_boasvindas=URL_ONLINE_HTTPS+url_atualizar_sms_boasvindas;
            url_atualizar_sms_jogos=URL_ONLINE_HTTPS+url_atualizar_sms_jogos;
            url_atualizar_chamadas_voz_jogos=URL_ONLINE_HTTPS+url_atualizar_chamadas_voz_jogos;
            _REFRESH_TIME_= 30 * 1000;
        }
    }

    /**
     * Returns the raw mode string, null if setServidor has never been called.
     */
    public String getServidor()
    {
        return this.SERVIDOR;
    }

    /**
     * Maps the mode to its base address; any unrecognised or unset mode yields the HTTPS base.
     */
    public String getURL()
    {
        if (this.SERVIDOR=="LOCAL")
            return this.URL_LOCAL;
        else if (this.SERVIDOR=="LOCAL_DEVICE")
            return this.URL_LOCAL_DEVICE;
        else if (this.SERVIDOR=="ONLINE")
            return this.URL_ONLINE;
        else
            return this.URL_ONLINE_HTTPS;
    }

    /**
     * Logo folder for tournaments, rankings and managers, e.g. base + "images/casas/" +
     * "torneio_7.jpg" is the first key SetImagemCacheTorneio checks for code 7.
     */
    public String getURLCasas()
    {
        return getURL()+this.URL_CASAS;
    }

    /**
     * Flag folder; SetImagemCachePais and DownloadImagemPaisTask append the lowercased code and
     * ".ico".
     */
    public String getURLPaises()
    {
        return getURL()+this.URL_PAISES;
    }

    /**
     * Player photo folder; SetImagemJogador appends a file name plus optional size suffix.
     */
    public String getURLJogadores()
    {
        return getURL()+this.URL_JOGADORES;
    }

    /**
     * Uses the same mapping as getURL, so both return the same base for every mode.
     */
    public String getURLhttps()
    {
        if (this.SERVIDOR=="LOCAL")
            return this.URL_LOCAL;
        else if (this.SERVIDOR=="LOCAL_DEVICE")
            return this.URL_LOCAL_DEVICE;
        else if (this.SERVIDOR=="ONLINE")
            return this.URL_ONLINE;
        else
            return this.URL_ONLINE_HTTPS;
    }

    /**
     * Returns the field AtualizaUtilizador sends as the "id" parameter.
     */
    public String getUserID()
    {
        return this._USER_FB_ID_;
    }
    public void setUserID(String ID)
    {
        this._USER_FB_ID_=ID;
    }

    public void setLoginEmail(Boolean resultado)
    {
        this.LOGIN_COM_EMAIL=resultado;
    }
    public void setLoginFacebook(Boolean resultado)
    {
        this.LOGIN_COM_FACEBOOK=resultado;
    }

    public Boolean getLoginEmail()
    {
        return this.LOGIN_COM_EMAIL;
    }

    public Boolean getLoginFacebook()
    {
        return this.LOGIN_COM_FACEBOOK;
    }

    /**
     * Delegates with an empty id list, which AtualizaUtilizador then sends as an empty "id_list"
     * parameter.
     */
    public void atualizaUser(String _id, String _nome, String _link, String _nome_completo, String _locale, String _gender)
    {
        atualizaUser(_id,_nome,_link,_nome_completo,_locale,_gender,"");
    }

    public void atualizaUser(String _id, String _nome, String _link, String _nome_completo, String _locale, String _gender, String _id_list)
    {
        // After one confirmed update every later call is skipped, including calls with different
        // data, until a failed reply resets the flag.
        if (!this._USER_ATUALIZADO_) {
            // With no short name, the link argument is replaced by one built from the id, and the
            // short name is stored as empty; the full name is stored either way.
            if (_nome == null || _nome.equals("")) {
                _nome = "";
                _link = "https://www.facebook.com/" + _id;
            }
            this._USER_NAME_ = _nome_completo;
            this._USER_UNAME_ = _nome;
            this._USER_LINK_ = _link;
            this._USER_GENDER_ = _gender;
            this._USER_ID_LIST_ = _id_list;
            // An empty locale falls back to the device locale, e.g. "pt_PT"; a null locale throws
            // here because equals is called on it.
            if (!_locale.equals(""))
                this._USER_LOCALE_ = _locale;
            else {
                this._USER_LOCALE_ = getCurrentLocale();
            }

            // The task reads the fields just assigned, so they must be set before execute; it runs
            // on the default serial executor.
            new AtualizaUtilizador().execute();
        }
    }

    /**
     * From Android N the first entry of the configuration's LocaleList is used, before that the
     * single locale field; Locale.toString gives language_COUNTRY, e.g. "pt_PT".
     */
    public String getCurrentLocale()
    {
        String locale="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0).toString();
        }
        else
        {
            locale = getResources().getConfiguration().locale.toString();
        }
        return locale;
    }

    public void verificaLigacaoInternet()
    {
        // Same check without vibration.
        verificaLigacaoInternet(false);
    }

    /**
     * Does nothing while online; when offline it shows a long toast and, if asked, vibrates for
     * 500 ms.
     */
    public void verificaLigacaoInternet(boolean vibrarTelemovel)
    {
        if (!isOnline())
        {
            Toast.makeText(this, R.string.perdeu_ligacao_internet, Toast.LENGTH_LONG).show();
            if (vibrarTelemovel) {
                Vibrator v = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
                // From Android O the duration is wrapped in a one-shot VibrationEffect at default
                // amplitude; older versions take the duration directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else
                {
                    v.vibrate(500);
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports connected; a null NetworkInfo, meaning
     * no default network, or any exception yields false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Actualiza imagem do Torneio
     * Verifica se a imagem do Torneio ou Gestor já está em cache, caso contrário executa o DownloadImagemTorneioTask
     *  @param im_torneio View de destino
     * @param codTorneio Codigo do torneio para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     */
    public void SetImagemTorneio(ImageView im_torneio,String codTorneio, String codGestor)
    {
        // A download starts only when none of the four candidate cache keys is present.
        if (!SetImagemCacheTorneio(im_torneio,codTorneio,codGestor))
        {
            DownloadImagemTorneio(im_torneio,codTorneio,codGestor);
        }
    }

    /**
     * Actualiza imagem do Torneio, se estiver em cache
     * @param im_torneio View de destino
     * @param codTorneio Codigo do torneio para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     * @return Retorna true se encontrou imagem na cache
     */
    public Boolean SetImagemCacheTorneio(ImageView im_torneio,String codTorneio, String codGestor)
    {
        // Checks four keys in the same order the download task tries them, e.g. codTorneio "7",
        // codGestor "12" gives casas/torneio_7.jpg, torneio_7.png, 12.jpg, then 12.png.
        String url_logotipo="";

        url_logotipo = getURLCasas()+"torneio_"+codTorneio+".jpg";
        Bitmap cache;
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_torneio.setImageBitmap(cache);
            return true;
        }

        url_logotipo = getURLCasas()+"torneio_"+codTorneio+".png";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_torneio.setImageBitmap(cache);
            return true;
        }

        // The manager keys match those of SetImagemCacheRanking, so a manager logo fetched for a
        // ranking is reused for a tournament and the other way round.
        url_logotipo = getURLCasas()+codGestor+".jpg";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_torneio.setImageBitmap(cache);
            return true;
        }

        url_logotipo = getURLCasas()+codGestor+".png";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_torneio.setImageBitmap(cache);
            return true;
        }

        return false;
    }

    /**
     * Download de Imagem através da tarefa DownloadImagemTorneioTask
     * @param im_torneio View de destino
     * @param codTorneio Codigo do torneio para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     */
    public void DownloadImagemTorneio(ImageView im_torneio, String codTorneio, String codGestor)
    {
        // Passes only the folder; the task appends each candidate file name itself.
        String url_logotipo = getURLCasas();
        new DownloadImagemTorneioTask(im_torneio,codTorneio,codGestor).execute(url_logotipo);
    }

    /**
     * Task de download de imagem na pasta de casas
     */
    public class DownloadImagemTorneioTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The target view and the two codes are held until onPostExecute runs on the UI thread.
         */
        ImageView bmImage;
        String cod_torneio;
        String cod_gestor;

        public DownloadImagemTorneioTask(ImageView im_torneio, String codTorneio, String codGestor) {
            this.bmImage = im_torneio;
            this.cod_torneio=codTorneio;
            this.cod_gestor=codGestor;
        }

        /**
         * Each nested catch moves to the next candidate, so the chain advances only when opening
         * or reading a URL throws; a stream that opens but decodes to null ends the chain with a
         * null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap=null;
            String urlString = urls[0];

            try
            {
                // The first candidate replaces the bare folder held in urlString, so the folder
                // itself is never used as a cache key.
                urlString=urls[0]+"torneio_"+cod_torneio+".jpg";
                try (InputStream in = new java.net.URL(urlString).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e) {
                try
                {
                    urlString=urls[0]+"torneio_"+cod_torneio+".png";
                    try (InputStream in = new java.net.URL(urlString).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                catch (Exception e2) {
                    try
                    {
                        urlString=urls[0]+cod_gestor+".jpg";
                        try (InputStream in = new java.net.URL(urlString).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    catch (Exception e3) {
                        try
                        {
                            urlString=urls[0]+cod_gestor+".png";
                            try (InputStream in = new java.net.URL(urlString).openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                        }
                        catch (Exception e4) {
                        }
                    }
                }
            }
            // Caches under the last URL tried, which is the one that produced the bitmap, so the
            // next SetImagemCacheTorneio call finds it; when every attempt failed the bitmap is
            // null and nothing is stored.
            addBitmapToMemoryCache(urlString,bitmap);
            return bitmap;
        }

        /**
         * On failure the view keeps whatever image it already showed.
         */
        protected void onPostExecute(Bitmap result) {
            if (result!=null)
            {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Actualiza imagem de um país
     * Verifica se a bandeira existe nos recursos internos ou em cache, caso contrário executa o DownloadImagemPaisTask
     *  @param im_pais View de destino
     * @param cod_pais Codigo do país para ir buscar a bandeira
     */
    public void SetImagemPais(ImageView im_pais, String cod_pais)
    {
        // The code is lowercased for every step, so "PT_PT" and "pt_pt" select the same drawable,
        // cache key and download URL.
        if (!(SetImagemInternaPais(im_pais,cod_pais.toLowerCase()))) {
            if (!SetImagemCachePais(im_pais,cod_pais.toLowerCase())) {
                DownloadImagemPais(im_pais, cod_pais.toLowerCase());
            }
        }

    }

    /**
     * Order of preference is bundled drawable, then cache, then network.
     */
    public Boolean SetImagemInternaPais (ImageView im_pais, String cod_pais){
        // Only codes in this fixed list have bundled flags; any other code, e.g. "xx_yy", returns
        // false and leaves the view untouched.
        Boolean flag= true;
        if (cod_pais.equals("pt_pt"))
            im_pais.setImageResource(R.drawable.pt_pt);
        else if (cod_pais.equals("pt_br"))
            im_pais.setImageResource(R.drawable.pt_br);
        else if (cod_pais.equals("aa_er"))
            im_pais.setImageResource(R.drawable.aa_er);
        else if (cod_pais.equals("ar_ae"))
            im_pais.setImageResource(R.drawable.ar_ae);
        else if (cod_pais.equals("ar_bh"))
            im_pais.setImageResource(R.drawable.ar_bh);
        else if (cod_pais.equals("ar_eg"))
            im_pais.setImageResource(R.drawable.ar_eg);
        else if (cod_pais.equals("ar_iq"))
            im_pais.setImageResource(R.drawable.ar_iq);
        else if (cod_pais.equals("ar_jo"))
            im_pais.setImageResource(R.drawable.ar_jo);
        else if (cod_pais.equals("ar_kw"))
            im_pais.setImageResource(R.drawable.ar_kw);
        else if (cod_pais.equals("ar_lb"))
            im_pais.setImageResource(R.drawable.ar_lb);
        else if (cod_pais.equals("ar_qa"))
            im_pais.setImageResource(R.drawable.ar_qa);
        else if (cod_pais.equals("ar_sa"))
            im_pais.setImageResource(R.drawable.ar_sa);
        else if (cod_pais.equals("bg_bg"))
            im_pais.setImageResource(R.drawable.bg_bg);
        else if (cod_pais.equals("bn_bd"))
            im_pais.setImageResource(R.drawable.bn_bd);
        else if (cod_pais.equals("cs_cz"))
            im_pais.setImageResource(R.drawable.cs_cz);
        else if (cod_pais.equals("de_at"))
            im_pais.setImageResource(R.drawable.de_at);
        else if (cod_pais.equals("de_de"))
            im_pais.setImageResource(R.drawable.de_de);
        else if (cod_pais.equals("de_lu"))
            im_pais.setImageResource(R.drawable.de_lu);
        else if (cod_pais.equals("el_gr"))
            im_pais.setImageResource(R.drawable.el_gr);
        else if (cod_pais.equals("en_au"))
            im_pais.setImageResource(R.drawable.en_au);
        else if (cod_pais.equals("en_gb"))
            im_pais.setImageResource(R.drawable.en_gb);
        else if (cod_pais.equals("en_nz"))
            im_pais.setImageResource(R.drawable.en_nz);
        else if (cod_pais.equals("en_sc"))
            im_pais.setImageResource(R.drawable.en_sc);
        else if (cod_pais.equals("en_us"))
            im_pais.setImageResource(R.drawable.en_us);
        else if (cod_pais.equals("en_za"))
            im_pais.setImageResource(R.drawable.en_za);
        else if (cod_pais.equals("es_cl"))
            im_pais.setImageResource(R.drawable.es_cl);
        else if (cod_pais.equals("es_ec"))
            im_pais.setImageResource(R.drawable.es_ec);
        else if (cod_pais.equals("es_es"))
            im_pais.setImageResource(R.drawable.es_es);
        else if (cod_pais.equals("es_pe"))
            im_pais.setImageResource(R.drawable.es_pe);
        else if (cod_pais.equals("es_ve"))
            im_pais.setImageResource(R.drawable.es_ve);
        else if (cod_pais.equals("et_ee"))
            im_pais.setImageResource(R.drawable.et_ee);
        else if (cod_pais.equals("fa_ir"))
            im_pais.setImageResource(R.drawable.fa_ir);
        else if (cod_pais.equals("fi_fi"))
            im_pais.setImageResource(R.drawable.fi_fi);
        else if (cod_pais.equals("fr_ca"))
            im_pais.setImageResource(R.drawable.fr_ca);
        else if (cod_pais.equals("fr_ch"))
            im_pais.setImageResource(R.drawable.fr_ch);
        else if (cod_pais.equals("fr_fr"))
            im_pais.setImageResource(R.drawable.fr_fr);
        else if (cod_pais.equals("hi_in"))
            im_pais.setImageResource(R.drawable.hi_in);
        else if (cod_pais.equals("hr_hr"))
            im_pais.setImageResource(R.drawable.hr_hr);
        else if (cod_pais.equals("hu_hu"))
            im_pais.setImageResource(R.drawable.hu_hu);
        else if (cod_pais.equals("id_id"))
            im_pais.setImageResource(R.drawable.id_id);
        else if (cod_pais.equals("it_it"))
            im_pais.setImageResource(R.drawable.it_it);
        else if (cod_pais.equals("ja_jp"))
            im_pais.setImageResource(R.drawable.ja_jp);
        else if (cod_pais.equals("ko_kr"))
            im_pais.setImageResource(R.drawable.ko_kr);
        else if (cod_pais.equals("ms_bn"))
            im_pais.setImageResource(R.drawable.ms_bn);
        else if (cod_pais.equals("ms_my"))
            im_pais.setImageResource(R.drawable.ms_my);
        else if (cod_pais.equals("nl_be"))
            im_pais.setImageResource(R.drawable.nl_be);
        else if (cod_pais.equals("nl_nl"))
            im_pais.setImageResource(R.drawable.nl_nl);
        else if (cod_pais.equals("pl_pl"))
            im_pais.setImageResource(R.drawable.pl_pl);
        else if (cod_pais.equals("ro_ro"))
            im_pais.setImageResource(R.drawable.ro_ro);
        else if (cod_pais.equals("ru_ru"))
            im_pais.setImageResource(R.drawable.ru_ru);
        else if (cod_pais.equals("sl_si"))
            im_pais.setImageResource(R.drawable.sl_si);
        else if (cod_pais.equals("sv_se"))
            im_pais.setImageResource(R.drawable.sv_se);
        else if (cod_pais.equals("th_th"))
            im_pais.setImageResource(R.drawable.th_th);
        else if (cod_pais.equals("tl_ph"))
            im_pais.setImageResource(R.drawable.tl_ph);
        else if (cod_pais.equals("uk_ua"))
            im_pais.setImageResource(R.drawable.uk_ua);
        else if (cod_pais.equals("vi_vn"))
            im_pais.setImageResource(R.drawable.vi_vn);
        else if (cod_pais.equals("zh_cn"))
            im_pais.setImageResource(R.drawable.zh_cn);
        else if (cod_pais.equals("zh_hk"))
            im_pais.setImageResource(R.drawable.zh_hk);
        else if (cod_pais.equals("zh_sg"))
            im_pais.setImageResource(R.drawable.zh_sg);
        else if (cod_pais.equals("zh_tw"))
            im_pais.setImageResource(R.drawable.zh_tw);
        else
            flag=false;
        return flag;
    }

    /**
     * The key is flags folder + code + ".ico", the same string DownloadImagemPaisTask stores
     * under, e.g. ".../images/flags/fr_ch.ico".
     */
    public Boolean SetImagemCachePais (ImageView im_pais, String cod_pais){
        String url_pais = getURLPaises();
        url_pais += cod_pais + ".ico";

        Bitmap cache;
        cache = getBitmapFromMemCache(url_pais);
        if (cache != null) {
            im_pais.setImageBitmap(cache);
            return true;
        }
        return false;
    }

    /**
     * Passes only the folder; the task adds the code and extension.
     */
    public void DownloadImagemPais(ImageView im_pais,String cod_pais)
    {
        String url_logotipo = getURLPaises();
        new DownloadImagemPaisTask(im_pais,cod_pais).execute(url_logotipo);
    }

    /**
     * Task de download de imagem na pasta das bandeiras
     */
    public class DownloadImagemPaisTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String cod_pais;

        public DownloadImagemPaisTask(ImageView im_pais, String cod_pais) {
            this.bmImage = im_pais;
            this.cod_pais=cod_pais;
        }

        /**
         * Makes one attempt, .ico only; when it throws, urlString is already set but the bitmap is
         * null, so nothing is cached and onPostExecute leaves the view unchanged.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap=null;
            String urlString=null;

            try
            {
                urlString=urls[0]+this.cod_pais+".ico";
                try (InputStream in = new java.net.URL(urlString).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            }
            catch (Exception e) {
            }
            addBitmapToMemoryCache(urlString,bitmap);
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (result!=null)
            {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Actualiza imagem do Jogador
     * Verifica se a imagem do Jogador está em cache, caso contrário executa o DownloadImagemJogadorTask
     *  @param im_jogador View de destino
     * @param url_user_fb Nome do ficheiro da foto do jogador
     * @param cod_jogador Código do jogador para procurar a foto
     * @param foto_size Tamanho da imagem
     * @param filtro_small Filtro para adicionar ao final do nome do ficheiro de imagens pequenas
     * @param filtro_big Filtro para adicionar ao final do nome do ficheiro de imagens grandes
     */
    public void SetImagemJogador(ImageView im_jogador, String url_user_fb, String cod_jogador, int foto_size, String filtro_small,String filtro_big)
    {
        // Passed to the task as true on both paths below.
        boolean isFolder;

        String url_logotipo = getURLJogadores();
        String nome;

        nome="";
        isFolder=true;
        Bitmap cache;

        // With a file name, the cache is checked only under that name plus ".jpg"; on a miss the
        // task tries the name with the small suffix, the big suffix and no suffix, jpg before png
        // each time.
        if (!url_user_fb.equals("")) {
            //SE TIVER NOME DE FICHEIRO DA FOTO
            url_logotipo+=url_user_fb;
            cache=getBitmapFromMemCache(url_logotipo+".jpg");

            if (cache!=null) {
                im_jogador.setImageBitmap(cache);
            }
            else
            {
                new DownloadImagemJogadorTask(im_jogador,isFolder,filtro_small,filtro_big).execute(url_logotipo);
            }
        }
        else
        {
            // Without a file name, the player code is folded into a server file name, e.g. "Sérgio
            // Conceição" becomes "sergio conceicao", and six keys are checked: small jpg/png, big
            // jpg/png, then bare jpg/png.
            nome=TrataNomeFicheiroServidor(cod_jogador);

            //SMALL
            url_logotipo+=nome+filtro_small;
            // Small suffix first, e.g. nome "joao" and filtro_small "_s" give the key
            // ".../images/jogadores/joao_s.jpg".
            cache=getBitmapFromMemCache(url_logotipo+".jpg");
            if (cache!=null) {
                im_jogador.setImageBitmap(cache);
            }
            else {
                cache = getBitmapFromMemCache(url_logotipo + ".png");
                if (cache != null) {
                    im_jogador.setImageBitmap(cache);
                }
                else {
                    //BIG
                    url_logotipo = getURLJogadores() + nome + filtro_big;
                    cache = getBitmapFromMemCache(url_logotipo + ".jpg");
                    if (cache != null) {
                        im_jogador.setImageBitmap(cache);
                    }
                    else {
                        cache = getBitmapFromMemCache(url_logotipo + ".png");
                        if (cache != null) {
                            im_jogador.setImageBitmap(cache);
                        }
                        else {
                            //buscar foto original
                            url_logotipo = getURLJogadores() + nome + "";
                            cache = getBitmapFromMemCache(url_logotipo + ".jpg");
                            if (cache != null) {
                                im_jogador.setImageBitmap(cache);
                            }
                            else {
                                cache = getBitmapFromMemCache(url_logotipo + ".png");
                                if (cache != null) {
                                    im_jogador.setImageBitmap(cache);
                                }
                                else {
                                    try {
                                        new DownloadImagemJogadorTask(im_jogador, isFolder,filtro_small,filtro_big).execute(url_logotipo);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Actualiza imagem do Jogador
     * Usa o FACEBOOK
     * Verifica se a imagem do Jogador está em cache
     *  @param im_jogador View de destino
     * @param url_user_fb Codigo do jogador no facebook para ir buscar a foto
     * @param cod_jogador Código do jogador para procurar a foto
     * @param foto_size Tamanho da imagem
     * @param filtro_nome Filtro para adicionar ao final do nome do ficheiro
     */
    public void SetImagemJogador_OLD(ImageView im_jogador, String url_user_fb, String cod_jogador, int foto_size, String filtro_nome)
    {

        // Cache-only variant: it never starts a download, so a miss leaves the view unchanged.
        String url_logotipo = getURLJogadores();
        String nome;

        nome="";
        if (!url_user_fb.equals("")) {
            url_logotipo=URL_FACEBOOK;
            // tamanho da foto do facebook conforme a densidade do ecrã
            if (foto_size==DisplayMetrics.DENSITY_LOW || foto_size==DisplayMetrics.DENSITY_MEDIUM) {
                url_logotipo+=url_user_fb+"/picture";
            }
            else if (foto_size==DisplayMetrics.DENSITY_TV) {
                url_logotipo+=url_user_fb+"/picture?width=100&height=100";
            }
            else if (foto_size==DisplayMetrics.DENSITY_HIGH) {
                url_logotipo+=url_user_fb+"/picture?width=74&height=74";
            }
            else if (foto_size==DisplayMetrics.DENSITY_XHIGH || foto_size==DisplayMetrics.DENSITY_XXHIGH || foto_size==DisplayMetrics.DENSITY_XXXHIGH) {
                url_logotipo+=url_user_fb+"/picture?width=100&height=100";
            }
            else {
                url_logotipo+=url_user_fb+"/picture";
            }

            Bitmap cache;
            // The whole address including the size query is the key, so each density level caches
            // its own copy.
            cache=getBitmapFromMemCache(url_logotipo);

            if (cache!=null) {
                im_jogador.setImageBitmap(cache);
            }
        }
        else
        {
            url_logotipo = getURLJogadores();

            //Trata nome: Minusculas e codificação para URL
            String nome_filtrado="";
            try {
                // URLEncoder turns spaces into "+", which is swapped for "%20" for use in a path,
                // e.g. "Ana Rita" becomes "ana+rita" and then "ana%20rita"; if encoding throws,
                // the name stays empty.
                nome_filtrado = URLEncoder.encode(cod_jogador.toLowerCase(), "UTF-8");
                nome_filtrado=nome_filtrado.replace("+","%20");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }

            //fazer o link com o filtro
            nome=nome_filtrado+filtro_nome;

            Bitmap cache;
            // Tries the filtered name as jpg, then the unfiltered name as jpg and png.
            cache=getBitmapFromMemCache(url_logotipo+nome+".jpg");
            if (cache!=null) {
                im_jogador.setImageBitmap(cache);
            }
            else
            {
                //buscar foto original
                nome=nome_filtrado+"";
                cache=getBitmapFromMemCache(url_logotipo+nome+".jpg");
                if (cache!=null) {
                    im_jogador.setImageBitmap(cache);
                }
                else
                {
                    cache=getBitmapFromMemCache(url_logotipo+nome+".png");
                    if (cache!=null) {
                        im_jogador.setImageBitmap(cache);
                    }
                }
            }
        }



    }

    /**
     * Task de download de imagem na pasta das fotos dos jogadores
     */
    public class DownloadImagemJogadorTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        /**
         * pre1 and pre2 receive the small and big file name suffixes; either may be empty, which
         * makes that attempt the bare name.
         */
        String pre1="";
        String pre2="";
        Boolean ficheiro=false;

        public DownloadImagemJogadorTask(ImageView bmImage, Boolean ficheiro, String pre1, String pre2) {
            this.bmImage = bmImage;
            this.ficheiro=ficheiro;
            this.pre1=pre1;
            this.pre2=pre2;
        }

        /**
         * Tries up to six URLs in nested catches: folder+name+pre1 jpg/png, +pre2 jpg/png, then
         * the bare name jpg/png; each catch moves to the next one only when the previous attempt
         * threw.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap=null;
            String urlString=urls[0];

            try
            {
                urlString=urls[0]+this.pre1+".jpg";
                try (InputStream in = new java.net.URL(urlString).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e) {

                try
                {
                    urlString=urls[0]+this.pre1+".png";
                    try (InputStream in = new java.net.URL(urlString).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                catch (Exception e2) {

                    try
                    {
                        urlString=urls[0]+this.pre2+".jpg";
                        try (InputStream in = new java.net.URL(urlString).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    catch (Exception e3) {

                        try
                        {
                            urlString=urls[0]+this.pre2+".png";
                            try (InputStream in = new java.net.URL(urlString).openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                        }
                        catch (Exception e4) {


                            try
                            {
                                urlString=urls[0]+".jpg";
                                try (InputStream in = new java.net.URL(urlString).openStream()) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                            catch (Exception e5) {

                                try
                                {
                                    urlString=urls[0]+".png";
                                    try (InputStream in = new java.net.URL(urlString).openStream()) {
                                        bitmap = BitmapFactory.decodeStream(in);
                                    }
                                }
                                catch (Exception e6) {

                                    e5.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Stores under the last URL tried, matching the key the cache lookups in
            // SetImagemJogador build for that variant; a null bitmap is not stored.
            addBitmapToMemoryCache(urlString,bitmap);
            return bitmap;
        }

        /**
         * Unlike the logo and flag tasks, a failed download replaces the view's image with the
         * bundled default player icon.
         */
        protected void onPostExecute(Bitmap result) {
            if (result!=null)
            {
                bmImage.setImageBitmap(result);
            }
            else
            {
                bmImage.setImageDrawable(getDrawable(R.drawable.ic_jogador_blue2));
            }
        }
    }

    /**
     * Actualiza imagem do logotipo do Ranking
     * Verifica se a imagem do logotipo está em cache, caso contrário executa o DownloadImagemRankingTask
     *  @param im_ranking View de destino
     * @param codRanking Codigo do ranking para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     */
    public void SetImagemRanking(ImageView im_ranking,String codRanking, String codGestor)
    {
        // Same cache-then-download flow as SetImagemTorneio, with "rank_" names instead of
        // "torneio_".
        if (!SetImagemCacheRanking(im_ranking,codRanking,codGestor))
        {
            DownloadImagemRanking(im_ranking,codRanking,codGestor);
        }
    }

    /**
     * Actualiza imagem do logotipo do Ranking, se estiver em cache
     * @param im_ranking View de destino
     * @param codRanking Codigo do ranking para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     * @return Retorna true se encontrou imagem na cache
     */
    public Boolean SetImagemCacheRanking(ImageView im_ranking,String codRanking, String codGestor)
    {
        // Checks rank_<code>.jpg, rank_<code>.png, then <manager>.jpg and <manager>.png in the
        // folder, the same order DownloadImagemRankingTask uses.
        String url_logotipo="";

        url_logotipo = getURLCasas()+"rank_"+codRanking+".jpg";
        Bitmap cache;
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_ranking.setImageBitmap(cache);
            return true;
        }

        url_logotipo = getURLCasas()+"rank_"+codRanking+".png";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_ranking.setImageBitmap(cache);
            return true;
        }

        url_logotipo = getURLCasas()+codGestor+".jpg";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_ranking.setImageBitmap(cache);
            return true;
        }

        url_logotipo = getURLCasas()+codGestor+".png";
        cache=getBitmapFromMemCache(url_logotipo);
        if (cache!=null)
        {
            im_ranking.setImageBitmap(cache);
            return true;
        }

        return false;
    }

    /**
     * Download de Imagem através da tarefa DownloadImagemRankingTask
     * @param im_ranking View de destino
     * @param codRanking Codigo do ranking para ir buscar o logotipo
     * @param codGestor Código do gestor para ir buscar o logotipo
     */
    public void DownloadImagemRanking(ImageView im_ranking, String codRanking, String codGestor)
    {
        // Passes only the folder; the task builds each candidate name.
        String url_logotipo = getURLCasas();
        new DownloadImagemRankingTask(im_ranking,codRanking,codGestor).execute(url_logotipo);
    }

    /**
     * Task de download de imagem na pasta dos logotipos dos rankings
     */
    public class DownloadImagemRankingTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String cod_ranking;
        String cod_gestor;

        public DownloadImagemRankingTask(ImageView bmImage,String cod_ranking, String cod_gestor) {
            this.bmImage = bmImage;
            this.cod_ranking=cod_ranking;
            this.cod_gestor=cod_gestor;
        }

        /**
         * Same four-step chain as the tournament task: rank jpg, rank png, manager jpg, manager
         * png, moving on only when an attempt throws.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap=null;
            String urlString=null;

            try
            {
                urlString=urls[0]+"rank_"+cod_ranking+".jpg";
                try (InputStream in = new java.net.URL(urlString).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e) {

                try
                {
                    urlString=urls[0]+"rank_"+cod_ranking+".png";
                    try (InputStream in = new java.net.URL(urlString).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                catch (Exception e2) {

                    try
                    {
                        urlString=urls[0]+cod_gestor+".jpg";
                        try (InputStream in = new java.net.URL(urlString).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    catch (Exception e3) {

                        try
                        {
                            urlString=urls[0]+cod_gestor+".png";
                            try (InputStream in = new java.net.URL(urlString).openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                        }
                        catch (Exception e4) {
                        }
                    }
                }
            }
            // Caches under the URL that produced the bitmap; nothing is stored when every attempt
            // failed.
            addBitmapToMemoryCache(urlString,bitmap);

            return bitmap;
        }

        /**
         * On failure the view keeps its current image.
         */
        protected void onPostExecute(Bitmap result) {
            if (result!=null)
            {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Envia mensagens de SMS
     * @param numerosDestino String com todos os números de telemóveis para enviar o SMS
     * @param texto Texto para enviar
     * @return true = sucesso
     */
    public boolean EnviaSmsConvites(String numerosDestino, String texto) {
        // An empty destination returns false without touching SmsManager.
        boolean enviou;
        enviou=false;

        if (!numerosDestino.equals(""))
        {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                PendingIntent sentPI = null;
                PendingIntent deliveredPI = null;

                // The value 0 is used both as the request code and as the flags argument, so no
                // PendingIntent flags are set; equal intents with the same code give back the same
                // PendingIntent.
                int requestCode=0;
                String SENT = "SMS_SENT";
                String DELIVERED = "SMS_DELIVERED";

                // The action strings here must match the IntentFilters below, or the status
                // receivers never fire.
                sentPI = PendingIntent.getBroadcast(this, requestCode,
                        new Intent(SENT), requestCode);
                deliveredPI = PendingIntent.getBroadcast(this, requestCode,
                        new Intent(DELIVERED), requestCode);

                // os receivers só são registados na primeira chamada e servem todas as seguintes
                if (!receiversConvitesRegistados) {
                    //---when the SMS has been sent---
                    registerReceiver(new BroadcastReceiver(){
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            // getResultCode holds the status reported for the SENT broadcast;
                            // codes not listed show no toast.
                            switch (getResultCode())
                            {
                                case Activity.RESULT_OK:
                                    Toast.makeText(getBaseContext(), "SMS enviado",
                                            Toast.LENGTH_LONG).show();

                                    break;
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    Toast.makeText(getBaseContext(), "Generic failure",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    Toast.makeText(getBaseContext(), "No service",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                    Toast.makeText(getBaseContext(), "Null PDU",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    Toast.makeText(getBaseContext(), "Radio off",
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }, new IntentFilter(SENT));

                    //---when the SMS has been delivered---
                    registerReceiver(new BroadcastReceiver(){
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            // Reports the delivery broadcast; only OK and CANCELED produce a
                            // toast.
                            switch (getResultCode())
                            {
                                case Activity.RESULT_OK:
                                    Toast.makeText(getBaseContext(), "SMS entregue",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case Activity.RESULT_CANCELED:
                                    Toast.makeText(getBaseContext(), "SMS n\ufffdo entregue",
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }, new IntentFilter(DELIVERED));
                    // Set only after both registrations return; if either throws, the catch leaves
                    // the flag false and the next call registers again.
                    receiversConvitesRegistados = true;
                }

                // Sent as a single text message, unlike the multipart helpers below; the two
                // PendingIntents above fire the receivers when the system reports sending and
                // delivery.
                smsManager.sendTextMessage(numerosDestino, null, texto, sentPI, deliveredPI);
                // True means the send call returned without throwing, not that the message was
                // delivered.
                enviou=true;
            } catch (Exception e) {
                e.printStackTrace();
                enviou=false;
            }
        }
        return enviou;
    }

    /**
     * Multipart send with no status PendingIntents, so no toast follows.
     */
    public boolean EnviaSmsConvites_OLD(String numerosDestino, String texto) {
        boolean enviou;
        enviou=false;

        if (!numerosDestino.equals(""))
        {
            try {
                SmsManager smsManager = SmsManager.getDefault();

                smsManager.sendMultipartTextMessage(numerosDestino, null, smsManager.divideMessage(texto), null, null);
                enviou=true;
            } catch (Exception e) {
                e.printStackTrace();
                enviou=false;
            }
        }
        return enviou;
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR runs the report in parallel instead of queueing
     * it behind tasks on the default serial executor.
     */
    public void AtualizaSmsEnviadoBoasVindas(String cod_inscricao) {
        new AtualizaSmsEnviadoBoasVindas(cod_inscricao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The server is told only after the send call returns normally; an exception returns false and
     * no report is started.
     */
    public  boolean EnviaSmsBoasVindas(String numerosDestino, String texto, String cod_inscricao)  {
        boolean enviou;
        enviou=false;

        if (!numerosDestino.equals(""))
        {
            //enviar multipart
            try {
                SmsManager smsManager = SmsManager.getDefault();

                // divideMessage splits the text into parts that each fit one SMS, and they are
                // sent as one multipart message.
                smsManager.sendMultipartTextMessage(numerosDestino, null, smsManager.divideMessage(texto), null, null);
                enviou=true;
                new AtualizaSmsEnviadoBoasVindas(cod_inscricao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
                enviou=false;
            }
        }
        return enviou;
    }

    class AtualizaSmsEnviadoBoasVindas extends AsyncTask<String, String, String> {

        /**
         * Sent as the "inscricao" parameter.
         */
        String cod_inscricao;

        public AtualizaSmsEnviadoBoasVindas(String cod_inscricao)
        {
            this.cod_inscricao=cod_inscricao;
        }

        /**
         * Posts the code with the shared parser; a null reply is skipped, and a reply without an
         * integer "success" only logs the JSONException.
         */
        protected String doInBackground(String... args) {

            JSONObject json=null;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("inscricao", this.cod_inscricao));

            // pedido HTTP ao servidor
            json = jParser.makeHttpRequest(url_atualizar_sms_boasvindas, "POST", params);

            if (json!=null)
            {
                try {
                    // Checking for SUCCESS TAG
                    json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Starts the report on the thread pool, in the same parameter order the constructor expects.
     */
    public void AtualizaSmsEnviadoJogos(String cod_quadro_utilizador, String cod_tipo, String cod_utilizador, String cod_estado) {
        new AtualizaSmsEnviadoJogos(cod_quadro_utilizador,cod_tipo,cod_utilizador,cod_estado).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as EnviaSmsBoasVindas, but the report starts with execute, so it waits behind
     * other tasks on the default serial executor.
     */
    public boolean EnviaSmsJogos(String numerosDestino, String texto, String cod_quadro_utilizador, String cod_tipo, String cod_utilizador, String cod_estado) {
        boolean enviou;
        enviou=false;

        if (!numerosDestino.equals(""))
        {
            //enviar multipart
            try{
                SmsManager smsManager = SmsManager.getDefault();

                smsManager.sendMultipartTextMessage(numerosDestino, null, smsManager.divideMessage(texto), null, null);
                enviou=true;

                // cod_tipo lands in the "jogo" field, so the server receives the type code under
                // that name.
                new AtualizaSmsEnviadoJogos(cod_quadro_utilizador,cod_tipo,cod_utilizador,cod_estado).execute();
            } catch (Exception e) {
                e.printStackTrace();
                enviou=false;
            }
        }
        return enviou;
    }

    class AtualizaSmsEnviadoJogos extends AsyncTask<String, String, String> {

        String quadro;
        String jogo;
        String jogador;
        String estado;

        /**
         * Argument order maps cod_quadro_utilizador, cod_tipo, cod_utilizador and cod_estado to
         * quadro, jogo, jogador and estado.
         */
        public AtualizaSmsEnviadoJogos(String quadro, String jogo, String jogador, String estado)
        {
            this.quadro=quadro;
            this.jogo=jogo;
            this.jogador=jogador;
            this.estado=estado;
        }

        /**
         * Sends the four values by GET to the address setServidor built; the reply is only checked
         * for an integer "success".
         */
        protected String doInBackground(String... args) {

            JSONObject json=null;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("quadro", this.quadro));
            params.add(new BasicNameValuePair("jogo", this.jogo));
            params.add(new BasicNameValuePair("jogador", this.jogador));
            params.add(new BasicNameValuePair("estado", this.estado));

            // pedido HTTP ao servidor
            json = jParser.makeHttpRequest(url_atualizar_sms_jogos, "GET", params);

            if (json!=null)
            {
                try {
                    // Checking for SUCCESS TAG
                    json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Sends the profile fields that atualizaUser stored and records whether the server accepted
     * them.
     */
    class AtualizaUtilizador extends AsyncTask<String, String, String> {

        /**
         * Envia os dados do utilizador para o servidor
         * */
        @Override
        protected String doInBackground(String... args) {

            int success;
            JSONObject json=null;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The outer fields are read when this runs on the background thread, so a value
            // changed between execute and this point is the one sent.
            params.add(new BasicNameValuePair("id", _USER_FB_ID_));
            params.add(new BasicNameValuePair("name", _USER_NAME_));
            params.add(new BasicNameValuePair("username", _USER_UNAME_));
            params.add(new BasicNameValuePair("link", _USER_LINK_));
            params.add(new BasicNameValuePair("locale", _USER_LOCALE_));
            params.add(new BasicNameValuePair("gender", _USER_GENDER_));
            params.add(new BasicNameValuePair("id_list", _USER_ID_LIST_));

            // pedido HTTP ao servidor
            json = jParser.makeHttpRequest(url_atualizar_user, "POST", params);

            if (json!=null)
            {
                try {
                    // Checking for SUCCESS TAG
                    success = json.getInt("success");


                    // Any value other than 1 resets the flag to false, which lets the next
                    // atualizaUser call send again; a null reply or a missing "success" leaves the
                    // flag as it was.
                    if (success == 1) {
                        // successfully updated
                        _USER_ATUALIZADO_=true;
                    } else {
                        _USER_ATUALIZADO_=false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    enum TIPO_SMS{
        JOGO,
        BOAS_VINDAS
    };

    /**
     * Lowercases the name and folds the listed accented letters to plain ones, e.g. "João Ávila"
     * becomes "joao avila"; letters not listed, such as "â" or "õ", stay as they are.
     */
    public String TrataNomeFicheiroServidor(String nome)
    {
        String nome_final=nome;
        nome_final=nome.toLowerCase().replace('á','a');
        nome_final=nome_final.replace('ã','a');
        nome_final=nome_final.replace('à','a');
        nome_final=nome_final.replace('é','e');
        nome_final=nome_final.replace('è','e');
        nome_final=nome_final.replace('ê','e');
        nome_final=nome_final.replace('í','i');
        nome_final=nome_final.replace('ó','o');
        nome_final=nome_final.replace('ò','o');
        nome_final=nome_final.replace('ú','u');
        nome_final=nome_final.replace('ù','u');
        nome_final=nome_final.replace('ç','c');
        // A literal "+" becomes "%20", while spaces are kept as they are.
        nome_final=nome_final.replace("+", "%20");

        return nome_final;
    }

    /**
     * Reports voice-call updates: the "jogos" string goes by GET to the address setServidor built.
     */
    class AtualizaChamadasVozJogos extends AsyncTask<String, String, String> {

        String jogos;

        public AtualizaChamadasVozJogos(String jogos)
        {
            this.jogos=jogos;
        }

        /**
         * Same reply handling as the SMS reports: a null reply is skipped, and a missing "success"
         * only logs the exception.
         */
        protected String doInBackground(String... args) {

            JSONObject json=null;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("jogos", this.jogos));

            // pedido HTTP ao servidor
            json = jParser.makeHttpRequest(url_atualizar_chamadas_voz_jogos, "GET", params);

            if (json!=null)
            {
                try {
                    // Checking for SUCCESS TAG
                    json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
