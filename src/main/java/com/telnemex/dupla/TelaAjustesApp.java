/*
 * Edits app-level settings stored in row 1 of the database: the network number and the splash
 * on/off state. It can also restore the whole database from a file on external storage behind a
 * password prompt. The splash toggle is saved on each tap, while the network number is saved only
 * by the exit button. The exit button then returns to MainActivity with an EXIT flag. The back key
 * is blocked with a hint, so leaving through the exit button is what saves the number.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import banco.CriaBanco;
import banco.Crud;

import java.io.IOException;

public class TelaAjustesApp extends Activity{

	Crud crud;
	CriaBanco banco;
	EditText numerorede;
	Cursor cursorRede;
	/**
	 * senha holds the text typed in the restore dialog; res holds the message returned by
	 * alteraRede.
	 */
	String numeroString,res, senha = "";
	Button sair;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_ajustes_app);
		
		try {
			crud = new Crud(getBaseContext());
			banco = new CriaBanco(getBaseContext());
		} catch (IOException e1) {e1.printStackTrace();}
		
		// Row 1 holds the network number, read by column name "numero" into the edit field.
		cursorRede = crud.pesquisaRede(1);
		numerorede = (EditText) findViewById(R.id.edit_numero_rede);
		
		numerorede.setText(cursorRede.getString(cursorRede.getColumnIndex("numero")));
		cursorRede.close();
		
		// A state of 1 shows ON; any other value shows OFF.
		final int estadoSplash = crud.pesquisaEstadoSplash(1);
		final Button splash = (Button) findViewById(R.id.btn_ajustes_splash);
		if (estadoSplash==1){
			splash.setText("ON");
			splash.setPressed(true);
		} else {
			splash.setText("OFF");
			splash.setPressed(false);
		}
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle from the state currently shown on the button
				if ("ON".equals(splash.getText().toString())){
					splash.setText("OFF");
					splash.setPressed(false);
					// Written at once with value 0 for off and 1 for on, unlike the network
					// number, which waits for the exit button.
					crud.alteraEstadoSplash(1, 0);
				} else {
					splash.setText("ON");
					splash.setPressed(true);
					crud.alteraEstadoSplash(1, 1);
				}
			}
		});
		
		
		Button restore = (Button) findViewById(R.id.btn_ajustes_app_restore);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(TelaAjustesApp.this);
				builder.setTitle("Restauração de Dados");
				builder.setMessage("Restaurando os dados você altera todos os seus registros já salvos! Digite a senha para Restauração:");
				final EditText input = new EditText(TelaAjustesApp.this);
				// Combining the text class with the password variation masks the typed characters.
				input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				builder.setView(input);
				
				builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				builder.setPositiveButton("Restaurar", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {

						senha =  input.getText().toString();
						
						// Compared against a fixed password; a wrong entry shows a toast and
						// clears the field.
						if (senha.equals("restoredata")){
						
							try {
								// Replaces the database with banco_produmixer.db from the root of
								// external storage; any exception shows the error toast instead.
								banco.importDatabase(Environment.getExternalStorageDirectory()+"/banco_produmixer.db");
								Toast.makeText(getApplicationContext(), "RESTAURAÇÃO DE DADOS CONCLUÍDA!", Toast.LENGTH_LONG).show();
								// After a successful restore, the exit button runs as if tapped,
								// which also saves the network number currently in the field.
								sair.performClick();
							} catch (Exception e1) {
								Toast.makeText(getApplicationContext(), "ERRO NA RESTAURAÇÃO DE DADOS!", Toast.LENGTH_LONG).show();
							}
					}	else {
							Toast.makeText(getApplicationContext(), "SENHA INVÁLIDA!", Toast.LENGTH_LONG).show();
							input.setText("");
					}
				}});

				builder.show();
			}
		});
		
		
		sair = (Button) findViewById(R.id.btn_ajustes_app_sair);
		sair.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			numeroString = numerorede.getText().toString();
			// A blank or non-numeric entry saves nothing, and the screen does not exit.
			try {
				// Parses the field, for example "12" becomes 12, and stores it in row 1; the
				// returned string becomes the prefix of the confirmation toast.
				res = crud.alteraRede(1, Integer.parseInt(numeroString));
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "Erro ao salvar registro!", Toast.LENGTH_LONG).show();
				return;
			}
	    	Toast.makeText(getApplicationContext(), res+" ABRA NOVAMENTE O PRODUMIXER!", Toast.LENGTH_LONG).show();
	    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    	// CLEAR_TOP with EXIT=true sends the user back to the existing MainActivity, which
	    	// then closes the app, matching the "open again" message.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("EXIT", true);
	    	startActivity(intent);
		}});
	}
	
	@Override
	public void onBackPressed() { Toast.makeText(getApplicationContext(), "Pressione 'SAIR' para salvar os ajustes!", Toast.LENGTH_LONG).show();}
	
}
