package com.pelvovan.poolcentermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Test helpers: the path from the start screen, waits for the app's background work, and the parts
 * of the phone that the Robolectric run plays (the SMS radio, the user's SEND_SMS grant, the network).
 */
final class Apoio {
    static final String ANA = "ana.sousa@poolcenter.pt", ANA_ID = "1001";
    static final String JOAO = "joao.gestor@poolcenter.pt", JOAO_ID = "10203040";

    static GlobalClass app() {
        return (GlobalClass) RuntimeEnvironment.getApplication();
    }

    /** Loops the main thread until the condition holds (the app's AsyncTasks finish on real threads). */
    static void espera(BooleanSupplier feito) throws InterruptedException {
        for (int i = 0; i < 500 && !feito.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timeout", feito.getAsBoolean());
    }

    /** Waits until the latest dialog (a load's progress dialog) is gone. */
    static void esperaCarga() throws InterruptedException {
        espera(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static MainActivity inicio() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Opens the screen that the activity just started, as Android would. */
    static <T extends Activity> T segue(Activity de, Class<T> classe) {
        Intent i = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(classe, i).setup().get();
    }

    /** Start screen → "Meus torneios" → sign-in with e-mail and id; returns once the list shows. */
    static TorneiosActivityFB entra(String email, String id) throws InterruptedException {
        MainActivity m = inicio();
        m.findViewById(R.id.btn_meus_torneios).performClick();
        TorneiosActivityFB fb = segue(m, TorneiosActivityFB.class);
        esperaCarga();
        ((TextView) fb.findViewById(R.id.txt_email)).setText(email);
        ((TextView) fb.findViewById(R.id.txt_id)).setText(id);
        fb.findViewById(R.id.btn_entrar).performClick();
        espera(() -> fb.getListAdapter() != null && fb.getListAdapter().getCount() > 0);
        esperaCarga();
        return fb;
    }

    /** The tournament's SMS menu, reached from its manager's list as he would. */
    static TorneioInfoSMSActivity menuSms(String email, String id, String codigo) throws InterruptedException {
        TorneiosActivityFB fb = entra(email, id);
        toca(fb.getListView(), linha(fb.getListView(), R.id.codigo, codigo));
        return segue(fb, TorneioInfoSMSActivity.class);
    }

    static View vista(ListView lv, int pos) {
        shadowOf(lv).populateItems();
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static String texto(ListView lv, int pos, int id) {
        return ((TextView) vista(lv, pos).findViewById(id)).getText().toString();
    }

    static int linha(ListView lv, int id, String valor) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++)
            if (((TextView) lv.getAdapter().getView(p, null, lv).findViewById(id)).getText().toString().equals(valor))
                return p;
        throw new AssertionError("no row with " + valor);
    }

    static void toca(ListView lv, int pos) {
        lv.performItemClick(vista(lv, pos), pos, lv.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CheckBox marca(ListView lv, int pos) {
        return (CheckBox) vista(lv, pos).findViewById(R.id.chk_enviar);
    }

    /** Unticks every row through the select-all box. */
    static void nenhum(CheckBox todos) {
        if (!todos.isChecked())
            todos.performClick();
        todos.performClick();
    }

    static void botao(int qual) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(qual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's SMS radio (an "isms" service that accepts everything) and the user's SEND_SMS grant. */
    static void telefone() {
        ISms radio = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (p, m, a) -> m.getName().equals("asBinder") ? new Binder()
                        : m.getName().equals("getPreferredSmsSubscription") ? 1
                        : m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == int.class ? 0 : m.getReturnType() == long.class ? 0L : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, radio);
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    static ShadowSmsManager.TextMultipartParams enviado() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The radio reports every part of the last message with the given result. */
    static void relatorio(int resultado) throws Exception {
        ShadowSmsManager.TextMultipartParams sms = enviado();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        for (int k = 0; k < sms.getParts().size(); k++)
            sms.getSentIntents().get(k).send(app(), resultado, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void semRede() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Reads the replacement server's data through its own calls. */
    static JSONObject servidor(String pedido) throws Exception {
        try (InputStream in = new URL("https://pool-server.example/" + pedido).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    static JSONObject jogo(String torneio, String quadro, String jogo) throws Exception {
        org.json.JSONArray j = servidor("adr_get_torneio_proximos_jogos.php?torneio=" + torneio).getJSONArray("jogos");
        for (int i = 0; i < j.length(); i++)
            if (j.getJSONObject(i).getString("cod_quadro").equals(quadro) && j.getJSONObject(i).getString("jogo").equals(jogo))
                return j.getJSONObject(i);
        throw new AssertionError("no game " + quadro + "_" + jogo);
    }
}
