/*
 * Shows the same limited booking calendar as the first tab, but starts from a date passed in
 * through fragment arguments, or from today when there are none. The range runs from that date
 * through the end of a later month, and that date is preselected. Each pick is sent to the hosting
 * Booking activity with tab index 2.
 */
package sahib.darbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.time.LocalDateTime;
import java.util.Calendar;

public class Tab2Fragment extends Fragment {
    View view;
    int year,day,month;

    public Tab2Fragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentlayout,container,false);

        if(getArguments() != null){
            // Each of year, day and month must be stored as a decimal string; a missing key or a
            // non-numeric value makes parseInt throw NumberFormatException. month is used as a
            // one-based value because it is shifted by -1 below.
            year = Integer.parseInt(getArguments().getString("year"));
            day = Integer.parseInt(getArguments().getString("day"));
            month = Integer.parseInt(getArguments().getString("month"));
            // Pops up the received day as a short confirmation of the arguments that were read.
            Toast.makeText(view.getContext(),""+day,Toast.LENGTH_LONG).show();
        }
        else{
            LocalDateTime ldt = LocalDateTime.now();

            year = ldt.getYear();
            day = ldt.getDayOfMonth();
            month = ldt.getMonthValue();
        }


        CalendarView calenderView = view.findViewById(R.id.calendarViewT);

        Calendar date = Calendar.getInstance();
        date.set(year, month-1, day, 0, 0, 0);
        calenderView.setMinDate(date.getTimeInMillis());

        // day 0 of the month after next: last day of the following month
        date = Calendar.getInstance();
        // Lenient rollover: for month 3, index 5 (June) with day 0 becomes 31 May.
        date.set(year, month+2, 0, 0, 0, 0);
        calenderView.setMaxDate(date.getTimeInMillis());

        Calendar date_Up = Calendar.getInstance();
        date_Up.set(year, month-1,day, 0, 0, 0);

        calenderView.setDate(date_Up.getTimeInMillis());

        calenderView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            // The zero-based month from CalendarView is forwarded as is, together with tab index
            // 2.
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                ((Booking) getActivity()).selectTab(2,year,dayOfMonth,month);
            }
        });

        return view;
    }
}
