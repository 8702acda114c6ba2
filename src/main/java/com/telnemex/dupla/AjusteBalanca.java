/*
 * Calibration screen for a weighing board reached over UDP. A Handler runnable ticks every 20 ms
 * on the UI thread and, once ciclostimer passes 10, sends the comma-separated request built by
 * atualizaString. The calibrate buttons send that request at once with their flags set. client
 * sends from local port 5554 and then waits up to 500 ms on port 6554 for a reply, which
 * atualizachegou splits to show the current weight and keep the saved one. Failures count up in
 * erro, and twenty in a row stop polling and show a closing dialog.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class AjusteBalanca  extends Activity {
    /**
     * Created on the UI thread, so the runnable, the click handlers and every socket exchange run
     * on that one thread and share these fields without locking.
     */
    private Handler handler = new Handler();
    private DatagramSocket smart_socket, placa_socket;
    Button btnCalibrarComPeso, btnCalibrarZeroPeso, btnLerPesoSalvo, instrucoes;
    Button sair;
    EditText peso_calibracao;
    TextView trecebido, peso_atual_text;

    /**
     * 0/1 flags written into the request; they are 1 only for the single message sent by a
     * calibrate click.
     */
    int zeroPeso = 0, comPeso = 0;
    String peso_atual_string, pesoSalvoMemoria, pesoCalibrar, dadoEnvio;
    /**
     * Second request field: 98 in periodic polls, 99 only in the message sent by a calibrate
     * click.
     */
    int gravaouconsulta = 98;

    /**
     * The board address comes from the system property placa.endereco, falling back to the default
     * shown.
     */
    String Address = System.getProperty("placa.endereco", "192.168.4.1");
    /**
     * Holds the outgoing text from SendData until client sends it; cleared after a successful
     * exchange.
     */
    String sttr = null;
    private InetAddress IPAddress;
    private DatagramPacket send_packet, receivePacket;
    private byte[] send_data, receiveData;
    String recebido = null;
    /**
     * Ticks since the last send. atualizaString resets it to 1, so ten ticks raise it to 11 and
     * the eleventh sends, about one poll every 220 ms plus the reply wait.
     */
    private int ciclostimer = 1;
    // Polls the board periodically
    private Runnable runnable = new Runnable() {
        public void run() {
            if (ciclostimer > 10) {
                atualizaString();
            }
            else
                ciclostimer++;
            // removeCallbacks in client() cannot cancel the run in progress, so after the
            // twentieth failure in a row the timer ends here instead of posting itself again.
            if (erro < 20) {
                handler.postDelayed(this, 20);
            }

        }
    };
    AlertDialog alerta = null;
    private android.view.View.OnClickListener click = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_calibra_zero_peso:
                    // Example: with "500" in the field, this click sends "99,99,500,1,0,1,C".
                    zeroPeso = 1;
                    gravaouconsulta = 99;
                    pesoCalibrar = peso_calibracao.getText().toString();
                    atualizaString();
                    break;

                case R.id.btn_calibra_com_peso:
                    comPeso = 1;
                    gravaouconsulta = 99;
                    pesoCalibrar = peso_calibracao.getText().toString();
                    atualizaString();
                    break;

                case R.id.btn_calibra_peso_salvo:
                    // Copies the saved weight from the last parsed reply into the field; it is
                    // null if no reply has been parsed yet.
                    peso_calibracao.setText(pesoSalvoMemoria);
                    break;

                default:
                    break;
            }
            // Restored after the send so later polls go out as "99,98,<last field text>,0,0,1,C".
            zeroPeso = 0;
            comPeso = 0;
            gravaouconsulta = 98;

        }
    };
    /**
     * Each exchange sends from local port 5554 to the board on the same port and listens for the
     * reply on local port 6554.
     */
    private int portasmart = 5554;
    private int portaplaca = 6554;
    /**
     * Consecutive failed exchanges; any successful reply resets it to 0.
     */
    int erro = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuste_balanca);
        // permitAll lets client's blocking socket calls run on the UI thread without StrictMode
        // rejecting network access there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The first tick runs 50 ms after creation; later ticks repost themselves every 20 ms.
        handler.postDelayed(runnable, 50);

        trecebido = findViewById(R.id.txt_calibra_chegou);
        peso_atual_text = findViewById(R.id.txt_peso_atual_calibra);
        peso_calibracao = findViewById(R.id.edit_calibra_peso);


        btnCalibrarComPeso = (Button) findViewById(R.id.btn_calibra_com_peso);
        btnCalibrarZeroPeso = (Button) findViewById(R.id.btn_calibra_zero_peso);
        btnLerPesoSalvo = (Button) findViewById(R.id.btn_calibra_peso_salvo);
        btnCalibrarComPeso.setOnClickListener(click);
        btnCalibrarZeroPeso.setOnClickListener(click);
        btnLerPesoSalvo.setOnClickListener(click);
        // One blocking exchange runs before the screen is shown, so the next line can fill the
        // field with the saved weight from its reply.
        atualizaString();
        peso_calibracao.setText(pesoSalvoMemoria);

        instrucoes = (Button)findViewById(R.id.btn_calibra_instrucoes);
        instrucoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(AjusteBalanca.this);
                builder.setTitle("Instruções para Calibrar.")
                        .setMessage("> Para iniciar, remova qualquer resíduo do interior da máquina! " +
                                "> Toque sobre o botão 'CALIBRAR ZERO PESO'. " +
                                "> Logo após, toque sobre o botão 'LER PESO SALVO'. " +
                                "> Digite no campo o valor do peso que será utilizado para calibrar a balança! " +
                                ">Colocar o peso de calibração dentro da máquina. " +
                                "> Por fim, clique no botão 'CALIBRAR COM PESO'.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                alerta = builder.create();
                alerta.show();
            }
        });

        sair = (Button)findViewById(R.id.btn_calibra_sair);
        sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fechaSocket();
                finish();
            }
        });
    }
    private void atualizaString() {
        dadoEnvio = "";

        // Before any click pesoCalibrar is null, which concatenates as text, giving
        // "99,98,null,0,0,1,C".
        dadoEnvio = "99," + gravaouconsulta  + "," + pesoCalibrar + "," + zeroPeso + "," + comPeso + ",1,C";
        // Resetting here makes the timer wait another ten ticks after any send, including one from
        // a button.
        ciclostimer = 1;
        SendData(dadoEnvio);

        // client sets recebido to null before each exchange, so only a reply from this exchange is
        // parsed.
        atualizachegou(recebido);
    }
    private void atualizachegou(String str){

        if (str != null) {
            try{
                // Fields 2 and 3 are the current and saved weight; a reply "x,y,1250,1000" shows
                // 1250 and keeps 1000.
                String[] separa = str.split(",");
                peso_atual_string = separa[2];
                pesoSalvoMemoria = separa[3];
                peso_atual_text.setText(peso_atual_string);
                trecebido.setText(str);
            }
            catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
                // A reply with fewer than four fields triggers an immediate resend. The recursion
                // ends when a reply has enough fields or none arrives, since a missing reply
                // leaves recebido null.
                atualizaString();
            }
        }
    }
    private void client() throws IOException {
        recebido = null;
        try {
            // A new socket is bound to port 5554 for each exchange and closed right after the
            // send, so the port is free for the next one.
            smart_socket = new DatagramSocket(portasmart);
            IPAddress = InetAddress.getByName(Address);
            smart_socket.setReuseAddress(true);
            send_data = sttr.getBytes();
            send_packet = new DatagramPacket(send_data, sttr.length(), IPAddress, portasmart);
            smart_socket.send(send_packet);
            smart_socket.close();

            receiveData = new byte[64];
            receivePacket = new DatagramPacket(receiveData, receiveData.length);
            // The 500 ms timeout makes receive throw when the board is silent, and that exception
            // is counted in erro below.
            placa_socket = new DatagramSocket(portaplaca);
            placa_socket.setSoTimeout(500);

            placa_socket.receive(receivePacket);

            if (receivePacket != null)
                recebido = new String(receivePacket.getData());
            sttr = null;
            receiveData = null;
            placa_socket.close();
            // Only a completed exchange resets the failure count.
            erro = 0;
        } catch (Exception e) {
            erro++;
            // Checking for exactly 20 shows the dialog once; the runnable also stops reposting at
            // that count.
            if (erro == 20) {
                handler.removeCallbacks(runnable);
                if (placa_socket != null) {
                    placa_socket.close();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção")
                        .setMessage("ENCERRADO POR FALHA NA COMUNICAÇÃO! VERIFIQUE A PLACA OU DIMINUA SUA DISTÂNCIA DA DeLaval E REINICIE O APLICATIVO.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();

                            }
                        });
                alerta = builder.create();
                alerta.show();
            }
            // Both sockets are closed after a failure so the next exchange can bind the same ports
            // again; errors here are only logged.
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
    /**
     * client reads the outgoing text from sttr, so it must be set before client is called.
     */
    private void SendData(String data){
        sttr = data;
        try {
            client();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the timer before closing, so no tick starts a new exchange. Any exception, such as a
     * socket never created, is logged and ends the block.
     */
    private void fechaSocket(){
        try {
            handler.removeCallbacks(runnable);
            smart_socket.close();
            placa_socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back stops polling and releases the ports before the screen closes.
        fechaSocket();
        finish();
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Leaving the screen stops polling and closes it, so it is not resumed later with its
        // timer already removed.
        fechaSocket();
        finish();

    }
}
