/*
 * Runs the loading, control-mode loading, unloading, calibration and status screens against a
 * board process reached over the network, and checks the frames that board logged. quadros reads
 * every received frame back from the log file named by placa.log. Most assertions compare the last
 * one with ZERO or with a frame that carga builds from it. ciclo advances the main looper so the
 * screens' timers poll the board. semRota uses the ip command to make the board's address
 * unreachable while its steps run, and removes the route in a finally block. Data and screens are
 * set up through the Telas helpers.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that talk to the controller board, against the stand-in board of
 * stubs/placa (its address in placa.endereco, its log in placa.log, where the frames it got are read).
 */
@RunWith(RobolectricTestRunner.class)
public class PlacaTest extends Telas {

    /**
     * carga copies this frame and sets chosen fields to "1". Every exit path in these tests must
     * bring the board back to exactly this frame.
     */
    static final String ZERO = "10,10,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C";

    /** The frames the board got, oldest first. */
    static List<String> quadros() throws Exception {
        // Each log line holding " <- " carries one received frame between " <- " and " -> ", and
        // other lines are skipped. The whole file is reread on each call, so sizes taken at two
        // moments can be compared.
        List<String> quadros = new ArrayList<>();
        for (String linha : Files.readAllLines(Paths.get(System.getProperty("placa.log")))) {
            if (linha.contains(" <- ")) {
                quadros.add(linha.substring(linha.indexOf(" <- ") + 4, linha.indexOf(" -> ")));
            }
        }
        return quadros;
    }

    static String ultimoQuadro() throws Exception {
        List<String> quadros = quadros();
        // Null while nothing has been logged, so an equality check fails instead of throwing.
        return quadros.isEmpty() ? null : quadros.get(quadros.size() - 1);
    }

    /** A frame with these loading outputs (f2..f8) on. */
    static String carga(int... saidas) {
        // Indices are positions in the comma-split ZERO, counted from 0. For example carga(2, 4)
        // gives "10,10,1,0,1,0,...". A repeated index changes nothing, and an index above 19
        // throws.
        String[] campos = ZERO.split(",");
        for (int f : saidas) {
            campos[f] = "1";
        }
        return String.join(",", campos);
    }

