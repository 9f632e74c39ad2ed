/*
 * Drives the manager's screens through the Apoio helpers against the test server: sign-in by
 * e-mail, a refused sign-in, sign-in by Facebook token, and FBActivity's layout. Each test goes
 * from the start screen to the list screen, waits for the background loads with espera and
 * esperaCarga, then checks the rows, whether the sign-in fields are visible and the button's
 * label. The Facebook test sets a process-wide access token and clears it in finally, so later
 * tests start signed out.
 */
package com.pelvovan.poolcentermanager;

import static com.pelvovan.poolcentermanager.Apoio.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** The manager's sign-in screen (TorneiosActivityFB) and its layout's other user, FBActivity. */
@RunWith(PoolTestRunner.class)
public class GestorTest {

    /**
     * Gives the resource id the row's image was made from. A bitmap downloaded from the server has
     * no resource, so Robolectric reports -1, which is how the tests tell a downloaded logo from a
     * bundled icon.
     */
    static int icone(ListView lv, int pos) {
        return shadowOf(((ImageView) vista(lv, pos).findViewById(R.id.img_foto)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gestorEntraComEmailVeOsSeusTorneiosESai() throws Exception {
        TorneiosActivityFB fb = entra(ANA, ANA_ID);
        ListView lv = fb.getListView();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Open de Lisboa", texto(lv, linha(lv, R.id.codigo, "11"), R.id.txt_torneio));
        assertEquals("2019-05-01 » 2019-06-30", texto(lv, linha(lv, R.id.codigo, "13"), R.id.txt_descricao));
        assertEquals(View.GONE, fb.findViewById(R.id.txt_email).getVisibility());
        assertEquals("Sair", ((TextView) fb.findViewById(R.id.btn_entrar)).getText().toString());
        // darts icon without a logo; the server's logos (tournament 11, manager 1001's account 2) replace the ball icons
        assertEquals(R.drawable.dardos, icone(lv, linha(lv, R.id.codigo, "13")));
        // Logos arrive in the background, so the test polls until both rows have swapped their
        // bundled icon for a downloaded bitmap (-1).
        espera(() -> icone(lv, linha(lv, R.id.codigo, "11")) == -1 && icone(lv, linha(lv, R.id.codigo, "12")) == -1);
        // Checks which picture arrived, not only that one was downloaded: the test server's image
        // for this row is 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) ((ImageView) vista(lv, linha(lv, R.id.codigo, "12")).findViewById(R.id.img_foto))
                .getDrawable()).getBitmap().getWidth());

        // The same button now signs out: the adapter is dropped, the e-mail field shows again and
        // the label goes back to "Entrar".
        fb.findViewById(R.id.btn_entrar).performClick();
        assertNull(lv.getAdapter());
        assertEquals(View.VISIBLE, fb.findViewById(R.id.txt_email).getVisibility());
        assertEquals("Entrar", ((TextView) fb.findViewById(R.id.btn_entrar)).getText().toString());

        // next visit: the fields hold the last sign-in
        TorneiosActivityFB outra = Robolectric.buildActivity(TorneiosActivityFB.class).setup().get();
        // The activity is built without an intent, so these values can only come from what the
        // earlier sign-in saved.
        assertEquals(ANA, ((TextView) outra.findViewById(R.id.txt_email)).getText().toString());
        assertEquals(ANA_ID, ((TextView) outra.findViewById(R.id.txt_id)).getText().toString());
    }

    @Test
    public void parErradoOuCampoVazioNaoEntra() throws Exception {
        MainActivity m = inicio();
        m.findViewById(R.id.btn_meus_torneios).performClick();
        TorneiosActivityFB fb = segue(m, TorneiosActivityFB.class);
        esperaCarga();
        ((TextView) fb.findViewById(R.id.txt_email)).setText(ANA);
        ((TextView) fb.findViewById(R.id.txt_id)).setText("");
        // The first attempt has an empty id. The second pairs this e-mail with the other manager's
        // id, a pair the server must refuse.
        fb.findViewById(R.id.btn_entrar).performClick();
        ((TextView) fb.findViewById(R.id.txt_id)).setText("10203040");
        fb.findViewById(R.id.btn_entrar).performClick();
        // Gives the refused request time to show its dialog. esperaCarga passes at once when no
        // dialog exists yet.
        Thread.sleep(500);
        esperaCarga();
        // Neither attempt may leave a signed-in e-mail, a list or a hidden button behind.
        assertFalse(app().getLoginEmail());
        assertNull(fb.getListView().getAdapter());
        assertEquals(View.VISIBLE, fb.findViewById(R.id.btn_entrar).getVisibility());
    }

    @Test
    public void entradaPeloFacebookListaOsTorneiosEEnviaOUtilizador() throws Exception {
        MainActivity m = inicio();
        m.findViewById(R.id.btn_meus_torneios).performClick();
        // The token expires an hour ahead (3600_000 ms), so it is valid when the screen opens and
        // the screen signs in without the fields being filled.
        AccessToken.setCurrentAccessToken(new AccessToken("10203040", "João Gestor", "joao.gestor@poolcenter.pt",
                new Date(System.currentTimeMillis() + 3600_000)));
        try {
            TorneiosActivityFB fb = segue(m, TorneiosActivityFB.class);
            espera(() -> fb.getListAdapter() != null && fb.getListAdapter().getCount() > 0);
            esperaCarga();
            assertEquals("Torneio 10 Bola", texto(fb.getListView(), 0, R.id.txt_torneio));
            assertEquals(R.drawable.bola_10_2, icone(fb.getListView(), 0));
            assertEquals(View.GONE, fb.findViewById(R.id.txt_email).getVisibility());
            assertEquals("João Gestor", app()._USER_NAME_);
            // The flag is private, so reflection reads it. The test polls because sending the user
            // to the server happens in the background.
            Field atualizado = GlobalClass.class.getDeclaredField("_USER_ATUALIZADO_");
            atualizado.setAccessible(true);
            espera(() -> { try { return atualizado.getBoolean(app()); } catch (Exception e) { return false; } });

            // Clearing the token is the Facebook sign-out, and the screen reacts by dropping its
            // list.
            AccessToken.setCurrentAccessToken(null);
            espera(() -> fb.getListView().getAdapter() == null);
            assertEquals(View.VISIBLE, fb.findViewById(R.id.txt_email).getVisibility());
        } finally {
            // Resets the shared token even when an assertion above fails.
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void fbActivityMostraOEcraDeEntradaComOSeuMenu() {
        FBActivity a = Robolectric.buildActivity(FBActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.login_button) instanceof com.facebook.login.widget.LoginButton);
        Menu menu = new RoboMenu(a);
        // True from onCreateOptionsMenu means the menu is to be shown.
        assertTrue(a.onCreateOptionsMenu(menu));
    }
}
