/*
 * Builds a booking calendar whose range runs from today through the end of a later month. Today is
 * preselected, and every date the user picks is passed to the hosting Booking activity with tab
 * index 1. The fragment also keeps an int array of month numbers, grown one at a time by
 * Add_eliment, and an adapter that renders one CalendarView per stored month using the day field
 * captured in onCreateView.
 */
package sahib.darbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;

public class Tab1Fragment extends Fragment {
    View view;
    /**
     * Set from the current date in onCreateView. The adapter also reads day, so onCreateView must
     * run before the adapter builds any view.
     */
    int day,year;
    /**
     * Starts empty. Each Add_eliment call appends one month number.
     */
    int id[] = {};


    public Tab1Fragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentlayout,container,false);

        LocalDateTime ldt = LocalDateTime.now();

        year = ldt.getYear();
        day = ldt.getDayOfMonth();
        int month = ldt.getMonthValue();

        CalendarView calenderView = view.findViewById(R.id.calendarViewT);

        Calendar date = Calendar.getInstance();
        // LocalDateTime months run from 1 to 12 while Calendar months run from 0 to 11, hence
        // month-1. Zeroing the hour, minute and second puts the minimum at the start of today, so
        // today itself can be selected.
        date.set(year, month-1, day, 0, 0, 0);
        calenderView.setMinDate(date.getTimeInMillis());

        // day 0 of the month after next: last day of the following month
        date = Calendar.getInstance();
        // Calendar is lenient, so index month+2 with day 0 rolls back one day. For March (3),
        // index 5 is June and day 0 becomes 31 May. For December (12), the date wraps into the
        // next year and ends on the last day of February.
        date.set(year, month+2, 0, 0, 0, 0);
        calenderView.setMaxDate(date.getTimeInMillis());

        Calendar date_Up = Calendar.getInstance();
        date_Up.set(year, month-1,day, 0, 0, 0);


        calenderView.setDate(date_Up.getTimeInMillis());

        calenderView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            // CalendarView reports a zero-based month. It is passed on unchanged in the order
            // year, day, month, and the cast requires the host activity to be a Booking.
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                ((Booking) getActivity()).selectTab(1,year,dayOfMonth,month);
            }
        });

        return view;
    }

    /**
     * Grows the array by a full copy on every call, so adding n months copies O(n²) elements in
     * total.
     */
    public void Add_eliment(int month){
        id = Arrays.copyOf(id,id.length+1);
        id[id.length-1] = month;
    }

    class CustomAdopter extends BaseAdapter{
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
            convertView = getLayoutInflater().inflate(R.layout.calender, null);

            CalendarView calenderView = convertView.findViewById(R.id.calendarViewT);

            Calendar date = Calendar.getInstance();
            date.set(2020, id[position]-1, day, 0, 0, 0);
            calenderView.setMinDate(date.getTimeInMillis());

            date = Calendar.getInstance();
            // Day 0 of zero-based index id[position] is the last day of the stored one-based
            // month. For example, 3 gives index 3 (April), which rolls back to 31 March.
            date.set(2020, id[position], 0, 0, 0, 0);
            calenderView.setMaxDate(date.getTimeInMillis());

            Calendar date_Up = Calendar.getInstance();
            date_Up.set(2020, id[position]-1, day, 0, 0, 0);

            calenderView.setDate(date_Up.getTimeInMillis());

            return  convertView;
        }
    }
}
