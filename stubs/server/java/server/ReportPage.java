// Stand-in for the test-report host (http://reports.example:20060/report/getReport.html, TestReportDetailActivity),
// part of StandInServer: answers ?filename=<name> with a small HTML report page naming that file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReportPage implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null || !query.startsWith("filename=") ? ""
                : URLDecoder.decode(query.substring(9).split("&")[0], StandardCharsets.UTF_8);
        name = name.replace("&", "&amp;").replace("<", "&lt;");
        StandInServer.send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>体检报告</title>"
                + "</head><body><h1>体检报告</h1><p>" + name + "</p></body></html>");
    }
}
