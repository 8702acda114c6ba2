/*
 * Settings menu whose visible buttons depend on the "toque" extra. A value of 0 shows the items,
 * lots, recipes and status buttons. Any other number shows app settings and scale calibration.
 * Each visible button opens its screen on top of this one, and the exit button closes the menu.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class TelaAjustes extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_ajustes);
		
		Button btitem = (Button) findViewById(R.id.btn_menu_itens);
		Button btlote = (Button) findViewById(R.id.btn_menu_lotes);
		Button btreceita = (Button) findViewById(R.id.btn_menu_receitas);
		Button ajustesapp = (Button) findViewById(R.id.btn_menu_ajustes_app);
		Button calibra = (Button) findViewById(R.id.btn_menu_ajustes_calibra);
		Button btstatus = (Button) findViewById(R.id.btn_menu_status);
		
		// The caller must send "toque" as a decimal string, because Integer.parseInt rejects null
		// or non-numeric text.
		String toque = getIntent().getStringExtra("toque");
		
		// Hidden buttons take no space and cannot be tapped, so their listeners below never fire
		// in the other mode.
		if (Integer.parseInt(toque)==0){
			ajustesapp.setVisibility(View.GONE);
			calibra.setVisibility(View.GONE);
		} else {
			btstatus.setVisibility(View.GONE);
			btitem.setVisibility(View.GONE);
			btlote.setVisibility(View.GONE);
			btreceita.setVisibility(View.GONE);
		}
		
		
		btitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(TelaAjustes.this, TelaItens.class);
				startActivity(it);
			}
		});
		
		btlote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(TelaAjustes.this, TelaLotes.class);
				startActivity(it);
			}
		});
		
		btreceita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(TelaAjustes.this, TelaReceitas.class);
				startActivity(it);
			}
		});
		
		ajustesapp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TelaAjustes.this, TelaAjustesApp.class);
				startActivity(it);
			}
		});
		
		// Scale calibration opens only on a long press
		calibra.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent it = new Intent(TelaAjustes.this, AjusteBalanca.class);
				startActivity(it);
				return true;
			}
		});
		
		// A short tap only shows the hint. Because the long-click listener returns true, a long
		// press consumes the touch and this handler does not also run.
		calibra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Para AJUSTE DE BALANÇA mantenha o botão pressionado.", Toast.LENGTH_SHORT).show();
			}
		});
		
		btstatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TelaAjustes.this, TelaStatus.class);
				startActivity(it);
			}
		});
		
		// Closes the menu and returns to the screen that opened it.
		Button btsair = (Button) findViewById(R.id.btn_menu_sair);
		btsair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			finish();
		}});
	}
}
