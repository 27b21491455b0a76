/*
 * Test code drives an HTTPS control endpoint of a separately launched server process. set, reset,
 * log and push all go through control(), which calls start() and then sends one GET to BASE with
 * the command name appended. start() does its work once per loaded copy of the class, keyed on the
 * ssl field. Only the copy that finds the JVM-wide property unset takes the machine-wide file
 * lock, launches the process and registers the shutdown hook, while every copy builds its own SSL
 * context from the trust store. The property is set only after the first successful log request,
 * so a copy that finds it set never waits.
 */
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the server stand-in (stubs/server/java, see StubServer's top comment for its endpoints,
 * settings and log lines) as a separate java process, once per test JVM, and stops it when the
 * JVM exits. Any call starts it when needed:
 * <pre>
 *   StubServerProcess.reset();                  // default settings, no users, empty log
 *   StubServerProcess.set("own_platform", "1"); // a setting the next requests see
 *   ... run the app's code ...
 *   assertTrue(StubServerProcess.log().contains("/sdk/v1/Init/_do"));
 *   StubServerProcess.push("{\"notify_msg_id\":\"1\",\"data\":{...}}"); // to the app's web socket
 * </pre>
 * The test JVM runs in the project root with -Djdk.net.hosts.file=stubs/server/hosts,
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.jks and -Djavax.net.ssl.trustStorePassword=changeit,
 * so the app's own URLs reach the server. Missing certificates are made with make-cert.sh, and the
 * server is compiled into a temp dir when its classes are not on the class path. The server holds
 * ports 443 and 7575, so test JVMs on one machine take turns through a file lock.
 */
public final class StubServerProcess {

    /**
     * Commands are appended to this base, so set with key own_platform and value 1 requests the
     * base followed by set?own_platform=1.
     */
    private static final String BASE = "https://127.0.0.1/_stub/";
    /**
     * Names the system property that marks the server as running for the whole JVM. Being a string
     * literal, it is interned, so start() also locks on it across class copies.
     */
    private static final String RUNNING = "stubserver.running";
    /**
     * Belongs to one copy of the class. It stays null until start() has loaded the trust store,
     * and goes back to null if the server never answers, so the next call tries again.
     */
    private static SSLContext ssl;

    private StubServerProcess() {
    }

