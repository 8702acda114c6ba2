/*
 * Edits the item list of a recipe: one spinner picks the recipe, another picks the item, and a
 * text field holds kilograms per animal. Selecting a recipe resolves its name to an id through
 * Crud and reloads the list below. The fields id_receita and id_item follow the two spinners, and
 * the add and delete handlers use them. Adding updates the recipe–item pair when it already has a
 * row and inserts it otherwise. Tapping a list row loads its item and weight back into the
 * controls, and a long press deletes the row after confirmation. onResume can preselect a recipe
 * passed by name in the intent.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditarReceitas extends Activity {

    private Spinner spinReceitas;
    private Spinner spinItem;
    Crud crud;
    EditText edit_kg_animal;
    private List<String> nomeitens = new ArrayList<String>();
    private List<String> nomereceitas = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    private ListView lista;
    Cursor cursorlista;
    String nome_receita;
    String nome_item;
    int id_receita;
    int id_item;
    AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_receitas);

        spinItem = (Spinner) findViewById(R.id.spinner_itens);
        spinReceitas = (Spinner) findViewById(R.id.spinner_receitas);

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Column 1 of each row is read as the recipe name; names are collected in cursor order,
        // and this list backs the recipe spinner.
        Cursor cursorrceitas = crud.pesquisaReceita();

        if (cursorrceitas.moveToFirst()) {
            do {
                nomereceitas.add(cursorrceitas.getString(1));
            } while (cursorrceitas.moveToNext());
        }
        cursorrceitas.close();

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nomereceitas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinReceitas.setAdapter(adapter);

        spinReceitas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                nome_receita = parent.getItemAtPosition(position).toString();
                // The spinner holds only names, so the id comes from a second lookup by name.
                id_receita = crud.pesquisaReceita(nome_receita);

                // atualizaLista uses lista, which is assigned further down in onCreate; the
                // spinner reports its selection from its layout pass, after onCreate has returned.
                atualizaLista(id_receita);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Cursor cursoritens = crud.pesquisaItem();

        if (cursoritens.moveToFirst()) {
            do {
                nomeitens.add(cursoritens.getString(1));
            } while (cursoritens.moveToNext());
        }
        cursoritens.close();


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nomeitens);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinItem.setAdapter(arrayAdapter);

        spinItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                nome_item = parent.getItemAtPosition(position).toString();
                // id_item is set only here, so the add button always uses the item currently shown
                // in the spinner.
                id_item = crud.pesquisaItem(nome_item);



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edit_kg_animal = (EditText) findViewById(R.id.edit_addreceitas_kg);

        Button adiciona = (Button) findViewById(R.id.btn_criarreceitas_additem);
        adiciona.setOnClickListener(v -> {

            // The lookup runs before validation, and the cursor is closed at the end of the
            // handler on every path; its row count decides update versus insert. Example: recipe
            // 3, item 7 and "2.5" typed call alterarItemReceita(3, 7, 2.5) if the pair already has
            // a row, else insereReceitaItem(3, 7, 2.5).
            Cursor c = crud.pesquisaItemReceita(id_receita, id_item);

            if (edit_kg_animal.length() < 1) {
                Toast.makeText(this, "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
            } else {
                // Text that is not a number, such as a lone "." or a comma decimal, saves nothing.
                try {

                    if (c.getCount() > 0) {

                        String res = crud.alterarItemReceita(id_receita, id_item, Double.parseDouble(edit_kg_animal.getText().toString()));
                        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
                        // Both branches clear the field and reload the list, so the saved weight
                        // shows at once.
                        edit_kg_animal.setText("");
                        atualizaLista(id_receita);

                    } else {

                        double kg = Double.parseDouble(edit_kg_animal.getText().toString());
                        String result = crud.insereReceitaItem(id_receita, id_item, kg);
                        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

                        edit_kg_animal.setText("");
                        atualizaLista(id_receita);

                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Erro ao salvar registro!", Toast.LENGTH_SHORT).show();
                }
            }
            c.close();



        });

        lista = findViewById(R.id.lista_addreceitas_itens);

        lista.setOnItemLongClickListener((parent, view, position, id) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção")
                    .setMessage("Você deseja deletar este item?")
                    .setNegativeButton("NÃO", (dialog, which) -> {

                        dialog.dismiss();
                    });
            builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // SimpleCursorAdapter returns the cursor's _id column as the item id, so the
                    // row is deleted by its key, not by its list position.
                    long item = parent.getItemIdAtPosition(position);
                    String res = crud.deletaReceitaItem((int) item);
                    Toast.makeText(EditarReceitas.this, res, Toast.LENGTH_SHORT).show();
                    // Reloading replaces the adapter and closes the old cursor that the pressed
                    // row came from.
                    atualizaLista(id_receita);
                    dialog.dismiss();
                }
            });

            alerta = builder.create();
            alerta.show();
            return true;
        });

        lista.setOnItemClickListener((parent, view, position, id) -> {

            long linha = parent.getItemIdAtPosition(position);

            Cursor c = ((SimpleCursorAdapter) lista.getAdapter()).getCursor();
            // moveToFirst only confirms the cursor has rows; moveToPosition then goes to the
            // tapped row so its item name can be matched in the item spinner.
            if (c != null && c.moveToFirst()) {

                c.moveToPosition(position);
                String nome = c.getString(c.getColumnIndexOrThrow("nome"));

                // A changed selection fires the item spinner's listener, which updates id_item, so
                // a later add edits this row's pair.
                spinItem.setSelection(getIndex(spinItem, nome));
            }

            // The same _id is used to read the stored weight, which String.valueOf turns into
            // text, e.g. 2.5 becomes "2.5".
            Cursor cur = crud.pesquisaLinhaReceita((int) linha);
            if (cur != null && cur.moveToFirst()) {
                double peso = cur.getDouble(cur.getColumnIndexOrThrow("kg_por_animal"));
                edit_kg_animal.setText(String.valueOf(peso));
            }
            cur.close();

        });


        Button btsair = (Button) findViewById(R.id.btn_criarreceitas_sair);
        btsair.setOnClickListener(view -> {

            finish();
        });
    }


    /**
     * Replaces the list adapter with a new cursor for the given recipe, closing the previous one.
     */
    public void atualizaLista(int receita) {

        if (cursorlista != null) {
            cursorlista.close();
        }
        cursorlista = crud.pesquisaCriaReceita(receita);
        // Column names map in order to the two TextViews: nome to the item label and kg_por_animal
        // to the weight.
        String[] camposLista = {"nome", "kg_por_animal"};
        SimpleCursorAdapter adapterlista = new SimpleCursorAdapter(getBaseContext(),
                R.layout.layout_criareceitas, cursorlista,
                camposLista, new int[]{R.id.txt_lista_receitas_item_item, R.id.txt_lista_receitas_item_kg}, 0);

        lista.setAdapter(adapterlista);
    }

    /**
     * Scans every entry and keeps the last one equal to myString; with no match it returns 0, so
     * the first entry is selected.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name comes from the intent that started this screen, so the same preselection is
        // applied on every resume, including after returning from another screen.
        String nome = getIntent().getStringExtra("nome");
        if (nome != null) {
            spinReceitas.setSelection(adapter.getPosition(nome));
        }

    }

}
