/*
 * Edit screen for one item, reusing the add-item layout. The "codigo" extra is parsed as an int
 * and used to load the row with pesquisaItem, and its name fills the field. Save rejects an empty
 * name, otherwise calls alteraItem, shows its text and closes. Delete asks for confirmation first
 * and calls deletaItem only on "SIM". Every database call reuses the same codigo and the Crud
 * built in onCreate.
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

public class AlteraItem  extends Activity {
    private Button alterar;
    private EditText nome;
    private Cursor cursor;
    private String codigo;
    Crud crud;
    AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        // codigo must be a decimal integer string, since parseInt on null or non-digits throws
        // when the row is loaded.
        codigo = getIntent().getStringExtra("codigo");

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {e.printStackTrace();
        }

        nome = (EditText) findViewById(R.id.edit_item_nome);
        alterar = (Button) findViewById(R.id.btn_addintens_salvar);
        Button deletar = (Button) findViewById(R.id.btn_additens_deletar);

        cursor = crud.pesquisaItem(Integer.parseInt(codigo));
        // getString is called without moving the cursor, so the cursor from pesquisaItem must
        // already be on the row.
        nome.setText(cursor.getString(cursor.getColumnIndexOrThrow("nome")));
        // The cursor is closed right after the name is read; the click handlers use codigo, not
        // the cursor.
        cursor.close();

            alterar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nome.getText().toString().length() < 1){
                        Toast.makeText(getApplicationContext(), "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                    }else {
                        String res1 = crud.alteraItem(Integer.parseInt(codigo),
                                nome.getText().toString());
                        Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                        // The screen closes after any alteraItem call, whatever text it returned.
                        finish();

                    }
                }
            });

            deletar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AlteraItem.this);
                    builder.setTitle("Atenção")
                            .setMessage("Você deseja deletar este Item? (Deletar um Item pode afetar as receitas já criadas!)")
                            .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        // Only the "SIM" button deletes; "NÃO" just dismisses the dialog and keeps
                        // the item.
                        public void onClick(DialogInterface dialog, int which) {
                            String res1 = crud.deletaItem(Integer.parseInt(codigo));
                            Toast.makeText(getApplicationContext(), res1, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alerta = builder.create();
                    alerta.show();

                }
            });

        Button sair = (Button) findViewById(R.id.btn_additens_sair);
        sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
