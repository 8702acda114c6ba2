/*
 * Robolectric tests for the app settings screen: saving the network number and restarting the app,
 * the splash toggle, restoring data from a file on external storage behind a password, and where
 * the backup agent takes the database file from. Screens are driven, and toasts and started
 * intents read, through helpers that the test inherits from Telas.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import banco.Crud;
import com.lanneno.fepol.MyBackupAgent;

/** The app settings screen, the data restore and the backup agent. */
@RunWith(RobolectricTestRunner.class)
public class AjustesAppTest extends Telas {

    /**
     * Opens the app settings screen from the menu's app settings button.
     */
    static TelaAjustesApp ajustesApp() {
        return doMenu(true, R.id.btn_menu_ajustes_app, TelaAjustesApp.class);
    }

    /**
     * Taps restore, types the password into the dialog's EditText, confirms, and then runs the
     * main looper so that the restore's posted work and toast finish before the test checks them.
     */
    static void restaura(TelaAjustesApp tela, String senha) {
        clica(tela, R.id.btn_ajustes_app_restore);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(senha);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void redeSalvaNoSairEReiniciaOApp() throws Exception {
        TelaAjustesApp tela = ajustesApp();
        // 1999 is the stored network number at the start, and the restore test later checks that
        // it survives.
        assertEquals("1999", texto(tela, R.id.edit_numero_rede));
        // An empty number must give the save error and start no screen.
        digita(tela, R.id.edit_numero_rede, "");
        clica(tela, R.id.btn_ajustes_app_sair);
        assertEquals(CadastrosTest.ERRO, toast());
        assertNull(proxima(tela));
        digita(tela, R.id.edit_numero_rede, "2001");
        clica(tela, R.id.btn_ajustes_app_sair);
        assertTrue(toast().endsWith("ABRA NOVAMENTE O PRODUMIXER!"));

        // A valid save starts MainActivity with EXIT and CLEAR_TOP, which finishes at once; by
        // then the open count stands at 2.
        Intent sair = proxima(tela);
        assertTrue(sair.getBooleanExtra("EXIT", false));
        assertTrue((sair.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity fecha = Robolectric.buildActivity(MainActivity.class, sair).setup().get();
        assertTrue(fecha.isFinishing());
        assertEquals(2, numero(new Crud(fecha).pesquisaAberto(1)));

        // Clears old dialogs, so the null check below sees only what the new start shows.
        ShadowAlertDialog.reset();
        MainActivity main = iniciaApp();
        // The network name is a fixed prefix followed by the saved number.
        assertEquals("PRODUMIXER2001", main.ssid);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_carregar).getVisibility());
    }

    @Test
    public void splashGuardaAEscolha() {
        TelaAjustesApp tela = ajustesApp();
        assertEquals("OFF", texto(tela, R.id.btn_ajustes_splash));
        clica(tela, R.id.btn_ajustes_splash);
        assertEquals("ON", texto(tela, R.id.btn_ajustes_splash));
        // A newly opened settings screen reads ON back, which shows that the choice was stored,
        // not only shown.
        assertEquals("ON", texto(ajustesApp(), R.id.btn_ajustes_splash));
        clica(tela, R.id.btn_ajustes_splash);
        assertEquals("OFF", texto(ajustesApp(), R.id.btn_ajustes_splash));
    }

    @Test
    public void restauraOBancoDoArquivoComASenha() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        crud().insereItem("ANTIGO");
        TelaAjustesApp tela = ajustesApp();

        // No file exists yet, so the first attempt fails with the error toast.
        restaura(tela, "restoredata");
        assertEquals("ERRO NA RESTAURAÇÃO DE DADOS!", toast());

        // The file has no receita_item table and no settings tables; importDatabase leaves such
        // tables as they are, which is why rede still holds 1999 afterwards.
        File arquivo = new File(Environment.getExternalStorageDirectory(), "banco_produmixer.db");
        arquivo.getParentFile().mkdirs();
        SQLiteDatabase restauro = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
        restauro.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY, nome TEXT)");
        restauro.execSQL("CREATE TABLE lote (_id INTEGER PRIMARY KEY, nome TEXT, n_animais INTEGER)");
        restauro.execSQL("CREATE TABLE receita (_id INTEGER PRIMARY KEY, nome TEXT)");
        restauro.execSQL("INSERT INTO item VALUES (7, 'CEVADA'), (8, 'SILAGEM')");
        restauro.execSQL("INSERT INTO lote VALUES (3, 'BEZERROS', 12)");
        restauro.execSQL("INSERT INTO receita VALUES (5, 'INVERNO')");
        restauro.close();

        // A wrong password must leave the old ANTIGO item in place.
        restaura(tela, "errada");
        assertEquals("SENHA INVÁLIDA!", toast());
        assertEquals(Arrays.asList("ANTIGO"), linhas(doMenu(false, R.id.btn_menu_itens, TelaItens.class), R.id.lista_itens));

        restaura(tela, "restoredata");
        // A successful restore restarts MainActivity, and the lists then show only the restored
        // rows.
        assertEquals(MainActivity.class.getName(), proxima(tela).getComponent().getClassName());
        assertEquals(Arrays.asList("CEVADA", "SILAGEM"), linhas(doMenu(false, R.id.btn_menu_itens, TelaItens.class), R.id.lista_itens));
        assertEquals(Arrays.asList("BEZERROS 12"), linhas(doMenu(false, R.id.btn_menu_lotes, TelaLotes.class), R.id.lista_lotes));
        assertEquals(Arrays.asList("INVERNO"), linhas(doMenu(false, R.id.btn_menu_receitas, TelaReceitas.class), R.id.lista_receitas));
        assertEquals(1999, numero(crud().pesquisaRede(1)));
    }

    @Test
    public void backupAgentGuardaOArquivoDoBanco() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MyBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        iniciaApp();

        BackupAgentHelper agente = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
        // Uses reflection to reach the helper registered under "dbs" and its private mFilesDir, to
        // check that it points at the database directory and not at the files directory.
        Object dispatcher = BackupAgentHelper.class.getMethod("getDispatcher").invoke(agente);
        Object helper = ((Map<?, ?>) campo(dispatcher, "mHelpers")).get("dbs");
        File banco = new File((File) campo(helper, "mFilesDir"), "banco");
        assertEquals(app.getDatabasePath("banco"), banco);
        assertTrue(banco.isFile());
        assertFalse(new File(app.getFilesDir(), "banco").exists());
    }

    /**
     * getDeclaredField only searches the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    static Object campo(Object de, String nome) throws Exception {
        Field f = de.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(de);
    }
}
