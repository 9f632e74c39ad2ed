package com.pelvovan.poolcentermanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host here, Robolectric: the launcher's activity from the real manifest and
 * resources, against the server replacement. Prints the texts the start screen shows and writes its
 * picture to target/ecra-inicial.png. Run: mvn -q test -Dtest=Iniciar
 */
@RunWith(PoolTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    static void textos(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void iniciar() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity ecra = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = ecra.getWindow().getDecorView();
        System.out.println("Ecrã inicial:");
        textos(raiz);
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream f = new FileOutputStream("target/ecra-inicial.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Imagem: target/ecra-inicial.png");
    }
}
