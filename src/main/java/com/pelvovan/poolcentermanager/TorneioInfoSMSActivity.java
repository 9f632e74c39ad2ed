/*
 * Shows a tournament's menu with SMS tools. The launching intent supplies the code, manager,
 * manager account, refresh time, game type and name, and these are forwarded to the invitation,
 * welcome and next-games SMS screens when the device is online. The logo starts as a game-type
 * image and is replaced through GlobalClass when a manager is given. Text sizes are tuned from
 * density and the shorter screen side right after the views are found, before the intent is read.
 */
package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class TorneioInfoSMSActivity extends Activity{

    private Button btn_inscricao_torneio, btn_info, btn_premios, btn_inscricoes, btn_quadros, btn_chamadas, btn_meus_jogos,
            btn_estatisticas, btn_sms_convites, btn_sms_boasvindas, btn_sms_proximos_jogos;
    private CheckBox chk_fotos_inscricoes, chk_fotos_jogos, chk_fotos_chamadas,
            chk_fotos_meus_jogos, chk_fotos_convites, chk_fotos_boasvindas, chk_fotos_proxjogos;
    private Intent intent;
    /**
     * Sent as the "tipo" extra, and only by the next-games button.
     */
    private String _TIPO = "facebook";
    private TextView txt_torneio;
    private String _CODIGO, _GESTOR, _CONTA_GESTOR, _REFRESH_TIME, modalidade;
    private boolean _INSCRICOES_FECHADAS;
    private ImageView img_logo;
    /**
     * densidade is in dpi, largura and altura in pixels, and horizontal is the shorter of the two
     * sides.
     */
    private int densidade, largura, altura, horizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torneio_info_sms);

        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.verificaLigacaoInternet();

        img_logo = (ImageView) findViewById(R.id.img_foto);
        txt_torneio = (TextView) findViewById(R.id.txt_torneio);
        btn_sms_convites = (Button) findViewById(R.id.btn_sms_convites);
        btn_sms_boasvindas = (Button) findViewById(R.id.btn_sms_boasvindas);
        btn_sms_proximos_jogos = (Button) findViewById(R.id.btn_sms_proximos_jogos);

        btn_info = (Button) findViewById(R.id.btn_info);
        btn_premios = (Button) findViewById(R.id.btn_premios);
        btn_inscricoes = (Button) findViewById(R.id.btn_inscricoes);
        btn_quadros = (Button) findViewById(R.id.btn_quadros);
        btn_chamadas = (Button) findViewById(R.id.btn_chamdas);
        btn_meus_jogos = (Button) findViewById(R.id.btn_meus_jogos);
        btn_inscricao_torneio = (Button) findViewById(R.id.btn_inscricao);
        btn_estatisticas = (Button) findViewById(R.id.btn_estatisticas);

        chk_fotos_convites = (CheckBox) findViewById(R.id.chk_fotos_convites);
        chk_fotos_boasvindas = (CheckBox) findViewById(R.id.chk_fotos_boasvindas);
        chk_fotos_proxjogos = (CheckBox) findViewById(R.id.chk_fotos_proxjogos);
        chk_fotos_inscricoes = (CheckBox) findViewById(R.id.chk_fotos_inscricoes);
        chk_fotos_jogos = (CheckBox) findViewById(R.id.chk_fotos_jogos);
        chk_fotos_chamadas = (CheckBox) findViewById(R.id.chk_fotos_chamadas);
        chk_fotos_meus_jogos = (CheckBox) findViewById(R.id.chk_fotos_meus_jogos);

        densidade = getResources().getDisplayMetrics().densityDpi;
        largura = getResources().getDisplayMetrics().widthPixels;
        altura = getResources().getDisplayMetrics().heightPixels;

        // The minimum of width and height, so 1080x1920 gives 1080 and both orientations take the
        // same branch in ArranjaOjetosDisplay.
        horizontal = Math.min(largura, altura);

        // Needs the views found above and the metrics just computed, since it writes text sizes to
        // those views.
        ArranjaOjetosDisplay();

        intent = getIntent();
        _CODIGO = intent.getStringExtra("codigo");
        _GESTOR = intent.getStringExtra("gestor");
        _CONTA_GESTOR = intent.getStringExtra("conta_gestor");
        _REFRESH_TIME = intent.getStringExtra("refresh_time");
        modalidade = intent.getStringExtra("modalidade");
        txt_torneio.setText(intent.getStringExtra("nome"));

        // The extra must be present because equals is called on it, and only "1" counts as closed.
        _INSCRICOES_FECHADAS = (intent.getStringExtra("inscricoes_fechadas").equals("1"));

        // The game type picks a built-in logo: "8", "9" and "10" give ball images and "501" gives
        // the darts image. Any other value keeps the layout's image. The modalidade extra must be
        // present because equals is called on it.
        if (modalidade.equals("8"))
            img_logo.setImageResource(R.drawable.bola_8_2);
        else
            if (modalidade.equals("9"))
                img_logo.setImageResource(R.drawable.bola_9_2);
            else
                if (modalidade.equals("10"))
                    img_logo.setImageResource(R.drawable.bola_10_2);
                else
                    if (modalidade.equals("501"))
                        img_logo.setImageResource(R.drawable.dardos);

        // With a manager given, the image key appends the account after an underscore when there
        // is one, so manager "12" with account "3" gives "12_3", and an empty account keeps "12".
        // The account extra must then be present. The loaded image may replace the game-type logo
        // set above.
        if (! _GESTOR.equals("")) {
            String final_gestor = _GESTOR;
            if (! _CONTA_GESTOR.equals(""))
                final_gestor = String.join("_", _GESTOR, _CONTA_GESTOR);
            globalVariable.SetImagemTorneio(img_logo, _CODIGO, final_gestor);
        }

        btn_sms_convites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online state is checked on each press, and when offline the press only shows a
                // toast.
                if (globalVariable.isOnline()) {
                    // The invitation and welcome screens receive the code and manager under
                    // cod_torneio and cod_gestor and the photo flag under "fotos". The next-games
                    // button uses codigo, gestor and fotos_jogos, so each set of extras must match
                    // its own target.
                    Intent intent = new Intent(getApplicationContext(), SmsConvitesActivity.class);
                    intent.putExtra("cod_torneio", _CODIGO);
                    intent.putExtra("torneio", txt_torneio.getText());
                    intent.putExtra("cod_gestor", _GESTOR);
                    intent.putExtra("conta_gestor", _CONTA_GESTOR);
                    intent.putExtra("refresh_time", _REFRESH_TIME);
                    intent.putExtra("modalidade", modalidade);
                    // The checkbox is read at click time and sent as "1" or "0".
                    intent.putExtra("fotos", chk_fotos_convites.isChecked() ? "1" : "0");
                    startActivity(intent);
                }
                else
                    Toast.makeText(TorneioInfoSMSActivity.this, getResources().getString(R.string.verifica_ligacao_internet), Toast.LENGTH_SHORT).show();
            }
        });

        btn_sms_boasvindas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.isOnline()) {
                    Intent intent = new Intent(getApplicationContext(), SmsBoasVindasActivity.class);
                    intent.putExtra("cod_torneio", _CODIGO);
                    intent.putExtra("torneio", txt_torneio.getText());
                    intent.putExtra("cod_gestor", _GESTOR);
                    intent.putExtra("conta_gestor", _CONTA_GESTOR);
                    intent.putExtra("refresh_time", _REFRESH_TIME);
                    intent.putExtra("modalidade", modalidade);
                    intent.putExtra("fotos", chk_fotos_boasvindas.isChecked() ? "1" : "0");
                    startActivity(intent);
                }
                else
                    Toast.makeText(TorneioInfoSMSActivity.this, getResources().getString(R.string.verifica_ligacao_internet), Toast.LENGTH_SHORT).show();
            }
        });

        btn_sms_proximos_jogos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.isOnline()) {
                    Intent intent = new Intent(getApplicationContext(), SmsJogosActivity.class);
                    intent.putExtra("codigo", _CODIGO);
                    // Here "nome" carries the localized my-games label, while the tournament name
                    // travels under "torneio".
                    intent.putExtra("nome", getResources().getString(R.string.meus_jogos));
                    intent.putExtra("torneio", txt_torneio.getText());
                    intent.putExtra("gestor", _GESTOR);
                    intent.putExtra("conta_gestor", _CONTA_GESTOR);
                    // _TIPO is fixed at "facebook" in this screen.
                    intent.putExtra("tipo", _TIPO);
                    intent.putExtra("refresh_time", _REFRESH_TIME);
                    intent.putExtra("modalidade", modalidade);
                    // This photo flag is sent as "fotos_jogos", not "fotos".
                    intent.putExtra("fotos_jogos", chk_fotos_proxjogos.isChecked() ? "1" : "0");
                    startActivity(intent);
                }
                else
                    Toast.makeText(TorneioInfoSMSActivity.this, getResources().getString(R.string.verifica_ligacao_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Medium density uses (20, 20) below 500 px and (30, 30) below 1000 px. TV always uses (30,
     * 25). Xhigh uses (20, 0) below 1200 px and (30, 25) from 1200 up. Other densities, and medium
     * at 1000 px or more, change nothing.
     */
    public void ArranjaOjetosDisplay() {

        switch (densidade) {
            case DisplayMetrics.DENSITY_MEDIUM:

                if (horizontal < 500)
                    AjustaTextoMenu(20, 20);
                else
                    if (horizontal < 1000)
                        AjustaTextoMenu(30, 30);

                break;

            case DisplayMetrics.DENSITY_TV:

                AjustaTextoMenu(30, 25);

                break;

            case DisplayMetrics.DENSITY_XHIGH:

                if (horizontal < 1200)
                    AjustaTextoMenu(20, 0);
                else
                    AjustaTextoMenu(30,25);

                break;

        }

    }

    /**
     * Only the title and the eight general menu buttons are resized, so the three SMS buttons keep
     * their layout size. Zero or less skips a group, so (20, 0) changes the title alone.
     */
    public void AjustaTextoMenu(int txt_torneios, int txt_menu) {

        if (txt_torneios > 0)
            this.txt_torneio.setTextSize(txt_torneios);

        if (txt_menu > 0) {
            btn_info.setTextSize(txt_menu);
            btn_premios.setTextSize(txt_menu);
            btn_inscricoes.setTextSize(txt_menu);
            btn_quadros.setTextSize(txt_menu);
            btn_chamadas.setTextSize(txt_menu);
            btn_meus_jogos.setTextSize(txt_menu);
            btn_inscricao_torneio.setTextSize(txt_menu);
            btn_estatisticas.setTextSize(txt_menu);
        }
    }

}
