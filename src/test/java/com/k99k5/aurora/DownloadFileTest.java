package com.k99k5.aurora;

import com.k99k5.aurora.util.UiUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7: UiUtils.downloadFile (used to share an image) against a local server. */
public class DownloadFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesBodyAndFailsOnMissingPage() throws Exception {
        final byte[] body = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File saved = new File(tmp.getRoot(), "s.jpg");
            assertTrue(UiUtils.downloadFile(base + "/img.png", saved.getPath()));
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertFalse(UiUtils.downloadFile(base + "/missing.png", new File(tmp.getRoot(), "m.jpg").getPath()));
        } finally {
            server.stop(0);
        }
    }
}
