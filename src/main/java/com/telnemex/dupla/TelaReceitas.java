/*
 * Lists recipes from the Crud query and sends the user to other screens: the buttons open
 * EditarReceitas or AddReceita or finish the activity, and tapping a row opens AlteraReceita with
 * that row's _id as the "codigo" extra. The cursor is re-queried in every onResume, so the list
 * shows changes made on those screens once the user returns.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import banco.Crud;

import java.io.IOException;

public class TelaReceitas extends Activity {

    Button criar;
    SimpleCursorAdapter       adapter;
    Crud crud;
    private ListView lista;
    /**
     * Replaced in onResume and read by the row click listener, which can only fire after onResume
     * has set it.
     */
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_receitas);

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        criar = (Button) findViewById(R.id.btn_telareceitas_criar);
        criar.setOnClickListener(view -> {
            Intent it = new Intent(TelaReceitas.this,EditarReceitas.class);
            startActivity(it);
        });


        Button btadicionar = (Button) findViewById(R.id.btn_telareceitas_add);
        btadicionar.setOnClickListener(view -> {
            Intent it = new Intent(TelaReceitas.this,AddReceita.class);
            startActivity(it);

        });


        Button btsair = (Button) findViewById(R.id.btn_telareceitas_sair);
        btsair.setOnClickListener(view -> TelaReceitas.this.finish());


        lista = (ListView)  findViewById(R.id.lista_receitas);
        lista.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position matches the cursor row because the adapter is built over this
            // same cursor.
            cursor.moveToPosition(position);
            String codigo = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

            Intent intent = new Intent(TelaReceitas.this, AlteraReceita.class);
            intent.putExtra("codigo",codigo);
            startActivity(intent);

        });


    }


    @Override
    public void onResume(){
        super.onResume();

        // Closes the previous query's cursor before replacing it, since onResume runs again on
        // each return to this screen.
        if (cursor != null) {
            cursor.close();
        }
        cursor = crud.pesquisaReceita();

        // "criar" is shown only when the query returned at least one row.
        if(!cursor.moveToFirst())
        {
            criar.setVisibility(View.GONE);
        }
        else
        {
            criar.setVisibility(View.VISIBLE);
        }


        String[] campos = {"nome"};
        int[] idviews = { R.id.txt_lista_receitas_nome};
        adapter = new SimpleCursorAdapter(
                getBaseContext(), R.layout.layout_receitas,
                cursor, campos, idviews, 0);
        lista.setAdapter(adapter);

    }


}
