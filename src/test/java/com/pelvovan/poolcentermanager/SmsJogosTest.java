/*
 * Exercises the next-games SMS screen. abre opens it from the tournament SMS menu with or without
 * photos and waits for the list, and the helpers read the list's row maps and each side's SMS
 * count on the server. The tests cover a send-all that sends one number per delivery report and
 * raises each side's count on the server, and a tap on a game that sends to one side or both. They
 * also cover the automatic mode, which reloads on a timer and raises an alarm when the network is
 * lost, and the voice calls spoken through TextToSpeech and marked on the server.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The next-game SMS screen and its voice calls. */
@RunWith(PoolTestRunner.class)
public class SmsJogosTest {

    /**
     * The photos box is set before the click so the started screen gets that choice. esperaCarga
     * runs once the adapter exists, and each test reads rows as soon as abre returns.
     */
    static SmsJogosActivity abre(String email, String id, String torneio, boolean fotos) throws Exception {
        telefone();
        TorneioInfoSMSActivity menu = menuSms(email, id, torneio);
        ((CheckBox) menu.findViewById(R.id.chk_fotos_proxjogos)).setChecked(fotos);
        menu.findViewById(R.id.btn_sms_proximos_jogos).performClick();
        SmsJogosActivity s = segue(menu, SmsJogosActivity.class);
        espera(() -> s.getListAdapter() != null);
        esperaCarga();
        return s;
    }

    /**
     * Each row's item is a map of strings, so the cast is unchecked. This file reads the keys
     * telemovel1/2, sms_enviados1/2, cod_quadro, jogo and jogador1 from it.
     */
    @SuppressWarnings("unchecked")
    static HashMap<String, String> jogo(ListView lv, int pos) {
        return (HashMap<String, String>) lv.getAdapter().getItem(pos);
    }

    /** The sides that a send-all queues: a phone and no SMS yet. */
    static List<String[]> porEnviar(ListView lv) {
        // Walks the rows in order and, within a row, side "1" before side "2", keeping a side
        // whose telemovel is not empty and whose sms_enviados is exactly "0". Each entry is
        // {cod_quadro, jogo, side, phone}. The send-all test expects the numbers to go out in this
        // same order, and a side already counted, such as "1", is left out.
        List<String[]> l = new ArrayList<>();
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            for (String lado : new String[] {"1", "2"})
                if (!jogo(lv, p).get("telemovel" + lado).isEmpty() && jogo(lv, p).get("sms_enviados" + lado).equals("0"))
                    l.add(new String[] {jogo(lv, p).get("cod_quadro"), jogo(lv, p).get("jogo"), lado, jogo(lv, p).get("telemovel" + lado)});
        return l;
    }

    /**
     * lado uses porEnviar's layout: lado[0] is the quadro code, lado[1] the game number and
     * lado[2] the side. The game is read through Apoio.jogo, and that side's sms_enviados is
     * returned as an int.
     */
    static int noServidor(String torneio, String[] lado) throws Exception {
        return Apoio.jogo(torneio, lado[0], lado[1]).getInt("sms_enviados" + lado[2]);
    }

