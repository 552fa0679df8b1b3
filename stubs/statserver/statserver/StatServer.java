// Stand-in for the statistics server (tests and the example only, see README): keeps each report's query.
package statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatServer implements HttpHandler {
    public final List<String> reports = new CopyOnWriteArrayList<String>();
    public final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public StatServer() throws IOException {
        server.createContext("/report", this);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/report";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        reports.add(exchange.getRequestURI().getQuery());
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }
}
