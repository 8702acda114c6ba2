/*
 * Drives the recipe editor through the app's own screens. Two items are stored, a recipe is named
 * and saved on AddReceita, and the editor that opens after the save is used to add, overwrite,
 * select and delete item rows. Each step is checked against the latest toast or against the rows
 * the list's adapter renders.
 */
package com.telnemex.dupla;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import banco.Crud;

/** A recipe's items and kg per animal, on the screen that AddReceita opens. */
@RunWith(RobolectricTestRunner.class)
public class EditarReceitasTest extends Telas {

    /**
     * Order matters here: the spinner is set and the kg typed before the tap, so the add handler
     * reads both. The caller checks the outcome through toast() or linhas().
     */
    static void adiciona(EditarReceitas tela, String item, String kg) {
        escolhe(tela.findViewById(R.id.spinner_itens), item);
        digita(tela, R.id.edit_addreceitas_kg, kg);
        clica(tela, R.id.btn_criarreceitas_additem);
    }

    @Test
    public void compoeReceitaComItensEKg() {
        Crud crud = crud();
        crud.insereItem("MILHO");
        crud.insereItem("SOJA");
        TelaReceitas receitas = doMenu(false, R.id.btn_menu_receitas, TelaReceitas.class);
        clica(receitas, R.id.btn_telareceitas_add);
        AddReceita add = abre(receitas, AddReceita.class);
        digita(add, R.id.edit_receita_nome, "TERMINACAO");
        clica(add, R.id.btn_addreceita_salvar);
        EditarReceitas tela = abre(add, EditarReceitas.class);

        // An empty kg and a lone "." are both refused before any row is made, which the two-row
        // list further down confirms.
        adiciona(tela, "SOJA", "");
        assertEquals(CadastrosTest.OBRIGATORIO, toast());
        adiciona(tela, "SOJA", ".");
        assertEquals(CadastrosTest.ERRO, toast());
        adiciona(tela, "SOJA", "2.5");
        adiciona(tela, "MILHO", "1.5");
        assertEquals(Arrays.asList("SOJA 2.5", "MILHO 1.5"), linhas(tela, R.id.lista_addreceitas_itens));

        // The same item again changes its kg: still two rows.
        adiciona(tela, "SOJA", "3");
        assertEquals(Arrays.asList("SOJA 3", "MILHO 1.5"), linhas(tela, R.id.lista_addreceitas_itens));

        // SOJA is selected first so the row tap can be seen to move the spinner to the tapped
        // row's item, MILHO, and to fill in its kg.
        escolhe(tela.findViewById(R.id.spinner_itens), "SOJA");
        tocaLinha(tela, R.id.lista_addreceitas_itens, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("MILHO", ((Spinner) tela.findViewById(R.id.spinner_itens)).getSelectedItem());
        assertEquals("1.5", texto(tela, R.id.edit_addreceitas_kg));

        // The long-press listener is called directly on row 0 with its rendered view and id. The
        // row is removed only after the confirmation dialog is accepted, leaving MILHO alone.
        ListView lista = tela.findViewById(R.id.lista_addreceitas_itens);
        lista.getOnItemLongClickListener().onItemLongClick(lista, lista.getAdapter().getView(0, null, lista), 0,
                lista.getItemIdAtPosition(0));
        CadastrosTest.confirma();
        assertEquals(Arrays.asList("MILHO 1.5"), linhas(tela, R.id.lista_addreceitas_itens));
    }
}
