/*
 * Screen for creating an item. The save button reads the name field and rejects an empty name with
 * a toast. Otherwise it passes the name to Crud.insereItem, shows the returned text and clears the
 * field for the next entry. The exit button closes the screen.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;

public class AddItem  extends Activity {

    EditText nome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        Button salvar = (Button)findViewById(R.id.btn_addintens_salvar);

        // Trata o evento de click do botão salvar
        salvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String res1;
                Crud crud = null;

                try {
                    // A new Crud is built from the base context on every click rather than kept in
                    // a field.
                    crud = new Crud(getBaseContext());
                } catch (IOException e) {e.printStackTrace();
                }
                nome = (EditText) findViewById(R.id.edit_item_nome);
                String nomeString = nome.getText().toString();
                // Only a zero-length name is rejected, so a name made only of spaces passes this
                // check.
                if (nomeString.length() < 1 ){
                    Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                }else {
                   res1 =  crud.insereItem(nomeString);
                   Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                   nome.setText("");
                }
            }
        });

        Button deletar = (Button)findViewById(R.id.btn_additens_deletar);
        // AlteraItem uses the same layout and its delete button, but a new item has no row to
        // delete, so the button is hidden here.
        deletar.setVisibility(View.INVISIBLE);

        Button btsair = (Button) findViewById(R.id.btn_additens_sair);
        btsair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

}
