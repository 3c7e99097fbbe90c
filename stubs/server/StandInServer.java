/*
 * Stand-in for the vendor's HTTP API and the third-party HTTP APIs the app calls (they can't be had here).
 * Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; the host names the app names reach it through the hosts
 * file stubs/hosts (-Djdk.net.hosts.file). It answers by path, whatever the host, from the in-memory State seeded
 * from seed.json. A request whose "token" header names no session gets 403 Forbidden.
 * Tests and the start call ensureRunning(); it can also run alone: java server.StandInServer.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One route's answer: a Resp, a String (sent as is), null (an empty 200), or anything fastjson writes. */
    public interface Route {
        Object answer(Req req) throws Exception;
    }

    /** A route's answer for the logged-in user. */
    public interface UserRoute {
        Object answer(Req req, JSONObject user) throws Exception;
    }

    private static final List<Object[]> ROUTES = new ArrayList<>();
    public static final State STATE = State.seeded();
    private static boolean started;

    static {
        CoreRoutes.register();
        AlinkRoutes.register();
        CacheRoutes.register();
        SocialRoutes.register();
        FeedbackRoutes.register();
        AccountRoutes.register();
        HomeRoutes.register();
        DeviceRoutes.register();
        MessageRoutes.register();
        ScoreRoutes.register();
        TopicRoutes.register();
        SettingsRoutes.register();
    }

    /** Adds a route: method "GET", "POST" or "*", and a path pattern matched whole against the path without its leading "/". */
    public static void route(String method, String pathRegex, Route route) {
        ROUTES.add(new Object[] {method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), route, true});
    }

    /** A route for the logged-in user (Req.user()); without a session the app gets 403. */
    public static void userRoute(String method, String pathRegex, UserRoute route) {
        route(method, pathRegex, req -> {
            JSONObject user = req.user();
            return user == null ? Resp.status(403, "Forbidden") : route.answer(req, user);
        });
    }

    /** A route that opens a session (log in, register...): a stale token header the app still sends is no refusal. */
    public static void openRoute(String method, String pathRegex, Route route) {
        ROUTES.add(new Object[] {method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), route, false});
    }

    /** Starts the server once per JVM; when another process already serves the ports, leaves them to it. */
    public static synchronized void ensureRunning() {
        if (started) return;
        started = true;
        try {
            InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            Monitor.start();
        } catch (BindException e) {
            System.out.println("StandInServer: the ports are served already, leaving them");
        } catch (Exception e) {
            throw new IllegalStateException("StandInServer could not start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin.jks");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(path)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex);
            resp = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.status(500, String.valueOf(e));
        }
        byte[] body = resp.body;
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Resp dispatch(Req req) throws Exception {
        synchronized (STATE) {
            String token = req.header("token");
            boolean unknownToken = token != null && !token.isEmpty() && STATE.userByToken(token) == null;
            for (Object[] r : ROUTES) {
                if (!r[0].equals("*") && !r[0].equals(req.method)) continue;
                Matcher m = ((Pattern) r[1]).matcher(req.path);
                if (m.matches()) {
                    if (unknownToken && (Boolean) r[3]) return Resp.status(403, "Forbidden");
                    req.match = m;
                    Object answer = ((Route) r[2]).answer(req);
                    if (answer instanceof Resp) return (Resp) answer;
                    if (answer == null) return new Resp(200, "", "text/plain");
                    if (answer instanceof String) return new Resp(200, (String) answer, "text/plain");
                    return new Resp(200, JSON.toJSONString(answer), "application/json");
                }
            }
            System.out.println("StandInServer: no route for " + req.method + " /" + req.path);
            return Resp.status(404, "Not Found");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureRunning();
        System.out.println("StandInServer: serving on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
