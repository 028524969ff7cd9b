/*
 * Stand-in for the two servers the app reads and these machines can't reach: the picture server
 * upload.wikimedia.org (https, GET /wikipedia/<path>) and DBpedia's SPARQL endpoint
 * (http://dbpedia.org/sparql). A picture is a PNG made for its path, as wide as its NNNpx segment;
 * an abstract comes from abstracts.tsv (resource, language, text) in the folder it is started with,
 * stubs/, where the hosts file points both names at 127.0.0.1 and upload.wikimedia.org.p12 is the
 * key store of the TLS server, password "standin".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WikiStandIn {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern SIZE = Pattern.compile("/(\\d+)px-");
    private static final Pattern QUERY = Pattern.compile("<http://dbpedia.org/resource/(.*?)>.*lang\\(\\?abstract\\), '(\\w+)'");

    // starts both servers with the files in dir
    public static void start(String dir) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/upload.wikimedia.org.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the JVM's providers, which can't set up the JDK's
        // TLS tables nor make its XDH keys: set them up now, with an EC group only.
        System.setProperty("jdk.tls.namedGroups", "secp256r1");
        tls.createSSLEngine();
        HttpsServer pictures = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        pictures.setHttpsConfigurator(new HttpsConfigurator(tls));
        pictures.createContext("/wikipedia/", WikiStandIn::picture);
        pictures.start();

        Map<String, String> abstracts = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(dir, "abstracts.tsv"))) {
            String[] cols = line.split("\t");
            abstracts.put(cols[0] + " " + cols[1], cols[2]);
        }
        HttpServer sparql = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sparql.createContext("/sparql", exchange -> answer(exchange, abstracts));
        sparql.start();
    }

    // sent as octet-stream: the JDK turns image/* into an ImageProducer in URL.getContent()
    private static void picture(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher size = SIZE.matcher(path);
        int width = size.find() ? Integer.parseInt(size.group(1)) : 1024;
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "application/octet-stream", png.toByteArray());
    }

    // the SPARQL query results document with the abstract of the resource in the language asked
    private static void answer(HttpExchange exchange, Map<String, String> abstracts) throws IOException {
        String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^query=", ""),
                StandardCharsets.UTF_8);
        Matcher asked = QUERY.matcher(query);
        String text = asked.find() ? abstracts.get(asked.group(1) + " " + asked.group(2)) : null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n"
                + "<sparql xmlns=\"http://www.w3.org/2005/sparql-results#\">\n"
                + "<head><variable name=\"abstract\"/></head>\n<results>\n");
        if (text != null) {
            xml.append("<result><binding name=\"abstract\"><literal xml:lang=\"").append(asked.group(2)).append("\">")
                    .append(text.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</literal></binding></result>\n");
        }
        xml.append("</results>\n</sparql>\n");
        send(exchange, "application/sparql-results+xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
