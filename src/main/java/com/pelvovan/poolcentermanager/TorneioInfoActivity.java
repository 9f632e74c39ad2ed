/*
 * Shows one tournament's menu screen. It reads the tournament code, manager and name from the
 * launching intent and shows whether registrations are open. It loads the tournament image through
 * the application's GlobalClass, and opens the info or boards screens when the device is online.
 * Menu text sizes are tuned from the screen density and the shorter screen side before the intent
 * is read.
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

public class TorneioInfoActivity extends Activity{

    private Button btn_inscricao_torneio, btn_info, btn_premios, btn_inscricoes, btn_quadros, btn_chamadas, btn_meus_jogos,
            btn_estatisticas;
    private CheckBox chk_fotos_inscricoes, chk_fotos_jogos, chk_fotos_chamadas, chk_fotos_meus_jogos;
    private Intent intent;
    private String _TIPO = "facebook";
    private TextView txt_torneio;
    private String _CODIGO, _GESTOR;
    private boolean _INSCRICOES_FECHADAS;
    private ImageView img_logo;
    /**
     * densidade is in dpi, largura and altura in pixels, and horizontal is the smaller of the two
     * pixel sizes.
     */
    private int densidade, largura, altura, horizontal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torneio_global);

        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();

        img_logo = (ImageView) findViewById(R.id.img_foto);
        txt_torneio = (TextView) findViewById(R.id.txt_torneio);
        btn_info = (Button) findViewById(R.id.btn_info);
        btn_premios = (Button) findViewById(R.id.btn_premios);
        btn_inscricoes = (Button) findViewById(R.id.btn_inscricoes);
        btn_quadros = (Button) findViewById(R.id.btn_quadros);
        btn_chamadas = (Button) findViewById(R.id.btn_chamdas);
        btn_meus_jogos = (Button) findViewById(R.id.btn_meus_jogos);
        btn_inscricao_torneio = (Button) findViewById(R.id.btn_inscricao);
        btn_estatisticas = (Button) findViewById(R.id.btn_estatisticas);

        chk_fotos_inscricoes = (CheckBox) findViewById(R.id.chk_fotos_inscricoes);
        chk_fotos_jogos = (CheckBox) findViewById(R.id.chk_fotos_jogos);
        chk_fotos_chamadas = (CheckBox) findViewById(R.id.chk_fotos_chamadas);
        chk_fotos_meus_jogos = (CheckBox) findViewById(R.id.chk_fotos_meus_jogos);

        densidade = getResources().getDisplayMetrics().densityDpi;
        largura = getResources().getDisplayMetrics().widthPixels;
        altura = getResources().getDisplayMetrics().heightPixels;

        // Taking the shorter side makes the size rules ignore orientation: a 480x800 screen gives
        // 480 in portrait and in landscape.
        horizontal = Math.min(largura, altura);

        // Must run after the findViewById calls and the metrics above, because it reads densidade
        // and horizontal and sets text sizes on those views.
        ArranjaOjetosDisplay();

        intent = getIntent();
        _CODIGO = intent.getStringExtra("codigo");
        _GESTOR = intent.getStringExtra("gestor");
        txt_torneio.setText(intent.getStringExtra("nome"));

        // The extra has to be present because equals is called on it, and only the exact string
        // "1" marks registrations as closed.
        _INSCRICOES_FECHADAS = (intent.getStringExtra("inscricoes_fechadas").equals("1"));

        //Inscrições torneio
        if (_INSCRICOES_FECHADAS) {
            btn_inscricao_torneio.setText(R.string.inscricoes_fechadas);
            // When closed, the button shows the closed label and a red icon and is made not
            // clickable.
            btn_inscricao_torneio.setClickable(false);
            btn_inscricao_torneio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inscricao_fechada_red, 0, 0, 0);
        }
        else {
            btn_inscricao_torneio.setText(R.string.inscricao_torneio);
            btn_inscricao_torneio.setClickable(true);
            btn_inscricao_torneio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inscricao_green, 0, 0, 0);
        }

        // An empty manager skips the image load, leaving the layout's image in img_foto.
        if (! _GESTOR.equals(""))
            globalVariable.SetImagemTorneio(img_logo, _CODIGO, _GESTOR);

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each press, so going offline after the screen opened
                // leads to the toast instead of the next screen.
                if (globalVariable.isOnline()) {
                    Intent intent = new Intent(getApplicationContext(), InfoTorneioActivity.class);
                    intent.putExtra("codigo", _CODIGO);
                    intent.putExtra("gestor", _GESTOR);
                    // getText() returns a CharSequence, so the name is stored as a CharSequence
                    // extra.
                    intent.putExtra("torneio", txt_torneio.getText());
                    startActivity(intent);
                }
                else
                    Toast.makeText(TorneioInfoActivity.this, getResources().getString(R.string.verifica_ligacao_internet), Toast.LENGTH_SHORT).show();
            }
        });

        btn_quadros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.isOnline()) {
                    Intent intent = new Intent(getApplicationContext(), QuadrosActivity.class);
                    intent.putExtra("codigo", _CODIGO);
                    intent.putExtra("gestor", _GESTOR);
                    intent.putExtra("torneio", txt_torneio.getText());
                    // The game photos checkbox is read when the button is pressed and sent as the
                    // string "1" or "0".
                    intent.putExtra("fotos_jogos", chk_fotos_jogos.isChecked() ? "1" : "0");
                    // Started for a result with request code 1.
                    startActivityForResult(intent, 1);
                }
                else
                    Toast.makeText(TorneioInfoActivity.this, getResources().getString(R.string.verifica_ligacao_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Picks title and button text sizes from the density bucket and the shorter side. Densities
     * other than medium, TV and xhigh, and medium screens whose shorter side is 1000 px or more,
     * keep the layout sizes. Example: xhigh at 720 px gives (20, 0), so only the title changes.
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
     * Sets the title and all eight menu buttons in sp, since setTextSize(float) uses scaled
     * pixels. A value of zero or less leaves that group unchanged.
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
