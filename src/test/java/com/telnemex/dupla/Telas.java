package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import banco.Crud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the screen tests: start the app, click, and follow the Intent a screen started. */
abstract class Telas {

    static MainActivity iniciaApp() {
        return app().get();
    }

    static ActivityController<MainActivity> app() {
        // Started the way the launcher starts it, with MAIN and LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telnemex.dupla", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static void clica(Activity tela, int id) {
        tela.findViewById(id).performClick();
    }

    /** Starts the Activity that the given screen just asked for, with its Intent. */
    static <T extends Activity> T abre(Activity de, Class<T> tipo) {
        Intent intent = proxima(de);
        assertNotNull("nenhuma tela foi aberta", intent);
        assertEquals(tipo.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(tipo, intent).setup().get();
    }

    /** The next Intent started for one of the app's screens (the system's permission screen skipped). */
    static Intent proxima(Activity de) {
        Intent intent;
        // Each call takes Intents off the screen's queue, so an Intent is never returned twice.
        // The result is null once the queue is empty.
        do {
            intent = shadowOf(de).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().startsWith("com.telnemex.dupla.")));
        return intent;
    }

    /** The settings menu, opened from the start screen with a tap (false) or a long press (true). */
    static TelaAjustes menu(boolean longo) {
        MainActivity main = iniciaApp();
        if (longo) {
            main.findViewById(R.id.btn_menu).performLongClick();
        } else {
            clica(main, R.id.btn_menu);
        }
        return abre(main, TelaAjustes.class);
    }

    /** A screen that the settings menu (opened with a tap or a long press) opens from one of its buttons. */
    static <T extends Activity> T doMenu(boolean longo, int botao, Class<T> tipo) {
        TelaAjustes menu = menu(longo);
        clica(menu, botao);
        return abre(menu, tipo);
    }

    static void digita(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Lets a toast posted by the last action show before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each row of a list, its text views joined by a space. */
    static List<String> linhas(Activity tela, int id) {
        ShadowLooper.idleMainLooper();
        ListView lista = tela.findViewById(id);
        ListAdapter adapter = lista.getAdapter();
        List<String> linhas = new ArrayList<>();
        // A list with no adapter gives an empty result. Each row is built afresh with getView and
        // must be a ViewGroup of TextViews, or the casts throw.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            android.view.ViewGroup linha = (android.view.ViewGroup) adapter.getView(i, null, lista);
            StringBuilder texto = new StringBuilder();
            for (int c = 0; c < linha.getChildCount(); c++) {
                texto.append(c > 0 ? " " : "").append(((TextView) linha.getChildAt(c)).getText());
            }
            linhas.add(texto.toString());
        }
        return linhas;
    }

    static void tocaLinha(Activity tela, int id, int posicao) {
        ListView lista = tela.findViewById(id);
        // Goes through performItemClick, so the list's item click listener gets the row as on a
        // tap.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, lista.getItemIdAtPosition(posicao));
    }

    /** A start after the network number 2001 was stored (as the settings screen does). */
    static MainActivity redeDaMaquina() {
        return naRede().get();
    }

    static ActivityController<MainActivity> naRede() {
        // The first start seeds the network row. It is then set to 2001, so the second start reads
        // that value.
        iniciaApp();
        crud().alteraRede(1, 2001);
        return app();
    }

    /** The start screen joined to the wagon's network: Robolectric's Wi-Fi connects on enableNetwork. */
    static MainActivity conectado() {
        MainActivity main = redeDaMaquina();
        // The screen is returned only after 3.1 s of main-looper time, so its delayed steps have
        // run.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        return main;
    }

    static void escolhe(Spinner spinner, String nome) {
        // No match leaves the selection as it was; with repeated names, the last one is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(nome)) {
                spinner.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Picks lot and recipe, taps INICIAR and the mode button; returns the Intent started, if any. */
    static Intent inicia(String lote, String receita, int modo) {
        MainActivity main = conectado();
        clica(main, R.id.btn_carregar);
        SelecionaReceitaCarregar tela = abre(main, SelecionaReceitaCarregar.class);
        escolhe(tela.findViewById(R.id.spinner_selecionar_lote), lote);
        escolhe(tela.findViewById(R.id.spinner_seleciona_receita), receita);
        clica(tela, R.id.btn_seleciona_iniciar);
        // modo is the mode dialog's button constant, e.g. DialogInterface.BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(modo).performClick();
        ShadowLooper.idleMainLooper();
        // null when the chosen mode opened no screen of the app.
        return proxima(tela);
    }

    /**
     * Lots VACAS (2 animals) and NOVILHAS (25), items SOJA and MILHO, the recipe TERMINACAO with
     * SOJA 10 kg and MILHO 5 kg per animal, and the recipe VAZIA with none; returns TERMINACAO's id.
     */
    static int cadastra() {
        Crud crud = crud();
        crud.insereLote("VACAS", 2);
        crud.insereLote("NOVILHAS", 25);
        crud.insereItem("SOJA");
        crud.insereItem("MILHO");
        // The new row's id, narrowed to int.
        int receita = (int) crud.insereReceita("TERMINACAO");
        crud.insereReceita("VAZIA");
        crud.insereReceitaItem(receita, crud.pesquisaItem("SOJA"), 10);
        crud.insereReceitaItem(receita, crud.pesquisaItem("MILHO"), 5);
        return receita;
    }

    static Crud crud() {
        // The IOException becomes an AssertionError, so callers need no throws clause.
        try {
            return new Crud(RuntimeEnvironment.getApplication());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static int numero(Cursor cursor) {
        // Reads the cursor's current row and throws if it has no numero column.
        return cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
    }
}
