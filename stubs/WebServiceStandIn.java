/*
 * Stand-in for the app's web service, the /IkonnectWebAPI.asmx/ endpoints of
 * data/network/ApiService.kt, which can't be had here. It is not the real service: it serves the
 * users and APK info of a small data file, keeps what calls change in memory, and writes the
 * messages it would send (secret codes) to standard output, its outbox.
 *
 * Run from the project's root: java stubs/WebServiceStandIn.java <port> [data file]
 * then store http://127.0.0.1:<port>/ as the app's server (preference SP_LAST_URL).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebServiceStandIn {
    private static final String PATH = "/IkonnectWebAPI.asmx/";
    private static final Map<String, List<Map<String, String>>> records = new HashMap<>();
    /** Codes sent and not yet used, each to the UserNo it was sent for. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        load(args.length > 1 ? args[1] : "stubs/web-service-data.tsv");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext(PATH, WebServiceStandIn::handle);
        server.start();
        System.out.println("Web-service stand-in at http://127.0.0.1:" + args[0] + "/");
    }

    private static void load(String file) throws IOException {
        Map<String, String[]> headers = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\t", -1);
            String[] header = headers.putIfAbsent(fields[0], fields);
            if (header == null) continue;
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < header.length; i++) record.put(header[i], i < fields.length ? fields[i] : "");
            records.computeIfAbsent(fields[0], kind -> new ArrayList<>()).add(record);
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        List<Map<String, String>> answer;
        switch (exchange.getRequestURI().getPath().substring(PATH.length())) {
            case "FindUser_ForgotPass_PI": answer = findUser(p.get("Find")); break;
            case "SendCode_ForgotPass_PI": answer = sendCode(p.get("UserNo"), p.get("SendToEmail"), p.get("Reset")); break;
            case "VerifyCode_ForgotPass_PI": answer = verifyCode(p.get("Code")); break;
            case "ChangePwd_PI": answer = changePassword(p.get("UserNo"), p.get("Pwd"), p.get("DMLPCName")); break;
            case "GetUser_Auth_PI": answer = login(p.get("UserID"), p.get("Pwd")); break;
            case "SPY_APKInfo_Download": answer = records.getOrDefault("APK", List.of()); break;
            case "Save_Spy_UsersMac_New": answer = saveMac(p.get("EmpNo"), p.get("MAC")); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        // As an ASMX service answers: the JSON text inside an XML <string> element.
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + json(answer).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</string>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Map<String, String>> findUser(String find) {
        Map<String, String> user = user(u -> u.get("EmailID").equalsIgnoreCase(find) || u.get("MobileNo").equals(find));
        if (user == null) return failure("Unknown user: no user has this email address or mobile number.");
        boolean byEmail = user.get("EmailID").equalsIgnoreCase(find);
        Map<String, String> answer = success();
        answer.put("UserNo", user.get("UserNo"));
        answer.put("UserName", user.get("UserName"));
        // The contact that was typed comes back as it is, the other only masked.
        answer.put("EmailID", byEmail ? user.get("EmailID") : "");
        answer.put("MobileNo", byEmail ? "" : user.get("MobileNo"));
        answer.put("ENCEmailID", user.get("EmailID").replaceAll("(?<=.).(?=[^@]+@)", "*"));
        answer.put("ENCMobileNo", user.get("MobileNo").replaceAll(".(?=.{4})", "*"));
        return List.of(answer);
    }

    private static List<Map<String, String>> sendCode(String userNo, String sendToEmail, String reset) {
        Map<String, String> user = user(u -> u.get("UserNo").equals(userNo));
        if (user == null) return failure("Unknown user.");
        boolean toEmail = "True".equalsIgnoreCase(sendToEmail);
        String to = user.get(toEmail ? "EmailID" : "MobileNo");
        if (to.isEmpty()) return failure(toEmail ? "The user has no email address." : "The user has no mobile number.");
        if ("True".equalsIgnoreCase(reset)) codes.values().remove(userNo);
        String code;
        do code = String.format("%04d", random.nextInt(10000)); while (codes.containsKey(code));
        codes.put(code, userNo);
        System.out.println("To " + to + ": Your PI secret code is " + code);
        return List.of(success());
    }

    private static List<Map<String, String>> verifyCode(String code) {
        String userNo = codes.remove(code);
        if (userNo == null) return failure("Wrong code: it was not sent or is used.");
        Map<String, String> user = user(u -> u.get("UserNo").equals(userNo));
        Map<String, String> answer = success();
        for (String key : List.of("UserName", "UserNo", "User_CategoryName")) answer.put(key, user.get(key));
        return List.of(answer);
    }

    private static List<Map<String, String>> changePassword(String userNo, String password, String pcName) {
        Map<String, String> user = user(u -> u.get("UserNo").equals(userNo));
        if (user == null) return failure("Unknown user.");
        if (password == null || password.isEmpty()) return failure("The new password is empty.");
        user.put("Pwd", password);
        System.out.println("Password of user " + userNo + " changed from " + pcName);
        return List.of(success());
    }

    private static List<Map<String, String>> login(String userId, String password) {
        Map<String, String> user = user(u -> u.get("UserID").equalsIgnoreCase(userId));
        if (user == null) return failure("Unknown user.");
        if (!user.get("Pwd").equals(password)) return failure("Wrong password.");
        Map<String, String> answer = success();
        answer.putAll(user);
        answer.remove("Pwd");
        return List.of(answer);
    }

    private static List<Map<String, String>> saveMac(String empNo, String mac) {
        if (user(u -> u.get("EmpNo").equals(empNo)) == null) return failure("Unknown employee.");
        if (mac == null || mac.isEmpty()) return failure("The MAC address is empty.");
        System.out.println("MAC of employee " + empNo + ": " + mac);
        return List.of(success());
    }

    private static Map<String, String> user(java.util.function.Predicate<Map<String, String>> test) {
        return records.getOrDefault("User", List.of()).stream().filter(test).findFirst().orElse(null);
    }

    private static Map<String, String> success() {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("Status", "True");
        answer.put("Error", "");
        return answer;
    }

    private static List<Map<String, String>> failure(String error) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("Status", "False");
        answer.put("Error", error);
        return List.of(answer);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String json(List<Map<String, String>> objects) {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> object : objects) {
            List<String> members = new ArrayList<>();
            object.forEach((key, value) -> members.add(quote(key) + ":" + quote(value)));
            texts.add("{" + String.join(",", members) + "}");
        }
        return "[" + String.join(",", texts) + "]";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
