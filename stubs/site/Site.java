// Stand-in for the app's site (leitor-nt.example, Acervo.ENDERECO), which cannot be had here: a
// small static-file HTTPS server. `java stubs/site/Site.java [folder]`, run from the project's root,
// serves the files under the folder (stubs/site/www by default) on 127.0.0.1:443: 200 with a file's
// bytes, 404 where there is no file. Its certificate, for leitor-nt.example, is in site.p12.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Site {
    public static void main(String[] args) throws Exception {
        Path pasta = Path.of(args.length > 0 ? args[0] : "stubs/site/www");
        char[] senha = "velbebex".toCharArray();
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/site/site.p12")) {
            chaves.load(in, senha);
        }
        KeyManagerFactory gestor = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        gestor.init(chaves, senha);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(gestor.getKeyManagers(), null, null);

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.createContext("/", troca -> {
            Path ficheiro = pasta.resolve(troca.getRequestURI().getPath().substring(1));
            boolean existe = Files.isRegularFile(ficheiro);
            byte[] corpo = existe ? Files.readAllBytes(ficheiro) : "Não encontrado".getBytes("UTF-8");
            troca.sendResponseHeaders(existe ? 200 : 404, corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        });
        servidor.start();
        System.out.println("A servir " + pasta + " em https://leitor-nt.example (127.0.0.1:443)");
    }
}
