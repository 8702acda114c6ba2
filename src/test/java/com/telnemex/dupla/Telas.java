package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.Robolectric;

/** Shared steps of the screen tests: start the app, click, and follow the Intent a screen started. */
abstract class Telas {

    static MainActivity iniciaApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telnemex.dupla", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static void clica(Activity tela, int id) {
        tela.findViewById(id).performClick();
    }

    /** Starts the Activity that the given screen just asked for, with its Intent. */
    static <T extends Activity> T abre(Activity de, Class<T> tipo) {
        Intent intent = proxima(de);
        assertNotNull("nenhuma tela foi aberta", intent);
        assertEquals(tipo.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tipo, intent).setup().get();
    }

    /** The next Intent started for one of the app's screens (the system's permission screen skipped). */
    static Intent proxima(Activity de) {
        Intent intent;
        do {
            intent = shadowOf(de).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().startsWith("com.telnemex.dupla.")));
        return intent;
    }

    static int numero(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
    }
}
