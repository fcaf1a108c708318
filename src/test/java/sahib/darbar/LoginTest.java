/*
 * Exercises the sign-in screen: number entry, the texted six-digit code, and the sign-up sheet
 * shown for numbers the server does not know. The code is read back from the log written under the
 * phone-auth tag. Lookup request 33, sign-up request 34 and the user preferences stored on success
 * are checked. Each test calls open(), which starts the screen and caches its three controls.
 */
package sahib.darbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Set by open(), which each test must call before using these fields.
     */
    Login login;
    EditText contact, setotp;
    Button button;

    void open() {
        login = start(Login.class);
        contact = login.findViewById(R.id.contact);
        setotp = login.findViewById(R.id.setotp);
        button = login.findViewById(R.id.button_login);
    }

    /** The code that the sign-in stand-in "texted" last. */
    static String textedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Only the most recent log entry is searched, so an earlier code from the same test is
        // never returned; the six digits before " is your" are the code.
        Matcher m = Pattern.compile("(\\d{6}) is your").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    void requestCode(String number) throws InterruptedException {
        contact.setText(number);
        button.performClick();
        // The button's label turns to "Submit" once the code has been sent, which shows the code
        // field is ready.
        await(() -> button.getText().toString().equals("Submit"));
    }

    @Test
    public void launcherShowsTheSignInForm() {
        open();
        assertEquals(View.VISIBLE, contact.getVisibility());
        assertEquals("Login / Sign up", button.getText().toString());
        assertEquals(View.GONE, setotp.getVisibility());
    }

    @Test
    public void storedUserGoesStraightToHome() {
        // With a stored user id, the launcher skips the form and goes straight to home.
        signIn();
        open();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void knownNumberSignsInWithTheTextedCode() throws InterruptedException {
        signIn();
        // Clearing only the id keeps the rest of the stored data but forces the form to show.
        new User(app).setuserid("");
        open();
        requestCode("9876543210");
        assertEquals(View.GONE, contact.getVisibility());
        assertEquals(View.VISIBLE, setotp.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.timeshow).getVisibility());

        setotp.setText(textedCode());
        button.performClick();
        await(() -> login.isFinishing());
        // The known number is looked up with request 33, whose reply fills the preferences checked
        // below.
        assertEquals("9876543210", sent("33").get("contact"));
        User user = new User(app);
        assertEquals("SDSS1234567", user.getuserid());
        assertEquals("Asha", user.getusername());
        assertEquals("F", user.getgender());
        assertEquals("111122223333", app.getSharedPreferences("user", 0).getString("adhar", ""));
        assertEquals("Active", app.getSharedPreferences("user", 0).getString("usertype", ""));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newNumberSignsUpThenIsKnown() throws InterruptedException {
        open();
        requestCode("9123456780");
        setotp.setText(textedCode());
        button.performClick();
        // An unknown number ends in the sign-up sheet instead of home.
        await(() -> login.mBottomSheetDialog != null);
        Dialog sheet = login.mBottomSheetDialog;
        ((EditText) sheet.findViewById(R.id.useriname)).setText("Ravi");
        sheet.findViewById(R.id.done).performClick();
        // With only a name filled, done refuses with this toast.
        assertEquals("Please enter adar no, name & select gender.", ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.adhar)).setText("444455556666");
        ((RadioButton) sheet.findViewById(R.id.male)).setChecked(true);
        // Refused by the server: nothing is kept, and the form stays for another try
        refused.add("34");
        sheet.findViewById(R.id.done).performClick();
        await(() -> "Technical problem please report us.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new User(app).getuserid());
        assertNull(next());
        assertFalse(login.isFinishing());
        refused.clear();
        // The refused attempt still recorded the id it generated, and the retry must send a
        // different one of the form SDSS plus seven digits.
        String refusedId = sent("34").get("userid");
        sheet.findViewById(R.id.done).performClick();
        await(() -> login.isFinishing());
        Map<String, String> signup = last("34");
        assertNotEquals(refusedId, signup.get("userid"));
        assertEquals("Ravi", signup.get("name"));
        assertEquals("M", signup.get("gend"));
        assertEquals(new User(app).getuserid(), signup.get("userid"));
        assertTrue(signup.get("userid").matches("SDSS\\d{7}"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // After sign-up, request 33 for the same number returns the new name.
        assertTrue(server.handle(Map.of("apiid", "33", "contact", "9123456780")).contains("\"full_name\":\"Ravi\""));
    }

    @Test
    public void signInErrors() throws InterruptedException {
        open();
        button.performClick();
        assertEquals("Please enter contact number", ShadowToast.getTextOfLatestToast());

        // A five-digit number is rejected with an "Invalid contact:" toast, and the form stays on
        // number entry.
        contact.setText("12345");
        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Invalid contact:"));
        assertEquals(View.VISIBLE, contact.getVisibility());
        assertEquals("Login / Sign up", button.getText().toString());

        requestCode("9876543210");
        button.performClick();
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot equal the texted one.
        setotp.setText(textedCode().equals("000000") ? "111111" : "000000");
        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast().contains("invalid"));
        assertNotNull(login.findViewById(R.id.setotp));
        // A wrong code never reaches request 33.
        assertEquals(null, last("33"));
    }
}
