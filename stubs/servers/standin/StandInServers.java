/*
 * The servers the app calls, over https on 127.0.0.1 port 443 under the host names it uses
 * (stubs/hosts maps them): the sign-in service, a stand-in (SignInServer), and a working
 * replacement of the CRM's PushData.php (CrmServer). Their data are the JSON files in stubs/data.
 * Tests and the start command start them; port 443 needs root.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers
{
    static final Gson GSON = new Gson();

    /** A user of the sign-in service. */
    static final class User
    {
        String user;
        String password;
        String userId;
        String mobileHash;
    }

    /** A client of the CRM, with all that its answers are made of. */
    static final class Client
    {
        long id;
        long project;
        long created;
        long last_update;
        long deleted;
        String type = "";
        String fname = "";
        String lname = "";
        String company_name = "";
        String stage = "";
        String stage_color;
        String status = "";
        String status_color;
        String agent = "";
        String address = "";
        String comment = "";
        String picture = "";
        List<Phone> phone = new ArrayList<>();
        List<Email> email = new ArrayList<>();
        List<Alert> alert = new ArrayList<>();
    }

    static final class Phone
    {
        String title;
        String number;
        String type;
    }

    static final class Email
    {
        String title;
        String email;
    }

    static final class Alert
    {
        String color;
        String content;
        String icon;
    }

    private StandInServers()
    {
    }

    /** Starts the servers once in this JVM. */
    public static synchronized void start() throws Exception
    {
        if (System.getProperty("standin.started") != null)
        {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        SignInServer signIn = new SignInServer();
        https.createContext("/WsLogin/", signIn::getToken);
        https.createContext("/Login/json/mobile/", signIn::mobileLogin);
        https.createContext("/WebServices/MobileApp/PushData.php", new CrmServer());
        https.start();
        System.setProperty("standin.started", "true");
    }

    private static SSLContext sslContext() throws Exception
    {
        char[] password = System.getProperty("standin.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stub-key.jks")))
        {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The push token that user's device last sent, or null. */
    public static String pushToken(String userId)
    {
        return CrmServer.PUSH_TOKENS.get(userId);
    }

    static Path dataFile(String name)
    {
        return Paths.get(System.getProperty("standin.data", "stubs/data"), name);
    }

    static List<User> users() throws IOException
    {
        return GSON.fromJson(Files.readString(dataFile("users.json")), new TypeToken<List<User>>() {}.getType());
    }

    /** The clients, read anew on every call: standin.clients names another file than stubs/data's. */
    static List<Client> clients() throws IOException
    {
        String file = System.getProperty("standin.clients");
        Path path = file != null ? Paths.get(file) : dataFile("clients.json");
        return GSON.fromJson(Files.readString(path), new TypeToken<List<Client>>() {}.getType());
    }

    static String body(HttpExchange exchange) throws IOException
    {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
