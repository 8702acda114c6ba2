/*
 * Creates a recipe from a name and then opens EditarReceitas for it. After insereReceita reports a
 * positive result, it queries recipes with pesquisaReceitaOrdemId and takes the last row as the
 * new recipe. It passes that row's "nome" to the editor as the "nome" extra and finishes itself.
 * Insert or lookup failures only show a toast and keep this screen open.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;

public class AddReceita extends Activity {

    Button salvar,sair;
    EditText nome;
    Crud crud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receita);

        salvar = findViewById(R.id.btn_addreceita_salvar);
        nome = findViewById(R.id.edit_receita_nome);
        sair = findViewById(R.id.btn_addreceita_sair);
        salvar.setOnClickListener(v -> {
            try {
                // The crud field is rebuilt on each save click from the base context.
                crud = new Crud(getBaseContext());
            } catch (IOException e) {e.printStackTrace();
            }
            String nomeString = nome.getText().toString();
            if (nomeString.length() < 1){
                Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
            }else {
                // Any result above zero counts as a successful insert; zero or less shows the
                // insert error toast.
                if (crud.insereReceita(nomeString) > 0){
                    Cursor c = crud.pesquisaReceitaOrdemId();
                    // The last row of the cursor is the one treated as the recipe just inserted;
                    // an empty cursor shows the lookup error instead.
                    if(c.moveToLast()){
                        Intent i = new Intent(this, EditarReceitas.class);
                        i.putExtra("nome", c.getString(c.getColumnIndex("nome")));
                        startActivity(i);
                        // This screen is finished after starting the editor, so it is removed from
                        // the back stack once the recipe exists.
                        finish();
                    }else
                        Toast.makeText(getApplicationContext(), "Erro ao buscar nova receita!", Toast.LENGTH_SHORT).show();
                    // The cursor is closed on both the found and not-found paths.
                    c.close();
                }else{
                    Toast.makeText(getApplicationContext(), "Erro ao inserir nova receita!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button deletar = findViewById(R.id.btn_addreceita_deletar);
        deletar.setVisibility(View.INVISIBLE);

        sair.setOnClickListener(v -> finish());
    }
}
