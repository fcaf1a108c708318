/*
 * Checks the list screens against the backend replacement. Festivals, daily programs, books and
 * the gallery must load once from the server and then reopen from the local cache without another
 * request. openTwice does both openings and compares every row with what the server holds. Other
 * tests cover book details with sharing and buying, gallery category filters, the embedded video
 * players, a missing network, and empty or failed server replies.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import darbar.backend.HandlerServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTestBase {

    /** The rows that the server holds for this apiid. */
    JSONArray rows(String apiid) throws Exception {
        // Parses the handler's JSON reply for this apiid and returns its data array, the rows the
        // app should list.
        return new JSONObject(server.handle(Map.of("apiid", apiid))).getJSONArray("data");
    }

    long asked(String apiid) {
        // Synchronized on the request list, as AppTestBase.last is, because requests are added
        // from server threads.
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> apiid.equals(r.get("apiid"))).count();
        }
    }

    static AdapterView<?> list(Activity screen) {
        return screen.findViewById(R.id.ListView);
    }

    static View row(Activity screen, int i) {
        // A freshly inflated row from the adapter, so rows are read whether or not they are on
        // screen.
        return list(screen).getAdapter().getView(i, null, list(screen));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<Object> items(Activity screen) {
        List<Object> items = new ArrayList<>();
        // Item objects in list order; for the gallery these are the image URLs.
        for (int i = 0; i < list(screen).getCount(); i++) items.add(list(screen).getItemAtPosition(i));
        return items;
    }

    /**
     * Opens the screen with an empty cache, then again: both list every server row (the key's value
     * in the given view, or as the item when view is 0), and only the first one asks the server.
     */
    <T extends Activity> List<T> openTwice(Class<T> screen, String apiid, String key, int view) throws Exception {
        // The reference rows are read before any screen starts.
        JSONArray rows = rows(apiid);
        T first = start(screen);
        // Only the first opening waits for its adapter, which appears once the server reply is
        // handled. The second opening is checked straight after start, so it must fill from the
        // cache.
        await(() -> list(first).getAdapter() != null);
        List<T> both = List.of(first, start(screen));
        for (T s : both) {
            assertEquals(View.GONE, s.findViewById(R.id.progressBar).getVisibility());
            assertEquals(rows.length(), list(s).getCount());
            for (int i = 0; i < rows.length(); i++) {
                Object shown = view == 0 ? list(s).getItemAtPosition(i) : text(row(s, i), view);
                // Row i must equal server row i, so the cache has to keep the server's order.
                assertEquals(rows.getJSONObject(i).getString(key), shown);
            }
        }
        // A single request in all shows that the second opening used the cache.
        assertEquals(1, asked(apiid));
        return both;
    }

    @Test
    public void festivalsComeFromTheServerThenFromTheCache() throws Exception {
        Urs_Festival festivals = openTwice(Urs_Festival.class, "1", "festival_name", R.id.ursname).get(1);
        assertEquals("14/03/2025 10:00 00", text(row(festivals, 0), R.id.dates));
        assertEquals("Annual Urs gathering", text(row(festivals, 0), R.id.short_discription));
    }

    @Test
    public void dailyProgramsComeFromTheServerThenFromTheCache() throws Exception {
        Daily_Program programs = openTwice(Daily_Program.class, "9", "name", R.id.ursname).get(1);
        assertEquals("06/01/2025 05:30 00", text(row(programs, 0), R.id.dates));
        assertEquals("Daily morning prayer in the main hall.", text(row(programs, 0), R.id.short_discription));
    }

    Book_Details open(Books books, int i) {
        // Clicking a row starts Book_Details; the intent is captured and replayed to build that
        // screen.
        list(books).performItemClick(row(books, i), i, i);
        Intent intent = next();
        assertEquals(Book_Details.class.getName(), intent.getComponent().getClassName());
        return start(Book_Details.class, intent);
    }

    static void buy(Book_Details details) {
        // The buy button is found as the last child of the title's parent, not by an id.
        ViewGroup box = (ViewGroup) details.ursname.getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
    }

    @Test
    public void bookOpensDetailsToShareAndBuy() throws Exception {
        List<Books> books = openTwice(Books.class, "10", "name", R.id.tital);
        assertEquals("Collected daily pray...", text(row(books.get(0), 0), R.id.discription));

        // From the cache, which must keep the link
        Book_Details details = open(books.get(1), 0);
        assertEquals("Book of Prayers", details.ursname.getText().toString());
        assertEquals("Collected daily prayers.", details.short_discription.getText().toString());
        assertEquals("book_prayers.jpg", details.image);
        details.share.performClick();
        // Sharing goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Book of Prayers :: ", shared.getStringExtra(Intent.EXTRA_TEXT));
        buy(details);
        Intent page = next();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app-server.example", page.getDataString());

        details = open(books.get(0), 2);
        assertEquals("Sayings", details.ursname.getText().toString());
        buy(details);
        // A book without a link starts nothing and shows a toast instead.
        assertNull(next());
        assertEquals("No by link available at this time !", ShadowToast.getTextOfLatestToast());
    }

    static int drawable(View view) {
        // The resource id the background was loaded from, which tells the selected button style
        // from the plain one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void galleryCategoriesListTheirStoredImages() throws Exception {
        JSONArray rows = rows("21");
        Gallery gallery = openTwice(Gallery.class, "21", "img_url", 0).get(1);
        Button all = gallery.findViewById(R.id.all), tarwara = gallery.findViewById(R.id.tarwara);
        View empty = gallery.findViewById(R.id.empaty), full = gallery.findViewById(R.id.viewimg);

        // The category button lists only that category's image URLs, in server order; there are
        // two of them.
        tarwara.performClick();
        List<Object> expected = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("category").equals("Tarwara")) expected.add(rows.getJSONObject(i).getString("img_url"));
        }
        assertEquals(2, expected.size());
        assertEquals(expected, items(gallery));
        assertEquals(R.drawable.buttonselected, drawable(tarwara));
        assertEquals(R.drawable.button, drawable(all));
        assertEquals(View.GONE, empty.getVisibility());

        // A category with no stored images empties the list, shows the empty view and returns the
        // previous button to the plain style.
        gallery.findViewById(R.id.sealdah).performClick();
        assertEquals(0, list(gallery).getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(R.drawable.button, drawable(tarwara));

        // All lists every row again and hides the empty view.
        all.performClick();
        assertEquals(rows.length(), list(gallery).getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(R.drawable.buttonselected, drawable(all));

        assertEquals(View.GONE, full.getVisibility());
        // Tapping an image opens the full view, and tapping the large image closes it.
        list(gallery).performItemClick(row(gallery, 0), 0, 0);
        assertEquals(View.VISIBLE, full.getVisibility());
        gallery.findViewById(R.id.imagevew).performClick();
        assertEquals(View.GONE, full.getVisibility());
    }

    @Test
    public void videosEmbedSevenPlayers() {
        Videos videos = start(Videos.class);
        // Seven players, each a JavaScript-enabled WebView whose loaded HTML embeds a different
        // YouTube id.
        assertEquals(7, list(videos).getCount());
        Set<String> ids = new HashSet<>();
        Pattern embed = Pattern.compile("<iframe [^>]*src=\"https://www\\.youtube\\.com/embed/([\\w-]+)\"");
        for (int i = 0; i < 7; i++) {
            WebView player = row(videos, i).findViewById(R.id.loadview);
            assertTrue(player.getSettings().getJavaScriptEnabled());
            Matcher m = embed.matcher(shadowOf(player).getLastLoadData().data);
            assertTrue(m.find());
            ids.add(m.group(1));
        }
        assertEquals(7, ids.size());
    }

    @Test
    public void withoutNetworkVideosOfferRetryAndGalleryShowsEmpty() {
        // No active network: Videos swaps its list for a retry button that restarts Videos, and
        // Gallery shows its empty view with a toast and never asks the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Videos videos = start(Videos.class);
        assertNull(videos.findViewById(R.id.ListView));
        videos.findViewById(R.id.button3).performClick();
        assertEquals(Videos.class.getName(), next().getComponent().getClassName());
        assertTrue(videos.isFinishing());

        Gallery gallery = start(Gallery.class);
        assertEquals(View.VISIBLE, gallery.empaty.getVisibility());
        assertEquals("No Internet, Please check your internet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, asked("21"));
    }

    @Test
    public void listScreensShowEmptyDataAndServerFailure() throws Exception {
        String[] reply = {"{\"data\":[]}"};
        server.stop();
        // The replacement server answers every request with the text held in the array; the array
        // lets the anonymous class see the test change it midway.
        server = new HandlerServer(0) {
            @Override
            public synchronized String handle(Map<String, String> f) {
                return reply[0];
            }
        };
        System.setProperty("darbar.server", "http://127.0.0.1:" + server.port());
        List<Class<? extends Activity>> screens = List.of(Urs_Festival.class, Daily_Program.class, Books.class, Gallery.class);
        for (Class<? extends Activity> screen : screens) {
            Activity s = start(screen);
            // An empty data array shows the empty view, hides progress and sets no adapter.
            await(() -> s.findViewById(R.id.empaty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, s.findViewById(R.id.progressBar).getVisibility());
            assertNull(list(s).getAdapter());
        }
        // A "Fail" reply gives exactly one toast per screen and leaves the empty view hidden. Four
        // screens, each opened twice, make the eight requests counted below.
        reply[0] = "Fail";
        for (Class<? extends Activity> screen : screens) {
            int toasts = ShadowToast.shownToastCount();
            Activity s = start(screen);
            await(() -> s.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Technical Error !", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, s.findViewById(R.id.empaty).getVisibility());
            assertNull(list(s).getAdapter());
        }
        // Nothing was stored, so every opening asked the server
        assertEquals(8, server.requests.size());

        // Images stored after a failed first download show when a category is picked
        Activity gallery = start(Gallery.class);
        await(() -> gallery.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Added after the failed load; choosing a category reads the local store, so the new image
        // is listed.
        new DatabaseHelper(app).add_gallery("Tarwara", "t1.jpg");
        gallery.findViewById(R.id.tarwara).performClick();
        assertEquals(1, list(gallery).getAdapter().getCount());
    }
}
