/*
 * Hosts an ExoPlayer-based video player inside a frame layout: it inflates the surface,
 * controller, title bar and adjust panels, and maps touch, drag and pinch gestures to seeking,
 * volume, brightness and full-screen changes. play(infos) only stores the source list and
 * registers the audio capabilities receiver. The player is then built in
 * onAudioCapabilitiesChanged through preparePlayer, which picks a renderer builder from the
 * current content type and URI. Switching streams, or a change in audio capabilities, tears the
 * player down with releasePlayer and rebuilds it, carrying the saved position across. Player state
 * changes are forwarded to an optional PlayerListener, using the same status codes that
 * getCurrentStatus returns.
 */
package com.tencent.qcload.playersdk.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.TsExtractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;
import com.tencent.qcload.playersdk.player.Config;
import com.tencent.qcload.playersdk.player.ExtractorRendererBuilder;
import com.tencent.qcload.playersdk.player.HlsRendererBuilder;
import com.tencent.qcload.playersdk.player.TencentExoPlayer;
import com.tencent.qcload.playersdk.util.BuildUtil;
import com.tencent.qcload.playersdk.util.EventLogger;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.StatisticsUtil;
import com.tencent.qcload.playersdk.util.StreamSelectAdapter;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VideoRootFrame is a frame layout holding the video surface, the controller, the title bar
 * and the adjust panels, so the player can be used to play video easily.
 *
 * Call initStat(appid) to init the statistics function.
 * Then call play(videoInfos) to start playing the video.
 * After that, other functions such as pause and play can be called to control the player;
 * the UI is updated automatically.
 * With an own control panel, call setListener(yourPlayerListener) to listen to player state changes,
 * then call functions such as play and pause to interact with the player.
 * To reuse this frame for a new video, call release() first, which releases the player.
 */

