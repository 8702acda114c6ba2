/*
 * Screen for creating a lot from a name and an animal count. Saving needs both fields filled and a
 * count that parses as an int. It then calls Crud.insereLote, shows the returned text and clears
 * both fields. A failed check leaves the fields as typed so the user can correct them. The delete
 * button of the shared layout is hidden, and exit closes the screen.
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

public class AddLotes extends Activity {

    Button salvar, deletar;
    EditText nome, animais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lotes);

        nome = (EditText) findViewById(R.id.edit_lote_nome);
        animais = (EditText) findViewById(R.id.edit_lote_animais);
        deletar = (Button) findViewById(R.id.btn_addlotes_deletar);
        // AlteraLote uses this layout with the delete button visible; a lot being created has
        // nothing to delete yet.
        deletar.setVisibility(View.INVISIBLE);
        salvar = (Button) findViewById(R.id.btn_addlotes_salvar);

        // Trata o evento de click do botão salvar
        salvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String res1;
                Crud crud = null;
                try {
                    crud = new Crud(getBaseContext());
                } catch (IOException e) {e.printStackTrace();
                }

                String nomeString = nome.getText().toString();
                String anmString = animais.getText().toString();
                // Either empty field stops the save, so insereLote is never called with a blank
                // name or count.
                if (nomeString.length() < 1 || anmString.length() < 1){
                    Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                }else {
                    // A count that parseInt rejects, such as "12a" or one above 2147483647, saves
                    // nothing.
                    try {
                        res1 = crud.insereLote(nomeString, Integer.parseInt(anmString));
                        Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                        // The fields are cleared only after a successful parse, so a rejected
                        // count such as "12a" stays on screen to be fixed.
                        nome.setText("");
                        animais.setText("");
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), "Erro ao salvar registro!", Toast.LENGTH_SHORT).show();
                    }
                }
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
