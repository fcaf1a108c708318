package sahib.darbar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import darbar.backend.HandlerServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend replacement on a free port for each test and points the app at it with the
 * darbar.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    HandlerServer server;
    Application app;
    /** The apiids that the backend answers with "Fail", as it does for work that it can't do. */
    final Set<String> refused = ConcurrentHashMap.newKeySet();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new HandlerServer(0) {
            @Override
            public synchronized String handle(Map<String, String> f) {
                return refused.contains(f.get("apiid")) ? "Fail" : super.handle(f);
            }
        };
        System.setProperty("darbar.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() throws Exception {
        // A reply still on its way belongs to this test's activities: cancel it before the next test
        Field queue = MySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(MySingleton.getInstance(app))).cancelAll(request -> true);
        server.stop();
    }

    /** Runs the main looper until the condition holds: Volley answers on threads of its own. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** Waits for the app's request with this apiid and returns its form fields. */
    Map<String, String> sent(String apiid) throws InterruptedException {
        await(() -> last(apiid) != null);
        return last(apiid);
    }

    Map<String, String> last(String apiid) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (apiid.equals(server.requests.get(i).get("apiid"))) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    /** A signed-in user, known to the backend replacement too. */
    User signIn() {
        server.handle(Map.of("apiid", "34", "contact", "9876543210", "name", "Asha", "gend", "F", "userid", "SDSS1234567", "adhar", "111122223333"));
        User user = new User(app);
        user.setuserid("SDSS1234567");
        user.setusername("Asha");
        user.setcontact("9876543210");
        user.setgender("F");
        return user;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen that the app started, or null. */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
