package com.telnemex.dupla;

import android.app.Activity;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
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

/**
 * Shows the machine hour meter read from the board over UDP and the "numero" count from
 * pesquisaAberto(1), and keeps the screen on.
 */
public class TelaStatus extends Activity {

    Button sair;
    TextView horimetro;
    TextView txt_n_abertos;
    Crud crud;
    Cursor cursorAberto;
    int numeroAberto;


    int hr;//horas maquina
    int minutos;//minutos maquina
    //--------------------conexaoWifi------------------------------
    String Address = System.getProperty("placa.endereco", "192.168.4.1");//endereco da placa
    String dadoEnvio ="99,96,1,C";
    String sttr = null;
    String []separa;
    String recebido = null;
    int portasmart = 5554;
    int portaplaca = 6554;
    byte[]send_data = new byte[64];
    byte[]receiveData;
    DatagramPacket send_packet;
    private DatagramSocket smart_socket;
    private DatagramSocket placa_socket;
    DatagramPacket receivePacket;

    InetAddress IPAddress;
    //--------------------conexaoWifi------------------------------

    WifiManager wifiManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // permitAll lets the socket calls in client run on the main thread without StrictMode
        // raising NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        horimetro = (TextView) findViewById(R.id.txt_horimetro);
        txt_n_abertos = (TextView) findViewById(R.id.txt_n_abertos);


        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        cursorAberto = crud.pesquisaAberto(1);//id da maquina aberto

        // getString is called without moving the cursor first, so this relies on pesquisaAberto
        // returning a cursor already positioned on a row.
        txt_n_abertos.setText(cursorAberto.getString(cursorAberto.getColumnIndex("numero")) + "x");
        cursorAberto.close();


        sair = (Button) findViewById(R.id.btn_sair_status);
        sair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               TelaStatus.this.finish();
            }
        });

        //sistema comunicacao---------
        final Handler handler = new Handler();
        // The request and reply happen once, 500 ms after creation, and the sockets are closed
        // straight after.
        handler.postDelayed(new Runnable() {
            public void run() {

                atualizaString();
                fechaSocket();
            }
        }, 500);
        //sistema comunicacao---------

    }



    private void atualizaString(){
        SendData(dadoEnvio);

        atualizachegou(recebido);
    }

    /**
     * A reply is accepted only if its first comma field is "99"; fields 2 and 3 are hours and
     * minutes, so "99,x,12,5" shows "12:5", with no zero padding.
     */
    private void atualizachegou(String texto){
        if(texto != null){//verifica se recebeu algo
            separa =  texto.split(",");//separa os registros pela virgula
            if((separa[0].equals("99"))){ //verifica se a mensagem esta correta
                hr = Integer.parseInt(separa[2]);
                minutos = Integer.parseInt(separa[3]);
                horimetro.setText(hr + ":" + minutos);
                }
            }
    }



    //envia o pedido e aguarda a resposta da placa-
    private void client() throws IOException {
        recebido = null;
        try {
            // The request is sent from local port 5554 to port 5554 on the board, and the reply is
            // awaited on a separate local port, 6554.
            smart_socket = new DatagramSocket(portasmart);// Cria socket

            IPAddress = InetAddress.getByName(Address);// Resolve o nome do servidor e guarda o endereço IP



            smart_socket.setReuseAddress(true);// Permite reuso do endereço de rede
            send_data = sttr.getBytes(); //pronto para enviar pacote




            // The length is taken from sttr.length(), which matches the byte count only while the
            // text is single-byte, as in "99,96,1,C".
            send_packet = new DatagramPacket(send_data, sttr.length(), IPAddress, portasmart);// Cria pacote com os dados, tamanho, IP do servidor e porta de destino
            smart_socket.send(send_packet);//envia pacote para servidor
            smart_socket.close();

            receiveData = new byte[64];//pronto para receber pacote
            receivePacket = new DatagramPacket(receiveData, receiveData.length);// Cria o pacote que vai armazenar o recebido do servidor




            placa_socket = new DatagramSocket(portaplaca); // Aguarda o recebimento de um pacote
            // The receive blocks the calling thread for at most 500 ms; a timeout raises an
            // exception that is caught below, leaving recebido null so nothing is shown.
            placa_socket.setSoTimeout(500);//timeout
            placa_socket.receive(receivePacket);
            if(receivePacket != null){
                recebido = new String( receivePacket.getData(), 0, receivePacket.getLength());
            }
            sttr =null;
            receiveData = null;
            placa_socket.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //envia dados de uma porta----
    private void SendData(String str){
                sttr = str;
            try {
                client();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }
    //---------------------------------
    //fecha o canal de comunicacao-----
    private void fechaSocket(){
        try{
            // Either socket may already be closed; closing a closed DatagramSocket has no effect.
            // The reply socket is null when the send failed before it was opened.
            if (placa_socket != null) {
                placa_socket.close();
            }
            smart_socket.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed so the screen can only be left through the SAIR button.
        Toast.makeText(this.getApplicationContext(), "Pressione o botão 'SAIR' para encerrar!", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        fechaSocket();
    }
}
