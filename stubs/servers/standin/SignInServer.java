/*
 * Stand-in for the sign-in service (see StandInServers): SOAP GetToken gives a known user with the
 * right password, or a known mobile hash, a token; the mobile login answers the portal's address
 * for a token it gave.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

final class SignInServer
{
    static final String PORTAL = "https://www.crm.example/portal/index.php";

    private final Map<String, StandInServers.User> tokens = new ConcurrentHashMap<>();

    void getToken(HttpExchange exchange) throws IOException
    {
        Document request;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(StandInServers.body(exchange).getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            fault(exchange, "soap:Client", "The request is not SOAP");
            return;
        }
        if (request.getElementsByTagNameNS("*", "GetToken").getLength() == 0)
        {
            fault(exchange, "soap:Client", "Unknown method");
            return;
        }
        String userName = field(request, "UserName");
        String password = field(request, "Password");
        String mobileHash = field(request, "MobileHash");
        StandInServers.User found = null;
        for (StandInServers.User user : StandInServers.users())
        {
            boolean byHash = !mobileHash.isEmpty() && mobileHash.equals(user.mobileHash);
            boolean byPassword = mobileHash.isEmpty() && user.user.equalsIgnoreCase(userName) && user.password.equals(password);
            if (byHash || byPassword)
            {
                found = user;
            }
        }
        String error = "";
        String token = "";
        if (found == null)
        {
            error = mobileHash.isEmpty() ? "Wrong user name or password" : "The saved sign-in is no longer valid";
        }
        else
        {
            token = UUID.randomUUID().toString();
            tokens.put(token, found);
        }
        String result = "<GetTokenResponse xmlns=\"http://soap-service.example/WsLogin/\"><GetTokenReturn>"
                + "<Error>" + error + "</Error>"
                + "<UserID>" + (found == null ? "" : found.userId) + "</UserID>"
                + "<MobileHash>" + (found == null ? "" : found.mobileHash) + "</MobileHash>"
                + "<MobileToken>" + token + "</MobileToken>"
                + "</GetTokenReturn></GetTokenResponse>";
        StandInServers.answer(exchange, 200, "text/xml; charset=utf-8", envelope(result));
    }

    /** GET /Login/json/mobile/{MobileToken}/{MobileHash} */
    void mobileLogin(HttpExchange exchange) throws IOException
    {
        String[] parts = exchange.getRequestURI().getPath().substring("/Login/json/mobile/".length()).split("/");
        StandInServers.User user = parts.length == 2 ? tokens.get(parts[0]) : null;
        if (user == null || !user.mobileHash.equals(parts[1]))
        {
            StandInServers.answer(exchange, 401, "application/json", "{\"Login\":false}");
            return;
        }
        StandInServers.answer(exchange, 200, "application/json", "{\"Login\":true,\"Delete\":false,\"Redirect\":\"" + PORTAL + "\"}");
    }

    private static String field(Document request, String name)
    {
        NodeList found = request.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static void fault(HttpExchange exchange, String code, String text) throws IOException
    {
        StandInServers.answer(exchange, 500, "text/xml; charset=utf-8",
                envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + text + "</faultstring></soap:Fault>"));
    }

    private static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }
}
