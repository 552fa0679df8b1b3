/*
 * Robolectric tests for VideoRootFrame. The test class itself implements PlayerListener,
 * UiChangeInterface and MenuAction, so its fields record the states, errors and UI changes the
 * frame reports. Media durations are faked through ShadowMediaPlayer, and HLS playlists are
 * temporary files. Helpers advance the main looper, dispatch taps, drags and pinches, send HDMI
 * broadcasts and fire surface callbacks. Status numbers are compared as the frame reports them.
 */
package com.tencent.qcload.playersdk.ui;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.tencent.qcload.playersdk.player.Config;
import com.tencent.qcload.playersdk.util.*;
import com.tencent.qcload.playersdk.util.VideoInfo.VideoType;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
public class VideoRootFrameTest implements PlayerListener, UiChangeInterface, TitleMenu.MenuAction {
    private Activity activity;
    private VideoRootFrame frame;
    /**
     * Every status passed to onStateChanged, in the order received.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private int errors;
    private int changes;

    @Before
    public void setUp() {
        // Registers fake durations of 60 s and 90 s for the two stream URLs the tests play.
        media("http://media.test/a", 60);
        media("http://media.test/b", 90);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new VideoRootFrame(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(frame);
        frame.setListener(this);
    }

    public void onStateChanged(int state) {
        states.add(state);
    }

    public void onError(Exception e) {
        errors++;
    }

    /**
     * OnChange adds 1 and action adds 10. So changes above 13 means the menu action ran and at
     * least four other changes were reported.
     */
    public void OnChange() {
        changes++;
    }

    public void action() {
        changes += 10;
    }

    @Test
    public void embedsWithHiddenPanels() {
        assertEquals(GONE, shown("title_bar") | shown("adjust_display_panel") | shown("qcloud_player_settings_container"));
        tap();
        touch(ACTION_MOVE, 200, 10);
        // Before playback, the pause button is not found in the frame.
        assertEquals(null, view("qcloud_player_pause"));
        play(VideoType.MP4, "a");
        tap();
        assertEquals("Pause", text("qcloud_player_pause"));
    }

    @Test
    public void playsEachTypeButNoEmptyList() throws IOException {
        // An empty list leaves the frame at status 1.
        frame.play(Collections.<VideoInfo>emptyList());
        assertEquals(1, frame.getCurrentStatus());
        // A playlist with only its header line still parses.
        String hls = playlist("#EXTM3U\n");
        media(hls, 60);
        for (VideoType type : VideoType.values()) {
            play(type, type == VideoType.HLS ? hls : "a");
            // The type name is the failure message, so a failing format is named in the output.
            assertEquals(type.name(), 5, frame.getCurrentStatus());
            // Releasing between iterations makes each format start fresh.
            frame.release();
        }
    }

    @Test
    public void reportsAndLogsWhatCannotBePlayed() throws IOException {
        // The shadow player throws when stream c is opened, which gives the MP4 failure. The HLS
        // failure comes from a playlist that does not parse.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.test/c"), new IOException());
        play(VideoType.MP4, "c");
        frame.release();
        play(VideoType.HLS, playlist("<html>"));
        frame.release();
        assertEquals(2, errors);
        // After the last failure, the most recent status is 1.
        assertEquals(1, (int) states.get(states.size() - 1));
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventLogger"))
            log += item.msg.replaceAll(" \\[.*", " ");
        // The expected log has one start and end per play. internalError appears only in the HLS
        // session, just before its playerFailed.
        assertTrue(log, log.matches("start (state )+playerFailed (state )+end start (state )+internalError playerFailed (state )+end "));
    }

