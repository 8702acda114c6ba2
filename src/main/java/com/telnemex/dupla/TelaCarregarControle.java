/*
 * Runs a remote control screen for a board reached over Wi-Fi by UDP, showing a scale weight
 * against per-item targets from a stored recipe. A Handler timer polls on about every eleventh 20
 * ms tick, and each touch on a control button also sends at once. Both go through atualizaString,
 * which builds a 20-field comma frame from the output flags, sends it and blocks up to 500 ms for
 * one reply, which atualizachegou parses into weight, button states and alarm text. Recipe rows
 * load into lista in onCreate, and the index i, advanced by the recipe button, picks the item
 * whose target calculaPesos sets. The exit button, HOME, leaving the app, battery at 3 or less and
 * twenty failed exchanges in a row each stop the timer, and they differ in whether they also send
 * an all-off frame or drop the Wi-Fi network.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import manipulados.ItemDaReceita;

public class TelaCarregarControle extends Activity {
	Crud crud;
	DatagramPacket send_packet, receivePacket;
	DatagramSocket smart_socket, placa_socket;
	WifiManager wifiManager;
	InetAddress IPAddress;
	AlertDialog alerta;
	WifiInfo w;
	Button sair, bttrocareceita;
	ImageButton btliga, btsobe, btdesce, btavanca, btrecua, btesquerda, btdireita;
	TextView tnomereceita, tpeso, tnomelote, tpesoitem, tnomeitem;
	/**
	 * serverAddress can be overridden by the system property named here, otherwise the literal
	 * default is used; dadoEnviado holds the frame for client() and chegou holds the last reply
	 * text, which is null after a failed exchange.
	 */
	String serverAddress=System.getProperty("placa.endereco","192.168.4.1"),codigolote,codigoreceita,nomelote,nomereceita,numeroanimais,pesoTotal,dadoParaEnvio,dadoEnviado="",chegou="";
	String[] separa;
	/**
	 * Each flag is 0 or 1 and goes, in this order, into fields 3 to 9 of every outgoing frame; the
	 * touch handlers set them, while replies only drive the button visuals and never write these
	 * flags.
	 */
	int ligafresa=0,sobefresa=0,descefresa=0,avancafresa=0,recuafresa=0,deslocaesquerda=0,deslocadireita=0;
	byte[]send_data; byte[]receiveData;
	/**
	 * ciclostimer counts timer ticks between polls, erro counts consecutive failed exchanges and
	 * is reset to 0 by any reply, and i indexes the current recipe item in lista.
	 */
	int ciclostimer=1,erro=0,i=0, rede;
	ArrayList<ItemDaReceita>lista;
	/**
	 * peso_item is the amount to add for the current item, peso_objetivo is the scale reading at
	 * which that item is complete, and peso_restante is their truncated difference from the latest
	 * reading.
	 */
	double kg_animal,peso_item,peso_objetivo, peso_instantaneo;
	int n_animais,peso_restante;
	private Handler handler=new Handler();
	private Runnable runnable=new Runnable(){
		@Override public void run(){
			// The counter starts at 1 and rises by one per tick, so a poll happens on the eleventh
			// tick, about every 220 ms plus the up to 500 ms the exchange can block; a send from a
			// touch resets the counter and so delays the next poll.
			if(ciclostimer>10){
				atualizaString();
				w=wifiManager.getConnectionInfo();
				// This check runs after the reply of the same tick has been parsed, so the warning
				// overwrites the lot line until a later reply with alarm code 0 puts the lot text
				// back.
				if(w.getRssi()<=-75){
					tnomelote.setText("SINAL Wi-Fi FRACO");
					tnomelote.setBackgroundColor(Color.RED);
					tnomelote.setTextColor(Color.WHITE);
				}
				ciclostimer=1;
			}else{
				ciclostimer++;
			}
			// removeCallbacks in client() cannot cancel the run in progress, so after the twentieth
			// failure in a row the timer ends here instead of posting itself again.
			if(erro<20){
				handler.postDelayed(this,20);}
		}
	};

	byte bloqueioSePeso=0;
	int vibra=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_carregar_controle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		registerReceiver(this.mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try{
			crud=new Crud(getBaseContext());}
		catch(IOException e){
			e.printStackTrace();}
		// Lifting every thread policy check lets the blocking UDP calls run on the main thread,
		// where both the timer and the touch listener make them.
		StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		codigoreceita=getIntent().getStringExtra("codigoreceita");
		codigolote=getIntent().getStringExtra("codigolote");
		nomelote=getIntent().getStringExtra("nomelote");
		nomereceita=getIntent().getStringExtra("nomereceita");
		numeroanimais=getIntent().getStringExtra("numeroanimais");
		// rede is the saved Wi-Fi network id that removeDesconecta later removes; a non-numeric
		// extra throws here.
		rede=Integer.parseInt(getIntent().getStringExtra("rede"));		
		Cursor cursorItensReceita=crud.pesquisaTodosItensDaReceita(Integer.parseInt(codigoreceita));
		lista=new ArrayList<ItemDaReceita>();
		try{
			// The do-while reads a row before testing, so the recipe is expected to have at least
			// one item.
			cursorItensReceita.moveToFirst();
			do{ItemDaReceita itens=new ItemDaReceita();
				itens.setId(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id"))));
				itens.setId_receita(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id_receita"))));
				itens.setId_item(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id_item"))));
				itens.setKg(Double.parseDouble(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("kg_por_animal"))));
				lista.add(itens);
			}while(cursorItensReceita.moveToNext());
		}finally{
			cursorItensReceita.close();
		}
		// The first tick runs 50 ms later, and with ciclostimer at 1 the first poll comes about
		// ten ticks after that.
		handler.postDelayed(runnable,50);		
		//COMANDOS DO CONTROLE PARA A INTERFACE
		btliga=(ImageButton)findViewById(R.id.bt_controle_liga);
		btliga.setOnTouchListener(pressionado);
		btsobe=(ImageButton)findViewById(R.id.btn_controle_sobe);
		btsobe.setOnTouchListener(pressionado);
		btdesce=(ImageButton)findViewById(R.id.btn_controle_desce);
		btdesce.setOnTouchListener(pressionado);
		btavanca=(ImageButton)findViewById(R.id.btn_controle_avanca);
		btavanca.setOnTouchListener(pressionado);
		btrecua=(ImageButton)findViewById(R.id.btn_controle_recua);
		btrecua.setOnTouchListener(pressionado);
		btesquerda=(ImageButton)findViewById(R.id.btn_controle_esquerda);
		btesquerda.setOnTouchListener(pressionado);
		btdireita=(ImageButton)findViewById(R.id.btn_controle_direita);
		btdireita.setOnTouchListener(pressionado);
		bttrocareceita=(Button)findViewById(R.id.bt_controle_trocareceita);
		bttrocareceita.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Moving to the next item and clearing bloqueioSePeso makes the next valid reply
				// call calculaPesos, so the new target is measured from whatever the scale reads
				// at that moment.
				i++; bloqueioSePeso=0;
			}
		});
		//carrega a referencia dos textviews do layout
		tnomeitem=(TextView)findViewById(R.id.txt_controle_item);
		tnomelote=(TextView)findViewById(R.id.txt_controle_lote);
		tnomereceita=(TextView)findViewById(R.id.txt_controle_receita);
		tnomelote.setText("LOTE: "+nomelote+" "+numeroanimais+" ANIMAIS");
		tnomereceita.setText("RECEITA: "+nomereceita);
		tpeso=(TextView)findViewById(R.id.txt_peso_controle);
		tpesoitem=(TextView)findViewById(R.id.txt_controle_pesoitem);
		Button btsair=(Button)findViewById(R.id.bt_controle_sair);
		btsair.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// fechaSocket sends the all-off frame before the screen closes; on this path the
				// Wi-Fi network stays configured.
				fechaSocket();
				finish();
				Intent it=new Intent(TelaCarregarControle.this,MainActivity.class);
				it.putExtra("conecta",String.valueOf(1));
			}
		});
	}
	/**
	 * Builds the frame as two header fields, the seven flags, nine zeros, a 1 and a closing
	 * letter, 20 fields in all; with only ligafresa at 1 it reads
	 * 10,10,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C. The reply is handled right after sending, because
	 * client blocks until a datagram arrives or the wait times out.
	 */
	public void atualizaString(){
		ciclostimer=1;
		dadoParaEnvio="";
		dadoParaEnvio="10"+","+"10"+","+ligafresa+","+sobefresa+","+descefresa+","+avancafresa+","+recuafresa+","+deslocaesquerda+","+deslocadireita+","+
				0+","+0+","+0+","+0+","+0+","+0+","+0+","+0+","+0+","+1+","+"C";
		SendData(dadoParaEnvio);
		atualizachegou(chegou);
	}
	/**
	 * A null reply from a timeout is skipped. Only replies whose first two fields are 20 update
	 * the screen: field 2 is the weight, 3 the on state, 4 to 9 the pressed look of the six
	 * movement buttons and 19 the alarm code. A short or non-numeric reply ends in the catch,
	 * keeping whatever was already updated.
	 */
	private void atualizachegou(String recebido){
		separa=null;
		try{
			if(recebido!=null){
				separa=recebido.split(",");
				pesoTotal=separa[2];
				peso_instantaneo=Double.parseDouble(pesoTotal);
				if(separa[0].equals("20")&&separa[1].equals("20")){
					// The target is set once per item, on the first valid reply after the item
					// changes, and bloqueioSePeso holds it there until the recipe button clears
					// it.
					if(bloqueioSePeso==0){
						calculaPesos();
						bloqueioSePeso=1;
					}
					// Worked case: with peso_item 100 and a target of 500, a reading of 490 gives
					// peso_restante 10, which meets the 100/10 threshold. The button switches to
					// the alert background, and on this first crossing vibra latches to 1, the
					// alert sounds and descefresa drops to 0 for the next frame. Going back above
					// the threshold clears vibra.
					peso_restante=(int)(peso_objetivo-peso_instantaneo);
					if(peso_restante<=(peso_item/10)){
						bttrocareceita.setBackgroundResource(R.drawable.redondo_emergencia);
						if(vibra==0){
							chamaVibrar();
							descefresa=0;
							vibra=1;
						}
					}else{bttrocareceita.setBackgroundResource(R.drawable.redondo);
							  vibra=0;}
					bttrocareceita.setText(String.valueOf(peso_restante));
					tpeso.setText(pesoTotal);
					
					if(separa[3].equals("0")){
						btliga.setImageResource(R.drawable.bt_desligado);
					}
					if(separa[3].equals("1")){
						btliga.setImageResource(R.drawable.bt_ligado);
					}
					if(separa[4].equals("1")){
						btsobe.setPressed(true);}
					else{
						btsobe.setPressed(false);}
					if(separa[5].equals("1")){
						btdesce.setPressed(true);
					}else{
						btdesce.setPressed(false);}
					if(separa[6].equals("1")){
						btavanca.setPressed(true);
					}else{
						btavanca.setPressed(false);}
					if(separa[7].equals("1")){
						btrecua.setPressed(true);
					}else{
						btrecua.setPressed(false);}
					if(separa[8].equals("1")){
						btesquerda.setPressed(true);
					}else{
						btesquerda.setPressed(false);}
					if(separa[9].equals("1")){
						btdireita.setPressed(true);
					}else{
						btdireita.setPressed(false);}
					// Codes 1 to 4 each get their own text; any other nonzero code paints the
					// alarm colours but keeps the previous text.
					if(!separa[19].equals("0")){
						tnomelote.setTextColor(Color.WHITE);
						tnomelote.setBackgroundColor(Color.RED);
						//VOLTAGEM BAIXA
						if(separa[19].equals("1")){tnomelote.setText("VOLTAGEM BAIXA!");}
						//VOLTAGEM ALTA
						if(separa[19].equals("2")){tnomelote.setText("VOLTAGEM ALTA!");}
						if(separa[19].equals("3")){tnomelote.setText("ERRO COMUNICAÇÃO![3]");}
						//CURTO NA PLACA
						if(separa[19].equals("4")){tnomelote.setText("CURTO NA PLACA!");}
					}
					if(separa[19].equals("0")){//TUDO NORMAL
						tnomelote.setBackgroundColor(Color.BLACK);
						tnomelote.setTextColor(Color.LTGRAY);
						tnomelote.setText("LOTE: "+nomelote+" "+numeroanimais+" ANIMAIS");
					}
				}else{
					//resposta 999 no index 0 indica erro de comunicação
					if(separa[0].equals("999")){
					tnomelote.setTextColor(Color.WHITE);
					tnomelote.setBackgroundColor(Color.RED);
					tnomelote.setText("ERRO COMUNICAÇÃO![999]");}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Vibrates for one second and plays a tone at full notification volume; the generator is
	 * released on the handler once the 1000 ms tone has run.
	 */
	public void chamaVibrar(){
		Vibrator mVibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        mVibrator.vibrate(1000);
		// The second startTone replaces the first and plays for 1000 ms.
		ToneGenerator tg=new ToneGenerator(AudioManager.STREAM_NOTIFICATION,ToneGenerator.MAX_VOLUME);
        tg.startTone(100);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1000);
        handler.postDelayed(tg::release,1000);
	}
	/**
	 * Worked case: 50 animals at 2.0 kg each give peso_item 100, and with the scale at 400 the
	 * target becomes 500, so each item is counted as weight added on top of the current reading.
	 * When i passes the last item, lista.get throws and the catch marks the recipe finished,
	 * hiding the recipe button and the item weight text.
	 */
	public void calculaPesos(){
		try{
			kg_animal=lista.get(i).getKg();
			n_animais=Integer.parseInt(numeroanimais);
			peso_item=n_animais*kg_animal;
			peso_objetivo=(peso_item+peso_instantaneo);
			String nome=crud.pesquisaItemRetornaNome((int)lista.get(i).getId_item());
			tnomeitem.setText(nome);
		}catch(IndexOutOfBoundsException ex){
			Toast.makeText(getApplicationContext(),"Carregamento dos itens finalizado.",Toast.LENGTH_SHORT).show();
			tnomeitem.setText("RECEITA CONCLUÍDA");
			bttrocareceita.setVisibility(View.INVISIBLE);
			tpesoitem.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Removing the timer callback first keeps a queued poll from following the all-off frame,
	 * which uses the atualizaString layout with every flag at 0; errors from sending or closing
	 * are only logged.
	 */
	private void fechaSocket(){
		try{
			handler.removeCallbacks(runnable);
			//FECHAR TODOS OS RELES
			SendData("10,10,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C");
			smart_socket.close();
			placa_socket.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only stores the frame where client reads it and logs any IOException.
	 */
	private void SendData(String data){
		dadoEnviado=data;
		try{
			client();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Frames go out from local port 5554 to the same port on the board, and replies are awaited on
	 * local port 6554; each exchange opens and closes its own sockets.
	 */
	int portasmart=5554;
	int portaplaca=6554;
	private void client() throws IOException{
		// Clearing chegou first means a timeout or error leaves it null, which atualizachegou
		// ignores.
		chegou=null;
		try{
			smart_socket=new DatagramSocket(portasmart);
			IPAddress=InetAddress.getByName(serverAddress);
			smart_socket.setReuseAddress(true);
			send_data=dadoEnviado.getBytes();
			send_packet=new DatagramPacket(send_data,dadoEnviado.length(),IPAddress,portasmart);
			smart_socket.send(send_packet);
			smart_socket.close();
			receiveData=new byte[64];
			receivePacket=new DatagramPacket(receiveData,receiveData.length);
			placa_socket=new DatagramSocket(portaplaca);
			// The receive waits at most 500 ms, so one exchange can block its caller that long;
			// only the first datagram is read, into 64 bytes, so a longer reply is cut there.
			placa_socket.setSoTimeout(500);
			placa_socket.receive(receivePacket);
			if(receivePacket!=null){
				chegou=new String(receivePacket.getData());
			}
			dadoEnviado=null;receiveData=null;
			placa_socket.close();
			// Any successful reply resets the failure count, so only twenty failures in a row end
			// the session.
			erro=0;
		}catch(Exception e){
			erro++;
			// On the twentieth failure the timer stops, the Wi-Fi network is removed and a dialog
			// is shown whose OK ends the process with status 4; later failures from touches only
			// count and log.
			if(erro==20){
				handler.removeCallbacks(runnable);
				if(placa_socket!=null){
					placa_socket.close();}
				removeDesconecta();
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("Atenção")
				.setMessage("ENCERRADO POR FALHA NA COMUNICAÇÃO! VERIFIQUE A PLACA OU DIMINUA SUA DISTÂNCIA DA PRODUMIXER E REINICIE O APLICATIVO.")
				.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						finish();
						System.exit(4);
						dialog.dismiss();
					}
				});
				alerta=builder.create();
				alerta.show();
			}
			try{
				smart_socket.close();
				placa_socket.close();
			}catch(Exception r){
				r.printStackTrace();}
			android.util.Log.d("TIME OUT"," = "+erro);
			e.printStackTrace();
		}
	}
	/**
	 * Back is consumed without calling the superclass, so it never closes the screen and a toast
	 * points to the exit button instead.
	 */
	public void onBackPressed(){
		Toast.makeText(this, "Pressione 'SAIR' para encerrar. ",Toast.LENGTH_SHORT).show();
	}
	/**
	 * Disconnects and then removes the network whose id came in the rede extra.
	 */
	private void removeDesconecta(){
		wifiManager.disconnect();
		wifiManager.removeNetwork(rede);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// HOME and POWER both shut the outputs off, drop the Wi-Fi network and close the screen.
		if(keyCode==KeyEvent.KEYCODE_HOME){//roda o método ao pressionar o botão HOME
			fechaSocket();
			removeDesconecta();
			finish();
		}else if(keyCode==KeyEvent.KEYCODE_POWER){//roda o método ao pressionar o botão BOTÃO POWER
				fechaSocket();
				removeDesconecta();
				finish();
				return super.onKeyDown(keyCode,event);
		}
		return super.onKeyDown(keyCode,event);
	}
	/**
	 * HOME never reaches onKeyDown, so leaving by HOME (or the recent-apps key) does here what
	 * that branch is for: all outputs off, the Wi-Fi network dropped and the screen closed.
	 */
	@Override
	protected void onUserLeaveHint(){
		fechaSocket();
		removeDesconecta();
		finish();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBatInfoReceiver);
	}
	/**
	 * Movement buttons send their flag at 1 on press and at 0 on release or cancel, each right
	 * away through atualizaString. Opposite pairs lock each other out: avanca and recua, esquerda
	 * and direita, and desce while sobe is held. A refused press returns false, so the view gets
	 * no further events of that gesture. Every movement press except desce also clears descefresa.
	 */
	private View.OnTouchListener pressionado=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent event){
			switch(v.getId()){
				case R.id.bt_controle_liga:
					if(event.getAction()==MotionEvent.ACTION_DOWN){
							// Each press toggles ligafresa, and switching it off also clears
							// descefresa.
							if(ligafresa==0){
								ligafresa=1;
							}else if(ligafresa==1){
								ligafresa=0;
								descefresa=0;
								}
							atualizaString();
							return true;
					}
					break;
				case R.id.btn_controle_sobe://DIREÇÃO SOBE
					if(event.getAction()==MotionEvent.ACTION_DOWN){
							sobefresa=1;
							descefresa=0;
							atualizaString();
							return true;
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						sobefresa=0;
						atualizaString();
						return true;
					}
					break;
				case R.id.btn_controle_desce://DIREÇÃO DESCE
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						if(sobefresa!=1){//comandos bloqueados
							descefresa=1;
							atualizaString();
							return true;
						}
						break;
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						//envia zero somente se a fresa estiver DESLIGADA
							if(ligafresa==0||vibra==1){//nao vai soltar o bt DESCE se a fresa estiver ligada
								// Otherwise desce stays at 1 after release until another movement
								// press, switching liga off or the target alert clears it.
								descefresa=0;
								atualizaString();
								return true;}
					}
					break;
				case R.id.btn_controle_avanca:
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						if(recuafresa!=1){
							avancafresa=1;
							descefresa=0;
							atualizaString();
							return true;
						}
						break;
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						avancafresa=0;
						atualizaString();
						return true;
					}
					break;
				case R.id.btn_controle_esquerda:
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						if(deslocadireita!=1){
							deslocaesquerda=1;
							descefresa=0;
							atualizaString();
							return true;
						}
						break;
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						deslocaesquerda=0;
						atualizaString();
						return true;
					}
					break;
				case R.id.btn_controle_direita:
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						if(deslocaesquerda!=1){
							deslocadireita=1;
							descefresa=0;
							atualizaString();
							return true;
						}
						break;
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						deslocadireita=0;
						atualizaString();
						return true;
					}
					break;
				case R.id.btn_controle_recua:
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						if(avancafresa!=1){
							recuafresa=1;
							descefresa=0;
							atualizaString();
							return true;
						}
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						recuafresa=0;
						atualizaString();
						return true;
					}
			}
			return false;
		}
	};
	/**
	 * The battery broadcast is sticky, so registering in onCreate delivers the current level at
	 * once. At 3 or less the outputs are shut off and the network dropped before the dialog. 4 to
	 * 9 dim to 40, 10 does the same and also vibrates, 20 sets 80, 21 to 50 set 120, 51 to 70 set
	 * 190 and 71 to 100 set 255, while 11 to 19 leave brightness alone. A missing level extra
	 * reads as 0 and takes the shutdown branch.
	 */
	private BroadcastReceiver mBatInfoReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0,Intent intent){
			try{				
				int level=intent.getIntExtra("level",0);
				if(level<=3){//ENCERRA O APP SE A BATERIA ESTIVER COM 3% OU MENOS
					fechaSocket();
					removeDesconecta();
					chamaVibrar();
					AlertDialog.Builder builder=new AlertDialog.Builder(TelaCarregarControle.this);
					builder.setTitle("Atenção")
					.setMessage("ENCERRADO DEVIDO AO NÍVEL DE BATERIA MENOR QUE 3%!")
					.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
						finish();
					}});
					alerta=builder.create();
					alerta.show();
				}else if(level<10){
					Toast.makeText(TelaCarregarControle.this,"ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%! SERÁ ENCERRADO COM 3%!",Toast.LENGTH_LONG).show();
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,40);
				}else if(level==10){
					Toast.makeText(TelaCarregarControle.this,"ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%! SERÁ ENCERRADO COM 3%!",Toast.LENGTH_LONG).show();
					chamaVibrar();
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,40);
				}else if(level==20){
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,80);
					Toast.makeText(TelaCarregarControle.this,"ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%!",Toast.LENGTH_LONG).show();
				}else if(level<=50&&level>20){
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,120);
				}else if(level<=70&&level>50){
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,190);
				}else if(level<=100&&level>70){
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,255);
				}
				// Whatever branch ran, brightness mode is set to manual and the stored system
				// value is applied to this window as a fraction, e.g. 120 gives 120/255, about
				// 0.47; any failure here, including a refused settings write, is dropped silently.
				Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				int br=Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.screenBrightness=br/255f;
				getWindow().setAttributes(lp);
			}catch(Exception ex){}
		}
	};
}
