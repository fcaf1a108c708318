/*
 * Turns each incoming Firebase data message into one system notification, and for some topics
 * refreshes a local table from the server at the same time. onMessageReceived reads the heading,
 * the message and the optional image, topic and web-address keys, downloads the image if there is
 * one, then hands everything to notificationDialog. That method builds the channel and the
 * notification, picks the screen a tap opens from the web address or the topic, and may call
 * fetchdata. fetchdata queues a POST whose JSON reply replaces one table's rows. The fields user
 * and myDb are set while one message is handled and read later by the queued request's callbacks.
 */
package sahib.darbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmTextMessagingService extends FirebaseMessagingService {
    /**
     * Holds the image for the message being handled; it is set to null when the message has no
     * image, so an earlier picture is not reused.
     */
    Bitmap bitmap;
    /**
     * Set anew on every fetchdata call; the response listener reads this field when the reply
     * arrives.
     */
    DatabaseHelper myDb;
    /**
     * Set at the start of every message; getParams reads it when the queued request is sent, and
     * the Special Msg branch stores text through it.
     */
    User user;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        user = new User(getApplicationContext());
        // Heading and message have no default, so a message without these keys yields null here.
        String heding = remoteMessage.getData().get("heding");
        String message = remoteMessage.getData().get("message");
        // A message may leave out any of these three: each then reads as ""
        String img_url = remoteMessage.getData().getOrDefault("imgurl", "");

        String topic = remoteMessage.getData().getOrDefault("topic", "");
        String weburl = remoteMessage.getData().getOrDefault("weburl", "");


        // An empty imgurl skips the download; any other value is fetched on this thread before the
        // notification is posted, so a slow image server delays the notification.
        if (img_url.length() > 0) {
            bitmap = getBitmapfromUrl(img_url);
        } else {
            bitmap = null;
        }

        notificationDialog(heding, message, bitmap, topic,weburl);
    }

    private void notificationDialog(String heading, String message, Bitmap bitmap, String topic, String weburl) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // This importance is passed only to the channel, so below Android O it has no effect here.
        int importance = NotificationManager.IMPORTANCE_MAX;

        // Channels exist only from Android O on; if this channel id already exists, the system
        // keeps the sound and importance it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("tutorialspoint_01", "MyNotification", importance);
            notificationChannel.setDescription("Sample Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Values are milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.enableVibration(true);

            // Channel sound taken from the app's raw resource by its id
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
            notificationChannel.setSound(uri,
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());

            notificationManager.createNotificationChannel(notificationChannel);

        }
        // Same channel id as above; below O the id is ignored and the builder's own settings
        // apply.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tutorialspoint_01");

        // setAutoCancel is called twice and the later true wins, so tapping the notification also
        // dismisses it. DEFAULT_ALL asks for the default sound, vibration and lights on versions
        // without channels.
        builder.setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Tutorialspoint")
                .setContentTitle(heading)
                .setContentText(message).setAutoCancel(true)
                .setContentInfo("Information");

        // A picture is shown both as the large icon and as the expanded big-picture view.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }

        Intent intent;
        // A non-empty weburl takes priority over the topic: the tap opens Chat with that address
        // and nothing is fetched.
        if (weburl.length() == 0) {
            // Topics are tested in order and the first match wins. Most must match exactly, but
            // Pooja and Special Msg need only appear inside the topic, so "Evening Pooja" opens
            // MainActivity with the full topic as the name extra. Each fetch starts here, before
            // the notification is posted.
            if (topic.equals("Festival")) {
                intent = new Intent(getApplicationContext(), Urs_Festival.class);
                // Example: topic Festival queues apiid "1", and each item of the reply is then
                // stored in urs_festival through add_festival.
                fetchdata("1", "urs_festival");
            } else if (topic.equals("Daily Program")) {
                intent = new Intent(getApplicationContext(), Daily_Program.class);
                fetchdata("9", "daily_program");
            } else if (topic.equals("Books")) {
                intent = new Intent(getApplicationContext(), Books.class);
                fetchdata("10", "books");
            } else if (topic.equals("Videos")) {
                // Videos and Booking open their screens without fetching anything.
                intent = new Intent(getApplicationContext(), Videos.class);
            } else if (topic.equals("Gallery")) {
                intent = new Intent(getApplicationContext(), Gallery.class);
                fetchdata("21", "gallery");
            } else if (topic.equals("Get Donation")) {
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("name", topic);
            } else if (topic.equals("Booking")) {
                intent = new Intent(getApplicationContext(), Booking.class);
            } else if (topic.equals("Family")) {
                intent = new Intent(getApplicationContext(), Family.class);
                fetchdata("5", "relationship");
            } else if (topic.contains("Pooja")) {
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("name", topic);
            } else if (topic.contains("Special Msg")) {
                intent = new Intent(getApplicationContext(), MainActivity.class);
                // Special Msg stores the message text in User instead of passing it as an extra.
                user.setmessage(message);
            } else {
                // Any other topic, including an empty one, opens MainActivity with no extras.
                intent = new Intent(getApplicationContext(), MainActivity.class);
            }
        } else {
            intent = new Intent(getApplicationContext(), Chat.class);
            intent.putExtra("weburl", weburl);

        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, matching the single notification id used below.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // The fixed id 1 makes each new message replace the notification still shown from the one
        // before.
        notificationManager.notify(1, notification);
    }

    /**
     * Returns null on any exception, such as a malformed address or a failed connection;
     * decodeStream also gives null when the bytes are not an image, and the caller treats that as
     * no image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only queues the request, so it returns before any reply. apiid chooses both what the server
     * sends and which insert method stores each item; tablename names the table that is cleared
     * first.
     */
    public void fetchdata(final String apiid, final String tablename) {

        myDb = new DatabaseHelper(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/Handler.ashx",
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The old rows go only once a new list has arrived
                            myDb.deleteData(tablename);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // Each branch reads its own set of keys; an item missing one
                                    // of them throws JSONException and ends in the catch below.
                                    if (apiid == "5") {
                                        // The reply carries no value for the seventh column, so ""
                                        // is stored there.
                                        myDb.insertrelationship(jsonObject.getString("id"), jsonObject.getString("memberid"), jsonObject.getString("relationship"), jsonObject.getString("name"), jsonObject.getString("date"), jsonObject.getString("status"), "", jsonObject.getString("gender"));
                                    } else if (apiid == "1") {
                                        myDb.add_festival(jsonObject.getString("festival_name"), jsonObject.getString("fastival_date"),jsonObject.getString("short_discription"), jsonObject.getString("discription"), jsonObject.getString("banner"));
                                    } else if (apiid == "9") {
                                        myDb.add_daily_program(jsonObject.getString("name"), jsonObject.getString("discription"), jsonObject.getString("date"));
                                    } else if (apiid == "10") {
                                        myDb.add_books(jsonObject.getString("name"), jsonObject.getString("discription"), jsonObject.getString("image"), jsonObject.getString("link"), "");
                                    } else if (apiid == "21") {
                                        myDb.add_gallery(jsonObject.getString("category"), jsonObject.getString("img_url"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Rows stored before the failure are dropped: the screen asks again when opened
                            myDb.deleteData(tablename);
                        }

                    }
                }, new Response.ErrorListener() {
            // Network or server errors are dropped, so the table keeps its previous rows.
            @Override
            public void onErrorResponse(VolleyError v) {

            }
        }) {
            // Volley calls this when it sends the request, so it reads the user field as it stands
            // at that moment.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("apiid", apiid);
                params.put("userid", user.getuserid());
                return params;
            }
        };

        // The shared queue from MySingleton runs the request and delivers the callbacks above.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