    @Test
    public void controlsAndReportsStatus() {
        frame.seekTo(5);
        // Before any playback, status, duration and time add up to 1.
        assertEquals(1, frame.getCurrentStatus() + frame.getDuration() + frame.getCurrentTime());
        play(VideoType.MP4, "a");
        // This advances the looper clock by 10 s. The frame reports times in whole seconds, as the
        // next checks show.
        idle(10);
        assertEquals(10, frame.getCurrentTime());
        assertEquals(60, frame.getDuration());
        frame.pause();
        frame.play();
        frame.seekTo(30);
        idle(0);
        assertEquals(30, frame.getCurrentTime());
        tap();
        view("qcloud_player_pause").performClick();
        assertEquals("Play", text("qcloud_player_pause"));
        SeekBar bar = (SeekBar) view("qcloud_player_progress");
        // The listener is given milliseconds (45000), while getCurrentTime answers in seconds
        // (45).
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 45000, true);
        idle(0);
        assertEquals(45, frame.getCurrentTime());
        // The full state sequence from the first play through the pause-button click.
        assertEquals("[2, 2, 2, 5, 4, 5, 4]", states.toString());
        assertEquals(4, frame.getCurrentStatus());
    }

    @Test
    public void rewindsAndPausesAtTheEnd() {
        play(VideoType.MP4, "a");
        idle(61);
        // Running past the end of the 60 s clip gives 6 then 4, and the position goes back to 0.
        assertEquals(Arrays.asList(6, 4), states.subList(states.size() - 2, states.size()));
        assertEquals(0, frame.getCurrentTime());
    }

    @Test
    public void togglesFullScreenAndShowsTitleMenus() {
        TitleMenu menu = new TitleMenu();
        menu.iconId = android.R.drawable.ic_menu_share;
        menu.action = this;
        frame.setMenu(Arrays.asList(menu));
        pinch(100, 400);
        play(VideoType.MP4, "a");
        frame.setToggleFullScreenHandler(this);
        tap();
        // Outside full screen, a tap does not show the title bar.
        assertEquals(GONE, shown("title_bar"));
        view("qcloud_player_fullscreen").performClick();
        assertEquals("Exit full screen", text("qcloud_player_fullscreen"));
        tap();
        tap();
        assertEquals(VISIBLE, shown("title_bar"));
        view("title_icon_1").performClick();
        // After 5 idle seconds, the title bar is hidden again.
        idle(5);
        assertEquals(GONE, shown("title_bar"));
        frame.toggleFullScreen();
        assertEquals(false, frame.isFullScreen());
        pinch(100, 400);
        assertTrue(frame.isFullScreen());
        pinch(400, 100);
        assertEquals(false, frame.isFullScreen());
        assertTrue(changes > 13);
    }

    @Test
    public void switchesStreamAtTheSamePosition() {
        // Two streams with 60 s and 90 s durations. Switching must keep full screen and the 20 s
        // position while taking on stream b's duration.
        play(VideoType.MP4, "a", "b");
        frame.toggleFullScreen();
        frame.seekTo(20);
        tap();
        view("qcloud_player_change_src").performClick();
        assertEquals(VISIBLE, shown("qcloud_player_select_stream_container"));
        ListView list = (ListView) view("qcloud_player_select_streams_list");
        assertEquals("b", ((TextView) list.getAdapter().getView(1, null, list)).getText());
        // Clicking row 1 selects stream b.
        list.performItemClick(null, 1, 1);
        idle(0);
        assertEquals(GONE, shown("qcloud_player_select_stream_container"));
        assertEquals("b", text("qcloud_player_change_src"));
        assertTrue(frame.isFullScreen());
        assertEquals(90, frame.getDuration());
        assertEquals(20, frame.getCurrentTime());
        assertEquals(5, frame.getCurrentStatus());
        frame.release();
        play(VideoType.MP4, "a");
        // After release, a new play starts at 0, not at the position kept across the switch.
        assertEquals(0, frame.getCurrentTime());
    }

    @Test
    public void settingsAndGestures() {
        play(VideoType.MP4, "a");
        tap();
        view("qcloud_player_more").performClick();
        assertEquals(VISIBLE, shown("qcloud_player_settings_container"));
        ((SeekBar) view("qcloud_player_volume_controller")).setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) view("qcloud_player_brightness_controller")).setProgress(10);
        // The brightness progress is read back as a window attribute, with a small tolerance for
        // float error.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        tap();
        assertEquals(GONE, shown("qcloud_player_settings_container"));
        touch(ACTION_DOWN, 100, 100);
        // A mostly horizontal 100 px drag opens the adjust panel with a seek preview against the
        // 1-minute total.
        touch(ACTION_MOVE, 200, 110);
        assertEquals(VISIBLE, shown("adjust_display_panel"));
        assertEquals("00:00:05 00:01:00", text("current_num") + " " + text("total_num"));
        // Dragging back to the starting x commits position 0.
        touch(ACTION_MOVE, 100, 110);
        assertEquals(0, frame.getCurrentTime());
        // A vertical drag switches the panel to volume, with the maximum music-stream volume as
        // its total.
        touch(ACTION_MOVE, 100, 10);
        assertEquals(String.valueOf(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), text("total_num"));
        touch(ACTION_UP, 100, 10);
        assertEquals(GONE, shown("adjust_display_panel"));
    }

    @Test
    public void shapesTheVideoFrame() {
        play(VideoType.MP4, "a");
        frame.setPlayerRatio(2);
        // With ratio 2, the 400 px square frame gives the video 400 / 2 = 200 px of height.
        assertEquals(200, measuredVideo().getMeasuredHeight());
        frame.onVideoSizeChanged(720, 1280, 1f);
        // A 720 by 1280 video fills the 400 px height, so its width is 400 × 720 / 1280 = 225.
        assertEquals(225, measuredVideo().getMeasuredWidth());
    }

    @Test
    public void reportsStatisticsOnlyAfterInit() throws Exception {
        StatServer server = new StatServer();
        // Points the statistics singleton at a local test server.
        Config.statServerUrl = server.url();
        // This play happens before initStat, so nothing is reported for it.
        play(VideoType.MP4, "a");
        frame.release();
        frame.initStat(7);
        // Reported as step 1 for /a, because reporting is still on when play is called.
        frame.play(Arrays.asList(info(VideoType.MP4, "a")));
        frame.enableStat(false);
        idle(0);
        frame.release();
        // Not reported, because reporting is off.
        play(VideoType.MP4, "a");
        frame.release();
        frame.enableStat(true);
        play(VideoType.MP4, "b");
        frame.pause();
        // The pause and resume add a step 2 report for /b.
        frame.play();
        // Reports are sent on background threads, so the test waits before stopping the server.
        // Sorting removes any dependence on the order they arrive in.
        Thread.sleep(1000);
        server.server.stop(0);
        Collections.sort(server.reports);
        assertEquals(Arrays.asList("appid=7&step=1&path=/a", "appid=7&step=1&path=/b", "appid=7&step=2&path=/b"),
                server.reports);
    }

    @Test
    public void releasesAndRebuildsForOtherAudioCapabilities() throws IOException {
        play(VideoType.TS, "a");
        frame.seekTo(20);
        idle(0);
        // This broadcast leaves the 20 s position unchanged.
        hdmi(0);
        assertEquals(20, frame.getCurrentTime());
        // A six-channel plug event makes playback restart at 0, with status 5.
        hdmi(6);
        assertEquals(0, frame.getCurrentTime());
        assertEquals(5, frame.getCurrentStatus());
        // A file placed in the player's cache directory must be deleted by release.
        File cached = new File(Config.getCacheDir(activity), "segment");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        frame.release();
        assertEquals(false, cached.exists());
        // After release, an HDMI change does not start playback, so the status stays 1.
        hdmi(2);
        assertEquals(1, frame.getCurrentStatus());
        play(VideoType.MP4, "a");
        assertEquals(5, frame.getCurrentStatus());
    }

    @Test
    public void pausesWithoutSurfaceAndResumes() {
        surface(true);
        play(VideoType.MP4, "a");
        frame.pause();
        surface(false);
        surface(true);
        // Losing and regaining the surface while paused keeps status 4.
        assertEquals(4, frame.getCurrentStatus());
        frame.play();
        surface(false);
        // While playing, losing the surface gives status 4, and getting it back returns status 5.
        assertEquals(4, frame.getCurrentStatus());
        surface(true);
        assertEquals(5, frame.getCurrentStatus());
    }

    private void play(VideoType type, String... urls) {
        List<VideoInfo> infos = new ArrayList<VideoInfo>();
        for (String url : urls)
            infos.add(info(type, url));
        frame.play(infos);
        // Polls up to 100 times, about 10 ms apart, while the status is 2. This lets asynchronous
        // preparation, such as fetching an HLS playlist, finish within roughly a second.
        for (int i = 0; i < 100 && frame.getCurrentStatus() == 2; i++) {
            idle(0);
            LockSupport.parkNanos(10000000);
        }
    }

    private static VideoInfo info(VideoType type, String url) {
        VideoInfo info = new VideoInfo();
        info.type = type;
        info.url = url.contains(":") ? url : "http://media.test/" + url;
        info.description = url;
        return info;
    }

    private static void media(String url, int seconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    private static String playlist(String text) throws IOException {
        File file = File.createTempFile("playlist", ".m3u8");
        Files.write(file.toPath(), text.getBytes());
        // Returns a file: URI, which java.net.URL can open.
        return file.toURI().toString();
    }

    private static void idle(int seconds) {
        // Runs main-looper tasks due within the given number of seconds; 0 runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View view(String name) {
        return frame.findViewById(BuildUtil.getResourceIdByName("id", name));
    }

    private int shown(String name) {
        return view(name).getVisibility();
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void hdmi(int channels) {
        // The plug state is 1 only above two channels, so hdmi(0) and hdmi(2) both report
        // unplugged.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, channels > 2 ? 1 : 0)
                .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {5})
                .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, channels));
        // Idling twice also runs work that the first round of broadcast handling posted.
        idle(0);
        idle(0);
    }

    private View measuredVideo() {
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        frame.measure(spec, spec);
        return view("video_frame");
    }

    private void surface(boolean created) {
        SurfaceView view = (SurfaceView) view("surface_view");
        // Calls the registered surface callbacks directly, because Robolectric creates no real
        // surface.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            if (created)
                callback.surfaceCreated(view.getHolder());
            else
                callback.surfaceDestroyed(view.getHolder());
    }

    private void tap() {
        touch(ACTION_DOWN, 10, 10);
        touch(ACTION_UP, 10, 10);
    }

    private void touch(int action, float x, float y) {
        // Every event is dispatched to the root view with event time 0.
        view("root").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void pinch(int fromSpan, int toSpan) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        // POINTER_DOWN combined with 1 << 8 adds the second pointer at index 1; the shift is the
        // pointer-index position in the action value.
        int[] actions = {ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), ACTION_MOVE, ACTION_MOVE, ACTION_MOVE};
        for (int step = 0; step < 5; step++) {
            // Pointer 0 stays at x = 0, so the span equals pointer 1's x. For 100 to 400, steps 0
            // and 1 put it at 100 and the moves at 200, 300 and 400.
            at[1].x = step < 2 ? fromSpan : fromSpan + (toSpan - fromSpan) * (step - 1) / 3;
            view("root").dispatchTouchEvent(MotionEvent.obtain(0, step, actions[step], step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A final ACTION_UP ends the gesture.
        touch(ACTION_UP, 0, 0);
    }
}
