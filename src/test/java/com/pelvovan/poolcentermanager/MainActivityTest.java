/*
 * Checks the start screen reached through the launcher intent, the buttons that open the
 * tournament lists, and the warnings shown without a network. enviadosPedro reads one
 * registration's welcome-SMS count from the test server; GlobalClassTest also uses it to compare
 * counts before and after a send.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher and the start screen. */
@RunWith(PoolTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherAbreOEcraInicial() {
        // Resolves the manifest's real launcher intent, so the test fails if another activity were
        // declared as the launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals("Meus torneios", ((Button) m.findViewById(R.id.btn_meus_torneios)).getText().toString());
        assertEquals("Torneios a decorrer", ((Button) m.findViewById(R.id.btn_decorrer)).getText().toString());
    }

    @Test
    public void botoesAbremAsListasOuAvisamSemRede() {
        MainActivity m = inicio();
        m.findViewById(R.id.btn_meus_torneios).performClick();
        assertEquals(TorneiosActivityFB.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Each list button starts TorneiosActivity with the TIPO extra matching its position: ON,
        // NEXT, OLD.
        int[] botoes = {R.id.btn_decorrer, R.id.btn_proximos, R.id.btn_realizados};
        String[] tipos = {"ON", "NEXT", "OLD"};
        for (int k = 0; k < 3; k++) {
            m.findViewById(botoes[k]).performClick();
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(TorneiosActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(tipos[k], i.getStringExtra("TIPO"));
        }

        // The network is removed before the next activity is created, so its onCreate already
        // finds no connection and shows the toast.
        semRede();
        MainActivity offline = inicio();
        assertEquals("Perdeu a ligação à internet", ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.btn_meus_torneios).performClick();
        offline.findViewById(R.id.btn_proximos).performClick();
        // Neither click may start an activity; the latest toast is the click's own warning.
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals("Verifique a ligação à internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds registration "105" of tournament 13 and throws when it is missing, so a comparison
     * never runs against an absent row.
     */
    static int enviadosPedro() throws Exception {
        JSONArray l = servidor("adr_get_torneio_boas_vindas.php?torneio=13").getJSONArray("inscricoes");
        for (int i = 0; i < l.length(); i++)
            if (l.getJSONObject(i).getString("inscricao").equals("105"))
                return l.getJSONObject(i).getInt("sms_enviados");
        throw new AssertionError();
    }

    @Test
    public void ecraInicialRecriadoMantemOsEnderecosDasAtualizacoes() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The update after recreate must still reach the server, so the addresses it uses have to
        // survive the activity being rebuilt.
        c.recreate();
        int antes = enviadosPedro();
        app().AtualizaSmsEnviadoBoasVindas("105");
        espera(() -> { try { return enviadosPedro() == antes + 1; } catch (Exception e) { return false; } });
    }
}
