/*
 * Stores profile fields as strings in the private "user" preferences file, one key per field.
 * Every accessor goes through the two private helpers. Several fields, such as the address and
 * birth date, have setters only, and the email has a getter only.
 */
package sahib.darbar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's profile, kept in SharedPreferences so that it survives a restart. A getter
 * returns "" for what was never stored.
 */
public class User {
    private final SharedPreferences prefs;

    public User(Context context) {
        // Every User built on any context opens this same named file, so separate instances see
        // each other's writes.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        // A new editor per call saves each field on its own. apply queues the write to disk, and
        // reads in the same process see the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public String getuserid() {
        return get("userid");
    }

    public void setuserid(String userid) {
        set("userid", userid);
    }

    public String getusername() {
        return get("username");
    }

    public void setusername(String username) {
        set("username", username);
    }

    public String getcontact() {
        return get("contact");
    }

    public void setcontact(String contact) {
        set("contact", contact);
    }

    public String getgender() {
        return get("gender");
    }

    public void setgender(String gender) {
        set("gender", gender);
    }

    public String getemail() {
        return get("email");
    }

    /**
     * Read by the home screen to fill its message line when it is created.
     */
    public String getmessage() {
        return get("message");
    }

    public void setmessage(String message) {
        set("message", message);
    }

    public void setadhar(String adhar) {
        set("adhar", adhar);
    }

    public void setdate_of_birth(String date_of_birth) {
        set("date_of_birth", date_of_birth);
    }

    public void setfather_name(String father_name) {
        set("father_name", father_name);
    }

    public void setaddress(String address) {
        set("address", address);
    }

    public void setcity(String city) {
        set("city", city);
    }

    public void setpin(String pin) {
        set("pin", pin);
    }

    public void setstate(String state) {
        set("state", state);
    }

    public void setcountry(String country) {
        set("country", country);
    }

    public void setprofile_pic(String profile_pic) {
        set("profile_pic", profile_pic);
    }

    public void setusertype(String usertype) {
        set("usertype", usertype);
    }
}
