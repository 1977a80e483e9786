/*
 * Stand-in launcher: starts on localhost the small replacements of the servers that can't be had
 * on this machine (the vendor's web services, web hosts and live feeds), points the program at
 * them through the settings it already reads, then runs a program's main class as it is.
 */
package standins;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public final class StandIns implements AutoCloseable {

    /** The stand-ins' data folder, one subfolder a stand-in. */
    public static final String DATA_PROPERTY = "standins.data";

    private final Path dataFolder;
    private WebServices webServices;
    private WebHosts webHosts;
    private CaltaRexServer caltaRex;
    private AmqpBroker amqp;
    private MdgServer mdg;

    private StandIns(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Starts every stand-in on files of the folder and sets the program's settings to reach them. */
    public static StandIns start(Path dataFolder) throws Exception {
        StandIns standIns = new StandIns(dataFolder);
        // stand-ins: web services
        standIns.webServices = new WebServices(dataFolder.resolve("services"));
        // stand-ins: web hosts
        standIns.webHosts = WebHosts.start(dataFolder.resolve("web"));
        // stand-ins: live feeds
        standIns.caltaRex = new CaltaRexServer(dataFolder.resolve("feeds").resolve("caltarex"));
        standIns.amqp = new AmqpBroker(dataFolder.resolve("feeds").resolve("amqp"));
        standIns.mdg = new MdgServer(dataFolder.resolve("feeds").resolve("mdg"));
        // the caltaRex history relay (wss://quotes-relay.example) is the feed server
        standIns.webHosts.route("quotes-relay.example", new InetSocketAddress("localhost", URI.create(standIns.caltaRex.getUrl()).getPort()));
        return standIns;
    }

    public Path getDataFolder() {
        return dataFolder;
    }

    /** The vendor's web services, where a test grants subscriptions. */
    public WebServices getWebServices() {
        return webServices;
    }

    /** The web hosts (quote, data, sync, support and update servers) behind the JVM's proxy settings. */
    public WebHosts getWebHosts() {
        return webHosts;
    }

    /** The caltaRex feed server (WebSocket mode). */
    public CaltaRexServer getCaltaRex() {
        return caltaRex;
    }

    /** The AMQP 0-10 broker with the vendor's publisher and recap service. */
    public AmqpBroker getAmqp() {
        return amqp;
    }

    /** The Teledata MDG request and push servers. */
    public MdgServer getMdg() {
        return mdg;
    }

    @Override
    public void close() {
        if (mdg != null) {
            mdg.close();
        }
        if (amqp != null) {
            amqp.close();
        }
        if (caltaRex != null) {
            caltaRex.close();
        }
        if (webHosts != null) {
            webHosts.close();
        }
        if (webServices != null) {
            webServices.close();
        }
    }

    /** Arguments: the main class to run (default the program's Start), then its own arguments. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(System.getProperty(DATA_PROPERTY, "standins-data")).toAbsolutePath());
        String mainClass = args.length > 0 ? args[0] : "com.garverel.axialfinance.Start";
        Method main = Class.forName(mainClass).getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
    }
}
