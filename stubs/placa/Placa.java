/*
 * Stand-in for the feed mixer wagon's controller board (a device, not rebuilt here). It answers the
 * app's UDP frames as the screens build and read them, so the loading, unloading, status and
 * calibration screens can run for real. Start it with start.sh beside this file.
 *
 *   java Placa.java [hours] [minutes] [step kg] [idle minutes]
 *
 * Listens on UDP 5554 and answers each datagram to the sender's address, port 6554, 30 ms later:
 *   10,10,f2..f17,1,C          -> 20,20,<weight>,f2..f17,<status 0>,C
 *       f2 mill on, f3 up, f4 down, f5 forward, f6 back, f7 left, f8 right, f9 unloader on,
 *       f10..f13 right door open, close, up, down, f14..f17 the same on the left. Each frame with
 *       the mill on and going down adds the step to the weight; each with the unloader on and a
 *       door open takes it off, never below 0.
 *   99,96,1,C                  -> 99,96,<hours>,<minutes>,C  (hour meter: start value plus the
 *                                 time the mill or the unloader has been on)
 *   99,<98|99>,<typed>,<zero>,<weight>,1,C -> 99,<mode>,<current weight>,<saved weight>,C
 *       with mode 99 the zero flag makes the reading 0 and the weight flag stores the typed
 *       weight (when it is a number) and makes the reading equal to it.
 * Anything else gets 999,0,0,C. It stops by itself after some idle minutes.
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class Placa {

    static final int PORTA_PLACA = 5554;
    static final int PORTA_APP = 6554;

    double peso;
    double pesoSalvo;
    double passo;
    long horimetroMs;
    String[] saidas = new String[16];
    long ultimoQuadro;
    boolean ligadoAntes;

    Placa(long horas, long minutos, double passo) {
        this.horimetroMs = (horas * 60 + minutos) * 60_000L;
        this.passo = passo;
        java.util.Arrays.fill(saidas, "0");
    }

    static String numero(double valor) {
        return valor == Math.rint(valor) ? String.valueOf((long) valor) : String.valueOf(valor);
    }

    String responde(String quadro, long agora) {
        String[] campo = quadro.trim().split(",");
        if (campo.length == 20 && campo[0].equals("10") && campo[1].equals("10")) {
            if (ligadoAntes) {
                horimetroMs += agora - ultimoQuadro;
            }
            System.arraycopy(campo, 2, saidas, 0, 16);
            boolean fresa = saidas[0].equals("1");
            boolean descarga = saidas[7].equals("1");
            if (fresa && saidas[2].equals("1")) {
                peso += passo;
            }
            if (descarga && (saidas[8].equals("1") || saidas[12].equals("1"))) {
                peso = Math.max(0, peso - passo);
            }
            ligadoAntes = fresa || descarga;
            ultimoQuadro = agora;
            return "20,20," + numero(peso) + "," + String.join(",", saidas) + ",0,C";
        }
        if (campo.length == 4 && campo[0].equals("99") && campo[1].equals("96")) {
            long total = horimetroMs + (ligadoAntes ? agora - ultimoQuadro : 0);
            long minutos = total / 60_000L;
            return "99,96," + minutos / 60 + "," + minutos % 60 + ",C";
        }
        if (campo.length == 7 && campo[0].equals("99") && (campo[1].equals("98") || campo[1].equals("99"))) {
            if (campo[1].equals("99")) {
                if (campo[3].equals("1")) {
                    peso = 0;
                }
                if (campo[4].equals("1")) {
                    try {
                        pesoSalvo = Double.parseDouble(campo[2]);
                        peso = pesoSalvo;
                    } catch (NumberFormatException naoNumero) {
                        // the screen sends "null" or "" before anything is typed: nothing changes
                    }
                }
            }
            return "99," + campo[1] + "," + numero(peso) + "," + numero(pesoSalvo) + ",C";
        }
        return "999,0,0,C";
    }

    public static void main(String[] args) throws Exception {
        long horas = args.length > 0 ? Long.parseLong(args[0]) : 0;
        long minutos = args.length > 1 ? Long.parseLong(args[1]) : 0;
        double passo = args.length > 2 ? Double.parseDouble(args[2]) : 5;
        int ociosoMin = args.length > 3 ? Integer.parseInt(args[3]) : 10;
        Placa placa = new Placa(horas, minutos, passo);
        try (DatagramSocket socket = new DatagramSocket(PORTA_PLACA)) {
            socket.setSoTimeout(ociosoMin * 60_000);
            System.out.println("placa: ouvindo UDP " + PORTA_PLACA);
            byte[] buffer = new byte[256];
            while (true) {
                DatagramPacket pacote = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(pacote);
                } catch (SocketTimeoutException ocioso) {
                    System.out.println("placa: " + ociosoMin + " min sem tráfego, encerrando");
                    return;
                }
                String quadro = new String(pacote.getData(), 0, pacote.getLength(), StandardCharsets.US_ASCII);
                String resposta = placa.responde(quadro, System.currentTimeMillis());
                System.out.println(pacote.getAddress().getHostAddress() + " <- " + quadro.trim() + " -> " + resposta);
                Thread.sleep(30);
                byte[] dados = resposta.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(dados, dados.length, pacote.getAddress(), PORTA_APP));
            }
        }
    }
}
