/*
 * Working replacement of the CRM's PushData.php (see StandInServers): the form field "method"
 * chooses setBmbyAppUserData, GetClients, SearchClients or ClientInfo, each computed from the
 * clients file. The answer is <PushData><METHOD><response>JSON</response><status>..</status>.
 * Gson escapes <, > and & in the JSON, so it stays plain text inside the XML.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CrmServer implements HttpHandler
{
    static final int PAGE_SIZE = 20;

    /** The push token each user's device sent, by user id. */
    static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();

    /** A client as the sync sends it. */
    static final class ClientRow
    {
        long c;
        long u;
        long p;
        String f;
        String l;
        String t;

        ClientRow(StandInServers.Client client)
        {
            c = client.id;
            u = client.last_update;
            p = client.project;
            f = client.fname;
            l = client.lname;
            t = client.type;
        }
    }

    /** A request the CRM refuses: its message is the answer's response, its status "error". */
    static final class Failure extends Exception
    {
        Failure(String message)
        {
            super(message);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = form(StandInServers.body(exchange));
        String method = form.getOrDefault("method", "");
        Object response;
        String json;
        String status = "success";
        try
        {
            switch (method)
            {
                case "setBmbyAppUserData":
                    response = setUserData(form);
                    break;
                case "GetClients":
                    response = getClients(form);
                    break;
                case "SearchClients":
                    response = searchClients(form);
                    break;
                case "ClientInfo":
                    response = clientInfo(form);
                    break;
                default:
                    StandInServers.answer(exchange, 400, "text/plain", "Unknown method: " + method);
                    return;
            }
            json = StandInServers.GSON.toJson(response);
        }
        catch (Failure failure)
        {
            json = failure.getMessage();
            status = "error";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><PushData version=\"1.0\" generator=\"crm-stand-in\"><" + method + ">"
                + "<response>" + json + "</response><status>" + status + "</status>"
                + "</" + method + "></PushData>";
        StandInServers.answer(exchange, 200, "text/xml; charset=utf-8", xml);
    }

    private static Object setUserData(Map<String, String> form) throws IOException, Failure
    {
        for (StandInServers.User user : StandInServers.users())
        {
            if (user.userId.equals(form.get("UserID")))
            {
                PUSH_TOKENS.put(user.userId, form.getOrDefault("PushToken", ""));
                return "stored";
            }
        }
        throw new Failure("unknown user");
    }

    /** UnixDate 0: every client; else what was inserted, updated and deleted since that time. */
    private static Object getClients(Map<String, String> form) throws IOException, Failure
    {
        boolean known = false;
        for (StandInServers.User user : StandInServers.users())
        {
            known |= user.mobileHash.equals(form.get("MobileHash"));
        }
        if (!known)
        {
            throw new Failure("unknown mobile hash");
        }
        long since = Long.parseLong(form.getOrDefault("UnixDate", "0"));
        List<ClientRow> all = new ArrayList<>();
        List<ClientRow> insert = new ArrayList<>();
        List<ClientRow> update = new ArrayList<>();
        List<ClientRow> delete = new ArrayList<>();
        for (StandInServers.Client client : StandInServers.clients())
        {
            boolean deleted = client.deleted > 0;
            if (!deleted)
            {
                all.add(new ClientRow(client));
            }
            if (client.created > since && !deleted)
            {
                insert.add(new ClientRow(client));
            }
            else if (client.created <= since && !deleted && client.last_update > since)
            {
                update.add(new ClientRow(client));
            }
            else if (client.created <= since && client.deleted > since)
            {
                delete.add(new ClientRow(client));
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        if (since == 0)
        {
            response.put("all", all);
        }
        else
        {
            response.put("insert", insert);
            response.put("update", update);
            response.put("delete", delete);
        }
        return response;
    }

    /** The project's clients whose name, phone or address holds SText, a page from Skip on. */
    private static Object searchClients(Map<String, String> form) throws IOException
    {
        String text = form.getOrDefault("SText", "").trim().toLowerCase(Locale.ROOT);
        int skip = Integer.parseInt(form.getOrDefault("Skip", "0"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (StandInServers.Client client : StandInServers.clients())
        {
            if (client.deleted > 0 || !String.valueOf(client.project).equals(form.get("ProjectID")))
            {
                continue;
            }
            StringBuilder searched = new StringBuilder(client.fname + " " + client.lname + "\n" + client.address);
            for (StandInServers.Phone phone : client.phone)
            {
                searched.append('\n').append(phone.number);
            }
            if (searched.toString().toLowerCase(Locale.ROOT).contains(text))
            {
                rows.add(searchRow(client));
            }
        }
        return rows.subList(Math.min(skip, rows.size()), Math.min(skip + PAGE_SIZE, rows.size()));
    }

    /** An unknown client gets an empty response, which the app takes for none. */
    private static Object clientInfo(Map<String, String> form) throws IOException, Failure
    {
        for (StandInServers.Client client : StandInServers.clients())
        {
            if (client.deleted == 0 && String.valueOf(client.id).equals(form.get("id")))
            {
                Map<String, Object> info = common(client);
                info.put("agent", client.agent);
                info.put("company_name", client.company_name);
                info.put("phone", client.phone);
                info.put("email", client.email);
                return info;
            }
        }
        throw new Failure("");
    }

    private static Map<String, Object> searchRow(StandInServers.Client client)
    {
        String phone = "";
        String sms = "";
        for (StandInServers.Phone number : client.phone)
        {
            phone = phone.isEmpty() && !"F".equals(number.type) ? number.number : phone;
            sms = sms.isEmpty() && "C".equals(number.type) ? number.number : sms;
        }
        Map<String, Object> row = common(client);
        row.put("phone", phone);
        row.put("phone_icon", "phone");
        row.put("phone_icon_color", "#1565C0");
        row.put("sms", sms);
        row.put("sms_icon", "sms");
        row.put("sms_icon_color", "#2E7D32");
        row.put("location_icon", "location");
        row.put("location_icon_color", "#6D4C41");
        return row;
    }

    /** What a search row and a client's info share. */
    private static Map<String, Object> common(StandInServers.Client client)
    {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", client.id);
        row.put("fname", client.fname);
        row.put("lname", client.lname);
        row.put("type", client.type);
        row.put("type_icon", "type");
        row.put("type_icon_color", "#455A64");
        row.put("address", client.address);
        row.put("comment", client.comment);
        row.put("picture", client.picture);
        row.put("stage", client.stage);
        row.put("stage_color", client.stage_color);
        row.put("status", client.status);
        row.put("status_color", client.status_color);
        row.put("last_update", client.last_update);
        row.put("alert", client.alert);
        return row;
    }

    private static Map<String, String> form(String body)
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int at = pair.indexOf('=');
            if (at > 0)
            {
                form.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
