/*
 * Shows the tournament type passed in the launching Intent's "TIPO" extra as the text of one
 * TextView, and keeps no other state and handles no input.
 */
package com.pelvovan.poolcentermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class TorneiosActivity2 extends Activity {

    private TextView txt_torneios;
    private Intent intent;
    private String _TIPO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torneios2);

        txt_torneios = (TextView) this.findViewById(R.id.txt_torneios);
        intent = getIntent();
        _TIPO = intent.getStringExtra("TIPO");
        txt_torneios.setText(_TIPO);
    }
}
