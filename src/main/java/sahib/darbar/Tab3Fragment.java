/*
 * Runs the guest-selection step of a booking. It lists the signed-in user as "Self", followed by
 * the family members from DatabaseHelper.getrelationship, each with a checkbox. Six parallel
 * String arrays hold one person per index, and the adapter renders them. Checkbox clicks change
 * the guest count mem and the female count fmle, the plus and minus buttons change the children
 * count cld, and update() redraws the summary labels. After a confirmation dialog, the counts and
 * the comma-joined ids and names of the checked family members go to Booking.SubmitBooking.
 */
package sahib.darbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class Tab3Fragment extends Fragment {
    View view;
    ListView mListView;
    LinearLayout chrdrn;
    CheckBox cldrncheck;
    Button submit;
    TextView count,totaalmember;
    LinearLayout plus,minus;

    User user;
    DatabaseHelper myDb;

    CustomAdopter custemAdapter;

    /**
     * Running totals that make up the submitted booking. mem starts at 1 for the user, and fmle
     * rises by one when the user's gender is "F".
     */
    int cld = 0;
    int mem = 1;
    int fmle = 0;
    /**
     * Rebuilt from scratch on each confirmed submit.
     */
    String memberid = "";
    String membername = "";

    /**
     * Parallel arrays: one index describes one person across all six. Add_eliment is the only code
     * that grows them, and it keeps their lengths equal. checked holds "1" or "0".
     */
    String id[] = {};
    String name[] = {};
    String relationship[] = {};
    String image[] = {};
    String checked[] = {};
    String gender[] = {};

    /**
     * Profile pictures are loaded from this base plus the stored image file name.
     */
    static final String urlAddress = "https://profiles.example/img/profile/";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.booking,container,false);
        user = new User(view.getContext());

        mListView = view.findViewById(R.id.ListView);
        chrdrn = view.findViewById(R.id.chrdrn);
        cldrncheck = view.findViewById(R.id.cldrncheck);
        submit = view.findViewById(R.id.submit);
        plus = view.findViewById(R.id.plus);
        minus = view.findViewById(R.id.minus);
        count = view.findViewById(R.id.count);
        totaalmember = view.findViewById(R.id.totaalmember);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied to the children count.
                cld++;
                update();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the children count from going below zero.
                if(cld > 0){
                    cld--;
                    update();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mDialog = new AlertDialog.Builder(v.getContext());
                mDialog.setTitle("Submit Booking");
                mDialog.setMessage("Are you sure for complete your booking?");
                // Not cancelable, so the dialog closes only through the yes or no button.
                mDialog.setCancelable(false);

                mDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Clearing both strings first stops a second confirmed submit from
                        // appending to the values built the first time.
                        memberid = "";
                        membername = "";

                        // index 0 is the user ("Self"), so only the family members are listed
                        for (int i = 1; i < id.length; i++) {
                            if (checked[i].equals("1")) {
                                // Each id and name is followed by a comma. The trailing comma is
                                // removed before sending, so ids 12 and 15 become "12,15", and no
                                // checked members give "".
                                memberid += id[i] + ",";
                                membername += name[i] + ",";
                            }
                        }
                        ((Booking)getActivity()).SubmitBooking(mem,cld,fmle,memberid.replaceAll(",$", ""),membername.replaceAll(",$", ""));
                    }
                });

                mDialog.setNegativeButton(android.R.string.no, null);

                mDialog.setIcon(android.R.drawable.ic_dialog_alert);
                mDialog.show();
            }
        });

        //database
        myDb = new DatabaseHelper(view.getContext());

        // Fragment fields outlive its view. If onCreateView runs again on the same instance, this
        // guard keeps the rows from being added twice and the user's gender from being counted
        // into fmle twice.
        if(id.length == 0){
            if (user.getgender().equals("F")){
                fmle++;
            }

            // The user is always at index 0, checked, with an empty image, which makes the row
            // fall back to the default picture.
            Add_eliment(user.getuserid(),user.getusername(),"Self","","1",user.getgender());

            Cursor res = myDb.getrelationship();
            if(res.getCount() > 0){
                while (res.moveToNext()){
                    // Family members are added unchecked, with no image, in the order the cursor
                    // returns them.
                    Add_eliment(res.getString(res.getColumnIndex("memberid")),res.getString(res.getColumnIndex("name")),res.getString(res.getColumnIndex("relationship")),"","0",res.getString(res.getColumnIndex("gender")));
                }
            }
            // Closes the cursor once every row has been copied into the arrays.
            res.close();
        }

        // Shows the children counter panel only while the children checkbox is ticked.
        cldrncheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    chrdrn.setVisibility(View.VISIBLE);
                }
                else {
                    chrdrn.setVisibility(View.GONE);
                }
            }
        });

        custemAdapter = new CustomAdopter();
        mListView.setAdapter(custemAdapter);
        return view;
    }

    /**
     * Writes the current totals to both labels. With mem=2 and cld=1 it shows "2 Guest, 1
     * Children"; with cld=0 the children part is left out and it shows "2 Guest".
     */
    public void update(){
        count.setText(""+cld);
        if(cld > 0){
            totaalmember.setText(mem+" Guest, "+cld+" Children");
        }
        else {
            totaalmember.setText(mem + " Guest");
        }
    }

    //add eliment
    public void Add_eliment(String mid,String mname,String mrelationship,String mimage,String mchecked,String mgender){
        // Every array is copied one element longer and the new value goes in its last slot, so all
        // six stay aligned by index.
        id = Arrays.copyOf(id,id.length+1);
        id[id.length-1] = mid;

        name = Arrays.copyOf(name,name.length+1);
        name[name.length-1] = mname;

        relationship = Arrays.copyOf(relationship,relationship.length+1);
        relationship[relationship.length-1] = mrelationship;

        image = Arrays.copyOf(image,image.length+1);
        image[image.length-1] = mimage;

        checked = Arrays.copyOf(checked,checked.length+1);
        checked[checked.length-1] = mchecked;

        gender = Arrays.copyOf(gender,gender.length+1);
        gender[gender.length-1] = mgender;
    }

    //custem adopter
    class CustomAdopter extends BaseAdapter {
        @Override
        public int getCount() {
            return id.length;
        }

        @Override
        public Object getItem(int position) {
            return id[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new family row is inflated on every call, so its checkbox state comes only from
            // the checked array, restored further down.
            convertView = getLayoutInflater().inflate(R.layout.family, null);

            TextView fname = convertView.findViewById(R.id.fname);
            TextView relatn = convertView.findViewById(R.id.relatn);
            ImageView pic = convertView.findViewById(R.id.pic);
            ImageView edfr = convertView.findViewById(R.id.edfr);
            CheckBox ched = convertView.findViewById(R.id.ched);

            edfr.setVisibility(View.GONE);
            ched.setVisibility(View.VISIBLE);

            // The tag carries the row position, so the click handler knows which index in checked
            // and gender to update.
            ched.setTag(position);
            ched.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position_tag = (int) v.getTag();
                    View vw = (View)v.getParent();
                    CheckBox check = vw.findViewById(R.id.ched);

                    // Checking a row adds one guest, plus one female when that person's gender is
                    // "F"; unchecking undoes both. Example: a female user (mem 1, fmle 1) who
                    // checks a sister gets mem 2 and fmle 2.
                    if(check.isChecked()){
                        checked[position_tag] = "1";
                        mem++;

                        if (gender[position_tag].equals("F")){
                            fmle++;
                        }
                    }
                    else {
                        checked[position_tag] = "0";
                        mem--;

                        if (gender[position_tag].equals("F")){
                            fmle--;
                        }
                    }

                    update();
                }
            });

            //image
            if(image[position].length() > 0){
                Picasso.with(view.getContext()).load(urlAddress+image[position]).into(pic);
            }
            else {
                Picasso.with(view.getContext()).load(urlAddress+"pic.jpg").into(pic);
            }

            fname.setText(name[position]);
            relatn.setText(relationship[position]);

            // Restores the saved checked state on the freshly inflated row. The "Self" row is also
            // disabled, so the user cannot be unticked and the starting mem of 1 stays counted.
            if(checked[position].equals("1")){
                if(relationship[position].equals("Self")){
                    ched.setEnabled(false);
                }
                ched.setChecked(true);
            }
            return  convertView;
        }
    }
}
