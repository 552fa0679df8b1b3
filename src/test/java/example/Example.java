/*
 * Runs the qcloud player end to end under Robolectric. A loopback statistics server collects the
 * player's reports. PlayerActivity builds a VideoRootFrame with a share menu and two streams: an
 * MP4 URL and a temporary HLS playlist file. The test gives both streams fake media, builds the
 * activity and advances the main looper. It then toggles full screen, clicks the second row of the
 * stream list and prints the collected reports.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.widget.ListView;

import com.tencent.qcload.playersdk.player.Config;
import com.tencent.qcload.playersdk.ui.*;
import com.tencent.qcload.playersdk.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
public class Example {
    static final String MOVIE = "http://media.example/movie.mp4";
    /**
     * run() sets this before it builds the activity, because onCreate reads it when it lists the
     * streams.
     */
    static String playlist;

    public static class PlayerActivity extends Activity implements PlayerListener, UiChangeInterface,
            TitleMenu.MenuAction {
        VideoRootFrame player;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            player = new VideoRootFrame(this);
            setContentView(player);
            player.initStat(1001);
            TitleMenu share = new TitleMenu();
            share.iconId = android.R.drawable.ic_menu_share;
            share.action = this;
            player.setMenu(Arrays.asList(share));
            player.setListener(this);
            player.play(Arrays.asList(video(VideoInfo.VideoType.MP4, MOVIE), video(VideoInfo.VideoType.HLS, playlist)));
            player.setToggleFullScreenHandler(this);
        }

        static VideoInfo video(VideoInfo.VideoType type, String url) {
            VideoInfo info = new VideoInfo();
            info.type = type;
            info.url = url;
            // The description is the enum constant's name, so the two entries are described as MP4
            // and HLS.
            info.description = type.name();
            return info;
        }

        public void onStateChanged(int state) {
            System.out.println("state " + state + ", " + player.getCurrentTime() + " s of " + player.getDuration() + " s");
        }

        public void onError(Exception e) {
            System.out.println("error " + e);
        }

        public void OnChange() {
            System.out.println("full screen " + player.isFullScreen());
        }

        public void action() {
            System.out.println("share");
        }
    }

    @Test
    public void run() throws Exception {
        StatServer server = new StatServer();
        // This is set before the activity is built, which is when initStat runs.
        Config.statServerUrl = server.url();
        File file = File.createTempFile("live", ".m3u8");
        Files.write(file.toPath(), "#EXTM3U\n#EXTINF:10,\nlive0.ts\n".getBytes());
        playlist = file.toURI().toString();
        // MediaInfo(90000, 0) gives the MP4 a 90 s duration and no preparation delay; the playlist
        // below gets 600 s. Both must be registered before the player sets its data sources.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(90000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // setup() takes the activity through create, start and resume, so onCreate has already
        // started playback when it returns.
        VideoRootFrame player = Robolectric.buildActivity(PlayerActivity.class).setup().get().player;
        // Runs each main-looper task due within 30 s of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        player.toggleFullScreen();
        ((ListView) player.findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_select_streams_list")))
                .performItemClick(null, 1, 1);
        // The real sleeps give other threads time to finish, and idle() between them runs whatever
        // they posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        System.out.println("reports: " + server.reports);
        server.server.stop(0);
    }
}
