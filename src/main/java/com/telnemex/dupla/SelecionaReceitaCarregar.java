/*
 * Lets the user pick a lot and a recipe from two spinners filled from the database, lists the
 * chosen recipe's items with their kg per animal, and then opens one of two loading screens. The
 * spinner listeners store the selected names and their looked-up ids in fields, and the recipe
 * listener also reloads the item list. The start button asks for an operation mode in a dialog and
 * forwards those fields, the "rede" value and the lot's animal count as extras. It only moves on
 * when the item list has at least one row.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelecionaReceitaCarregar extends Activity{
	
	Crud crud;
	ConnectivityManager connectivityManager;
	/**
	 * Received from the caller as the "rede" extra and handed on unchanged to the next screen.
	 */
	String rede;
	/**
	 * Display names taken from column 1 of the lot and recipe cursors, in cursor order, so a
	 * spinner position matches a list index.
	 */
	private List<String> nomelotes = new ArrayList<String>();
	private List<String> nomereceitas = new ArrayList<String>();
	
	private Spinner spinReceitas;
	private Spinner	spinlotes;
	AlertDialog alerta; 
	
	/**
	 * Filled by the spinner listeners and read by the mode dialog when building the extras.
	 */
	String nome_receita, nome_lote;
	ListView lista;
	/**
	 * Looked up by name through crud; sent as strings in the extras and narrowed to int for the
	 * follow-up queries.
	 */
	long id_lote, id_receita;
	
	/**
	 * Kept as a field so atualizaLista can close the cursor it replaces.
	 */
	Cursor cursorlista;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seleciona_receita_carregar);
		rede =  getIntent().getStringExtra("rede");
		
		spinlotes = (Spinner) findViewById(R.id.spinner_selecionar_lote);
	    spinReceitas = (Spinner) findViewById(R.id.spinner_seleciona_receita);
	    lista = (ListView) findViewById(R.id.lista_seleciona_receita);
		
	    try {crud = new Crud(getBaseContext());}
		catch (IOException e1) {e1.printStackTrace();}

		
		Cursor cursorlotes = crud.pesquisaLote();
		
		// moveToFirst returns false on an empty result, so no lots leaves the list and the spinner
		// empty and the listener never fires.
		if (cursorlotes.moveToFirst()){
			do {nomelotes.add(cursorlotes.getString(1));} 
			while (cursorlotes.moveToNext());
		}
		cursorlotes.close();
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, nomelotes);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinlotes.setAdapter(adapter2);
		// Android also reports the initial selection once the adapter is set, so with at least one
		// lot the name and id fields are filled without a user tap.
		spinlotes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				nome_lote = parent.getItemAtPosition(position).toString();
				id_lote = crud.pesquisaLote(nome_lote);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		
		Cursor cursorrceitas = crud.pesquisaReceita();
		
		if (cursorrceitas.moveToFirst()){
			do {nomereceitas.add(cursorrceitas.getString(1));} 
			while (cursorrceitas.moveToNext());
		}
		cursorrceitas.close();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, nomereceitas);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinReceitas.setAdapter(adapter);
		spinReceitas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				nome_receita = parent.getItemAtPosition(position).toString();
				id_receita = crud.pesquisaReceita(nome_receita);
				// Each recipe change rebuilds the item list, whose row count the start button
				// checks.
				atualizaLista((int) id_receita);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		Button iniciar =  (Button) findViewById(R.id.btn_seleciona_iniciar);
		iniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectivityManager = (ConnectivityManager) 
						getSystemService(CONNECTIVITY_SERVICE);
				
				// The negative button opens TelaCarregarControle and the positive button opens
				// TelaCarregar; both build the same extras.
				AlertDialog.Builder builder = new AlertDialog.Builder(SelecionaReceitaCarregar.this);
		    	builder.setTitle("Atenção")
		    	.setMessage("Escolha um modo de operação:")
		    	.setNegativeButton("MODO CONTROLE", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		dialog.dismiss();
		    	
		    	// Row count from the adapter set in atualizaLista; a recipe with no items shows a
		    	// toast and stays here.
		    	if (lista.getCount() > 0){
		    		try {
		    		Intent it = new Intent(SelecionaReceitaCarregar.this,TelaCarregarControle.class);
		    		it.putExtra("codigolote", String.valueOf(id_lote));
		       		it.putExtra("codigoreceita", String.valueOf(id_receita));
		    		it.putExtra("nomelote", nome_lote);
		    		it.putExtra("nomereceita", nome_receita);
		    		it.putExtra("rede", rede);
		    		// Column 2 of the lot row is sent as "numeroanimais", read as a string like
		    		// the other extras.
		    		Cursor lote = crud.pesquisaLote((int) id_lote);
		    		it.putExtra("numeroanimais", lote.getString(2));
		    		lote.close();
		    		// Finishing before starting the next screen takes this screen off the back
		    		// stack. Any exception during the lookup shows its message in a toast and
		    		// keeps the user here.
		    		finish();
		    		startActivity(it);
		    		} catch (Exception e) {
		    			Toast.makeText(SelecionaReceitaCarregar.this, "NÃO FOI POSSÍVEL CARREGAR! "+e.getMessage(), Toast.LENGTH_SHORT).show();
		    		}
		    		}  else {
			    		Toast.makeText(SelecionaReceitaCarregar.this, "NÃO HÁ ITENS INSERIDOS NA RECEITA!", Toast.LENGTH_SHORT).show();
			    	}
		    	}
		    	})
		    	.setPositiveButton("MODO NORMAL", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		dialog.dismiss();
		    		
		    		if (lista.getCount() > 0){
			    		try {
			    		Intent it = new Intent(SelecionaReceitaCarregar.this,TelaCarregar.class);
			    		it.putExtra("codigolote", String.valueOf(id_lote));
			       		it.putExtra("codigoreceita", String.valueOf(id_receita));
			    		it.putExtra("nomelote", nome_lote);
			    		it.putExtra("nomereceita", nome_receita);
			    		it.putExtra("rede", rede);
			    		Cursor lote = crud.pesquisaLote((int) id_lote);
			    		it.putExtra("numeroanimais", lote.getString(2));
			    		lote.close();
			    		finish();
			    		startActivity(it);
			    		} catch (Exception e) {
			    			Toast.makeText(SelecionaReceitaCarregar.this, "NÃO FOI POSSÍVEL CARREGAR! "+e.getMessage(), Toast.LENGTH_SHORT).show();
			    		}
			    		}  else {
				    		Toast.makeText(SelecionaReceitaCarregar.this, "NÃO HÁ ITENS INSERIDOS NA RECEITA!", Toast.LENGTH_SHORT).show();
				    	}
		    		
					} 
		    		
		    	});
		    	alerta = builder.create();
		    	alerta.show();
			}
		});
		
		Button sair = (Button) findViewById(R.id.btn_seleciona_sair);
		sair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Closes the previous item cursor, queries the items of the given recipe and binds the "nome"
	 * and "kg_por_animal" columns to the two text views of each row. SimpleCursorAdapter needs the
	 * cursor to include an _id column.
	 */
	public void atualizaLista(int receita){
		if (cursorlista != null){
			cursorlista.close();
		}
		cursorlista = crud.pesquisaCriaReceita(receita);
		// Column order must match the order of the view ids in the adapter call below.
		String[] camposLista = new String[] {"nome","kg_por_animal"};
		
		SimpleCursorAdapter adapterlista = new SimpleCursorAdapter (getBaseContext(), R.layout.layout_criareceitas, cursorlista, camposLista, new int[] {R.id.txt_lista_receitas_item_item,R.id.txt_lista_receitas_item_kg},0);
		lista.setAdapter(adapterlista);
	}
}
