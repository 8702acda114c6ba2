/*
 * Home screen that connects the phone to a numbered Wi-Fi network and hands that network to the
 * loading and unloading screens. onCreate seeds and reads two rows through Crud: the aberto
 * counter, and a network number appended to the base SSID. Each resume does one of two things.
 * While the stored number is below 2000, it hides the two transfer buttons and asks for the number
 * to be set in Ajustes. Otherwise, if the phone is not yet on the network, it adds the
 * configuration with addWifiConfs and starts conectar, which enables it and polls on a Handler.
 * The networkId kept in rede goes to the next screens as an extra. removeDesconecta forgets that
 * network when the app exits, from the exit button or an EXIT intent extra.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import banco.Crud;

import java.io.IOException;
import java.util.List;

public class MainActivity extends Activity {

    WifiManager wifiManager;
    WifiConfiguration wifiConfiguration;
    Button btcarregar;
    Button btdescarregar;
    /**
     * The stored network number is appended to this base at startup; the saved configuration and
     * every check use the result, e.g. "PRODUMIXER" plus "2005" gives "PRODUMIXER2005".
     */
    String ssid = "PRODUMIXER";
    String password = "WIFI_PASSWORD_PLACEHOLDER";
    Crud crud;
    Cursor cursorAberto;
    Cursor cursorRede;
    /**
     * Read from row 1 in onCreate, then incremented and written back each time the app exits.
     */
    int numeroAberto = 0;
    String numeroRede;
    Handler h = new Handler();
    /**
     * Stays -1 until conectar finds the saved configuration or onResume sees the network already
     * connected.
     */
    int rede = -1;
    ProgressDialog progressDialog;
    AlertDialog alerta = null;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btcarregar = findViewById(R.id.btn_carregar);
        btdescarregar = findViewById(R.id.btn_descarregar);

        try {
            crud = new Crud(getBaseContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Seeds row 1 of both tables with 1999 and 1. Any exception the inserts throw is
            // printed, and startup goes on to read row 1. With the seeded 1999, onResume treats
            // this as a first access, because 1999 is below 2000.
            crud.insereRede(1, 1999);
            crud.insereAberto(1, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        cursorAberto = crud.pesquisaAberto(1);
        numeroAberto = Integer.parseInt(cursorAberto.getString(cursorAberto.getColumnIndex("numero")));
        cursorRede = crud.pesquisaRede(1);
        numeroRede = cursorRede.getString(cursorRede.getColumnIndex("numero"));
        cursorAberto.close();
        cursorRede.close();

        // Done once per onCreate, so a number changed in Ajustes takes effect the next time this
        // activity is created.
        ssid = ssid.concat(numeroRede);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        btcarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The transfer screens open only while retornaSsid confirms the device is on ssid
                // with an active connection; otherwise a toast is shown and nothing starts.
                if (retornaSsid(ssid)) {

                    Intent it = new Intent(MainActivity.this, SelecionaReceitaCarregar.class);
                    // rede holds the networkId saved in conectar; it stays -1 (no network) if no
                    // matching configuration was found.
                    it.putExtra("rede", String.valueOf(rede));
                    startActivity(it);

                } else {
                    Toast.makeText(MainActivity.this, "NÃO ESTÁ CONECTADO A PRODUMIXER", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btdescarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retornaSsid(ssid)) {

                    // Same check and extra as the load button, but the unloading screen is opened.
                    Intent it = new Intent(MainActivity.this, SplashDescarregar.class);
                    it.putExtra("rede", String.valueOf(rede));
                    startActivity(it);

                } else {
                    Toast.makeText(MainActivity.this, "NÃO ESTÁ CONECTADO A PRODUMIXER", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button btinstrucoes = (Button) findViewById(R.id.btn_instrucoes);
        btinstrucoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(MainActivity.this, TelaInstrucoes.class);
                startActivity(it);

            }
        });


        TextView sobre = (TextView) findViewById(R.id.txt_sobre);
        sobre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                String message = "EMPRESA EXEMPLO AUTOMAÇÃO\nCIDADE EXEMPLO - RS, BRASIL\n(00) 0000 - 0000\nwww.empresa.example\ncontato@empresa.example";
                builder.setTitle("Sobre")
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alerta = builder.create();
                alerta.show();

            }
        });

        Button btajustes = (Button) findViewById(R.id.btn_menu);
        btajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent it = new Intent(MainActivity.this, TelaAjustes.class);
                // Tap and long press open the same settings screen and differ only in the toque
                // extra: "0" for a tap and "1" for a long press.
                it.putExtra("toque", String.valueOf(0));
                startActivity(it);

            }
        });

        btajustes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent it = new Intent(MainActivity.this, TelaAjustes.class);
                it.putExtra("toque", String.valueOf(1));
                startActivity(it);

                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });

        Button btsair = (Button) findViewById(R.id.btn_sair);

        btsair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts this exit in row 1 before dropping the network and closing; the EXIT path
                // in onResume does the same three steps.
                numeroAberto++;
                crud.alteraAberto(1, numeroAberto);
                removeDesconecta();
                finish();
            }
        });

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // On recent Android versions, WifiInfo reports the real SSID only with location permission
        // granted and location turned on, and retornaSsid depends on that SSID. When permission is
        // missing and GPS is off, API levels above 25 open the location settings.
        if (checkLocationPermission() == false) {
            System.out.println("!checkLocationPermission()");
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (Build.VERSION.SDK_INT > 25) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    System.out.println("!!manager.isProviderEnabled()");
                }
            }
        } else {
            System.out.println("checkLocationPermission()");
        }

    }

    /**
     * Turns Wi-Fi on and adds the network with quoted SSID and key, the form WifiConfiguration
     * expects, unless a network with that SSID is already saved.
     */
    public void addWifiConfs() {

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        try {
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = "\"" + ssid + "\"";
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            // Every saved configuration is compared by its quoted SSID, and one match is enough to
            // skip adding, so repeated resumes do not add duplicates.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            boolean salva = false;
            for (WifiConfiguration config : list) {
                salva |= wifiConfiguration.SSID.equals(config.SSID);
            }
            if (!salva) {

                wifiManager.addNetwork(wifiConfiguration);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void conectar() {


        // One call sets this timeline. At 100 ms the progress dialog appears and the matching
        // saved network is enabled. The connection is then checked at 3 s, 6 s and 11 s, and the
        // first success dismisses the dialog. If the last check fails, an error toast shows and
        // removeDesconecta drops the network.
        h.postDelayed(new Runnable() {
            public void run() {

                // A try started again on a later resume takes the place of the dialog still showing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(MainActivity.this, "Aguarde", "Conectando...");

                try {

                    if (wifiManager.isWifiEnabled()) {

                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                        // Only the first configuration whose quoted SSID matches is used. The
                        // sequence is disconnect, then enableNetwork with true, which disables the
                        // other saved networks, then reconnect.
                        for (WifiConfiguration config : list) {

                            if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {

                                wifiManager.disconnect();
                                wifiManager.enableNetwork(config.networkId, true);
                                wifiManager.reconnect();

                                // Kept so the load and unload screens receive it and
                                // removeDesconecta can forget it on exit.
                                rede = config.networkId;

                                break;
                            }
                        }

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    // Any exception while enabling shows a long error toast; the progress dialog
                    // stays up until one of the later checks dismisses it.
                    Toast.makeText(getApplicationContext(),
                            "ERRO NA CONEXÃO, REINICIE A APLICAÇÃO.", Toast.LENGTH_LONG).show();
                }
            }
        }, 100);

        h.postDelayed(new Runnable() {
            public void run() {
                if (retornaSsid(ssid)) {
                    progressDialog.dismiss();
                } else {

                    // Each retry is scheduled only after the previous check failed, 3 s and then 5
                    // s later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (retornaSsid(ssid)) {
                                progressDialog.dismiss();
                            } else {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (retornaSsid(ssid)) {
                                            progressDialog.dismiss();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "ERRO NA CONEXÃO, REINICIE A APLICAÇÃO.", Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();

                                            // When rede holds the network found above, it is
                                            // forgotten here, so the next resume adds it again
                                            // through addWifiConfs.
                                            removeDesconecta();
                                        }


                                    }
                                }, 5000);
                            }

                        }
                    }, 3000);
                }
            }


        }, 3000);

    }

    /**
     * Unlike the overload below, compares the SSID without quotes and does not check the active
     * network; the handlers in this class call the overload.
     */
    public boolean retornaSsid() {
        WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String res = "";
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            res = wi.getSSID();
        }

        return res.equals(ssid);
    }

    public boolean retornaSsid(String rede) {
        boolean conectado = false;
        WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // WifiInfo reports a name like this one in double quotes, so rede is quoted before
            // comparing, and an active connected network is also required. A null along the way,
            // such as no active network, counts as not connected.
            if (wm.getConnectionInfo().getSSID().equals("\"" + rede + "\"") && cm.getActiveNetworkInfo().isConnected()) {
                conectado = true;
            }
        } catch (NullPointerException e) {
            conectado = false;
        }


        return conectado;
    }

    @Override
    public void onResume() {
        super.onResume();


        // When the intent carries EXIT set to true, the activity counts the exit, drops the
        // network and closes, the same steps as the exit button.
        if (getIntent().getBooleanExtra("EXIT", false)) {

            h.removeCallbacksAndMessages(progressDialog);

            numeroAberto++;
            crud.alteraAberto(1, numeroAberto);
            removeDesconecta();
            finish();

        } else {
            // The network number is parsed as an integer here. Values below 2000, including the
            // seeded 1999, hide the transfer buttons and show the first-access notice instead of
            // connecting.
            if (Integer.parseInt(numeroRede) < 2000) {
                btcarregar.setVisibility(View.INVISIBLE);
                btdescarregar.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção")
                        .setMessage("Esse deve ser seu primeiro acesso, modifique o identificador de rede no menu Ajustes de App!")
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

                alerta = builder.create();
                alerta.show();
            } else {
                // The configuration is added and conectar started only when the device is not yet
                // connected, so each resume spent off the network starts a fresh attempt.
                if (retornaSsid(ssid) == false) {
                    addWifiConfs();
                    conectar();
                } else {
                    // Already on the wagon's network: that is the network to forget on exit.
                    rede = wifiManager.getConnectionInfo().getNetworkId();
                }

            }
        }

    }

    /**
     * Disconnects and forgets the networkId held in rede; both exit paths call it before finish.
     */
    public void removeDesconecta() {
        //fecha conexao wifi

        wifiManager.disconnect();

        // rede is the networkId saved by conectar; if conectar never found the network it is -1,
        // which matches no saved network.
        wifiManager.removeNetwork(rede);

    }


    /**
     * Returns true only when the permission is already granted. Otherwise it asks for it, after an
     * explanatory dialog when the system says a rationale should be shown, and returns false at
     * once; the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {

        boolean concedida = false;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(this)
                        .setTitle("PERMISSÃO")
                        .setMessage("Permissão de localização requerida.")
                        .setPositiveButton("OK", (dialogInterface, i) -> ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION))
                        .create()
                        .show();

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            }
        } else {
            concedida = true;
        }

        return concedida;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_LOCATION: {

                // A denial, or an empty result such as an interrupted request gives, closes the
                // activity; a grant leaves it running with nothing more to do.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {



                    }

                } else {

                    finish();
                }
                return;
            }

        }
    }

}
