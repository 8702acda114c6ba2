/*
 * Drives one side of a machine over UDP from an Android screen. Six buttons set an on/off state
 * and hold-to-run flags, and each change, plus a keep-alive from a 20 ms handler timer, rebuilds a
 * comma-separated command frame, sends it and blocks for the reply. The reply is parsed to show
 * total weight, to draw the buttons the board reports as active and to show its error code. A
 * battery level of 3% or less, or 20 failed exchanges in a row, ends the session. All network work
 * runs on the main thread, so each exchange can hold the UI for up to the 500 ms receive timeout.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TelaDescarregar extends Activity {

    Button btliga, btdesliga, btabre, btfecha, btsobe, btdesce;
    TextView terro, tpesototal, trecebido;
    InetAddress IPAddress;
    AlertDialog alerta;
    /**
     * Both sockets are opened and closed inside each exchange in client(), so between exchanges
     * they are closed or still null.
     */
    private DatagramSocket socketsmart, socketplaca;
    /**
     * Board host, read from the system property placa.endereco with a fixed fallback and resolved
     * again on every exchange.
     */
    String Address = System.getProperty("placa.endereco", "192.168.4.1");
    WifiInfo w;
    WifiManager wifiManager;
    String pesoTotalBalanca, dadoEnvio;
    /**
     * Side selector from the launching intent: 1 drives the *dir flags and reply fields 11 to 14,
     * and any other value, including the default 0, drives the *esq flags and fields 15 to 18.
     */
    int lado;
    DatagramPacket send_packet, receivePacket;
    byte[] send_data, receiveData;
    String sttr = null;
    /**
     * Reply of the latest exchange; client() sets it to null before each attempt, so it stays null
     * when the exchange fails.
     */
    String recebido = null;
    /**
     * Count of consecutive failed exchanges; any reply resets it to 0, and the twentieth failure
     * in a row ends the session.
     */
    int erro = 0;
    String rede;
    /**
     * Output flags, each 0 or 1, copied in this order into fields 9 to 17 of every frame built by
     * atualizaString.
     */
    int abretampadir = 0, fechatampadir = 0, abretampaesq = 0, fechatampaesq = 0, sobedir = 0, descedir = 0, sobeesq = 0, desceesq = 0, liga = 0;
    /**
     * Timer tick counter. Ticks at values 1 to 10 only increment it, so the eleventh tick, about
     * 220 ms after the last send, triggers a resend.
     */
    private int ciclostimer = 1;
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        public void run() {
            // A triggering tick repeats the current frame as a keep-alive and then samples the
            // Wi-Fi signal strength.
            if (ciclostimer > 10) {
                atualizaString();
                w = wifiManager.getConnectionInfo();
                // Below -75 dBm the error line shows a weak-signal warning, which replaces the
                // label just set from the reply. The next parsed reply with error code 0 restores
                // the normal label.
                if (w.getRssi() < -75) {
                    terro.setText("SINAL Wi-Fi FRACO");
                    terro.setBackgroundColor(Color.RED);
                    terro.setTextColor(Color.WHITE);
                }
                ciclostimer = 1;
            } else
                ciclostimer++;

            //executa a cada 20ms
            // removeCallbacks in client() cannot cancel the run in progress, so after the
            // twentieth failure in a row the timer ends here instead of posting itself again.
            if (erro < 20)
                handler.postDelayed(this, 20L);
        }
    };

    private View.OnTouchListener pressionado = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Open/close and raise/lower are interlocked per side: a press is refused (returns
            // false) while the opposite flag is 1, and a release or a cancelled touch always clears
            // the flag and resends.
            switch (v.getId()) {
                // On and off act only on ACTION_DOWN. Their other actions fall through to the
                // final return false, so no frame is sent when they are released.
                case R.id.btn_des_liga:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        liga = 1;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_desliga:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        liga = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_abre:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The side picks which flag pair is used. For example, with lado 1 a press
                        // on open sets abretampadir unless fechatampadir is still 1.
                        if (lado == 1) {
                            if (fechatampadir == 1)
                                return false;
                            else {
                                abretampadir = 1;
                                atualizaString();
                                return true;
                            }
                        } else {
                            if (fechatampaesq == 1)
                                return false;
                            else {
                                abretampaesq = 1;
                                atualizaString();
                                return true;
                            }
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (lado == 1)
                            abretampadir = 0;
                        else
                            abretampaesq = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_fecha:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (lado == 1) {
                            if (abretampadir == 1)
                                return false;
                            else {
                                fechatampadir = 1;
                                atualizaString();
                                return true;
                            }
                        } else {
                            if (abretampaesq == 1)
                                return false;
                            else {
                                fechatampaesq = 1;
                                atualizaString();
                                return true;
                            }
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (lado == 1)
                            fechatampadir = 0;
                        else
                            fechatampaesq = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_sobe:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (lado == 1) {
                            if (descedir == 1)
                                return false;
                            else {
                                sobedir = 1;
                                atualizaString();
                                return true;
                            }
                        } else {
                            if (desceesq == 1)
                                return false;
                            else {
                                sobeesq = 1;
                                atualizaString();
                                return true;
                            }
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (lado == 1)
                            sobedir = 0;
                        else
                            sobeesq = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_desce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (lado == 1) {
                            if (sobedir == 1)
                                return false;
                            else {
                                descedir = 1;
                                atualizaString();
                                return true;
                            }
                        } else {
                            if (sobeesq == 1)
                                return false;
                            else {
                                desceesq = 1;
                                atualizaString();
                                return true;
                            }
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (lado == 1)
                            descedir = 0;
                        else
                            desceesq = 0;
                        atualizaString();
                        return true;
                    }
            }
            return false;
        }
    };

    /**
     * The frame has 20 comma fields: 10,10, seven zeros, liga, the eight flags in *dir then *esq
     * order, then 1 and C. For example, liga on with only abretampadir held gives
     * 10,10,0,0,0,0,0,0,0,1,1,0,0,0,0,0,0,0,1,C.
     */
    private void atualizaString() {
        dadoEnvio = "";
        dadoEnvio = "10,10,0,0,0,0,0,0,0," + liga + "," + abretampadir + "," + fechatampadir + "," + sobedir + "," + descedir + "," + abretampaesq + "," + fechatampaesq + "," + sobeesq + "," + desceesq + ",1,C";
        // Because the counter is reset on every send, keep-alives are spaced from the last frame
        // of any kind, not from the last keep-alive.
        ciclostimer = 1; //reinicia contador timer

        SendData(dadoEnvio);
        // client() runs synchronously, so recebido already holds this exchange's reply. After a
        // failure it is null and nothing on screen changes.
        atualizachegou(recebido);
    }

    /**
     * Handles a reply whose first two fields are 20,20. Field 2 is the total weight, field 10 the
     * on state, fields 11 to 14 or 15 to 18 (by side) the four action buttons, and field 19 an
     * error code. Only the buttons' drawn state changes, never the flags, so the screen shows the
     * board's view without altering what is sent.
     */
    private void atualizachegou(String str) {
        try {
            if (str != null) {
                String[] separa = str.split(",");

                if (separa[0].equals("20") && separa[1].equals("20")) {
                    pesoTotalBalanca = separa[2];
                    tpesototal.setText(pesoTotalBalanca);

                    if (separa[10].equals("1")) {
                        btliga.setPressed(true);
                        btdesliga.setPressed(false);
                    } else {
                        // When the board reports off, only btliga is released; btdesliga keeps
                        // whatever pressed state it already had.
                        btliga.setPressed(false);
                    }
                    if (lado == 1) {
                        if (separa[11].equals("1")) {
                            btabre.setPressed(true);
                        } else {
                            btabre.setPressed(false);
                        }
                        if (separa[12].equals("1")) {
                            btfecha.setPressed(true);
                        } else {
                            btfecha.setPressed(false);
                        }
                        if (separa[13].equals("1")) {
                            btsobe.setPressed(true);
                        } else {
                            btsobe.setPressed(false);
                        }
                        if (separa[14].equals("1")) {
                            btdesce.setPressed(true);
                        } else {
                            btdesce.setPressed(false);
                        }
                    } else {
                        if (separa[15].equals("1")) {
                            btabre.setPressed(true);
                        } else {
                            btabre.setPressed(false);
                        }
                        if (separa[16].equals("1")) {
                            btfecha.setPressed(true);
                        } else {
                            btfecha.setPressed(false);
                        }
                        if (separa[17].equals("1")) {
                            btsobe.setPressed(true);
                        } else {
                            btsobe.setPressed(false);
                        }
                        if (separa[18].equals("1")) {
                            btdesce.setPressed(true);
                        } else {
                            btdesce.setPressed(false);
                        }
                    }
                    // Codes 1 to 4 have their own messages. Any other nonzero code turns the line
                    // red but keeps its previous text.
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
                    } else {
                        terro.setTextColor(Color.LTGRAY);
                        terro.setBackgroundColor(Color.BLACK);
                        terro.setText("PESO TOTAL ATUAL KG:");
                    }
                } else {
                    // A reply starting with 999 shows a communication error; replies with any
                    // other prefix are ignored.
                    if (separa[0].equals("999")) {
                        terro.setTextColor(Color.WHITE);
                        terro.setBackgroundColor(Color.RED);
                        terro.setText("ERRO COMUNICAÇÃO![999]");
                    }
                }
            }
        } catch (Exception e) {
            // A reply with fewer than 20 fields throws while being indexed and ends up here.
            // Screen changes made before the bad index stay in place.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_descarregar);

        // The battery broadcast is sticky, so the receiver runs right after registration with the
        // current level and applies the brightness rules at once.
        registerReceiver(maBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // rede must hold the decimal Wi-Fi network id that removeDesconecta parses.
        rede = getIntent().getStringExtra("rede");

        lado = getIntent().getIntExtra("lado", 0);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Permitting everything on the main thread is what lets client() do blocking UDP I/O from
        // touch handlers and the timer without NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // iniciando runnable para atualizar aplicacao
        handler.postDelayed(runnable, 50L);

        // The timer was posted before these lookups, but its first run comes 50 ms later on this
        // same main thread, after onCreate returns, so the views are assigned by then.
        btabre = (Button) findViewById(R.id.btn_des_abre);
        btabre.setOnTouchListener(pressionado);

        btfecha = (Button) findViewById(R.id.btn_des_fecha);
        btfecha.setOnTouchListener(pressionado);

        btsobe = (Button) findViewById(R.id.btn_des_sobe);
        btsobe.setOnTouchListener(pressionado);

        btdesce = (Button) findViewById(R.id.btn_des_desce);
        btdesce.setOnTouchListener(pressionado);

        btdesliga = (Button) findViewById(R.id.btn_des_desliga);
        btdesliga.setOnTouchListener(pressionado);

        btliga = (Button) findViewById(R.id.btn_des_liga);
        btliga.setOnTouchListener(pressionado);

        terro = (TextView) findViewById(R.id.txt_peso_e_erro);
        trecebido = (TextView) findViewById(R.id.txt_des_chegou);
        tpesototal = (TextView) findViewById(R.id.txt_peso_descarregar);

        Button btsair = (Button) findViewById(R.id.btn_descarregar_sair);
        btsair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Sends the all-off frame and closes the sockets before finishing; unlike the key,
                // battery and leave exits, this path keeps the Wi-Fi network.
                fechaSocket();
                finish();
                Intent it = new Intent(TelaDescarregar.this, MainActivity.class);
                it.putExtra("conecta", String.valueOf(1));
            }
        });
    }

    private BroadcastReceiver maBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {
                // A missing level extra reads as 0 and takes the shutdown branch.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                // At 3% or less the timer stops, the all-off frame is sent, the network is
                // dropped, and the screen finishes when OK is pressed. Any later broadcast at this
                // level repeats these steps and shows another dialog.
                if (level <= 3) {
                    fechaSocket();
                    removeDesconecta();
                    chamaVibrar();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TelaDescarregar.this);
                    builder.setTitle("Atenção")
                            .setMessage("ENCERRADO DEVIDO AO NÍVEL DE BATERIA MENOR QUE 3%!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });
                    alerta = builder.create();
                    alerta.show();
                } else if (level < 10) {
                    Toast.makeText(TelaDescarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM " + level + "%! " +
                            "SERÁ ENCERRADO COM 3%!", Toast.LENGTH_LONG).show();
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            40);
                } else if (level == 10) {
                    Toast.makeText(TelaDescarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM " + level + "%! " +
                            "SERÁ ENCERRADO COM 3%!", Toast.LENGTH_LONG).show();
                    chamaVibrar();
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            40);
                } else if (level == 20) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            80);
                    Toast.makeText(TelaDescarregar.this, "ATENÇÃO! NÍVEL DE BATERIA ESTÁ EM " + level + "%!", Toast.LENGTH_LONG).show();
                } else if (level <= 50 && level > 20) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            120);
                } else if (level <= 70 && level > 50) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            200);
                } else if (level <= 100 && level > 70) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            255);
                }
                // Manual mode is forced and the stored value is applied to this window; for
                // example, 120 gives 120/255 ≈ 0.47. If any settings write throws, the empty catch
                // skips the remaining steps, including the window update.
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                        android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                int br = android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = br / (float) 255;
                getWindow().setAttributes(lp);

            } catch (Exception e) {
            }
        }
    };

    /**
     * Vibrates for 1 s and plays an alert tone for 1 s. The ToneGenerator is released through the
     * handler after that second so its native resources are freed.
     */
    public void chamaVibrar() {
        Vibrator vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibra.vibrate(1000);
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tg.startTone(100);
        tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
        handler.postDelayed(tg::release, 1000);
    }


    /********************* Comunicacao UDP com a placa *****************************************************************************************/

    int portasmart = 5554;
    /**
     * The reply is awaited on portaplaca. portasmart serves as both the local send port and the
     * destination port.
     */
    int portaplaca = 6554;

    /**
     * Runs one blocking exchange: bind portasmart, send sttr, close, then bind portaplaca and wait
     * for up to 64 bytes. New sockets each time leave both ports free between exchanges. Any
     * exception, a timeout included, counts as one failure.
     */
    private void client() throws IOException {
        this.recebido = null;

        try {
            //DatagramSocket
            this.socketsmart = new DatagramSocket(this.portasmart);
            //Resolve o host address
            this.IPAddress = InetAddress.getByName(this.Address);
            //Configura o socket
            this.socketsmart.setReuseAddress(true);
            //converte a string de envio em bytes
            this.send_data = this.sttr.getBytes();
            //Cria o pacote UDP
            this.send_packet = new DatagramPacket(this.send_data, this.sttr.length(), this.IPAddress, this.portasmart);
            //envia o pacote
            this.socketsmart.send(this.send_packet);
            //fecha o socket de envio
            this.socketsmart.close();
            //prepara para receber dados
            this.receiveData = new byte[64];
            //pacote para receber os dados UDP
            this.receivePacket = new DatagramPacket(this.receiveData, this.receiveData.length);
            //DatagramSocket para receber dados da placa
            this.socketplaca = new DatagramSocket(this.portaplaca);
            // Without this timeout, receive would block the main thread for as long as the board
            // stays silent.
            this.socketplaca.setSoTimeout(500);
            //recebe dados do UDP
            this.socketplaca.receive(this.receivePacket);

            if (this.receivePacket != null)
                this.recebido = new String(this.receivePacket.getData());
            //Zerar variaveis
            this.sttr = null;
            this.receiveData = null;

            //Fecha conexao socket
            this.socketplaca.close();
            this.erro = 0;
        } catch (Exception e) {
            this.erro++;

            // The equality check fires once per run of failures. Later failures from button
            // presses keep counting past 20 without showing another dialog, until a reply resets
            // the count. The dialog's OK ends the whole process.
            if (this.erro == 20) {
                handler.removeCallbacks(runnable); //para o tempo do receive
                if (socketplaca != null)
                    socketplaca.close(); //fecha conexao socket
                removeDesconecta(); //remove a rede do android

                AlertDialog.Builder builder = new AlertDialog.Builder(TelaDescarregar.this); //Cria uma variavel para a criacao da mensagem de alerta
                builder.setTitle("Atenção")
                        .setMessage("ENCERRADO POR FALHA NA COMUNICAÇÃO! VERIFIQUE A PLACA OU DIMINUA SUA DISTÂNCIA DA PRODUMIXER E" +
                                " REINICIE O APLICATIVO.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                                System.exit(4);
                                dialogInterface.dismiss();
                            }
                        });
                alerta = builder.create();
                alerta.show();
            }
            try {
                // Both sockets are closed again because the failure can happen with either one
                // open. Closing an already closed socket does nothing, and a null one just throws
                // into the inner catch.
                this.socketsmart.close();
                this.socketplaca.close();
            } catch (Exception fechar) {
                fechar.printStackTrace();
            }
            Log.d("TIME OUT", " = " + erro);
            e.printStackTrace();
        }
    }

    /**
     * Stores the frame in sttr for client(). client() catches every exception inside its body, so
     * this catch is not reached by exchange failures.
     */
    private void SendData(String str) {
        this.sttr = str;
        try {
            client();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed so the user leaves through SAIR, which sends the all-off frame first.
        Toast.makeText(this, "Pressione 'SAIR' para encerrar. ", Toast.LENGTH_SHORT).show();
    }

    private void fechaSocket() {
        try {
            // The timer stops first so that no keep-alive can resend the old flags after the
            // all-off frame, which has liga and all eight flags at 0. A socket that is still null
            // throws into the catch after the frame is sent.
            handler.removeCallbacks(runnable);
            SendData("10,10,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,C");
            socketplaca.close();
            socketsmart.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeDesconecta() {
        // Disconnects and forgets the network whose id came in the rede extra.
        wifiManager.disconnect();
        wifiManager.removeNetwork(Integer.parseInt(rede));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            fechaSocket();
            removeDesconecta();
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_POWER) {
            // A power press runs the same shutdown as a leave hint and then passes the key on.
            fechaSocket();
            removeDesconecta();
            finish();
            return super.onKeyDown(keyCode, event);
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
        // Unregisters the battery receiver registered in onCreate.
        unregisterReceiver(maBatInfoReceiver);
    }
}
