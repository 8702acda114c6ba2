/*
 * Robolectric tests that add, rename and delete items, lots and recipes through the menu's list
 * screens and their add and edit screens. They check the toasts, the field resets and the
 * name-sorted list contents. Each list stays under its ActivityController and is paused and
 * resumed after an edit so it reloads from the database.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Items, lots and recipes through their screens. */
@RunWith(RobolectricTestRunner.class)
public class CadastrosTest extends Telas {

    /**
     * The toasts are compared exactly; ERRO has the same text as Crud's save error message.
     */
    static final String OBRIGATORIO = "Todos os campos são obrigatórios!";
    static final String ERRO = "Erro ao salvar registro!";

    /**
     * Presses the latest dialog's confirm button, then runs pending main-thread work so the toast
     * and the finish have happened.
     */
    static void confirma() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The list screen the menu opens, kept under its controller so it can be resumed. */
    static <T extends android.app.Activity> ActivityController<T> lista(TelaAjustes menu, int botao, Class<T> tipo) {
        clica(menu, botao);
        // setup runs create, start and resume on the intent that the menu tap started.
        return Robolectric.buildActivity(tipo, proxima(menu)).setup();
    }

    @Test
    public void itensIncluiRenomeiaEDeleta() {
        ActivityController<TelaItens> itens = lista(menu(false), R.id.btn_menu_itens, TelaItens.class);
        clica(itens.get(), R.id.btn_itens_add);
        AddItem add = abre(itens.get(), AddItem.class);
        // A new item has nothing to delete, so the delete button stays invisible.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_additens_deletar).getVisibility());

        clica(add, R.id.btn_addintens_salvar);
        assertEquals(OBRIGATORIO, toast());
        for (String nome : new String[]{"MILHO", "SOJA"}) {
            digita(add, R.id.edit_item_nome, nome);
            clica(add, R.id.btn_addintens_salvar);
            assertEquals("Registro salvo com sucesso!", toast());
            // After each save the name field is emptied, so the next item can be typed in at once.
            assertEquals("", texto(add, R.id.edit_item_nome));
        }
        itens.pause().resume();
        // The list is sorted by name, whatever order the items were added in.
        assertEquals(Arrays.asList("MILHO", "SOJA"), linhas(itens.get(), R.id.lista_itens));

        tocaLinha(itens.get(), R.id.lista_itens, 0);
        AlteraItem altera = abre(itens.get(), AlteraItem.class);
        assertEquals("MILHO", texto(altera, R.id.edit_item_nome));
        digita(altera, R.id.edit_item_nome, "FENO");
        clica(altera, R.id.btn_addintens_salvar);
        assertTrue(altera.isFinishing());
        itens.pause().resume();
        assertEquals(Arrays.asList("FENO", "SOJA"), linhas(itens.get(), R.id.lista_itens));

        tocaLinha(itens.get(), R.id.lista_itens, 1);
        AlteraItem deleta = abre(itens.get(), AlteraItem.class);
        clica(deleta, R.id.btn_additens_deletar);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("deletar este Item"));
        confirma();
        assertEquals("Registro deletado com sucesso!", toast());
        itens.pause().resume();
        assertEquals(Arrays.asList("FENO"), linhas(itens.get(), R.id.lista_itens));
    }

    @Test
    public void lotesComNomeEAnimais() {
        ActivityController<TelaLotes> lotes = lista(menu(false), R.id.btn_menu_lotes, TelaLotes.class);
        clica(lotes.get(), R.id.btn_lotes_add);
        AddLotes add = abre(lotes.get(), AddLotes.class);

        digita(add, R.id.edit_lote_nome, "VACAS");
        clica(add, R.id.btn_addlotes_salvar);
        assertEquals(OBRIGATORIO, toast());
        // A count too large for an int must give the save error and not end the screen.
        digita(add, R.id.edit_lote_animais, "99999999999");
        clica(add, R.id.btn_addlotes_salvar);
        assertEquals(ERRO, toast());
        digita(add, R.id.edit_lote_animais, "40");
        clica(add, R.id.btn_addlotes_salvar);
        digita(add, R.id.edit_lote_nome, "NOVILHAS");
        digita(add, R.id.edit_lote_animais, "25");
        clica(add, R.id.btn_addlotes_salvar);
        lotes.pause().resume();
        // Each line shows the name and the animal count, ordered by name, so NOVILHAS comes before
        // VACAS.
        assertEquals(Arrays.asList("NOVILHAS 25", "VACAS 40"), linhas(lotes.get(), R.id.lista_lotes));

        tocaLinha(lotes.get(), R.id.lista_lotes, 1);
        AlteraLote altera = abre(lotes.get(), AlteraLote.class);
        assertEquals("40", texto(altera, R.id.edit_lote_animais));
        digita(altera, R.id.edit_lote_animais, "");
        clica(altera, R.id.btn_addlotes_salvar);
        assertEquals(OBRIGATORIO, toast());
        digita(altera, R.id.edit_lote_animais, "99999999999");
        clica(altera, R.id.btn_addlotes_salvar);
        assertEquals(ERRO, toast());
        // A failed save keeps the edit screen open with the typed values.
        assertFalse(altera.isFinishing());
        digita(altera, R.id.edit_lote_animais, "42");
        clica(altera, R.id.btn_addlotes_salvar);
        lotes.pause().resume();
        assertEquals(Arrays.asList("NOVILHAS 25", "VACAS 42"), linhas(lotes.get(), R.id.lista_lotes));

        tocaLinha(lotes.get(), R.id.lista_lotes, 0);
        // Deleting a lot asks for no confirmation, unlike deleting an item or a recipe.
        clica(abre(lotes.get(), AlteraLote.class), R.id.btn_addlotes_deletar);
        assertEquals("Registro deletado com sucesso!", toast());
        lotes.pause().resume();
        assertEquals(Arrays.asList("VACAS 42"), linhas(lotes.get(), R.id.lista_lotes));
    }

    @Test
    public void receitasCriaAbreEdicaoRenomeiaEDeleta() {
        ActivityController<TelaReceitas> receitas = lista(menu(false), R.id.btn_menu_receitas, TelaReceitas.class);
        // The create button is hidden while no recipe exists.
        assertEquals(View.GONE, receitas.get().findViewById(R.id.btn_telareceitas_criar).getVisibility());

        for (String nome : new String[]{"TERMINACAO", "CRIA"}) {
            clica(receitas.get(), R.id.btn_telareceitas_add);
            AddReceita add = abre(receitas.get(), AddReceita.class);
            digita(add, R.id.edit_receita_nome, nome);
            clica(add, R.id.btn_addreceita_salvar);
            // Saving a recipe closes the add screen and opens recipe editing with the new name
            // passed along and already selected.
            assertTrue(add.isFinishing());
            EditarReceitas editar = abre(add, EditarReceitas.class);
            assertEquals(nome, editar.getIntent().getStringExtra("nome"));
            assertEquals(nome, ((android.widget.Spinner) editar.findViewById(R.id.spinner_receitas)).getSelectedItem());
        }
        clica(receitas.get(), R.id.btn_telareceitas_add);
        AddReceita vazia = abre(receitas.get(), AddReceita.class);
        // An empty name gives the required-fields toast and keeps the screen open.
        clica(vazia, R.id.btn_addreceita_salvar);
        assertEquals(OBRIGATORIO, toast());
        assertFalse(vazia.isFinishing());

        receitas.pause().resume();
        assertEquals(View.VISIBLE, receitas.get().findViewById(R.id.btn_telareceitas_criar).getVisibility());
        // Once recipes exist the create button appears, and the list is sorted by name.
        assertEquals(Arrays.asList("CRIA", "TERMINACAO"), linhas(receitas.get(), R.id.lista_receitas));

        tocaLinha(receitas.get(), R.id.lista_receitas, 0);
        AlteraReceita altera = abre(receitas.get(), AlteraReceita.class);
        digita(altera, R.id.edit_receita_nome, "RECRIA");
        clica(altera, R.id.btn_addreceita_salvar);
        receitas.pause().resume();
        assertEquals(Arrays.asList("RECRIA", "TERMINACAO"), linhas(receitas.get(), R.id.lista_receitas));

        tocaLinha(receitas.get(), R.id.lista_receitas, 1);
        AlteraReceita deleta = abre(receitas.get(), AlteraReceita.class);
        clica(deleta, R.id.btn_addreceita_deletar);
        confirma();
        receitas.pause().resume();
        assertEquals(Arrays.asList("RECRIA"), linhas(receitas.get(), R.id.lista_receitas));
    }
}
