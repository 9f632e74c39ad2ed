/*
 * Checks the tournament lists opened by kind from the main screen, one tournament's menu, its info
 * screen and its quadros, plus the FB2 and 2 list variants built directly with an intent. lista
 * clicks a main-screen button, follows to the list and waits for its adapter, and menu builds on
 * it by tapping the row with a given code. menu looks for code 13 in the finished list and for
 * every other code in the running list. In the data, 13 has closed sign-ups and no quadros. The
 * second half of the first test holds a list's load back to check what a recreate does to its
 * progress dialog.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tournament lists by kind, the tournament menu, its info and its quadros. */
@RunWith(PoolTestRunner.class)
public class TorneiosTest {

    /**
     * Opens a fresh main screen each time, so every call starts a new path. The adapter is null
     * until the list has loaded.
     */
    static TorneiosActivity lista(int botao) throws Exception {
        MainActivity m = inicio();
        m.findViewById(botao).performClick();
        TorneiosActivity t = segue(m, TorneiosActivity.class);
        espera(() -> t.getListAdapter() != null);
        return t;
    }

    static String titulo(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.txt_torneios)).getText().toString();
    }

    /**
     * Reads the left-hand compound drawable of the title, which each list kind sets to its own
     * coloured icon.
     */
    static int icone(android.app.Activity a) {
        return shadowOf(((TextView) a.findViewById(R.id.txt_torneios)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    static TorneioInfoActivity menu(String codigo) throws Exception {
        // Only code 13 is looked for in the finished list; every other code must be on the running
        // list.
        TorneiosActivity t = lista(codigo.equals("13") ? R.id.btn_realizados : R.id.btn_decorrer);
        toca(t.getListView(), linha(t.getListView(), R.id.codigo, codigo));
        return segue(t, TorneioInfoActivity.class);
    }

    @Test
    public void listasPorTipoComTituloIconeETorneiosDoServidor() throws Exception {
        TorneiosActivity on = lista(R.id.btn_decorrer);
        assertEquals("Torneios a decorrer", titulo(on));
        assertEquals(R.drawable.ic_torneios_green, icone(on));
        ListView lv = on.getListView();
        assertEquals(3, lv.getAdapter().getCount());
        // Rows are found by their code instead of by position, so the checks do not depend on the
        // list's order.
        assertEquals("Open de Lisboa", texto(lv, linha(lv, R.id.codigo, "11"), R.id.txt_torneio));
        assertEquals(R.drawable.bola_8_2, shadowOf(((android.widget.ImageView) vista(lv, linha(lv, R.id.codigo, "15"))
                .findViewById(R.id.img_foto)).getDrawable()).getCreatedFromResId());
        TorneiosActivity next = lista(R.id.btn_proximos);
        assertEquals("Próximos torneios", titulo(next));
        assertEquals(R.drawable.ic_torneios_blue, icone(next));
        assertEquals("Taça do Porto", texto(next.getListView(), 0, R.id.txt_torneio));
        TorneiosActivity old = lista(R.id.btn_realizados);
        assertEquals("Torneios realizados", titulo(old));
        assertEquals(R.drawable.ic_torneios_red, icone(old));
        assertEquals(1, old.getListView().getAdapter().getCount());
        assertEquals("Liga de Dardos", texto(old.getListView(), 0, R.id.txt_torneio));

        // turned while its list still loads, the screen that goes takes its progress dialog with it
        CountDownLatch carga = new CountDownLatch(1);
        // A task that waits on the latch occupies AsyncTask's serial executor. The list's load,
        // queued behind it, cannot finish, so its progress dialog is still up when the screen is
        // recreated.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { carga.await(); } catch (InterruptedException e) { } });
        ActivityController<TorneiosActivity> c;
        try {
            c = Robolectric.buildActivity(TorneiosActivity.class, new Intent().putExtra("TIPO", "ON")).setup();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // Recreating destroys the first screen, and its dialog must close with it.
            c.recreate();
            assertFalse(d.isShowing());
        } finally {
            // The latch is released in finally so the executor is freed even when an assert fails.
            carga.countDown();
        }
        // Once released, the recreated screen's load completes and shows the same three running
        // tournaments.
        espera(() -> c.get().getListAdapter() != null);
        assertEquals(3, c.get().getListAdapter().getCount());
    }

    @Test
    public void menuDoTorneioMostraAsInscricoesEAbreInfoEQuadros() throws Exception {
        // The finished tournament's sign-up button says sign-ups are closed and cannot be clicked.
        Button inscricao = menu("13").findViewById(R.id.btn_inscricao);
        assertEquals("Inscrições fechadas", inscricao.getText().toString());
        assertFalse(inscricao.isClickable());

        TorneioInfoActivity m = menu("11");
        assertEquals("Open de Lisboa", ((TextView) m.findViewById(R.id.txt_torneio)).getText().toString());
        assertEquals("Inscrição no torneio", ((Button) m.findViewById(R.id.btn_inscricao)).getText().toString());
        assertTrue(m.findViewById(R.id.btn_inscricao).isClickable());
        m.findViewById(R.id.btn_info).performClick();
        // The intents are taken off the queue in the order started, info first and quadros second.
        assertEquals(InfoTorneioActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.btn_quadros).performClick();
        Intent q = shadowOf(m).getNextStartedActivity();
        assertEquals(QuadrosActivity.class.getName(), q.getComponent().getClassName());
        assertEquals("11", q.getStringExtra("codigo"));
    }

    @Test
    public void informacaoDoTorneio() throws Exception {
        TorneioInfoActivity m = menu("11");
        m.findViewById(R.id.btn_info).performClick();
        InfoTorneioActivity i = segue(m, InfoTorneioActivity.class);
        espera(() -> ((TextView) i.findViewById(R.id.txt_local)).length() > 0);
        // The expected dates are formatted with the same medium date format the device uses, so
        // the check holds in any locale.
        java.text.DateFormat formato = android.text.format.DateFormat.getMediumDateFormat(app());
        assertEquals("Pool Center Lisboa", ((TextView) i.findViewById(R.id.txt_local)).getText().toString());
        assertEquals(formato.format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-10")),
                ((TextView) i.findViewById(R.id.txt_inicio)).getText().toString());
        assertEquals(formato.format(new SimpleDateFormat("yyyy-MM-dd").parse("2089-12-31")),
                ((TextView) i.findViewById(R.id.txt_fim)).getText().toString());
        assertEquals("32", ((TextView) i.findViewById(R.id.txt_jogadores)).getText().toString());
        assertEquals("8 Bola", ((TextView) i.findViewById(R.id.txt_modalidade)).getText().toString());
        assertEquals("20 €", ((TextView) i.findViewById(R.id.txt_inscricao)).getText().toString());
        assertEquals("2 €", ((TextView) i.findViewById(R.id.txt_taxa)).getText().toString());
        assertEquals("Ana Sousa", ((TextView) i.findViewById(R.id.txt_gestor)).getText().toString());
        assertEquals("Jogos às sextas-feiras", ((TextView) i.findViewById(R.id.txt_obs)).getText().toString());
    }

    @Test
    public void quadrosComADescricaoDasRegrasOuAvisoQuandoNaoHa() throws Exception {
        TorneioInfoActivity m = menu("11");
        m.findViewById(R.id.btn_quadros).performClick();
        QuadrosActivity q = segue(m, QuadrosActivity.class);
        espera(() -> q.getListAdapter() != null);
        ListView lv = q.getListView();
        assertEquals("Quadro A", texto(lv, 0, R.id.txt_jogador));
        assertEquals("31", texto(lv, 0, R.id.codigo));
        // The description joins player count, format, how many qualify and the race length with
        // "»", adding the final's race when it differs.
        assertEquals("16 jogadores » KO direto » apuram 4 » race to 5 (final race to 7)", texto(lv, 0, R.id.txt_descricao));
        assertEquals("16 jogadores » Duplo KO » apuram 4 » race to 5", texto(lv, 1, R.id.txt_descricao));

        TorneioInfoActivity sem = menu("13");
        sem.findViewById(R.id.btn_quadros).performClick();
        QuadrosActivity vazio = segue(sem, QuadrosActivity.class);
        // With no quadros, the screen finishes itself and shows a toast, so the test waits on
        // isFinishing.
        espera(vazio::isFinishing);
        assertEquals("O torneio não tem quadros", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void variantesFB2ETorneios2() throws Exception {
        // The FB2 variant is started directly with TIPO NEXT and gives the same title and first
        // tournament as the upcoming list.
        TorneiosActivityFB2 fb2 = Robolectric.buildActivity(TorneiosActivityFB2.class,
                new Intent().putExtra("TIPO", "NEXT")).setup().get();
        espera(() -> fb2.getListAdapter() != null);
        assertEquals("Próximos torneios", titulo(fb2));
        toca(fb2.getListView(), 0);
        TorneioInfoActivity m = segue(fb2, TorneioInfoActivity.class);
        assertEquals("Taça do Porto", ((TextView) m.findViewById(R.id.txt_torneio)).getText().toString());
        assertEquals("Inscrição no torneio", ((Button) m.findViewById(R.id.btn_inscricao)).getText().toString());

        TorneiosActivity2 t2 = Robolectric.buildActivity(TorneiosActivity2.class,
                new Intent().putExtra("TIPO", "OLD")).setup().get();
        // This variant puts the TIPO value itself in the title, and the test does not wait for any
        // list.
        assertEquals("OLD", titulo(t2));
    }
}
