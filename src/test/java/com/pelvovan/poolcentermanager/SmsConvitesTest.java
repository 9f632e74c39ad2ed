/*
 * Drives the tournament SMS menu and the invitation screen under Robolectric, against the fixture
 * data that the shared helpers set up. The first test checks which screen each menu button starts
 * and with which extras, and that with no network the invitations button starts nothing. The
 * second test opens the invitation screen from the menu and checks how the list is grouped and
 * ticked. It then ticks players, confirms a send and feeds one delivery report at a time, checking
 * each row's status icon and tick after its report.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The tournament's SMS menu and the invitation SMS screen. */
@RunWith(PoolTestRunner.class)
public class SmsConvitesTest {

    /**
     * Gives the resource id that the right-hand compound drawable of the row's checkbox was made
     * from, since index 2 is the right side. The test compares it with the green or yellow message
     * icon set after a delivery report.
     */
    static int estado(ListView lv, int pos) {
        return shadowOf(marca(lv, pos).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void menuSmsMostraOTorneioEAbreOsTresEcras() throws Exception {
        TorneioInfoSMSActivity menu = menuSms(ANA, ANA_ID, "12");
        assertEquals("Taça do Porto", ((TextView) menu.findViewById(R.id.txt_torneio)).getText().toString());
        ImageView logo = (ImageView) menu.findViewById(R.id.img_foto);
        // The logo appears only after a load, so the test waits for it; getCreatedFromResId gives
        // -1 when the drawable was not made from a resource.
        espera(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == -1); // manager 1001's account 2 logo

        ((CheckBox) menu.findViewById(R.id.chk_fotos_convites)).setChecked(true);
        // The photos box was ticked just before, so this intent carries fotos "1". The welcome
        // screen started next gets "0" while that box stays ticked, so its flag comes from
        // elsewhere.
        menu.findViewById(R.id.btn_sms_convites).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later call sees only the
        // next screen started.
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(SmsConvitesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("12", i.getStringExtra("cod_torneio"));
        assertEquals("1", i.getStringExtra("fotos"));
        menu.findViewById(R.id.btn_sms_boasvindas).performClick();
        i = shadowOf(menu).getNextStartedActivity();
        assertEquals(SmsBoasVindasActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("0", i.getStringExtra("fotos"));
        menu.findViewById(R.id.btn_sms_proximos_jogos).performClick();
        i = shadowOf(menu).getNextStartedActivity();
        assertEquals(SmsJogosActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("12", i.getStringExtra("codigo"));
        assertEquals("60000", i.getStringExtra("refresh_time"));

        // With the network gone, the same button shows a toast instead. The null below holds
        // because the three earlier intents were already taken off the queue.
        semRede();
        menu.findViewById(R.id.btn_sms_convites).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Verifique a ligação à internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convitesPorGruposMarcadosEEnviadosUmAUm() throws Exception {
        telefone();
        TorneioInfoSMSActivity menu = menuSms(ANA, ANA_ID, "12");
        menu.findViewById(R.id.btn_sms_convites).performClick();
        SmsConvitesActivity c = segue(menu, SmsConvitesActivity.class);
        // The adapter stays null until the list has loaded, and every check below reads rows from
        // it.
        espera(() -> c.getListAdapter() != null);
        ListView lv = c.getListView();
        // players of this manager's tournaments first, under one heading, ticked; the others under a second one
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("João Silva", texto(lv, 0, R.id.txt_jogador));
        assertEquals("PARTICIPANTES DOS MEUS TORNEIOS", texto(lv, 0, R.id.txt_grupo_jogos));
        // Only the first row of a group shows the heading; the other rows hide it with GONE.
        assertEquals(View.GONE, vista(lv, 1).findViewById(R.id.txt_grupo_jogos).getVisibility());
        int carla = linha(lv, R.id.txt_jogador, "Carla Dias");
        // Carla at position 4 means rows 0 to 3 form the first group and rows 4 and 5 the second.
        // Row 3, in the first group, is ticked and Carla's row is not.
        assertEquals(4, carla);
        assertEquals("PARTICIPANTES DE OUTROS TORNEIOS", texto(lv, carla, R.id.txt_grupo_jogos));
        assertTrue(marca(lv, 3).isChecked());
        assertFalse(marca(lv, carla).isChecked());

        c.findViewById(R.id.btn_ver_sms).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Convite: Taça do Porto em Bilhares do Porto"));
        botao(DialogInterface.BUTTON_POSITIVE);

        CheckBox todos = (CheckBox) c.findViewById(R.id.chk_sms_selecao);
        // A click on the select-all box ticks all six rows, and nenhum leaves none ticked, so the
        // send below only shows a toast.
        todos.performClick();
        for (int p = 0; p < 6; p++) assertTrue(marca(lv, p).isChecked());
        nenhum(todos);
        for (int p = 0; p < 6; p++) assertFalse(marca(lv, p).isChecked());
        c.findViewById(R.id.btn_enviar_sms).performClick();
        assertEquals("Não tem jogadores selecionados", ShadowToast.getTextOfLatestToast());

        // Taps on rows 0, 4 and 5, then 5 again, leave two rows ticked, which is why the
        // confirmation title counts 2.
        toca(lv, 0);
        toca(lv, carla);
        toca(lv, 5);
        toca(lv, 5); // a second tap unticks
        c.findViewById(R.id.btn_enviar_sms).performClick();
        assertEquals("Enviar SMS 2 SMS?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals("912345671", enviado().getDestinationAddress());
        relatorio(Activity.RESULT_OK);
        // A delivered SMS turns the row's icon green and clears its tick, so a later send skips
        // that player.
        assertEquals(R.drawable.ic_mensagem_green, estado(lv, 0));
        assertFalse(marca(lv, 0).isChecked());
        // the next number goes out only after the first one's report; a failure marks yellow and keeps the tick
        assertEquals("912345677", enviado().getDestinationAddress());
        relatorio(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(R.drawable.ic_mensagem_yellow, estado(lv, carla));
        assertTrue(marca(lv, carla).isChecked());
        // The toast follows the last report, and the null from enviado shows that nothing else was
        // queued.
        assertEquals("SMS enviados", ShadowToast.getTextOfLatestToast());
        assertNull(enviado());

        // a ticked player whose number can't be sent to is marked failed, and the next one still gets hers
        c.adapter.getItem(3).put("telemovel", "");
        // Carla's row is still ticked from the failed send, so all ticks are cleared before rows 3
        // and Carla are chosen.
        nenhum(todos);
        toca(lv, 3);
        toca(lv, carla);
        c.findViewById(R.id.btn_enviar_sms).performClick();
        botao(DialogInterface.BUTTON_POSITIVE);
        // Row 3 turns yellow without an SMS going out, and the next number sent is Carla's.
        assertEquals(R.drawable.ic_mensagem_yellow, estado(lv, 3));
        assertEquals("912345677", enviado().getDestinationAddress());

        Object antes = c.getListAdapter();
        // A refresh sets a new adapter, so the wait compares identity. Row 0 is ticked again
        // afterwards although its success cleared the tick, so ticks come from the reload.
        c.findViewById(R.id.btn_atualizar).performClick();
        espera(() -> c.getListAdapter() != antes);
        assertNotSame(antes, c.getListAdapter());
        assertTrue(marca(lv, 0).isChecked());
    }
}
