/*
 * Calls GlobalClass's image, SMS and connectivity helpers directly on the application object, and
 * renders rows from three adapters that have no screen. The image helpers download in the
 * background, so the test waits until every ImageView has a drawable, then tells downloaded
 * pictures (resource id -1) from bundled fallbacks. The SMS test installs the fake radio with
 * telefone() first, then checks both the SmsManager shadow and the counters kept by the test
 * server.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** GlobalClass's helpers as the screens call them, and the row adapters that no screen uses. */
@RunWith(PoolTestRunner.class)
public class GlobalClassTest {

    /**
     * Gives -1 for a drawable that was not made from a resource, such as a downloaded bitmap.
     */
    static int origem(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void imagensDeLogotiposBandeirasEFotos() throws Exception {
        GlobalClass g = app();
        // Picks the server that the helpers download from and report to.
        g.setServidor("ONLINE_HTTPS");
        ImageView torneio = new ImageView(g), ranking = new ImageView(g), pt = new ImageView(g), be = new ImageView(g),
                fabio = new ImageView(g), rui = new ImageView(g);
        g.SetImagemTorneio(torneio, "11", "1001");
        g.SetImagemRanking(ranking, "7", "1001_2"); // no ranking logo: the manager's
        g.SetImagemPais(pt, "PT_PT");
        // Checked before the wait: this country code resolves to a bundled flag at once. The
        // "fr_BE" flag below has to be downloaded.
        assertEquals(R.drawable.pt_pt, origem(pt));
        g.SetImagemPais(be, "fr_BE");
        g.SetImagemJogador(fabio, "", "Fábio", 160, "_torneio_11", "_gestor_1001");
        g.SetImagemJogador(rui, "", "Rui Costa", 160, "_torneio_11", "_gestor_1001");
        espera(() -> torneio.getDrawable() != null && ranking.getDrawable() != null && be.getDrawable() != null
                && fabio.getDrawable() != null && rui.getDrawable() != null);
        assertEquals(-1, origem(torneio));
        assertEquals(-1, origem(ranking));
        assertEquals(-1, origem(be));
        assertEquals(-1, origem(fabio));
        // The second player has no photo on the server, so the default blue player icon stays.
        assertEquals(R.drawable.ic_jogador_blue2, origem(rui));
        ImageView outra = new ImageView(g);
        // Expects the flag downloaded for "fr_BE" to be found in the cache under the lowercase
        // code as well.
        assertTrue(g.SetImagemCachePais(outra, "fr_be"));
        // Expects the name lowercased, with accents dropped and '+' turned into %20:
        // "João+Conceição" becomes "joao%20conceicao".
        assertEquals("joao%20conceicao", g.TrataNomeFicheiroServidor("João+Conceição"));
    }

    @Test
    public void ajudantesDeSmsEnviamEInformamOServidor() throws Exception {
        telefone();
        GlobalClass g = app();
        g.setServidor("ONLINE_HTTPS");
        // An empty number is refused with false.
        assertFalse(g.EnviaSmsConvites("", "Convite"));
        assertTrue(g.EnviaSmsConvites("912345671", "Convite"));
        assertEquals("912345671", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // a second invitation doesn't make each report show twice
        assertTrue(g.EnviaSmsConvites("912345672", "Convite"));
        // Two invitations have been sent, yet one report must raise the toast count by exactly
        // one.
        int avisos = ShadowToast.shownToastCount();
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(g, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(avisos + 1, ShadowToast.shownToastCount());

        // Server counts are read before sending, because the updates land in the background and
        // the wait compares against them.
        int antes = MainActivityTest.enviadosPedro();
        assertTrue(g.EnviaSmsBoasVindas("912345676", "Bem-vindo", "105"));
        assertEquals("912345676", enviado().getDestinationAddress());
        // sms_enviados1 of game 2 in quadro 41 of tournament 14, read before EnviaSmsJogos. The
        // wait expects it and the welcome count both to rise by one.
        int jogo = Apoio.jogo("14", "41", "2").getInt("sms_enviados1");
        assertTrue(g.EnviaSmsJogos("912345672", "Próximo jogo", "41", "2", "1", "1"));
        espera(() -> { try { return MainActivityTest.enviadosPedro() == antes + 1
                && Apoio.jogo("14", "41", "2").getInt("sms_enviados1") == jogo + 1; } catch (Exception e) { return false; } });
    }

    @Test
    public void semLigacaoAvisaEVibra() {
        semRede();
        // With no active network, this call must show the warning toast and start the vibrator.
        app().verificaLigacaoInternet(true);
        assertEquals("Perdeu a ligação à internet", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void adaptadoresSemEcraDaoLinhas() {
        Context c = app();
        // A null parent is allowed here. The row's name comes from the array at position 1, while
        // the test expects the date text and the 9-ball icon regardless of the entry.
        View v = new MySimpleArrayAdapter(c, new String[] {"iPhone", "Android"}).getView(1, null, null);
        assertEquals("Android", ((TextView) v.findViewById(R.id.txt_jogador)).getText().toString());
        assertEquals("4 a 6 de Março", ((TextView) v.findViewById(R.id.txt_descricao)).getText().toString());
        assertEquals(R.drawable.bola_9_2, origem(v.findViewById(R.id.img_foto)));

        MySimpleArrayAdapter1 a1 = new MySimpleArrayAdapter1(c, new ArrayList<>());
        // The adapter starts on an empty list, so one item is added before getView(0) is called.
        a1.add("x");
        assertTrue(a1.getView(0, null, null).findViewById(R.id.txt_jogador) != null);

        HashMap<String, String> t = new HashMap<>();
        t.put("codigo", "11");
        t.put("nome", "Open de Lisboa");
        t.put("data", "2020-01-10");
        t.put("modalidade", "10");
        ArrayList<HashMap<String, String>> l = new ArrayList<>();
        l.add(t);
        v = new MySimpleArrayAdapter2(c, l).getView(0, null, null);
        assertEquals("Open de Lisboa", ((TextView) v.findViewById(R.id.txt_jogador)).getText().toString());
        assertEquals("11", ((TextView) v.findViewById(R.id.codigo)).getText().toString());
        // The "modalidade" value "10" selects the 10-ball icon.
        assertEquals(R.drawable.bola_10_2, origem(v.findViewById(R.id.img_foto)));
    }
}
