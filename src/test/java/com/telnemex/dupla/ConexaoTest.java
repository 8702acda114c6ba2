/*
 * Robolectric tests of MainActivity's Wi-Fi handling on the shadow WifiManager: setting up the
 * wagon's network, retrying and then giving up when not connected, and passing the network id to
 * the load and unload screens. They also cover choosing the lot and recipe and the two loading
 * modes. The fields are set again before each test.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import banco.Crud;

/** Joining the wagon's Wi-Fi, the load/unload gate, the choices and the unloading side picker. */
@RunWith(RobolectricTestRunner.class)
public class ConexaoTest extends Telas {

    /**
     * The network name the tests look for. WifiConfiguration keeps SSIDs inside double quotes, so
     * configurada compares against the quoted form.
     */
    static final String SSID = "PRODUMIXER2001";
    Context app;
    WifiManager wifi;

    @Before
    public void wifi() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns the saved configuration for SSID, or null once the app has removed it.
     */
    WifiConfiguration configurada() {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (("\"" + SSID + "\"").equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void semConexaoAdicionaARedeETentaAteDesistir() {
        ActivityController<MainActivity> app = naRede();
        MainActivity main = app.get();
        WifiConfiguration rede = configurada();
        // The pre-shared key is also stored inside quotes.
        assertEquals("\"WIFI_PASSWORD_PLACEHOLDER\"", rede.preSharedKey);

        // When not connected, load only shows a toast and unload starts no screen.
        clica(main, R.id.btn_carregar);
        assertEquals("NÃO ESTÁ CONECTADO A PRODUMIXER", toast());
        clica(main, R.id.btn_descarregar);
        assertNull(proxima(main));

        // After 100 ms the app has enabled the configured network and shows a waiting dialog.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(rede.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // Back from another screen still off the wagon's network, the new try's dialog takes the
        // place of the first.
        Dialog primeiro = ShadowAlertDialog.getLatestDialog();
        // A new, empty WifiInfo keeps the phone off the wagon's network before the screen resumes.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(primeiro.isShowing());

        // The phone does not stay on the wagon's network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        // Eleven seconds is past the point where the app gives up: the error toast, the dialog
        // closed, and the network configuration removed.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("ERRO NA CONEXÃO, REINICIE A APLICAÇÃO.", toast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(configurada());
    }

    @Test
    public void conectadoAbreCarregarEDescarregarComARede() {
        MainActivity main = conectado();
        String rede = String.valueOf(configurada().networkId);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        clica(main, R.id.btn_descarregar);
        SplashDescarregar lados = abre(main, SplashDescarregar.class);
        // The network id travels as a string extra named "rede".
        assertEquals(rede, lados.getIntent().getStringExtra("rede"));
        clica(lados, R.id.ladodireito);
        Intent direito = proxima(lados);
        assertEquals(TelaDescarregar.class.getName(), direito.getComponent().getClassName());
        // The right side is sent as 1 and the left side as 0.
        assertEquals(1, direito.getIntExtra("lado", -1));
        assertEquals(rede, direito.getStringExtra("rede"));
        clica(lados, R.id.ladoesquerdo);
        assertEquals(0, proxima(lados).getIntExtra("lado", -1));

        clica(main, R.id.btn_carregar);
        assertEquals(rede, abre(main, SelecionaReceitaCarregar.class).getIntent().getStringExtra("rede"));
    }

    @Test
    public void escolheLoteReceitaEModo() {
        int receita = cadastra();
        Crud crud = crud();

        MainActivity main = conectado();
        clica(main, R.id.btn_carregar);
        SelecionaReceitaCarregar tela = abre(main, SelecionaReceitaCarregar.class);
        Spinner lotes = tela.findViewById(R.id.spinner_selecionar_lote);
        Spinner receitas = tela.findViewById(R.id.spinner_seleciona_receita);
        // Both spinners are sorted by name; VAZIA is a recipe with no lines.
        assertEquals(Arrays.asList("NOVILHAS", "VACAS"), Arrays.asList(lotes.getItemAtPosition(0), lotes.getItemAtPosition(1)));
        assertEquals(Arrays.asList("TERMINACAO", "VAZIA"), Arrays.asList(receitas.getItemAtPosition(0), receitas.getItemAtPosition(1)));
        // The list shows the selected recipe's lines as the item name and the kg.
        assertEquals(Arrays.asList("SOJA 10", "MILHO 5"), linhas(tela, R.id.lista_seleciona_receita));

        // The dialog's positive button starts the normal mode and its negative button starts
        // control mode.
        Intent normal = inicia("VACAS", "TERMINACAO", DialogInterface.BUTTON_POSITIVE);
        assertEquals(TelaCarregar.class.getName(), normal.getComponent().getClassName());
        assertEquals(String.valueOf(crud.pesquisaLote("VACAS")), normal.getStringExtra("codigolote"));
        assertEquals(String.valueOf(receita), normal.getStringExtra("codigoreceita"));
        assertEquals("VACAS", normal.getStringExtra("nomelote"));
        assertEquals("TERMINACAO", normal.getStringExtra("nomereceita"));
        // The ids and the animal count arrive as strings; VACAS has 2 animals and NOVILHAS 25.
        assertEquals("2", normal.getStringExtra("numeroanimais"));
        assertEquals(String.valueOf(configurada().networkId), normal.getStringExtra("rede"));

        Intent controle = inicia("NOVILHAS", "TERMINACAO", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(TelaCarregarControle.class.getName(), controle.getComponent().getClassName());
        assertEquals("25", controle.getStringExtra("numeroanimais"));

        // A recipe with no lines starts no screen and shows a toast.
        assertNull(inicia("VACAS", "VAZIA", DialogInterface.BUTTON_POSITIVE));
        assertEquals("NÃO HÁ ITENS INSERIDOS NA RECEITA!", toast());
    }
}
