/*
 * Runs a touch control screen that drives a board over UDP while guiding a recipe's items by
 * weight. A main-thread Handler timer and the button touch listener both call atualizaString,
 * which packs the button flags into a comma-separated command, sends it, waits for the board's
 * reply and hands it to atualizachegou. That method reads the scale weight, mirrors the board's
 * output states on the buttons and shows its error codes. Recipe items load once from the database
 * in onCreate, and the shared index i picks the item whose target weight calculaPesos computes.
 * Twenty failed exchanges in a row, a battery level at or below 3, or leaving the screen zero the
 * outputs and drop the Wi-Fi network.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import manipulados.ItemDaReceita;

public class TelaCarregar extends Activity {

    /**
     * Board address, read from the system property when set, otherwise the fixed default.
     */
    String serverAddress = System.getProperty("placa.endereco", "192.168.4.1");
    WifiInfo w;
    WifiManager wifiManager;

    InetAddress IPAddress;
    DatagramSocket smart_socket;
    DatagramSocket placa_socket;
    DatagramPacket send_packet;
    DatagramPacket receivePacket;
    byte[] send_data;
    byte[] receiveData;

    Button btliga;
    Button btdesliga;
    Button btsobe;
    Button btdesce;
    Button btavanca;
    Button btrecua;
    Button btesquerda;
    Button btdireita;

    Button btpesoitem;
    TextView tpesoitem;
    TextView tnomeitem;

    TextView terro;
    TextView tpeso;
    TextView tnomelote;
    TextView tnomereceita;

    String pesoTotal;
    String[] separa;
    String str = "";
    String chegou = "";
    String dadoParaEnvio;

    /**
     * Each flag from ligafresa to deslocadireita is 0 or 1 and is sent as-is as one field of the
     * command built in atualizaString.
     */
    int ligafresa = 0;
    int sobefresa = 0;
    int descefresa = 0;
    int avancafresa = 0;
    int recuafresa = 0;
    int deslocaesquerda = 0;
    int deslocadireita = 0;
    /**
     * Counts 20 ms timer ticks; a periodic send happens once it passes 10.
     */
    int ciclostimer = 1;
    /**
     * Consecutive failed exchanges; client resets it to 0 on any reply, so only an unbroken run of
     * failures reaches 20.
     */
    int erro = 0;
    /**
     * Index into lista of the item being loaded; only the item button's click advances it.
     */
    int i = 0;

    private Handler handler = new Handler();

    /**
     * Resetting ciclostimer here means a send triggered by a touch also pushes the next periodic
     * send a full cycle back. Because client sets chegou to null before trying, a timed-out
     * exchange passes null on and the screen keeps its last values.
     */
    public void atualizaString() {
        ciclostimer = 1;
        dadoParaEnvio = "";

        // Layout: the header pair 10,10, then the seven flags in a fixed order, nine zero fields,
        // then 1 and the terminator C. With only ligafresa and sobefresa set, this gives
        // 10,10,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C.
        dadoParaEnvio = "10,10,"
                + ligafresa + "," + sobefresa + "," + descefresa + "," + avancafresa + "," + recuafresa + ","
                + deslocaesquerda + "," + deslocadireita + ",0,0,0,0,0,0,0,0,0,1,C";

        SendData(dadoParaEnvio);
        atualizachegou(chegou);
    }

    /**
     * Ticks every 20 ms on the main thread. Counting from 1, it sends on the eleventh tick, so
     * there are about 220 ms between sends plus the time each exchange blocks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (ciclostimer > 10) {
                atualizaString();
                w = wifiManager.getConnectionInfo();
                // A reading of -75 dBm or lower sets the warning. Nothing here clears it; the next
                // reply that has error code 0 overwrites the text.
                if (w.getRssi() <= -75) {
                    terro.setText("SINAL Wi-Fi FRACO");
                    terro.setBackgroundColor(Color.RED);
                    terro.setTextColor(Color.WHITE);
                }

                ciclostimer = 1;
            } else {
                ciclostimer++;
            }
            // removeCallbacks in client() cannot cancel the run in progress, so after the
            // twentieth failure in a row the timer ends here instead of posting itself again.
            if (erro < 20) {
                handler.postDelayed(this, 20);
            }
        }
    };

    /**
     * Only replies whose first two fields are 20 and 20 update the screen; a reply starting with
     * 999 only shows a communication error. Any parse or index failure is caught and printed,
     * leaving the screen as it was.
     */
    private void atualizachegou(String str) {
        separa = null;

        try {
            if (str != null) {
                separa = str.split(",");

                pesoTotal = separa[2];
                // Parsing the weight before the header check matters: calculaPesos below reads
                // peso_instantaneo, so each item's target is based on this reading.
                peso_instantaneo = Double.parseDouble(pesoTotal);

                if (separa[0].equals("20") && (separa[1].equals("20"))) {

                    // The latch makes the target be computed once per item, on the first valid
                    // reply after the item button clears it.
                    if (bloqueioSePeso == 0) {
                        calculaPesos();
                        bloqueioSePeso = 1;
                    }

                    // Example: target 450 and a reading of 380 give 70 kg left, shown on the item
                    // button.
                    peso_restante = (int) (peso_objetivo - peso_instantaneo);

                    // With peso_item 100, the alarm starts at 10 kg left or less. vibra makes it
                    // fire once per crossing, and clearing descefresa stops that output on the
                    // next send.
                    if (peso_restante <= peso_item / 10) {
                        btpesoitem.setBackgroundResource(R.drawable.redondo_emergencia);
                        if (vibra == 0) {
                            chamaVibrar();
                            descefresa = 0;
                            vibra = 1;
                        }
                    } else {
                        btpesoitem.setBackgroundResource(R.drawable.redondo);
                        vibra = 0;
                    }

                    btpesoitem.setText(String.valueOf(peso_restante));
                    tpeso.setText(pesoTotal);

                    // Field 3 is the board's reported on state; any value other than 0 or 1 leaves
                    // both buttons as they were. The pressed look follows the board, not the
                    // finger.
                    if (separa[3].equals("0")) {
                        btdesliga.setPressed(true);
                        btliga.setPressed(false);
                    }
                    if (separa[3].equals("1")) {
                        btliga.setPressed(true);
                        btdesliga.setPressed(false);
                    }
                    if (separa[4].equals("1")) {
                        btsobe.setPressed(true);
                    } else {
                        btsobe.setPressed(false);
                    }
                    if (separa[5].equals("1")) {
                        btdesce.setPressed(true);
                    } else {
                        btdesce.setPressed(false);
                    }
                    if (separa[6].equals("1")) {
                        btavanca.setPressed(true);
                    } else {
                        btavanca.setPressed(false);
                    }
                    if (separa[7].equals("1")) {
                        btrecua.setPressed(true);
                    } else {
                        btrecua.setPressed(false);
                    }
                    if (separa[8].equals("1")) {
                        btesquerda.setPressed(true);
                    } else {
                        btesquerda.setPressed(false);
                    }
                    if (separa[9].equals("1")) {
                        btdireita.setPressed(true);
                    } else {
                        btdireita.setPressed(false);
                    }
                    // Field 19 is the board's error code. A nonzero code outside 1 to 4 still
                    // turns the bar red but keeps its previous text.
                    if (!separa[19].equals("0")) {
                        terro.setTextColor(Color.WHITE);
                        terro.setBackgroundColor(Color.RED);
                        if (separa[19].equals("1")) {
                            terro.setText("VOLTAGEM BAIXA!");
                        }
                        if (separa[19].equals("2")) {
                            terro.setText("VOLTAGEM ALTA!");
                        }
                        if (separa[19].equals("3")) {
                            terro.setText("ERRO COMUNICAÇÃO![3]");
                        }
                        if (separa[19].equals("4")) {
                            terro.setText("CURTO NA PLACA!");
                        }
                    }

                    if (separa[19].equals("0")) {
                        terro.setBackgroundColor(Color.BLACK);
                        terro.setTextColor(Color.LTGRAY);
                        terro.setText("COMANDOS FRESA");
                    }

                } else if (separa[0].equals("999")) {
                    terro.setTextColor(Color.WHITE);
                    terro.setBackgroundColor(Color.RED);
                    terro.setText("ERRO COMUNICAÇÃO![999]");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each handled event updates the flag and sends it right away instead of waiting for the
     * timer. Opposite moves lock each other out: a press is ignored while its opposite flag is 1,
     * and most move presses also clear descefresa.
     */
    private View.OnTouchListener pressionado = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent evento) {

            switch (view.getId()) {
                case R.id.btn_car_liga:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        ligafresa = 1;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_desliga:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        ligafresa = 0;
                        descefresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_sobe:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        sobefresa = 1;
                        descefresa = 0;
                        atualizaString();
                        return true;
                    }
                    if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                        sobefresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_desce:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        // A lowering press made while raising is active breaks out of the switch,
                        // returns false and sends nothing.
                        if (sobefresa != 1) {
                            descefresa = 1;
                            atualizaString();
                            return true;
                        }
                        break;
                    }
                    // Releasing the lowering button clears it only while the output is off or the
                    // weight alarm has fired; otherwise descefresa stays 1 after the finger lifts.
                    if (ligafresa == 0 || vibra == 1) {
                        if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                    }
                    break;
                case R.id.btn_car_avanca:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        if (recuafresa != 1) {
                            avancafresa = 1;
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                        break;
                    }
                    if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                        avancafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_recua:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        if (avancafresa != 1) {
                            recuafresa = 1;
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                        break;
                    }
                    if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                        recuafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_esquerda:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        if (deslocadireita != 1) {
                            deslocaesquerda = 1;
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                        break;
                    }
                    if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                        deslocaesquerda = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_direita:
                    if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                        if (deslocaesquerda != 1) {
                            deslocadireita = 1;
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                    } else if (evento.getAction() == MotionEvent.ACTION_UP || evento.getAction() == MotionEvent.ACTION_CANCEL) {
                        deslocadireita = 0;
                        atualizaString();
                        return true;
                    }
                default:
                    return false;
            }
            return false;
        }
    };

    //***********************************COMUNICAÇÃO***************************************//
    private void SendData(String data) {
        str = data;
        try {
            client();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local port bound for sending, also used as the board's destination port; replies are awaited
     * on portaplaca.
     */
    int portasmart = 5554;
    int portaplaca = 6554;

    /**
     * Each call binds, uses and closes both sockets, so the fixed ports are free for the next
     * exchange. It runs on the main thread and blocks for up to 500 ms while waiting for a reply.
     */
    private void client() throws IOException {
        chegou = null;

        try {
            smart_socket = new DatagramSocket(portasmart);
            IPAddress = InetAddress.getByName(serverAddress);
            smart_socket.setReuseAddress(true);
            send_data = str.getBytes();
            // The length is str.length(); the commands built here are plain ASCII, so it matches
            // the byte count.
            send_packet = new DatagramPacket(send_data, str.length(), IPAddress, portasmart);
            smart_socket.send(send_packet);
            smart_socket.close();

            receiveData = new byte[64];
            receivePacket = new DatagramPacket(receiveData, receiveData.length);

            placa_socket = new DatagramSocket(portaplaca);
            placa_socket.setSoTimeout(500);
            placa_socket.receive(receivePacket);

            if (receivePacket != null) {
                // The 64-byte buffer is converted whole, so any bytes after the reply end up in
                // the last split field, not in fields 0 to 19.
                chegou = new String(receivePacket.getData());
            }

            str = null;
            receiveData = null;
            placa_socket.close();
            erro = 0;

        } catch (Exception e) {
            erro++;

            // Only the twentieth failure in a row shuts down; later failures from touch sends keep
            // counting without showing the dialog again.
            if (erro == 20) {

                handler.removeCallbacks(runnable);
                if (placa_socket != null) {
                    placa_socket.close();
                }
                removeDesconecta();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção")
                        .setMessage("ENCERRADO POR FALHA NA COMUNICAÇÃO! VERIFIQUE A PLACA OU DIMINUA SUA DISTÂNCIA DA PRODUMIXER E REINICIE O APLICATIVO.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TelaCarregar.this.finish();
                                // Ends the process after the screen is closed, so pressing OK
                                // leaves no state behind.
                                System.exit(4);
                                dialog.dismiss();
                            }
                        });
                alerta = builder.create();
                alerta.show();
            }

            // Closing here frees the fixed ports after a timeout; a socket that was never created
            // throws, and that is caught.
            try {
                smart_socket.close();
                placa_socket.close();
            } catch (Exception r) {
                r.printStackTrace();
            }
            Log.d("TIME OUT", " = " + erro);
            e.printStackTrace();
        }
    }
    //**************************************************************************************//

    Crud crud;

    String codigoreceita;
    String codigolote;
    String nomelote;
    String nomereceita;
    String numeroanimais;

    ArrayList<ItemDaReceita> lista;

    int peso_restante;
    double peso_item;
    double peso_objetivo;
    double peso_instantaneo;
    double kg_animal;
    int n_animais;

    AlertDialog alerta;

    int rede;

    byte bloqueioSePeso = 0;
    int vibra = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_carregar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // level right after registering.
        this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));



        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        codigoreceita = getIntent().getStringExtra("codigoreceita");
        codigolote = getIntent().getStringExtra("codigolote");
        nomelote = getIntent().getStringExtra("nomelote");
        nomereceita = getIntent().getStringExtra("nomereceita");
        numeroanimais = getIntent().getStringExtra("numeroanimais");
        // Network id that removeDesconecta removes when the screen shuts down.
        rede = Integer.parseInt(getIntent().getStringExtra("rede"));



        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rows of the recipe's items; each becomes an ItemDaReceita in lista in row order, and
        // that order is the order in which i walks the items.
        Cursor cursorItensReceita = crud.pesquisaTodosItensDaReceita(Integer.parseInt(codigoreceita));

        lista = new ArrayList<>();

        try {
            cursorItensReceita.moveToFirst();

            do {
                ItemDaReceita itens = new ItemDaReceita();
                itens.setId(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id"))));
                itens.setId_receita(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id_receita"))));
                itens.setId_item(Long.parseLong(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("_id_item"))));
                itens.setKg(Double.parseDouble(cursorItensReceita.getString(cursorItensReceita.getColumnIndex("kg_por_animal"))));
                lista.add(itens);

            } while (cursorItensReceita.moveToNext());
        } finally {
            // The finally block closes the cursor even when a row fails to parse.
            cursorItensReceita.close();
        }

        // Lifting the thread policy lets client do socket I/O on the main thread, where the timer
        // and touch listener call it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The first tick runs on this same main thread after onCreate returns, so the views looked
        // up below are in place before atualizachegou uses them.
        handler.postDelayed(runnable, 50);

        btliga = (Button) findViewById(R.id.btn_car_liga);
        btliga.setOnTouchListener(pressionado);
        btdesliga = (Button) findViewById(R.id.btn_car_desliga);
        btdesliga.setOnTouchListener(pressionado);
        btsobe = (Button) findViewById(R.id.btn_car_sobe);
        btsobe.setOnTouchListener(pressionado);
        btdesce = (Button) findViewById(R.id.btn_car_desce);
        btdesce.setOnTouchListener(pressionado);
        btavanca = (Button) findViewById(R.id.btn_car_avanca);
        btavanca.setOnTouchListener(pressionado);
        btrecua = (Button) findViewById(R.id.btn_car_recua);
        btrecua.setOnTouchListener(pressionado);
        btesquerda = (Button) findViewById(R.id.btn_car_esquerda);
        btesquerda.setOnTouchListener(pressionado);
        btdireita = (Button) findViewById(R.id.btn_car_direita);
        btdireita.setOnTouchListener(pressionado);

        terro = (TextView) findViewById(R.id.txt_carregar_erro);

        tpeso = (TextView) findViewById(R.id.txt_peso_carregar);
        tnomelote = (TextView) findViewById(R.id.txt_nome_lote);
        tnomereceita = (TextView) findViewById(R.id.txt_nome_receita);

        tpesoitem = (TextView) findViewById(R.id.txt_peso_item);
        btpesoitem = (Button) findViewById(R.id.btn_peso_item);
        tnomeitem = (TextView) findViewById(R.id.txt_nome_item);

        tnomelote.setText("LOTE: " + nomelote + " " + numeroanimais + " ANIMAIS");
        tnomereceita.setText("RECEITA: " + nomereceita);

        // Moves to the next item and clears the latch, so the next valid reply computes its target
        // from the weight then on the scale.
        btpesoitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i++;
                bloqueioSePeso = 0;
            }
        });

        Button btsair = (Button)findViewById(R.id.btn_carregar_sair);
        btsair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Zeroes the outputs before the screen closes.
                fechaSocket();
                finish();

                Intent it = new Intent(TelaCarregar.this,MainActivity.class);
                it.putExtra("conecta",String.valueOf(1));
            }
        });
    }

    /**
     * Gives one second of vibration and a one-second tone. Releasing the generator after that
     * delay frees its resources without cutting the tone short.
     */
    public void chamaVibrar(){
        Vibrator vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrador.vibrate(1000);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tg.startTone(100);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
        handler.postDelayed(tg::release, 1000);
    }

    /**
     * Target for the current item is its kg per animal times the animal count, added to the
     * current reading. Example: 2.5 kg, 40 animals and a reading of 350 give peso_item 100 and
     * peso_objetivo 450.
     */
    public void calculaPesos(){

        try{
            kg_animal = lista.get(i).getKg();
            n_animais = Integer.parseInt(numeroanimais);
            peso_item = n_animais * kg_animal;
            peso_objetivo = peso_item + peso_instantaneo;
            String nome = crud.pesquisaItemRetornaNome((int) lista.get(i).getId_item());
            tnomeitem.setText(nome);

        }catch (IndexOutOfBoundsException e){
            Toast.makeText(getApplicationContext(),"Carregamento dos itens finalizado.",Toast.LENGTH_SHORT).show();
            tnomeitem.setText("RECEITA CONCLUÍDA");
            btpesoitem.setVisibility(View.INVISIBLE);
            tpesoitem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the timer first so no new command follows the one sent here, then sends the same
     * header and tail with every field between them at zero. The closes and any failure they raise
     * are caught.
     */
    private void fechaSocket(){
        try{
            handler.removeCallbacks(runnable);
            SendData("10,10,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C");
            smart_socket.close();
            placa_socket.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this,"Pressione 'SAIR' para encerrar. ",Toast.LENGTH_SHORT).show();

    }

    /**
     * Disconnects Wi-Fi and removes the network whose id came in the rede extra.
     */
    private void removeDesconecta(){
        wifiManager.disconnect();
        wifiManager.removeNetwork(rede);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode == KeyEvent.KEYCODE_HOME){
            fechaSocket();
            removeDesconecta();
            finish();
        }else if(keyCode == KeyEvent.KEYCODE_POWER){
            fechaSocket();
            removeDesconecta();
            finish();
            return super.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * HOME never reaches onKeyDown, so leaving by HOME (or the recent-apps key) does here what
     * that branch is for: all outputs off, the Wi-Fi network dropped and the screen closed.
     */
    @Override
    protected void onUserLeaveHint() {
        fechaSocket();
        removeDesconecta();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBatInfoReceiver);
    }

    /**
     * Runs on each battery change. At a level of 3 or lower it shuts down with a dialog. Between 4
     * and 10 it warns and sets the brightness to 40, vibrating only at exactly 10. It also sets 80
     * at 20, 120 from 21 to 50, 190 from 51 to 70 and 255 from 71 to 100. Levels 11 to 19 leave
     * the stored brightness as it is. Any exception, such as missing permission to write settings,
     * is silently dropped.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context ctxt, Intent intent) {

            try{


                int level = intent.getIntExtra("level", 0);

                if(level <= 3){
                    fechaSocket();
                    removeDesconecta();
                    chamaVibrar();

                    AlertDialog.Builder builder = new AlertDialog.Builder(TelaCarregar.this);
                    builder.setTitle("Atenção")
                            .setMessage("ENCERRADO DEVIDO AO NÍVEL DE BATERIA MENOR QUE 3%!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    TelaCarregar.this.finish();
                                }
                            });
                    alerta = builder.create();
                    alerta.show();
                }else if(level <10){
                    Toast.makeText(TelaCarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%! SERÁ ENCERRADO COM 3%!", Toast.LENGTH_LONG).show();
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);

                }else if(level == 10){
                    Toast.makeText(TelaCarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%! SERÁ ENCERRADO COM 3%!", Toast.LENGTH_LONG).show();
                    chamaVibrar();
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);
                }
                else if(level == 20){
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
                    Toast.makeText(TelaCarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM "+level+"%!", Toast.LENGTH_LONG).show();

                }else if(level <= 50 & level >20){
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
                }else if(level <= 70 & level >50) {
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 190);
                }else if(level <= 100 & level >70){
                    Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                }

                //LINHAS NECESSÁRIAS PARA ATUALIZAR O BRILHO DA TELA!
                Settings.System.putInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // The stored value is applied to this window as a fraction of 255; for example,
                // 120 gives about 0.47.
                int br = Settings.System.getInt(TelaCarregar.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = br/255F;
                getWindow().setAttributes(lp);

            }catch(Exception e){

            }

        }
    };

}