    @Test
    public void enviarTodosAvisaCadaJogadorUmaVezEContaNoServidor() throws Exception {
        SmsJogosActivity s = abre(JOAO, JOAO_ID, "14", false);
        ListView lv = s.getListView();
        // Rows 0 and 2 each carry a heading, so row 1 belongs to PRÓXIMOS JOGOS and row 2 starts
        // the EM CHAMADA group.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("PRÓXIMOS JOGOS", texto(lv, 0, R.id.txt_grupo_jogos));
        assertEquals("EM CHAMADA", texto(lv, 2, R.id.txt_grupo_jogos));
        assertEquals("Quadro Único » Meias-finais » Jogo 1 » Mesa 1 » 2026-12-18 (21:00)", texto(lv, 0, R.id.txt_descricao_jogo));

        // The queue is captured before sending because porEnviar is empty once every side is sent.
        // The dialog title counts the same sides.
        List<String[]> fila = porEnviar(lv);
        assertFalse(fila.isEmpty());
        s.findViewById(R.id.btn_enviar_sms).performClick();
        assertEquals("Enviar SMS " + fila.size() + " SMS?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        botao(DialogInterface.BUTTON_POSITIVE);
        for (String[] lado : fila) {
            // antes is read before the report so the wait can check that this side's count rose by
            // exactly one. Each next number is expected only after the previous report.
            int antes = noServidor("14", lado);
            assertEquals(lado[3], enviado().getDestinationAddress());
            relatorio(Activity.RESULT_OK);
            // The server count changes later than the report, so a read that throws just counts as
            // not yet.
            espera(() -> { try { return noServidor("14", lado) == antes + 1; } catch (Exception e) { return false; } });
        }
        assertNull(enviado());
        assertEquals("SMS enviados", ShadowToast.getTextOfLatestToast());
        // With every side now counted, porEnviar finds nothing, and a second send only shows a
        // toast.
        assertTrue(porEnviar(lv).isEmpty());
        s.findViewById(R.id.btn_enviar_sms).performClick();
        assertEquals("Não existem SMS por enviar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toqueNumJogoEnviaAUmJogadorOuAAmbos() throws Exception {
        SmsJogosActivity s = abre(ANA, ANA_ID, "11", false);
        ListView lv = s.getListView();
        // Rows are found by game number: game 1 has both sides reachable, and game 2 has only side
        // 2. A game that is absent leaves -1.
        int umSo = -1, dois = -1;
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (jogo(lv, p).get("jogo").equals("1")) dois = p; else if (jogo(lv, p).get("jogo").equals("2")) umSo = p;
        // Rui has no phone: only Inês can be chosen
        toca(lv, umSo);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Side 1 has no phone, so the negative button is hidden and only the positive one,
        // labelled with side 2's player, can be used.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Inês Lopes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // while her SMS is on its way, a second send doesn't restart the queue: the report is hers alone
        String ines = jogo(lv, umSo).get("sms_enviados2"), joao = jogo(lv, dois).get("sms_enviados1");
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals("912345675", enviado().getDestinationAddress());
        toca(lv, dois);
        botao(DialogInterface.BUTTON_NEUTRAL);
        // The single report raises Inês's count only, João's stays as it was, and no further SMS
        // follows, so the neutral press on game 1 queued nothing while hers was pending.
        relatorio(Activity.RESULT_OK);
        assertEquals(String.valueOf(Integer.parseInt(ines) + 1), jogo(lv, umSo).get("sms_enviados2"));
        assertEquals(joao, jogo(lv, dois).get("sms_enviados1"));
        assertNull(enviado());

        toca(lv, dois);
        assertEquals("João Silva", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Quadro 31, game 1, side 1 and side 2, in porEnviar's entry layout.
        String[] j1 = {"31", "1", "1"}, j2 = {"31", "1", "2"};
        int antes1 = noServidor("11", j1), antes2 = noServidor("11", j2), n1 = Integer.parseInt(jogo(lv, dois).get("sms_enviados1"));
        botao(DialogInterface.BUTTON_NEUTRAL); // Ambos
        // Ambos sends side 1 first and side 2 only after side 1's report.
        assertEquals("912345671", enviado().getDestinationAddress());
        relatorio(Activity.RESULT_OK);
        assertEquals("912345672", enviado().getDestinationAddress());
        relatorio(Activity.RESULT_OK);
        assertEquals(String.valueOf(n1 + 1), jogo(lv, dois).get("sms_enviados1"));
        assertEquals(String.valueOf(n1 + 1), texto(lv, dois, R.id.txt_num_sms1));
        // A delivered SMS also updates the row's count text and turns side 1's phone icon green.
        assertEquals(R.drawable.ic_phone_green,
                shadowOf(((ImageView) vista(lv, dois).findViewById(R.id.img_telemovel1)).getDrawable()).getCreatedFromResId());
        espera(() -> { try { return noServidor("11", j1) == antes1 + 1 && noServidor("11", j2) == antes2 + 1; } catch (Exception e) { return false; } });

        // with SEND_SMS refused, a tap on a game opens no send dialog
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        s.onRequestPermissionsResult(100, new String[] {Manifest.permission.SEND_SMS}, new int[] {PackageManager.PERMISSION_DENIED});
        toca(lv, dois);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void modoAutomaticoRecarregaEnviaESemRedeDaOAlarme() throws Exception {
        SmsJogosActivity s = abre(ANA, ANA_ID, "11", false);
        ListView lv = s.getListView();
        // Turning automatic mode on disables the manual send button.
        s.findViewById(R.id.chk_sms_auto).performClick();
        assertFalse(s.findViewById(R.id.btn_enviar_sms).isEnabled());
        Object antes = s.getListAdapter();
        // Advancing the main looper by 30 seconds lets the timer run, and the reload shows up as a
        // new adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        espera(() -> s.getListAdapter() != antes);
        assertFalse(porEnviar(lv).isEmpty()); // Inês, whom only this test tells
        // Each side still to send goes out without a button press, one number per report, in
        // porEnviar's order.
        for (String[] lado : porEnviar(lv)) {
            assertEquals(lado[3], enviado().getDestinationAddress());
            relatorio(Activity.RESULT_OK);
        }
        assertNull(enviado());

        // the phone's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The alarm URI was registered with ShadowMediaPlayer just above (1000 ms long, no
        // preparation delay) so it can play. The next timer run without network then shows the
        // lost-connection dialog.
        semRede();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Perdeu a ligação à internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void chamadasDeVozFalamOsJogosEMarcamNosNoServidor() throws Exception {
        SmsJogosActivity s = abre(ANA, ANA_ID, "11", false);
        // The test calls onInit itself with SUCCESS, after which the screen speaks its activation
        // phrase.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Modo texto-voz ativado", shadowOf(tts).getLastSpokenText());

        s.findViewById(R.id.btn_chamadas_voz).performClick();
        // The title counts the three games in the list.
        assertEquals("Chamar 3 jogos?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        botao(DialogInterface.BUTTON_POSITIVE);
        List<String> falado = shadowOf(tts).getSpokenTextList();
        // Only the last five spoken lines are compared, because the activation phrase comes first.
        // They are an opening line, one line per game in list order, and a closing line.
        assertEquals(List.of("Atenção, chamada de jogos do Open de Lisboa.",
                "Jogo 1, mesa 3: João Silva contra Maria Santos.", "Jogo 2, mesa 4: Rui Costa contra Inês Lopes.",
                "Jogo 3, mesa 1: Pedro Alves contra Carla Dias.", "Dirijam-se às mesas indicadas. Obrigado."),
                falado.subList(falado.size() - 5, falado.size()));
        // The test waits until the last game is marked on the server, then checks the first game
        // directly.
        espera(() -> { try { return Apoio.jogo("11", "31", "3").getString("texto_voz_transmitidas").equals("1"); } catch (Exception e) { return false; } });
        assertEquals("1", Apoio.jogo("11", "31", "1").getString("texto_voz_transmitidas"));
    }

    @Test
    public void semTextoVozNoTorneioChamadasDaoUmAviso() throws Exception {
        // Tournament 14 has no text-to-speech turned on, so the voice-calls button only shows a
        // toast.
        SmsJogosActivity s = abre(JOAO, JOAO_ID, "14", false);
        s.findViewById(R.id.btn_chamadas_voz).performClick();
        assertEquals("Deve ativar o texto-voz no torneio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fotosDosJogadoresPedemONomeDoTorneio() throws Exception {
        // With photos on, the test waits until the first player's photo is a drawable that was not
        // made from a resource.
        SmsJogosActivity s = abre(JOAO, JOAO_ID, "14", true);
        ListView lv = s.getListView();
        assertEquals("Fábio", jogo(lv, 0).get("jogador1"));
        espera(() -> shadowOf(((ImageView) vista(lv, 0).findViewById(R.id.img_foto1)).getDrawable()).getCreatedFromResId() == -1);
    }
}
