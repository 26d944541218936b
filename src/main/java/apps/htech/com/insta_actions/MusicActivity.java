package apps.htech.com.insta_actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Music screen: lists the songs that NotificationClass found and plays the one tapped.
 */
public class MusicActivity extends AppCompatActivity {
    /**
     * The service tells commands apart by this action. MusicTest sends the same prefix.
     */
    static final String ACTION_START = "com.marothiatechs.customnotification.action.startforeground";
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        list = (ListView) findViewById(R.id.music_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent play = new Intent(getApplicationContext(), NotificationClass.class);
                play.setAction(ACTION_START);
                play.putExtra("Action", "play_new");
                // The tapped position indexes musicPath, while the rows come from musicList. Both
                // lists must therefore keep the same order and length.
                play.putExtra("Filename", NotificationClass.musicPath.get(position));
                play.putExtra("Position", position);
                startService(play);
            }
        });
        // Starting the service fills the music lists and shows the notification.
        Intent start = new Intent(getApplicationContext(), NotificationClass.class);
        start.setAction(ACTION_START);
        startService(start);
    }

    /**
     * The lists fill on the service's background thread, so the rows are taken again on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter gets a copy, so the scan thread adding to the static list later never
        // changes the rows under a live adapter.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>(NotificationClass.musicList)));
    }
}