    static void toque(Activity tela, int id, int acao) {
        // A lone event with down and event time 0 at (0,0) goes straight to the view's touch
        // handling. This lets DOWN, UP and CANCEL be sent one at a time, without a matching pair.
        tela.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, acao, 0, 0, 0));
    }

    /** One turn of the screen's 20 ms timer loop, about one poll of the board. */
    static void ciclo() {
        ShadowLooper.idleMainLooper(230, TimeUnit.MILLISECONDS);
    }

    static int imagem(View botao) {
        // Compares states by the resource the drawable was created from: an ImageButton's image,
        // or any other view's background. This is how the alarm and on/off looks are matched
        // against R.drawable ids.
        return botao instanceof ImageButton ? shadowOf(((ImageButton) botao).getDrawable()).getCreatedFromResId()
                : shadowOf(botao.getBackground()).getCreatedFromResId();
    }

    /** The stored lots and recipes, loading of VACAS with TERMINACAO started in that mode. */
    static Intent carregamento(int modo) {
        cadastra();
        // inicia first reaches the start screen on the wagon's network through conectado, then
        // picks the lot and recipe stored just before.
        return inicia("VACAS", "TERMINACAO", modo);
    }

    /** Polls until the item's alarm is on; returns the remaining kg shown at each poll. */
    static List<String> ateAlarme(Activity tela, int botao) {
        List<String> restantes = new ArrayList<>();
        // Stops after at most eight polls, so an alarm that never comes makes the caller's
        // assertion fail instead of looping. The text is taken after each poll, so the last entry
        // is what was shown when the alarm image appeared.
        for (int n = 0; n < 8 && imagem(tela.findViewById(botao)) != R.drawable.redondo_emergencia; n++) {
            ciclo();
            restantes.add(texto(tela, botao));
        }
        return restantes;
    }

    /** While the steps run, sends to the board fail (no route to it), as when the Wi-Fi drops. */
    static void semRota(Runnable passos) throws Exception {
        // The route is added outside the try: if the add fails, rota throws and there is nothing
        // to remove.
        rota("add");
        try {
            passos.run();
        } finally {
            rota("del");
        }
    }

    static void rota(String acao) throws Exception {
        // Needs the ip command and the right to change routes. The /32 route blocks only the
        // board's address, and a non-zero exit status fails the test.
        Process ip = new ProcessBuilder("ip", "route", acao, "unreachable", System.getProperty("placa.endereco") + "/32")
                .inheritIO().start();
        assertEquals(0, ip.waitFor());
    }

    /** A screen opened with the board out of reach: twenty failed sends end it with the warning. */
    static void vinteFalhas(Runnable abre) throws Exception {
        semRota(() -> {
            abre.run();
            // Ten seconds of looper time leaves room for the screen's retries to reach twenty
            // failures and show the warning.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        });
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("ENCERRADO POR FALHA NA COMUNICAÇÃO!"));
        // Ended: with the board in reach again, nothing more is sent.
        int enviados = quadros().size();
        // A further second with the route removed must log no new frame, which shows the timer
        // stopped rather than merely failing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(enviados, quadros().size());
    }

    /** Sends fail for a moment, then a press must reach the board again. */
    static void falhaEVolta(Runnable aperta) throws Exception {
        // One normal poll, then two with sends failing, then the press. The caller's check on the
        // last frame shows the press still got through after the failures.
        ciclo();
        semRota(() -> {
            ciclo();
            ciclo();
        });
        aperta.run();
    }

    @Test
    public void carregaNoModoNormal() throws Exception {
        // BUTTON_POSITIVE of the mode dialog leads to TelaCarregar, and BUTTON_NEGATIVE, used
        // below, leads to TelaCarregarControle.
        TelaCarregar tela = Robolectric.buildActivity(TelaCarregar.class, carregamento(DialogInterface.BUTTON_POSITIVE)).setup().get();
        ciclo();
        // The reading before any output is kept, so the rise below is checked relative to it and
        // not against a fixed number.
        double peso = Double.parseDouble(texto(tela, R.id.txt_peso_carregar));
        assertEquals("LOTE: VACAS 2 ANIMAIS", texto(tela, R.id.txt_nome_lote));
        assertEquals("SOJA", texto(tela, R.id.txt_nome_item));
        // VACAS has 2 animals and TERMINACAO gives SOJA 10 kg each, so 2 × 10 = 20 kg remain.
        assertEquals("20", texto(tela, R.id.btn_peso_item));

        toque(tela, R.id.btn_car_liga, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2), ultimoQuadro());
        assertTrue(tela.findViewById(R.id.btn_car_liga).isPressed());
        // A second motion button held with the mill on adds field 4. The reading rises by 5 and
        // the remaining kg falls by the same 5, from 20 to 15.
        toque(tela, R.id.btn_car_desce, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2, 4), ultimoQuadro());
        assertEquals(peso + 5, Double.parseDouble(texto(tela, R.id.txt_peso_carregar)), 0.001);
        assertEquals("15", texto(tela, R.id.btn_peso_item));
        assertEquals(R.drawable.redondo, imagem(tela.findViewById(R.id.btn_peso_item)));

        // Descent goes on after the release while the mill is on, until the alarm at 10 % of the
        // item drops it.
        toque(tela, R.id.btn_car_desce, MotionEvent.ACTION_UP);
        ciclo();
        assertEquals(carga(2, 4), ultimoQuadro());
        assertEquals("10", texto(tela, R.id.btn_peso_item));
        // Ten percent of the 20 kg item is 2 kg. The 5 after one poll is still above that, while
        // the 0 after the next poll is not, so the alarm image appears with 0 and ateAlarme stops
        // there.
        assertEquals(Arrays.asList("5", "0"), ateAlarme(tela, R.id.btn_peso_item));
        // The descent output is cleared on the poll after the alarm, leaving only the mill on.
        ciclo();
        assertEquals(carga(2), ultimoQuadro());
        assertEquals("0", texto(tela, R.id.btn_peso_item));

        // Tapping the kg button moves to the next item: MILHO at 5 kg × 2 animals is 10. After the
        // last item the screen shows the completion text and hides the button.
        clica(tela, R.id.btn_peso_item);
        ciclo();
        assertEquals("MILHO", texto(tela, R.id.txt_nome_item));
        assertEquals("10", texto(tela, R.id.btn_peso_item));
        assertEquals(R.drawable.redondo, imagem(tela.findViewById(R.id.btn_peso_item)));
        clica(tela, R.id.btn_peso_item);
        ciclo();
        assertEquals("RECEITA CONCLUÍDA", texto(tela, R.id.txt_nome_item));
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.btn_peso_item).getVisibility());

        // Each pair of opposite moves keeps whichever was pressed first, so the second press
        // leaves the frame unchanged. Up beats down here, forward beats back, and right beats
        // left, which is why the later left press never shows as pressed.
        toque(tela, R.id.btn_car_sobe, MotionEvent.ACTION_DOWN);
        toque(tela, R.id.btn_car_desce, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2, 3), ultimoQuadro());
        toque(tela, R.id.btn_car_sobe, MotionEvent.ACTION_UP);
        toque(tela, R.id.btn_car_avanca, MotionEvent.ACTION_DOWN);
        toque(tela, R.id.btn_car_recua, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2, 5), ultimoQuadro());
        toque(tela, R.id.btn_car_avanca, MotionEvent.ACTION_UP);
        toque(tela, R.id.btn_car_direita, MotionEvent.ACTION_DOWN);
        toque(tela, R.id.btn_car_esquerda, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2, 8), ultimoQuadro());
        ciclo();
        assertTrue(tela.findViewById(R.id.btn_car_direita).isPressed());
        assertFalse(tela.findViewById(R.id.btn_car_esquerda).isPressed());
        // A touch taken away (a dialog or the system) ends the move like a release.
        toque(tela, R.id.btn_car_direita, MotionEvent.ACTION_CANCEL);
        assertEquals(carga(2), ultimoQuadro());

        // Exit sends ZERO before the activity finishes.
        clica(tela, R.id.btn_carregar_sair);
        assertEquals(ZERO, ultimoQuadro());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void carregaNoModoControle() throws Exception {
        // In this mode the mill is a toggle, shown by the bt_ligado and bt_desligado images,
        // rather than a button held down.
        TelaCarregarControle tela = Robolectric.buildActivity(TelaCarregarControle.class,
                carregamento(DialogInterface.BUTTON_NEGATIVE)).setup().get();
        ciclo();
        assertEquals("SOJA", texto(tela, R.id.txt_controle_item));
        assertEquals("20", texto(tela, R.id.bt_controle_trocareceita));
        assertEquals(R.drawable.bt_desligado, imagem(tela.findViewById(R.id.bt_controle_liga)));

        toque(tela, R.id.bt_controle_liga, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2), ultimoQuadro());
        assertEquals(R.drawable.bt_ligado, imagem(tela.findViewById(R.id.bt_controle_liga)));
        toque(tela, R.id.btn_controle_desce, MotionEvent.ACTION_DOWN);
        assertEquals("15", texto(tela, R.id.bt_controle_trocareceita));
        assertEquals(Arrays.asList("10", "5", "0"), ateAlarme(tela, R.id.bt_controle_trocareceita));

        clica(tela, R.id.bt_controle_trocareceita);
        ciclo();
        assertEquals("MILHO", texto(tela, R.id.txt_controle_item));
        assertEquals("10", texto(tela, R.id.bt_controle_trocareceita));
        clica(tela, R.id.bt_controle_trocareceita);
        ciclo();
        assertEquals("RECEITA CONCLUÍDA", texto(tela, R.id.txt_controle_item));

        // Back is pressed first, so it is kept and field 6 is set, while the later forward press
        // is ignored.
        toque(tela, R.id.btn_controle_recua, MotionEvent.ACTION_DOWN);
        toque(tela, R.id.btn_controle_avanca, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2, 6), ultimoQuadro());
        toque(tela, R.id.btn_controle_recua, MotionEvent.ACTION_UP);

        // A second DOWN on the toggle turns the mill off and clears every output.
        toque(tela, R.id.bt_controle_liga, MotionEvent.ACTION_DOWN);
        assertEquals(ZERO, ultimoQuadro());
        assertEquals(R.drawable.bt_desligado, imagem(tela.findViewById(R.id.bt_controle_liga)));

        // With the mill off, up still reaches the board. CANCEL clears it, and exiting with up
        // held also sends ZERO.
        toque(tela, R.id.btn_controle_sobe, MotionEvent.ACTION_DOWN);
        assertEquals(carga(3), ultimoQuadro());
        toque(tela, R.id.btn_controle_sobe, MotionEvent.ACTION_CANCEL);
        assertEquals(ZERO, ultimoQuadro());
        toque(tela, R.id.btn_controle_sobe, MotionEvent.ACTION_DOWN);
        clica(tela, R.id.bt_controle_sair);
        assertEquals(ZERO, ultimoQuadro());
    }

    /** HOME, which never reaches onKeyDown, turns every output off and closes the screen. */
    @Test
    public void homeDesligaTudoEFecha() throws Exception {
        ActivityController<TelaCarregarControle> controle = Robolectric.buildActivity(TelaCarregarControle.class,
                carregamento(DialogInterface.BUTTON_NEGATIVE)).setup();
        // userLeaving calls onUserLeaveHint, which is the path HOME takes.
        toque(controle.get(), R.id.bt_controle_liga, MotionEvent.ACTION_DOWN);
        assertEquals(carga(2), ultimoQuadro());
        controle.userLeaving();
        assertEquals(ZERO, ultimoQuadro());
        assertTrue(controle.get().isFinishing());
    }

    @Test
    public void carregamentoResisteAFalhasDeEnvio() throws Exception {
        // The same Intent serves both screens: the one ended by failures must not stop the next
        // one from reaching the board.
        Intent normal = carregamento(DialogInterface.BUTTON_POSITIVE);
        vinteFalhas(() -> Robolectric.buildActivity(TelaCarregar.class, normal).setup());
        TelaCarregar tela = Robolectric.buildActivity(TelaCarregar.class, normal).setup().get();
        falhaEVolta(() -> toque(tela, R.id.btn_car_liga, MotionEvent.ACTION_DOWN));
        assertEquals(carga(2), ultimoQuadro());
        clica(tela, R.id.btn_carregar_sair);

        // There is no cadastra here because the lots and recipe stored above are still present.
        Intent controle = inicia("VACAS", "TERMINACAO", DialogInterface.BUTTON_NEGATIVE);
        vinteFalhas(() -> Robolectric.buildActivity(TelaCarregarControle.class, controle).setup());
        TelaCarregarControle comando = Robolectric.buildActivity(TelaCarregarControle.class, controle).setup().get();
        falhaEVolta(() -> toque(comando, R.id.bt_controle_liga, MotionEvent.ACTION_DOWN));
        assertEquals(carga(2), ultimoQuadro());
        clica(comando, R.id.bt_controle_sair);
    }

    static AjusteBalanca calibracao() {
        // Calibration opens only from a long press on calibrate, in the menu opened with a long
        // press.
        TelaAjustes menu = menu(true);
        menu.findViewById(R.id.btn_menu_ajustes_calibra).performLongClick();
        return abre(menu, AjusteBalanca.class);
    }

    @Test
    public void calibraBalanca() {
        AjusteBalanca tela = calibracao();
        // The board's first reply starts with 99,98, and its third field is the reading shown as
        // the current weight.
        assertTrue(texto(tela, R.id.txt_calibra_chegou).startsWith("99,98,"));
        assertEquals(texto(tela, R.id.txt_calibra_chegou).split(",")[2], texto(tela, R.id.txt_peso_atual_calibra));

        // Zeroing, and then setting 150 with a known weight, each change the shown weight at once.
        // After the next poll, the board's reply carries 150 in its third and fourth fields.
        clica(tela, R.id.btn_calibra_zero_peso);
        assertEquals("0", texto(tela, R.id.txt_peso_atual_calibra));
        digita(tela, R.id.edit_calibra_peso, "150");
        clica(tela, R.id.btn_calibra_com_peso);
        assertEquals("150", texto(tela, R.id.txt_peso_atual_calibra));
        ciclo();
        assertTrue(texto(tela, R.id.txt_calibra_chegou).startsWith("99,98,150,150,C"));

        // With the field emptied, the saved-weight button fills it with the last weight
        // calibrated, 150.
        digita(tela, R.id.edit_calibra_peso, "");
        clica(tela, R.id.btn_calibra_peso_salvo);
        assertEquals("150", texto(tela, R.id.edit_calibra_peso));
        clica(tela, R.id.btn_calibra_sair);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void calibracaoResisteAFalhasDeEnvio() throws Exception {
        vinteFalhas(PlacaTest::calibracao);
        AjusteBalanca tela = calibracao();
        falhaEVolta(() -> clica(tela, R.id.btn_calibra_zero_peso));
        // The zero command still goes out, as a frame starting 99,99, after the failed sends.
        assertTrue(ultimoQuadro().startsWith("99,99,"));
        clica(tela, R.id.btn_calibra_sair);
    }

    @Test
    public void statusMostraAberturasEHorimetro() {
        TelaStatus tela = doMenu(false, R.id.btn_menu_status, TelaStatus.class);
        // The first start stored one opening. The hour meter arrives within half a second, and on
        // failure the assertion shows the text it found.
        assertEquals("1x", texto(tela, R.id.txt_n_abertos));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(texto(tela, R.id.txt_horimetro), texto(tela, R.id.txt_horimetro).matches("1234:\\d+"));
    }

    static TelaDescarregar descarregamento(int lado) {
        MainActivity main = conectado();
        clica(main, R.id.btn_descarregar);
        SplashDescarregar lados = abre(main, SplashDescarregar.class);
        clica(lados, lado);
        return abre(lados, TelaDescarregar.class);
    }

    @Test
    public void descarregaCadaLado() throws Exception {
        // Calibrating with 100 makes the scale read 100 when unloading begins.
        AjusteBalanca balanca = calibracao();
        digita(balanca, R.id.edit_calibra_peso, "100");
        clica(balanca, R.id.btn_calibra_com_peso);
        clica(balanca, R.id.btn_calibra_sair);

        TelaDescarregar direito = descarregamento(R.id.ladodireito);
        ciclo();
        assertEquals("100", texto(direito, R.id.txt_peso_descarregar));
        toque(direito, R.id.btn_des_liga, MotionEvent.ACTION_DOWN);
        // These frames are written out in full because carga follows the loading layout. On both
        // sides the on button sets field 9. On the right, open sets field 10 and down field 13.
        assertEquals("10,10,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,1,C", ultimoQuadro());
        toque(direito, R.id.btn_des_abre, MotionEvent.ACTION_DOWN);
        toque(direito, R.id.btn_des_fecha, MotionEvent.ACTION_DOWN);
        assertEquals("10,10,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,0,1,C", ultimoQuadro());
        // While open is held, the weight drops by 5 at once and by 5 more on each poll: 100, 95,
        // 90.
        assertEquals("95", texto(direito, R.id.txt_peso_descarregar));
        ciclo();
        assertEquals("90", texto(direito, R.id.txt_peso_descarregar));
        assertTrue(direito.findViewById(R.id.btn_des_abre).isPressed());
        toque(direito, R.id.btn_des_abre, MotionEvent.ACTION_UP);
        toque(direito, R.id.btn_des_desce, MotionEvent.ACTION_DOWN);
        toque(direito, R.id.btn_des_sobe, MotionEvent.ACTION_DOWN);
        assertEquals("10,10,0,0,0,0,0,0,0,1,0,0,0,1,0,0,0,0,1,C", ultimoQuadro());
        clica(direito, R.id.btn_descarregar_sair);
        assertEquals(ZERO, ultimoQuadro());

        TelaDescarregar esquerdo = descarregamento(R.id.ladoesquerdo);
        toque(esquerdo, R.id.btn_des_liga, MotionEvent.ACTION_DOWN);
        toque(esquerdo, R.id.btn_des_fecha, MotionEvent.ACTION_DOWN);
        toque(esquerdo, R.id.btn_des_abre, MotionEvent.ACTION_DOWN);
        toque(esquerdo, R.id.btn_des_sobe, MotionEvent.ACTION_DOWN);
        // On the left, close sets field 15 and up sets field 16. The later open press is ignored
        // because close was pressed first.
        assertEquals("10,10,0,0,0,0,0,0,0,1,0,0,0,0,0,1,1,0,1,C", ultimoQuadro());
        assertEquals("90", texto(esquerdo, R.id.txt_peso_descarregar));
        // CANCEL on up clears field 16 on the next poll and keeps the held close in field 15.
        toque(esquerdo, R.id.btn_des_sobe, MotionEvent.ACTION_CANCEL);
        ciclo();
        assertEquals("10,10,0,0,0,0,0,0,0,1,0,0,0,0,0,1,0,0,1,C", ultimoQuadro());
        clica(esquerdo, R.id.btn_descarregar_sair);
        assertEquals(ZERO, ultimoQuadro());
    }

    @Test
    public void descarregamentoResisteAFalhasDeEnvio() throws Exception {
        vinteFalhas(() -> descarregamento(R.id.ladodireito));
        TelaDescarregar tela = descarregamento(R.id.ladodireito);
        falhaEVolta(() -> toque(tela, R.id.btn_des_liga, MotionEvent.ACTION_DOWN));
        assertEquals("10,10,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,1,C", ultimoQuadro());
        clica(tela, R.id.btn_descarregar_sair);
    }
}
