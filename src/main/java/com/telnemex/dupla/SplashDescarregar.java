/*
 * Shows two halves of the screen and lets the user pick a side by tapping one of them. The tap
 * opens TelaDescarregar with the side as the int extra "lado" and passes "rede" through, then
 * closes this screen.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class SplashDescarregar extends Activity{
	
	LinearLayout ladodireito;
	LinearLayout ladoesquedo;
	/**
	 * Taken from the incoming intent and forwarded untouched.
	 */
	String rede;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_descarregar);
		rede =  getIntent().getStringExtra("rede");
		
		ladodireito = (LinearLayout) findViewById(R.id.ladodireito);
		ladoesquedo = (LinearLayout) findViewById(R.id.ladoesquerdo);
		
		ladodireito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(SplashDescarregar.this, TelaDescarregar.class);
				it.putExtra("rede", rede);
				// The right half sends 1 and the left half sends 0.
				it.putExtra("lado", 1);
				startActivity(it);
				// Finishing after the start means going back from TelaDescarregar skips this
				// screen.
				finish();
			}
		});
		
		ladoesquedo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(SplashDescarregar.this, TelaDescarregar.class);
				it.putExtra("rede", rede);
				it.putExtra("lado", 0);
				startActivity(it);
				finish();
			}
		});
		
	}
	
}