public class VideoRootFrame extends FrameLayout implements SurfaceHolder.Callback, OnClickListener,
        TencentExoPlayer.Listener, TencentExoPlayer.CaptionListener, TencentExoPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener {
    /**
     * Last known music stream volume. It is written by the volume seek bar callback and refreshed
     * from AudioManager each time the settings panel is toggled.
     */
    int currentVolume;
    SeekBar brightnessController;
    /**
     * Title bar holding up to three menu icons. It starts hidden and is shown only in full screen
     * when menus exist.
     */
    RelativeLayout titleBar;
    private Context context;
    private EventLogger eventLogger;
    private AspectRatioFrameLayout videoFrame;
    private VideoControllerView mediaController;
    private TencentExoPlayer player;
    private SurfaceView surfaceView;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Set when a new player is built, so the next preparePlayer call runs player.prepare() once
     * and then clears it.
     */
    private boolean playerNeedsPrepare;
    /**
     * Position in milliseconds to restore into the next player built by preparePlayer. It is reset
     * to 0 right after that seek is issued.
     */
    private long playerPosition;
    private Uri contentUri;
    private VideoInfo.VideoType contentType;
    private String contentDes;
    /**
     * True while playback should restart when the surface is (re)created. preparePlayer sets it,
     * and surfaceDestroyed recomputes it from whether the player was playing.
     */
    private boolean needResume;
    private UiChangeInterface uiChangeInterface;

    private StatisticsUtil statisticsUtil = StatisticsUtil.getInstance();
    /**
     * Reporting choice made through enableStat. preparePlayer reapplies it for each new player,
     * because onStateChanged switches reporting off after the first READY.
     */
    private boolean statEnabled = true;

    //audio
    private AudioManager audioManager;
    private SeekBar volumeController;
    private ScaleGestureDetector scaleGestureDetector;

    private List<TitleMenu> titleMenus;
    private boolean titleBarInit = false;

    /**
     * Counter shared by every instance because it is static. Each time the title bar is shown it
     * is incremented, and only the delayed hide task that captured the latest value actually hides
     * the bar.
     */
    private static int hideTime = 0;
    private RelativeLayout adjustPanel;

    /**
     * Source list from play(infos). The stream selection list shows it, and a click on an item
     * switches to that entry.
     */
    private List<VideoInfo> videoInfos;
    private PlayerListener listener;

    public VideoRootFrame(Context context) {
        super(context);
        init(context);
    }

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoRootFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setMenu(List<TitleMenu> menus) {
        titleMenus = menus;
    }

    /**
     * Every view is looked up by resource name through BuildUtil, so BuildUtil.init must run
     * before any lookup. The controller is anchored to the video frame, and this frame registers
     * itself as the surface callback so the player gets its surface as soon as it exists.
     */
    private void init(Context context) {
        this.context = context;
        BuildUtil.init(context);
        LayoutInflater.from(context).inflate(BuildUtil.getResourceIdByName("layout", "qcloud_player_video_root"), this);
        videoFrame = (AspectRatioFrameLayout) findViewById(BuildUtil.getResourceIdByName("id", "video_frame"));
        titleBar = (RelativeLayout) findViewById(BuildUtil.getResourceIdByName("id", "title_bar"));
        titleBar.setVisibility(View.GONE);
        surfaceView = (SurfaceView) findViewById(BuildUtil.getResourceIdByName("id", "surface_view"));

        mediaController = new VideoControllerView(context);
        mediaController.setAnchorView(videoFrame);
        View root = findViewById(BuildUtil.getResourceIdByName("id", "root"));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        surfaceView.getHolder().addCallback(this);

        adjustPanel = (RelativeLayout) findViewById(BuildUtil.getResourceIdByName("id", "adjust_display_panel"));

        // The root consumes every touch by returning true. A touch-down toggles the controls. A
        // move of more than 50 px on either axis acts as one step: horizontal steps seek and
        // vertical steps change the volume. Lifting the finger hides the adjust panel.
        root.setOnTouchListener(new OnTouchListener() {
            float x1, x2, y1, y2, dx, dy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //get start x,y
                        x1 = event.getX();
                        y1 = event.getY();
                        //touching the frame toggles the controls and hides the open panels
                        toggleControlsVisibility();
                        LinearLayout panel = (LinearLayout) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_settings_container"));
                        if (panel != null && panel.getVisibility() == View.VISIBLE) {
                            panel.setVisibility(View.GONE);
                        }
                        panel = (LinearLayout) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_select_stream_container"));
                        if (panel != null && panel.getVisibility() == View.VISIBLE) {
                            panel.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        TextView position = (TextView) findViewById(BuildUtil.getResourceIdByName("id", "current_num"));
                        TextView end = (TextView) findViewById(BuildUtil.getResourceIdByName("id", "total_num"));
                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;

                        // distance is big enough
                        if (Math.abs(dx) > 50 || Math.abs(dy) > 50) {
                            //show panel
                            adjustPanel.setVisibility(View.VISIBLE);
                            // reset
                            x1 = x2;
                            y1 = y2;

                            // The dominant axis decides the action. Right seeks forward and left
                            // seeks back, while down lowers the volume and up raises it (screen y
                            // grows downward). The adjust panel shows time/total for seeks and
                            // current/max volume for volume changes.
                            if (Math.abs(dx) > Math.abs(dy)) {
                                if (dx > 0) {
                                    mediaController.goforword();
                                } else {
                                    mediaController.gobackword();
                                }

                                end.setText(mediaController.getEndTime());
                                position.setText(mediaController.getMCurrentTime());
                            } else {
                                if (dy > 0)
                                    decreaseVolume();
                                else
                                    increaseVolume();
                                position.setText(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                                end.setText(String.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP falls through into default, which only breaks.
                        v.performClick();
                        adjustPanel.setVisibility(View.GONE);
                    default:
                        break;
                }
                // Every event is also fed to the pinch detector. It must be assigned (just below)
                // before the first touch event reaches this listener.
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        // set volume controller range
        volumeController = (SeekBar) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_volume_controller"));
        // The seek bar range matches the music stream's volume steps, so a progress value can be
        // passed straight to setStreamVolume.
        volumeController.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentVolume = seekBar.getProgress();
                // Flags 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //set brightness controller range
        brightnessController = (SeekBar) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_brightness_controller"));
        brightnessController.setMax(100);
        // Fallback used when the system setting cannot be read. It leaves the bar at progress 1.
        float brightness = 0.01f;
        try {
            int systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // System brightness runs from 0 to 255 and is mapped to 0..100. For example, 128 / 255
            // = 0.50, which gives progress 50.
            brightness = (float) systemBrightness / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessController.setProgress((int) (brightness * 100));
        brightnessController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Clamps the value to 30..100 percent before applying it, so the window never goes darker than
     * 0.3. For example, dragging the bar to 10 applies screenBrightness 0.3 and moves the bar back
     * to 30. The context must be an Activity, since only its window brightness is changed.
     */
    private void setBrightness(int brightness) {
        if (brightness < 30)
            brightness = 30;
        if (brightness > 100)
            brightness = 100;
        Activity activity = (Activity) context;
        if (activity == null)
            return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(lp);
        // Writing the clamped value back re-enters onProgressChanged with an already clamped
        // value, so the second pass applies the same brightness again.
        if (brightnessController != null)
            brightnessController.setProgress(brightness);
    }

    /**
     * Volume steps use adjustVolume with flags 0, so no system volume UI is shown.
     */
    private void increaseVolume() {
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
    }

    private void decreaseVolume() {
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
    }

    /**
     * Has no effect until a player exists. The handler is kept in uiChangeInterface so that a
     * stream switch can attach it again to the new player's control.
     */
    public void setToggleFullScreenHandler(UiChangeInterface uiChangeInterface) {
        if (player == null)
            return;
        this.uiChangeInterface = uiChangeInterface;
        player.getPlayerControl().SetToggleFullScreen(uiChangeInterface);
    }

    /**
     * Builds and wires a player only when none exists, then prepares it if needed, attaches the
     * current surface and starts playback. contentType and contentUri must already be set by
     * play(infos) or a stream selection. Listeners, the event logger and the controller binding
     * are set only at build time, so a rebuild must go through releasePlayer first.
     */
    private void preparePlayer() {
        if (player == null) {
            player = new TencentExoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            // Restores the position saved before a rebuild, then clears it so the next fresh
            // player starts at 0.
            player.seekTo(playerPosition);
            playerPosition = 0;
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            mediaController.setChangeSrcBtnText(contentDes);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
            // The "more" button refreshes the volume bar from the real stream volume before
            // toggling the settings panel. Changes made with hardware keys are therefore shown.
            player.getPlayerControl().setShowMore(new UiChangeInterface() {
                @Override
                public void OnChange() {
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volumeController != null)
                        volumeController.setProgress(currentVolume);
                    LinearLayout settings = (LinearLayout) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_settings_container"));
                    if (settings.getVisibility() == View.GONE)
                        settings.setVisibility(View.VISIBLE);
                    else
                        settings.setVisibility(View.GONE);
                }
            });

            player.getPlayerControl().setShowSrc(new UiChangeInterface() {
                @Override
                public void OnChange() {
                    LinearLayout streamPanel = (LinearLayout) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_select_stream_container"));
                    if (streamPanel.getVisibility() == View.GONE)
                        streamPanel.setVisibility(View.VISIBLE);
                    else
                        streamPanel.setVisibility(View.GONE);
                }
            });
            //select stream
            ListView srcs = (ListView) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_select_streams_list"));
            StreamSelectAdapter adapter = new StreamSelectAdapter(context, BuildUtil.getResourceIdByName("layout",
                    "qcloud_player_select_streams_list_item"), videoInfos);
            srcs.setAdapter(adapter);
            // Switching streams rebuilds the whole player. The full-screen flag and position are
            // saved first, because releasePlayer discards the old player and preparePlayer seeks
            // the new one to playerPosition.
            srcs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contentType = videoInfos.get(position).type;
                    contentUri = Uri.parse(videoInfos.get(position).url);
                    contentDes = videoInfos.get(position).description;

                    //save the state
                    boolean isfullScreen = player.getPlayerControl().isFullScreen();
                    playerPosition = player.getCurrentPosition();

                    releasePlayer();
                    preparePlayer();
                    //reInit FullScreenhandler
                    setToggleFullScreenHandler(uiChangeInterface);

                    LinearLayout streamPanel = (LinearLayout) findViewById(BuildUtil.getResourceIdByName("id", "qcloud_player_select_stream_container"));
                    if (streamPanel != null && streamPanel.getVisibility() == View.VISIBLE) {
                        streamPanel.setVisibility(View.GONE);
                    }
                    //reinit titleBar
                    titleBarInit = false;
                    //reinit full screen state
                    player.getPlayerControl().setIsFullScreen(isfullScreen);
                    mediaController.updateFullScreen();
                }
            });
        }

        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Attaching the surface on every call covers the case where the surface already exists, so
        // surfaceCreated will not fire again.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
        needResume = true;
        // Each prepare restores what enableStat set. onStateChanged turns it off after the first
        // READY.
        statisticsUtil.setNeedReport(statEnabled);
        // Reports code 1 for the content path on every prepare, before the READY report made in
        // onStateChanged.
        StatisticsUtil.getInstance().report(contentUri.getPath(), 1);
    }

    /**
     * Ends the logging session together with the player. It then empties the cache directory even
     * when no player existed.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
        clearCache();
    }

    /**
     * Deletes only the entries directly inside the cache directory. It returns quietly when the
     * directory is missing, is not a directory, or cannot be listed.
     */
    private void clearCache() {
        File cacheDir = new File(Config.getCacheDir(context));
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Maps the content type to a renderer builder. HLS uses its own builder, and every other type
     * uses the extractor builder with a format-specific extractor (WEBM and MKV share one). A type
     * not handled here throws IllegalStateException, so preparePlayer fails for it.
     */
    private TencentExoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        switch (contentType) {
            case HLS:
                return new HlsRendererBuilder(context, userAgent, contentUri.toString(), audioCapabilities);
            case MP4:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new Mp4Extractor());
            case MP3:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new Mp3Extractor());
            case AAC:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new AdtsExtractor());
            case FMP4:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new FragmentedMp4Extractor());
            case WEBM:
            case MKV:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new WebmExtractor());
            case TS:
                return new ExtractorRendererBuilder(context, userAgent, contentUri, new TsExtractor(0, audioCapabilities));
            default:
            	throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Showing the controls keeps them up for 5000 ms. The title bar appears only when menus exist
     * and the player is in full screen. When player is null, that full-screen check throws the
     * NullPointerException caught below.
     */
    private void toggleControlsVisibility() {
        try {
            if (mediaController.isShowing()) {
                mediaController.hide();
                titleBar.setVisibility(GONE);
            } else {
                mediaController.show(5000);
                initTitleBar();
                if (titleMenus != null && titleMenus.size() != 0) {
                    if (player.getPlayerControl().isFullScreen()) {
                        titleBar.setVisibility(VISIBLE);
                        //hide after 5 seconds unless shown again meanwhile
                        hideTime++;
                        postDelayed(new Runnable() {
                            int localHideTime = hideTime;

                            public void run() {
                                if (localHideTime == hideTime)
                                    titleBar.setVisibility(GONE);
                            }
                        }, 5000);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //3 menu at most
    private void initTitleBar() {
        if (!titleBarInit) {
            List<ImageButton> titleBtns = new ArrayList<ImageButton>();
            ImageButton btn = (ImageButton) findViewById(BuildUtil.getResourceIdByName("id", "title_icon_1"));
            titleBtns.add(btn);
            btn = (ImageButton) findViewById(BuildUtil.getResourceIdByName("id", "title_icon_2"));
            titleBtns.add(btn);
            btn = (ImageButton) findViewById(BuildUtil.getResourceIdByName("id", "title_icon_3"));
            titleBtns.add(btn);
            if (titleMenus != null && titleMenus.size() > 0) {
                int count = titleMenus.size() > 3 ? 3 : titleMenus.size();
                for (int i = count; i > 0; i--) {
                    final TitleMenu menuItem = titleMenus.get(i - 1);
                    titleBtns.get(i - 1).setBackgroundResource(menuItem.iconId);
                    titleBtns.get(i - 1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuItem.action != null)
                                menuItem.action.action();
                        }
                    });
                    titleBtns.get(i - 1).setVisibility(VISIBLE);
                }
            }
            titleBarInit = true;
        }
    }

    // ============================= SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface can be created before the player exists. preparePlayer attaches it in that
        // case.
        if (player != null) {
            player.setSurface(holder.getSurface());
            if (needResume) {
                player.getPlayerControl().start();
                needResume = false;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is cleared synchronously before it goes away. needResume records whether
        // playback was running, so surfaceCreated resumes only what was playing.
        if (player != null) {
            player.blockingClearSurface();
            needResume = false;
            if (player.getPlayerControl().isPlaying()) {
                player.getPlayerControl().pause();
                needResume = true;
            }
        }
    }

    //  =============== TencentExoPlayer.CaptionListener
    @Override
    public void onCues(List<Cue> cues) {

    }

    //=============== TencentExoPlayer.Id3MetadataListener
    @Override
    public void onId3Metadata(Map<String, Object> stringObjectMap) {

    }

    // ================== AudioCapabilitiesReceiver.Listener
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities changedAudioCapabilities) {
        // The first callback compares against a null audioCapabilities, counts as a change and
        // builds the player. Later, only a real change rebuilds it. Otherwise the existing player
        // is just told it is in the foreground.
        boolean audioCapabilitiesChanged = !changedAudioCapabilities.equals(audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            audioCapabilities = changedAudioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    //==========TencentExoPlayer.Listener
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // At the end, playback goes back to 0 and pauses instead of staying ended.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            seekTo(0);
            pause();
        } else if (playbackState == ExoPlayer.STATE_READY) {
            // Reports code 2 on reaching READY and then switches reporting off, so later READY
            // states after seeks or buffering are not reported again until the next prepare.
            StatisticsUtil.getInstance().report(contentUri.getPath(), 2);
            //after first report disable report
            statisticsUtil.setNeedReport(false);
        }
        if (listener != null) {
            // States below READY pass through unchanged. READY while paused stays READY, and READY
            // while playing or ENDED are shifted up by one. With ExoPlayer's READY=4 and ENDED=5,
            // the listener gets 5 for playing and 6 for ended, which are the same codes
            // getCurrentStatus returns.
            if (playbackState < ExoPlayer.STATE_READY) {
                listener.onStateChanged(playbackState);
            } else {
                if (playbackState == ExoPlayer.STATE_READY && playWhenReady == false) {
                    listener.onStateChanged(playbackState);
                } else {
                    listener.onStateChanged(playbackState + 1);
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null)
            listener.onError(e);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns whole seconds, truncating the controller's milliseconds. For example, 125900 ms
     * gives 125. Without a player it returns 0.
     */
    public int getDuration() {
        if (player == null)
            return 0;
        return player.getPlayerControl().getDuration() / 1000;
    }

    public int getCurrentTime() {
        if (player == null)
            return 0;
        return player.getPlayerControl().getCurrentPosition() / 1000;
    }

    /**
     * Uses the same extended codes as onStateChanged: READY while playing becomes 5 and ENDED
     * becomes 6. It returns IDLE when there is no player or the state is unrecognised.
     */
    public int getCurrentStatus() {
        if (player == null)
            return ExoPlayer.STATE_IDLE;
        int state = player.getPlaybackState();
        switch (state) {
            case ExoPlayer.STATE_IDLE:
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                return state;
            case ExoPlayer.STATE_READY:
                if (player.getPlayerControl().isPlaying()) {
                    return 5;
                }
                return state;
            case ExoPlayer.STATE_ENDED:
                return 6;
            default:
                break;
        }
        return ExoPlayer.STATE_IDLE;
    }


    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // The ratio is display width over height. For example, 1280x720 with square pixels (ratio
        // 1) gives 1.78. A zero height falls back to 1 to avoid dividing by zero.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    public void pause() {
        if (player != null && player.getPlayerControl().isPlaying())
            player.getPlayerControl().pause();
    }

    /**
     * Resumes by setting playWhenReady rather than calling the player control, and does nothing
     * while already playing.
     */
    public void play() {
        if (player != null && !player.getPlayerControl().isPlaying())
            player.setPlayWhenReady(true);
    }

    /**
     * Takes seconds and goes through the controller in milliseconds, so the controller's own
     * display follows the seek.
     */
    public void seekTo(int time) {
        if (player == null)
            return;
        mediaController.seekTo(time * 1000);
    }

    public boolean isFullScreen() {
        if (player == null)
            return false;
        return player.getPlayerControl().isFullScreen();
    }


    public void initStat(int appid) {
        statisticsUtil.init(context, appid);
    }

    /**
     * Stores the choice so that each later preparePlayer call restores it, and applies it right
     * away.
     */
    public void enableStat(boolean enable) {
        statEnabled = enable;
        statisticsUtil.setNeedReport(enable);
    }

    /**
     * Also unregisters the audio receiver. A later play(infos) registers it again, which is what
     * leads to a fresh player.
     */
    public void release() {
        releasePlayer();
        audioCapabilitiesReceiver.unregister();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list before the empty check, so the stream list later uses whatever was passed.
     * Only the first entry is loaded. Playback does not start here: it starts when the receiver's
     * callback reaches preparePlayer.
     */
    public void play(List<VideoInfo> infos) {
        this.videoInfos = infos;
        if (infos == null || infos.size() == 0)
            return;
        contentType = infos.get(0).type;
        contentUri = Uri.parse(infos.get(0).url);
        contentDes = infos.get(0).description;

        audioCapabilitiesReceiver.register();
    }

    /**
     * Ignored until a player exists. It overrides the ratio set by onVideoSizeChanged until the
     * video size changes again.
     */
    public void setPlayerRatio(double ratio) {
        if (player == null || videoFrame == null)
            return;
        videoFrame.setAspectRatio((float) ratio);
    }

    public void toggleFullScreen() {
        if (player == null)
            return;
        player.getPlayerControl().toggleFullScreen(!player.getPlayerControl().isFullScreen());
    }

    /**
     * Pinch gestures switch full screen: spreading the fingers (factor above 1) enters it, and
     * pinching in (factor below 1) leaves it. A factor of exactly 1 changes nothing, and returning
     * true lets the detector reset its baseline after each step.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (player == null)
                return true;
            if (scaleFactor < 1.0f) {
                player.getPlayerControl().toggleFullScreen(false);
            } else if (scaleFactor > 1.0f) {
                player.getPlayerControl().toggleFullScreen(true);
            }
            return true;
        }
    }
}
