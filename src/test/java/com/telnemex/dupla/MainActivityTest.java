/*
 * Checks the start screen under Robolectric, with each test launching the app anew through Telas.
 * On a first launch the screen stores seed values, hides the loading and unloading buttons, shows
 * a first-access message and requests fine location. Leaving adds to an opening count, and a
 * refused permission ends the screen. The menu button opens TelaAjustes with one set of buttons on
 * a tap and another on a long press. Stored values are read back through Crud.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import banco.Crud;

/** The start screen, the instructions and the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Telas {

    @Test
    public void primeiroAcessoGuardaRedeEContaAberturaAoSair() throws Exception {
        // A saved network that is not the wagon's is added before the start, so the exit can be
        // seen to leave it configured.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration casa = new WifiConfiguration();
        casa.SSID = "\"CASA\"";
        wifi.addNetwork(casa);
        MainActivity main = iniciaApp();

        // Both queries read row 1, and numero takes its numero column: a first start stores 1999
        // and one opening.
        assertEquals(1999, numero(new Crud(main).pesquisaRede(1)));
        assertEquals(1, numero(new Crud(main).pesquisaAberto(1)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_carregar).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_descarregar).getVisibility());
        assertTrue(mensagem().contains("primeiro acesso"));

        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION, pedido.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, pedido.requestedPermissions[0]);

        // The about text appears in the latest alert dialog, which is where mensagem() reads it.
        clica(main, R.id.txt_sobre);
        assertTrue(mensagem().contains("EMPRESA EXEMPLO"));

        // Leaving finishes the activity and raises the stored opening count from 1 to 2.
        clica(main, R.id.btn_sair);
        assertTrue(main.isFinishing());
        assertEquals(2, numero(new Crud(main).pesquisaAberto(1)));
        // No network of the wagon was joined, so none is forgotten.
        assertEquals(1, wifi.getConfiguredNetworks().size());

        // A second start keeps the stored values: the seed inserts fail on the existing rows.
        iniciaApp();
        assertEquals(2, numero(new Crud(main).pesquisaAberto(1)));
        assertEquals(1999, numero(new Crud(main).pesquisaRede(1)));
    }

    @Test
    public void permissaoNegadaFechaATela() {
        MainActivity main = iniciaApp();
        // A grant result of -1, PackageManager.PERMISSION_DENIED, for the location request closes
        // the screen.
        main.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertTrue(main.isFinishing());
    }

    @Test
    public void instrucoesAbremATelaDeTexto() {
        MainActivity main = iniciaApp();
        clica(main, R.id.btn_instrucoes);
        TelaInstrucoes instrucoes = abre(main, TelaInstrucoes.class);
        TextView texto = instrucoes.findViewById(android.R.id.text1);
        assertTrue(texto.getText().toString().startsWith("INSTRUÇÕES DE USO"));
    }

    @Test
    public void menuDeAjustesMostraBotoesPorToque() {
        MainActivity main = iniciaApp();

        // A tap shows the four everyday buttons and removes both settings buttons from the layout.
        clica(main, R.id.btn_menu);
        TelaAjustes toque = abre(main, TelaAjustes.class);
        for (int id : new int[]{R.id.btn_menu_itens, R.id.btn_menu_lotes, R.id.btn_menu_receitas, R.id.btn_menu_status}) {
            assertEquals(View.VISIBLE, toque.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, toque.findViewById(R.id.btn_menu_ajustes_app).getVisibility());
        assertEquals(View.GONE, toque.findViewById(R.id.btn_menu_ajustes_calibra).getVisibility());

        // A long press opens the same screen with the sets swapped.
        assertTrue(main.findViewById(R.id.btn_menu).performLongClick());
        TelaAjustes longo = abre(main, TelaAjustes.class);
        for (int id : new int[]{R.id.btn_menu_itens, R.id.btn_menu_lotes, R.id.btn_menu_receitas, R.id.btn_menu_status}) {
            assertEquals(View.GONE, longo.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, longo.findViewById(R.id.btn_menu_ajustes_app).getVisibility());

        // A short tap on calibrate only shows a toast and starts nothing, so proxima returns null.
        // A long click is what starts AjusteBalanca.
        clica(longo, R.id.btn_menu_ajustes_calibra);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mantenha o botão pressionado"));
        assertEquals(null, proxima(longo));
        assertTrue(longo.findViewById(R.id.btn_menu_ajustes_calibra).performLongClick());
        assertEquals(AjusteBalanca.class.getName(), proxima(longo).getComponent().getClassName());
    }

    /**
     * Fails the test when no dialog has been shown. Otherwise it returns the latest dialog's
     * message text.
     */
    private static String mensagem() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialogo);
        return shadowOf(dialogo).getMessage().toString();
    }
}
