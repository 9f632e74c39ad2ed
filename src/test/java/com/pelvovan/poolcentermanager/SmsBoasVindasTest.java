/*
 * Exercises the welcome-SMS screen end to end: sign in as a manager, open a tournament's SMS menu,
 * tick rows, confirm the send dialog, and feed the fake radio's sent reports back. Each row's
 * tick, status icon and count are read from the list view, and the server's count is polled after
 * reports because it is updated in the background. The second test sends a multipart message to
 * check that a row advances only once its last part is reported.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The welcome SMS screen. */
@RunWith(PoolTestRunner.class)
public class SmsBoasVindasTest {

    static SmsBoasVindasActivity abre(String email, String id, String torneio) throws Exception {
        // Must run before the screen opens so that the radio exists and SEND_SMS is granted.
        telefone();
        TorneioInfoSMSActivity menu = menuSms(email, id, torneio);
        menu.findViewById(R.id.btn_sms_boasvindas).performClick();
        SmsBoasVindasActivity s = segue(menu, SmsBoasVindasActivity.class);
        // The list is loaded in the background; the test continues once an adapter is set.
        espera(() -> s.getListAdapter() != null);
        return s;
    }

    /**
     * The checkbox's right-hand compound drawable is the status icon. When there is none, no
     * report has arrived yet, and this gives 0.
     */
    static int estado(ListView lv, int pos) {
        Drawable d = marca(lv, pos).getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * An empty count text counts as zero sent.
     */
    static int enviados(ListView lv, int pos) {
        String n = texto(lv, pos, R.id.txt_num_sms);
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    static int noServidor(String torneio, String jogador) throws Exception {
        JSONArray l = servidor("adr_get_torneio_boas_vindas.php?torneio=" + torneio).getJSONArray("inscricoes");
        for (int i = 0; i < l.length(); i++)
            if (l.getJSONObject(i).getString("jogador").equals(jogador))
                return l.getJSONObject(i).getInt("sms_enviados");
        throw new AssertionError(jogador);
    }

    static void envia(SmsBoasVindasActivity s, int quantos) {
        s.findViewById(R.id.btn_enviar_sms).performClick();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The title carries the number of ticked rows, for example "Enviar SMS 2 SMS?".
        assertEquals("Enviar SMS " + quantos + " SMS?", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        botao(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void boasVindasMarcamContamEChegamAoServidorMesmoNumSegundoEnvio() throws Exception {
        SmsBoasVindasActivity s = abre(ANA, ANA_ID, "11");
        ListView lv = s.getListView();
        assertEquals(4, lv.getAdapter().getCount());
        // Row positions follow the order the server returns the registrations in.
        int ines = 0, joao = 1, maria = 2, rui = 3;
        assertEquals("Rui Costa", texto(lv, rui, R.id.txt_jogador));
        // preselected when the player has a phone and no SMS yet; a row without a phone can't be ticked
        for (int p = 0; p < 4; p++)
            assertEquals(p != rui && enviados(lv, p) == 0, marca(lv, p).isChecked());
        assertFalse(marca(lv, maria).isChecked());
        assertEquals(R.drawable.ic_phone_red,
                shadowOf(((ImageView) vista(lv, rui).findViewById(R.id.img_telemovel)).getDrawable()).getCreatedFromResId());
        // Tapping a row without a phone must leave it unticked.
        toca(lv, rui);
        assertFalse(marca(lv, rui).isChecked());

        CheckBox todos = (CheckBox) s.findViewById(R.id.chk_sms_selecao);
        // Clears every tick so that only the rows tapped next are sent.
        nenhum(todos);
        toca(lv, maria);
        int antes = enviados(lv, maria);
        envia(s, 1);
        assertEquals("912345672", enviado().getDestinationAddress());
        // Reporting success for every part turns the row's icon green, raises its count by one and
        // unticks it.
        relatorio(Activity.RESULT_OK);
        assertEquals(R.drawable.ic_mensagem_green, estado(lv, maria));
        assertEquals(antes + 1, enviados(lv, maria));
        assertFalse(marca(lv, maria).isChecked());
        espera(() -> { try { return noServidor("11", "Maria Santos") == antes + 1; } catch (Exception e) { return false; } });

        // a second send from the same screen: each report counts once, each row waits for its own report
        int ines0 = enviados(lv, ines), joao0 = enviados(lv, joao);
        toca(lv, ines);
        toca(lv, joao);
        envia(s, 2);
        // Messages go out one at a time: only the first ticked row is sent now, and the other row
        // stays without an icon until its own report.
        assertEquals("912345675", enviado().getDestinationAddress());
        relatorio(Activity.RESULT_OK);
        assertEquals(R.drawable.ic_mensagem_green, estado(lv, ines));
        assertEquals(0, estado(lv, joao));
        assertEquals("912345671", enviado().getDestinationAddress());
        relatorio(Activity.RESULT_OK);
        assertEquals(R.drawable.ic_mensagem_green, estado(lv, joao));
        assertEquals(ines0 + 1, enviados(lv, ines));
        assertEquals(joao0 + 1, enviados(lv, joao));
        // The summary toast appears after the last report of the send.
        assertEquals("SMS enviados", ShadowToast.getTextOfLatestToast());

        espera(() -> { try { return noServidor("11", "João Silva") == joao0 + 1; } catch (Exception e) { return false; } });
        Object lista = s.getListAdapter();
        // Reloads the list from the server. The counts must match the screen's, and a row that
        // already has an SMS is no longer preselected.
        s.findViewById(R.id.btn_atualizar).performClick();
        espera(() -> s.getListAdapter() != lista);
        assertEquals(antes + 1, enviados(lv, maria));
        assertEquals(joao0 + 1, enviados(lv, joao));
        assertFalse(marca(lv, joao).isChecked());
    }

    @Test
    public void mensagemEmVariasPartesAvancaSoNoRelatorioDaUltima() throws Exception {
        SmsBoasVindasActivity s = abre(JOAO, JOAO_ID, "14");
        ListView lv = s.getListView();
        // Rows are found by name because the test does not rely on their order in tournament 14.
        int fabio = linha(lv, R.id.txt_jogador, "Fábio"), carla = linha(lv, R.id.txt_jogador, "Carla Dias");
        nenhum((CheckBox) s.findViewById(R.id.chk_sms_selecao));
        toca(lv, fabio);
        toca(lv, carla);
        int antes = enviados(lv, fabio);
        envia(s, 2);
        ShadowSmsManager.TextMultipartParams sms = enviado();
        // The text is long enough to be split into several parts.
        assertTrue(sms.getParts().size() > 1);
        // Every part except the last is reported. Neither row may change, and no further message
        // may be sent.
        for (int k = 0; k < sms.getParts().size() - 1; k++)
            sms.getSentIntents().get(k).send(app(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, estado(lv, carla));
        assertEquals(0, estado(lv, fabio));
        assertEquals(sms, enviado());
        sms.getSentIntents().get(sms.getParts().size() - 1).send(app(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_mensagem_green, estado(lv, carla));
        // The other row's count is unchanged, and the next message goes to it only after the
        // previous one's last part is reported.
        assertEquals(antes, enviados(lv, fabio));
        assertEquals("912345673", enviado().getDestinationAddress());
    }
}