    public static synchronized void start() {
        // Returns at once when this copy of the class already has its SSL context.
        if (ssl != null) return;
        // Robolectric loads this class once per sandbox, so what is JVM-wide lives in a system
        // property, an interned monitor and the shutdown hook (which keeps the lock and process).
        synchronized (RUNNING) {
            try {
                // Relative to the working directory unless stub.dir is set; made absolute because
                // the child process receives it as -Dstub.dir.
                File dir = new File(System.getProperty("stub.dir", "stubs/server")).getAbsoluteFile();
                Process process = null;
                FileLock lock = null;
                File out = null;
                // Only the first class copy in the JVM launches; later copies keep process null
                // and return before the wait loop.
                if (System.getProperty(RUNNING) == null) {
                    // Blocks until no other test JVM on the machine holds the lock, and a holder
                    // releases it only from its shutdown hook or after a failed start.
                    lock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "stubserver.lock"), "rw")
                            .getChannel().lock();
                    try {
                        // Takes the server's merged output, whose text becomes the exception
                        // message if the server never answers.
                        out = File.createTempFile("stubserver", ".log");
                        process = launch(dir, out);
                    } finally {
                        // If launch throws, no shutdown hook exists yet to free the lock, so it is
                        // freed here.
                        if (process == null) lock.release();
                    }
                    Process p = process;
                    FileLock held = lock;
                    // Runs only at JVM exit, so the lock is held for this JVM's whole run and test
                    // JVMs on one machine run their servers one after another.
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                        p.destroy();
                        try {
                            p.waitFor(); // the ports are free only when it has exited
                            held.release();
                        } catch (Exception ignored) {
                        }
                    }));
                }
                // The trust store holds the server's certificate; the context built from it serves
                // only the control calls made by call().
                KeyStore ts = KeyStore.getInstance("JKS");
                try (InputStream in = Files.newInputStream(new File(dir, "truststore.jks").toPath())) {
                    ts.load(in, "changeit".toCharArray());
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ts);
                SSLContext context = SSLContext.getInstance("TLS");
                // Passing no key managers means the client presents no certificate, and it trusts
                // only what the loaded trust store holds.
                context.init(null, tmf.getTrustManagers(), null);
                // Set before the readiness loop because call() reads ssl for its socket factory.
                ssl = context;
                // A copy that did not launch needs no wait, since the property is set only after
                // the server has answered once.
                if (process == null) return;
                // Polls the log endpoint up to 200 times with 100 ms pauses. Against a refused
                // port that is about 20 s in all, though each try may also spend up to 2 s
                // connecting and 5 s reading.
                for (int i = 0; i < 200; i++) {
                    try {
                        call("log", null);
                        // Tells every class copy in this JVM that the server is up.
                        System.setProperty(RUNNING, "1");
                        return;
                    } catch (Exception e) {
                        Thread.sleep(100);
                    }
                }
                // Undoes this attempt, so the next call sees ssl null and the property unset and
                // launches again.
                ssl = null;
                process.destroy();
                lock.release();
                throw new IllegalStateException("stub server did not start: " + Files.readString(out.toPath()));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes the certificate if needed, compiles the server if needed and starts it. */
    private static Process launch(File dir, File out) throws Exception {
        // Runs make-cert.sh on every launch, sharing this JVM's console for its output; any
        // nonzero exit stops the launch.
        if (new ProcessBuilder("sh", new File(dir, "make-cert.sh").getPath()).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("make-cert.sh failed");
        }
        // Builds the class path for the server's web-socket and logging libraries from wherever
        // the test's system class path holds them.
        String cp = root("org/java_websocket/WebSocket.class") + File.pathSeparator + root("org/slf4j/LoggerFactory.class");
        // Null when the server classes are not on the test's class path, which sends the sources
        // through the compiler below.
        String own = root("stubserver/StubServer.class");
        if (own == null) {
            // Compiled once per version of the sources, under the lock.
            File[] sources = new File(dir, "java/stubserver").listFiles();
            // The newest modification time among the sources names the output dir. With sources
            // stamped 1000 and 2000 the dir ends in 2000, so editing any source gives a new dir
            // and a recompile, while unchanged sources reuse earlier classes.
            long stamp = 0;
            for (File f : sources) stamp = Math.max(stamp, f.lastModified());
            File classes = new File(System.getProperty("java.io.tmpdir"), "stubserver-classes-" + stamp);
            List<String> args = new ArrayList<>(List.of("-d", classes.getPath(), "-cp", cp, "-nowarn"));
            for (File f : sources) args.add(f.getPath());
            // Compiles only when StubServer.class is missing from that dir. Passing null streams
            // sends the in-process compiler's diagnostics to standard error, and it returns
            // nonzero on failure.
            if (!new File(classes, "stubserver/StubServer.class").exists()
                    && javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
                throw new IllegalStateException("stub server does not compile");
            }
            own = classes.getPath();
        }
        // Starts the server with this JVM's own java binary, its classes ahead of the libraries on
        // the class path and stub.dir set to the same directory. Standard error is merged into
        // standard output and both go to the log file.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", own + File.pathSeparator + cp, "-Dstub.dir=" + dir, "stubserver.StubServer", "--exit-on-eof")
                .redirectErrorStream(true).redirectOutput(out).start();
    }

    /** Where a class on the system class path comes from (a directory or a jar), or null. */
    private static String root(String resource) throws Exception {
        // Uses the system class loader, so the answer reflects the JVM's class path rather than
        // the loader of this class copy.
        URL url = ClassLoader.getSystemClassLoader().getResource(resource);
        if (url == null) return null;
        String s = url.toString();
        // For jar:file:/x/a.jar!/org/A.class this keeps file:/x/a.jar. For
        // file:/x/classes/org/A.class it cuts the resource name off the end, leaving
        // file:/x/classes/.
        s = s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - resource.length());
        // Going through a URI decodes percent-escapes such as %20 in the path.
        return new File(new URL(s).toURI()).getPath();
    }

    private static String call(String command, String query) throws Exception {
        // The query is appended as given, so callers must encode it.
        HttpsURLConnection c = (HttpsURLConnection) new URL(BASE + command + (query == null ? "" : "?" + query)).openConnection();
        // Uses the context from start(), not the JVM default, so control calls trust the server
        // regardless of the trust store properties.
        c.setSSLSocketFactory(ssl.getSocketFactory());
        // The 2 s connect limit keeps each startup poll short; the 5 s read limit bounds a hung
        // command.
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        // A status of 400 or above makes getInputStream throw. start()'s loop treats that as not
        // up yet, and control() wraps it.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Every public command goes through here: it starts or joins the server first, then turns any
     * failure into an unchecked exception naming the command.
     */
    private static String control(String command, String query) {
        start();
        try {
            return call(command, query);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + command, e);
        }
    }

    /**
     * Form-encodes as UTF-8, so a space becomes + and an & or = inside a key or value cannot split
     * the query.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Sets one of the server's settings (see StubServer); it holds until reset. */
    public static void set(String key, String value) {
        control("set", enc(key) + "=" + enc(value));
    }

    /** Back to the default settings, with no users, codes or orders and an empty log. */
    public static void reset() {
        control("reset", null);
    }

    /** Everything received since the last reset, one line each. */
    public static String log() {
        return control("log", null);
    }

    /** Sends msg to the connected web-socket clients; returns how many got it. */
    public static int push(String msg) {
        // The server's answer must be a bare decimal count; anything else makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(control("push", "msg=" + enc(msg)));
    }
}
