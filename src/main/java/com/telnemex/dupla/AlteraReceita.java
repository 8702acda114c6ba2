/*
 * Shows one recipe, chosen by the "codigo" intent extra, so it can be renamed or deleted, reusing
 * the add-recipe layout and its three buttons. onCreate opens a Crud helper, reads the recipe's
 * current name into the text field and closes that cursor at once; the save and delete handlers
 * then go back to the same helper with the same code. Save refuses an empty field and otherwise
 * calls alteraReceita. Delete asks for confirmation before deletaReceita. Both show the string
 * Crud returns and close the screen.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;

public class AlteraReceita extends Activity {


    private Button alterar;
    private EditText nome;
    private Cursor cursor;
    private String codigo;
    Crud crud;
    AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receita);

        // The code arrives as a string and is parsed with Integer.parseInt here and again in each
        // handler, so it must be a plain decimal integer such as "12"; anything else throws
        // NumberFormatException.
        codigo = getIntent().getStringExtra("codigo");

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        nome = (EditText) findViewById(R.id.edit_receita_nome);
        alterar = (Button) findViewById(R.id.btn_addreceita_salvar);

        cursor = crud.pesquisaReceita(Integer.parseInt(codigo));

        nome.setText(cursor.getString(cursor.getColumnIndex("nome")));
        // The name is copied into the field before the cursor is closed, so nothing later depends
        // on this cursor.
        cursor.close();



        alterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is refused; a name made of spaces has length 1 or more and
                // is passed on.
                if(nome.getText().toString().length()<1){
                    Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                }
                else{

                    // Whatever message Crud returns, success or not, is shown, and the screen
                    // closes.
                    String resultado = crud.alteraReceita(Integer.parseInt(codigo), nome.getText().toString());
                    Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        });


        Button excluir = (Button) findViewById(R.id.btn_addreceita_deletar);
        excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlteraReceita.this);
                builder.setTitle("Atenção")
                        .setMessage("Você deseja excluir esta Receita? (Excluir uma Receita pode afetar receitas já criadas!)")
                        .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion happens only on SIM; NÃO just closes the dialog and leaves the
                        // screen open.
                        String resultado = crud.deletaReceita(Integer.parseInt(codigo));
                        Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                        finish();
                        dialog.dismiss();
                    }
                });

                alerta = builder.create();
                alerta.show();



            }
        });


        Button sair = (Button) findViewById(R.id.btn_addreceita_sair);
        sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

}
