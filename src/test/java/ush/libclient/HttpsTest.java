/*
 * Runs the app's HTTPS requests against a local HttpsServer that uses a freshly generated
 * self-signed key. The first test checks that HTTPSec, as initialised, rejects that server, so
 * loading the search form ends with an SSL error message. The second test turns the same key into
 * a PKCS12 bundle without a password and loads it into HTTPSec as the client identity. It then
 * checks that a server demanding client certificates answers the request. HTTPSec is a shared
 * instance, so the second test puts it back from its caCert field and clears the PKCS12 system
 * properties however the test ends.
 */
package ush.libclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpsTest {

    /**
     * An https server on this machine with a throwaway self-signed key, not from HTTPSec's CA;
     * with clientAuth it needs a client certificate, and trusts only that same key.
     */
    static HttpsServer startServer(boolean clientAuth) throws Exception {
        // The old keystore is deleted so that keytool writes a fresh one. The client-certificate
        // test reads this same file again later.
        File keys = new File("target/https-test.p12");
        keys.delete();
        // Runs the JDK's own keytool with its output discarded, so only its exit code is checked.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        // Naming the SUN provider makes the JDK's own PKCS12 code load the file, whatever provider
        // comes first in the list.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(keys)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        // The same store serves as both key and trust material. With client auth, the server
        // therefore accepts only a client certificate that chains to this key's certificate.
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // SunJSSE sets up its tables once per JVM from the first provider; Conscrypt's EC parameters
        // refuse its binary curves, so let it do that without Conscrypt, then put Conscrypt back first.
        Provider first = Security.getProviders()[0];
        Security.removeProvider(first.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            Security.insertProviderAt(first, 1);
        }
        // Port 0 lets the system pick a free loopback port, which the tests read back through
        // getAddress().getPort().
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
                // Needing client auth, rather than only wanting it, makes the handshake fail when
                // the client sends no certificate.
                sslParams.setNeedClientAuth(clientAuth);
                params.setSSLParameters(sslParams);
            }
        });
        // Every path under /library/ gets the same short XML body, with an XML content type and
        // status 200.
        server.createContext("/library/", ex -> {
            byte[] body = "<DocSearchForm/>".getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void httpsTrustsOnlyTheCaThatHttpsecCarries() throws Exception {
        HTTPSec sec = HTTPSec.getInstance();
        assertTrue(sec.isInited());
        assertNull(sec.getError());

        HttpsServer server = startServer(false);
        try {
            Settings.putStringPreference("address", "https://localhost:" + server.getAddress().getPort() + "/library");
            Robolectric.buildActivity(DocSearchFormActivity.class).setup();
            ServerTestBase.finishRequests();
            String msg = ReaderTest.message();
            // Either of the two SSL exception prefixes passes, and on failure the assertion shows
            // the whole message.
            assertTrue(msg, msg.startsWith("SSLHandshakeException:") || msg.startsWith("SSLException:"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pkcs12BundlePresentsItsClientCertificate() throws Exception {
        HttpsServer server = startServer(true);
        HTTPSec sec = HTTPSec.getInstance();
        try {
            // the server's key as the client's, in a bundle that loads without a password
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (FileInputStream in = new FileInputStream("target/https-test.p12")) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyStore bundle = KeyStore.getInstance("PKCS12", "SUN");
            // Loading with null creates an empty store, which then holds the single client entry.
            bundle.load(null, null);
            // The key entry gets an empty password, matching a bundle that is meant to load
            // without one.
            bundle.setKeyEntry("client", ks.getKey("server", "changeit".toCharArray()), new char[0], ks.getCertificateChain("server"));
            // With certificate protection and the MAC turned off, the stored file needs no
            // password. The finally block clears both properties so that later code sees the
            // defaults.
            System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
            System.setProperty("keystore.pkcs12.macAlgorithm", "NONE");
            try (FileOutputStream out = new FileOutputStream("target/https-bundle.p12")) {
                bundle.store(out, null);
            }
            // If loading fails, the assertion message is whatever getError returns.
            sec.initFromFileBundle_PKCS12("target/https-bundle.p12");
            assertTrue(sec.getError(), sec.isInited());

            List<String> got = new ArrayList<>();
            new RequestThread(Robolectric.buildActivity(LoginActivity.class).setup().get(), ServerTestBase.collect(got),
                    "https://localhost:" + server.getAddress().getPort() + "/library/DocSearchForm?view=xml").start();
            ServerTestBase.finishRequests();
            // Exactly one result, the server's body, shows that the handshake requiring a client
            // certificate succeeded.
            assertEquals(Arrays.asList("<DocSearchForm/>"), got);
        } finally {
            server.stop(0);
            System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
            System.clearProperty("keystore.pkcs12.macAlgorithm");
            // caCert is private and static, so it is read through reflection with a null instance.
            Field ca = HTTPSec.class.getDeclaredField("caCert");
            ca.setAccessible(true);
            sec.initFromString((String) ca.get(null));  // back to the built-in CA
        }
    }
}
