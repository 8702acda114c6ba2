/*
 * Edit screen for one lot, reusing the add-lot layout. The "codigo" extra is parsed as an int to
 * load the row with pesquisaLote and to fill the name and animal count. Save needs both fields and
 * a count that parses, then calls alteraLote and closes. Delete calls deletaLote at once with no
 * confirmation and closes. Exit just finishes.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;

public class AlteraLote  extends Activity {
    private Button alterar, deletar;
    private EditText nome, n_animais;
    private Cursor cursor;
    private String codigo;
    Crud crud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lotes);

        // codigo is parsed with parseInt for the lookup, update and delete, so it must be a
        // decimal integer string.
        codigo = getIntent().getStringExtra("codigo");

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {e.printStackTrace();
        }

        deletar = (Button) findViewById(R.id.btn_addlotes_deletar);
        alterar = (Button) findViewById(R.id.btn_addlotes_salvar);
        nome = (EditText) findViewById(R.id.edit_lote_nome);
        n_animais = (EditText) findViewById(R.id.edit_lote_animais);
        // The cursor is read without being moved, so pesquisaLote must return it already on the
        // row; n_animais is read as a string for the text field.
        cursor = crud.pesquisaLote(Integer.parseInt(codigo));
        nome.setText(cursor.getString(cursor.getColumnIndexOrThrow("nome")));

        n_animais.setText(cursor.getString(cursor.getColumnIndexOrThrow("n_animais")));
        cursor.close();

        alterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled in, and a count that parseInt rejects saves nothing.
                if (nome.getText().toString().length() < 1 || n_animais.getText().toString().length() < 1){
                    Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        String res1 = crud.alteraLote(Integer.parseInt(codigo),
                                nome.getText().toString(), Integer.parseInt(n_animais.getText().toString()));
                        Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                        // The screen closes only after a count that parses; a bad count shows the
                        // error toast and keeps the fields for correction.
                        finish();
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), "Erro ao salvar registro!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deletar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Unlike the item screen, the lot is deleted on the first tap, with no dialog.
                    String res1 = crud.deletaLote(Integer.parseInt(codigo));
                    Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                    finish();
            }
        });

        Button btsair = (Button) findViewById(R.id.btn_addlotes_sair);
        btsair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }
}
