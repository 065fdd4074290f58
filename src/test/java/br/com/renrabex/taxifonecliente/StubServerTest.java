package br.com.renrabex.taxifonecliente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import br.com.renrabex.taxifonecliente.activity.LoginActivity;

import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.view.MapFragment;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Starts the stub server for a test, points the dispatch server setting at it and routes every
 * other URL the app names (https web services) to it too; the app's static state starts afresh.
 */
public abstract class StubServerTest {

    protected StubServer server;

    @Before
    public void startStubServer() throws Exception {
        // The map keeps the origin, and the app a finished request, in static fields, which
        // outlive a test.
        ReflectionHelpers.setStaticField(MapFragment.class, "origin", null);
        ReflectionHelpers.setStaticField(MapFragment.class, "lastLatLng", null);
        TaxifoneClientApplication.State.NewRequest.cleanData = false;
        server = new StubServer(0, Paths.get("stubs/server/data"));
        server.start();
        Preferences.service.setHostsCurrentHost("127.0.0.1");
        Preferences.service.setHostsPort(server.getPort());
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws java.io.IOException {
                return (HttpURLConnection) new URL("http", "127.0.0.1", server.getPort(), url.getFile()).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                return create(url);
            }
        });
    }

    @After
    public void stopStubServer() {
        HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
        server.stop();
    }

    /**
     * Signs in through the launcher, as a passenger would, leaving the account and config stored.
     */
    public static void signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs the main looper until the supplier gives a value other than null or false (10 s at
     * most); its clock moves 50 ms a round while a little more real time passes, for the code that
     * measures both.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
