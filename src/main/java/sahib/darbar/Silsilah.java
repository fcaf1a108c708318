/*
 * Shows a fixed, numbered list of text entries in a portrait-locked screen whose up arrow goes
 * back. onCreate fills the names array first, then attaches the inner adapter to the ListView. The
 * adapter reads names by position for the row count, the item and the row text. Each row is built
 * from the presence layout: the entry's one-based number, then its text, with the row's next
 * container hidden. names is assigned once and never changed afterwards, which is what lets the
 * adapter use the position as a stable index and id.
 */
package sahib.darbar;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Silsilah extends AppCompatActivity{

    /**
     * Filled from the activity_silsilah layout in onCreate, after setContentView, because
     * findViewById only searches a layout that has already been inflated.
     */
    ListView mListView;
    /**
     * Display data read by index from the adapter. Its array order is both the on-screen order and
     * the source of each row's printed number.
     */
    String names[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silsilah);

        // The result is dereferenced directly, so the activity's theme must supply an action bar.
        // The up arrow enabled here delivers its taps to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the screen in portrait, so turning the device does not change this activity's
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setTitle("Silsilah");
        names = new String []{
                "The Rahmatul-Lil Aalamin - Yaa Ilaahi Be Hurmathe Hazarat Muhammad Rasulullah (SAW) (Holy City of Madinah Munawwarah)",
                "Yaa Ilaahi Be Hurmathe Sayyedina Hazarat Abu Bakr Siddiq (radiallahu anhu) (Holy City of Madinah Munawwarah).",
                "Yaa Ilaahi Be Hurmathe Hazarat Salman Farsi (radiallahu anhu) (Madain).",
                "Yaa Ilaahi Be Hurmathe Hazarat Qasim bin Muhammad bin Abi Bakr (rahmatullahi alaihi) (Holy City of Madinah Munawwarah).",
                "Yaa Ilaahi Be Hurmathe Hazarat Imam Jafar Sadiq (rahmatullahi alaihi) (Holy City of Madinah Munawwarah).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Bayazeed Bustami (rahmatullahi alaihi) (Bastam).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Abul Hasan Kharkani (rahmatullahi alaihi) (Kharkhan).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Abul Qasim Gorgani (rahmatullahi alaihi) (Jarjan).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Abu Ali Farmadi (rahmatullahi alaihi) (Mashad).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Yusuf Hamdani (rahmatullahi alaihi) (Turkistan).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Abdul Khaliq Gajadwani (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Arif Riogri (rahmatullahi alaihi) (Tajikistan).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Mehmood Injir Faghnavi (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Azizane Ali Raamitni (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Baba Samasi (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Sayyed Amir Kalal (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Bahauddin Naqshband Bukhari (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Ala'uddin Attar (rahmatullahi alaihi) (Hassar).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Yaqoob Charkhi (rahmatullahi alaihi) (Dushanbe).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Ubaidullah Ahrar (rahmatullahi alaihi) (Samarqand).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Maulana Muhammad Zahid (rahmatullahi alaihi) (Hassar).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Darvish Muhammad (rahmatullahi alaihi) (Sher Sabz).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Amkangi (rahmatullahi alaihi) (Bukhara).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Baqibillah (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Ahmad Farooqi Mujaddid Alf-Shani (rahmatullahi alaihi) (Sirhind Sharif).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Masoom (rahmatullahi alaihi) (Sirhind Sharif).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Saifuddin (rahmatullahi alaihi) (Sirhind Sharif).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Hafiz Muhammad Muhsin (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Sayed Nur Muhammad Badaiooni (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Mirza Mazhar Janejana Shaheed (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Shah Ghulam Ali Dehelavi (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Shah Abu Sa'eed (rahmatullahi alaihi) (Delhi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Shah Ahmed Sa'eed Dehlvi - (then - Madni) (rahmatullahi alaihi) (Madina al Munawwarah).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Haji Dost Muhammad Kandhari (rahmatullahi alaihi)",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Usman Damani (rahmatullahi alaihi).",
                "Yaa Ilaahi Be Hurmathe Hazarat Khuwaja Muhammad Sirajuddin (rahmatullahi alaihi).",
                "Yaa Ilaahi Be Hurmathe Hazrat khuwaja muhammad Ibrahim sahab sallamahullah ta'ala (rahmatullahi alaihi).",
                "Yaa Ilaahi Be Hurmathe Hazrat Maulana sayed Abu Muhammad Barkat Ali shah sahab (rahmatullahi alaihi) [Sealdah ( Raja Baazar).",
                "Yaa Ilaahi Be Hurmathe Hazrat Maulana Sayyed Abulaish Abdullah muhammad shah sahab (rahmatullahi alaihi) [Sealdah ( Raja Baazar).",
                "Yaa Ilaahi Be Hurmathe Hazrat Khwaja Mia Muhammad Tajammul Hussain Sahab (rahmatullahi alaihi) [Singahi sharif (Hussainganj Siwan Bihar).",
                "Yaa Ilaahi Be Hurmathe Hazrat Abu Muhammad Noorul Hoda Sahab Qibla wa Kaaba Sallamhullah Ta'ala Raham Farma wa Mohabbat wa Marfat Khud Ata Farma wa Zamiat Zaahiree wa Baateeenie dua Fait Daarain wa Bahre Kaamil Az Faizo wa  Barkaate Buzurgaane Rozi Kann Rabbana Tawafna Muslema wal Hikna Bis Saleheen Aameen (rahmatullahi alaihi) [Singahi sharif (Hussainganj Siwan Bihar)."
        };
        // The activity_silsilah layout must contain a ListView with the id ListView; otherwise
        // findViewById returns null and the setAdapter call below throws.
        mListView= findViewById(R.id.ListView);

        // The adapter reads names on every call, so names must be assigned before setAdapter.
        CustomAdopter custemAdapter = new CustomAdopter();
        mListView.setAdapter(custemAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the up arrow like the back button. Returning true reports that the navigation was
        // handled.
        onBackPressed ();
        return true;
    }

    /**
     * The count, item and id all map directly onto indexes of names.
     */
    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw string at the index. ListView only asks for positions below
            // getCount, so the index stays within names.
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the item id works because names is never changed after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and any convertView passed in is not reused, so
            // a row never shows state left over from another position. Because the parent is null,
            // the layout_ attributes on the row's root are not applied.
            convertView = getLayoutInflater().inflate(R.layout.presence, null);

            // The presence row layout must define the stname, rno and next views, or the setters
            // below throw a NullPointerException.
            TextView stname = convertView.findViewById(R.id.stname);
            TextView rn = convertView.findViewById(R.id.rno);
            LinearLayout next = convertView.findViewById(R.id.next);
            stname.setText(names[position]);
            // Numbering is one-based: position 0 shows "1. " and position 4 shows "5. ", so the
            // last row shows the array length.
            rn.setText((position + 1)+". ");
            // The next container is hidden for every entry in this list.
            next.setVisibility(View.GONE);
            return  convertView;
        }
    }
}
