/*
 * Builds its view in code, with no layout file: a TextView with the fixed usage text, wrapped in a
 * ScrollView so the long text can scroll.
 */
package com.telnemex.dupla;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the app's usage instructions as text.
 */
public class TelaInstrucoes extends Activity {

    /**
     * The numbered steps cover setting the network on first use, registering items, lots and
     * recipes, loading in one of two modes, unloading by side, and leaving command screens through
     * SAIR.
     */
    static final String INSTRUCOES = "INSTRUÇÕES DE USO\n\n"
            + "1. No primeiro acesso, mantenha pressionado AJUSTES, toque em AJUSTES DE APP, digite o "
            + "identificador de rede da máquina e toque em SAIR para salvar. Abra o aplicativo novamente.\n\n"
            + "2. Em AJUSTES (toque curto), cadastre os ITENS, os LOTES (nome e número de animais) e as "
            + "RECEITAS, com os kg por animal de cada item.\n\n"
            + "3. Com o celular conectado à rede da máquina, toque em CARREGAR, escolha o lote e a receita, "
            + "toque em INICIAR e escolha o MODO NORMAL ou o MODO CONTROLE. O botão redondo mostra os kg "
            + "que faltam do item; toque nele para passar ao próximo item.\n\n"
            + "4. Para descarregar, toque em DESCARREGAR e escolha o lado da máquina.\n\n"
            + "5. Para sair de uma tela de comando, use sempre o botão SAIR: ele desliga todas as saídas "
            + "da placa.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView texto = new TextView(this);
        // Gives the TextView the platform text1 id, so it can be found with findViewById even
        // though no layout defines it.
        texto.setId(android.R.id.text1);
        // The padding is in pixels, and the one-argument setTextSize takes its value in sp.
        texto.setPadding(32, 32, 32, 32);
        texto.setTextSize(18);
        texto.setText(INSTRUCOES);
        ScrollView rolagem = new ScrollView(this);
        rolagem.addView(texto);
        setContentView(rolagem);
    }
}
