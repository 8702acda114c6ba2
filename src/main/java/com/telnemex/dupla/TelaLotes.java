/*
 * Lists lots from the pesquisaLote cursor, showing nome and n_animais in each row. Tapping a row
 * opens the edit screen with that row's _id as codigo, and the add button opens the add screen.
 * The list is rebuilt on every resume, so it reloads on each return from a child screen. Because
 * onResume also follows onCreate, the first opening builds the screen twice.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import banco.Crud;

import java.io.IOException;

public class TelaLotes extends Activity {

    private ListView lista;
    Crud crud;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_lotes);

        lista = (ListView) findViewById(R.id.lista_lotes);
        try {
            crud = new Crud(getBaseContext());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        final Cursor cursor = crud.pesquisaLote();

        String[] nomecampos = new String[]{"nome", "n_animais"};

        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.layout_lotes, cursor, nomecampos, new int[]{R.id.txt_lista_lote_nome, R.id.txt_lista_lote_animais}, 0);

        lista.setAdapter(adapter);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // List positions match cursor rows because the adapter is backed by this same
                // cursor.
                cursor.moveToPosition(i);
                String codigo = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                Intent intent = new Intent(TelaLotes.this, AlteraLote.class);
                intent.putExtra("codigo", codigo);
                startActivity(intent);
                // Calls the onStop hook directly. The screen is not finished, so onResume
                // refreshes it when the child closes.
                onStop();
            }
        });

        Button btadicionar = (Button) findViewById(R.id.btn_lotes_add);
        btadicionar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent it = new Intent(TelaLotes.this, AddLotes.class);
                startActivity(it);
                onStop();
            }
        });

        Button btsair = (Button) findViewById(R.id.btn_lotes_sair);
        btsair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the whole screen on every resume reloads the cursor, so changes made on the
        // child screens show up in the list.
        // The list's cursor and connection are closed before the screen is built again.
        ((SimpleCursorAdapter) lista.getAdapter()).getCursor().close();
        crud.close();
        // onCreate then opens a new Crud and cursor and replaces the content view, including every
        // listener.
        onCreate(Bundle.EMPTY);
    }
}
