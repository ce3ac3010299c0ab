/*
 * Plays a list of video files with LibVLC, starting from the index passed in the intent extras. It
 * draws onto a video surface and a subtitles surface whose sizes are recomputed whenever VLC
 * reports a new video layout. onCreate builds the library and player, wires the overlay controls,
 * attaches the surfaces and starts the first item. It then registers an event listener: Playing
 * and Paused swap the play button icon, PositionChanged refreshes the seek bar and time labels,
 * and EndReached moves to the next file. currentIndex is shared by playMedia, playNext and
 * playPrevious, and stepping past either end of the list finishes the activity. onStop stops and
 * detaches, onRestart reattaches and plays, and onDestroy releases the player and then the
 * library.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PlayerActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {
	private LibVLC libVlc;
	private MediaPlayer mediaPlayer = null;
	private FrameLayout surfaceFrame;
	private IVLCVout videoOutput;
	/**
	 * Position in videoFiles of the item now playing; set by playMedia and stepped by playNext and
	 * playPrevious.
	 */
	public int currentIndex;
	/**
	 * Last layout reported by onNewVideoLayout: the full frame size, the visible part of it, and
	 * the sample aspect ratio as numerator and denominator.
	 */
	private int videoWidth;
	private int videoHeight;
	private int visibleWidth;
	private int visibleHeight;
	private int sarNum;
	private int sarDen;
	private RelativeLayout progressOverlay;
	private RelativeLayout toolbar;
	private FrameLayout frameView;
	/**
	 * Selects the sizing case in updateSurfaceSize: 0 best fit, 1 fit width, 2 fit height, 4 16:9,
	 * 5 4:3, 6 original size; any other value leaves the full display size.
	 */
	private int aspectMode = 0;
	private TextView timeText;
	private TextView lengthText;
	private TextView titleText;
	private SeekBar seekBar;
	private SurfaceView surfaceView = null;
	private SurfaceView subtitlesSurface = null;
	private ArrayList<FileItem> videoFiles;
	private int startIndex;
	/**
	 * Only user drags seek; updateProgress also calls setProgress, which fires this callback with
	 * fromUser false, and seeking then would jump playback on every position update.
	 */
	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Fits the video into the window: it starts from the decor view size, scales it to the video's
	 * display aspect per aspectMode, then sizes the surfaces and their frame from the result.
	 */
	private void updateSurfaceSize() {
		int sw = getWindow().getDecorView().getWidth();
		int sh = getWindow().getDecorView().getHeight();
		double dw = sw, dh = sh;
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// When the decor's width and height disagree with the current orientation, they are
		// swapped so that dw is the long side in landscape and the short side in portrait.
		if (sw > sh && isPortrait || sw < sh && !isPortrait) {
			dw = sh;
			dh = sw;
		}

		// A zero window or video size would make the ratios below divide by zero, so sizing is
		// skipped until both are known.
		if (dw * dh == 0 || videoWidth * videoHeight == 0) {
			Log.e("PlayerFragment", "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// Equal numerator and denominator mean square pixels. Otherwise, for example, visible
		// 720x576 with SAR 16:15 gives vw = 768 and ar = 768 / 576 ≈ 1.333.
		if (sarDen == sarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = visibleWidth;
			ar = (double) visibleWidth / (double) visibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = visibleWidth * (double) sarNum / sarDen;
			ar = vw / visibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		switch (aspectMode) {
			case 0: // best fit
				// Example: a 1920x1080 display has dar ≈ 1.778, which is at least 1.333, so the
				// height stays 1080 and dw = 1080 × 1.333 = 1440, giving side bars.
				if (dar >= ar) {
					dw = dh * ar; /* vertical */
				} else {
					dh = dw / ar; /* horizontal */
				}
				break;
			case 1: // fit width
				dh = dw / ar; /* horizontal */
				break;
			case 2: // fit height
				dw = dh * ar; /* vertical */
				break;
			case 4: // 16:9
			case 5: // 4:3
			{
				double targetAr;

				if (aspectMode == 4) targetAr = 16.0 / 9.0;
				else targetAr = 4.0 / 3.0;

				if (dar >= targetAr)
					dw = dh * targetAr; /* vertical */
				else
					dh = dw / targetAr; /* horizontal */
				break;
			}
			case 6: // original size
				dh = visibleHeight;
				dw = vw;
				break;
		}

		// assign final value
		final SurfaceView view = surfaceView;
		final SurfaceView subtitlesView = subtitlesSurface;
		final FrameLayout frame = surfaceFrame;

		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The surface is scaled from visible size up to full frame size, so any non-visible part
		// of the frame falls outside the frame view. For example, a 1920x1088 frame with 1920x1080
		// visible and dh = 1080 gives a surface height of 1088.
		lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
		lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
		view.setLayoutParams(lp);
		if (subtitlesView != null)
			subtitlesView.setLayoutParams(lp);

		final ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
		// The frame takes exactly the fitted size, floored, while the surface inside it is rounded
		// up.
		frameParams.width = (int) Math.floor(dw);
		frameParams.height = (int) Math.floor(dh);
		frame.setLayoutParams(frameParams);

		view.invalidate();
		if (subtitlesView != null)
			subtitlesView.invalidate();
	}

	private void playNext() {
		// The index is advanced before the bounds check, so past the last item the activity
		// finishes rather than wrapping.
		currentIndex = 1 + currentIndex;

		if (videoFiles.size() > currentIndex) {
			playMedia(videoFiles.get(currentIndex).getPath(), currentIndex);
		} else {
			finish();
		}
	}

	private void playPrevious() {
		currentIndex = currentIndex - 1;

		// Both ends are checked; going back from index 0 gives -1, which finishes the activity.
		if (currentIndex >= 0 && videoFiles.size() > currentIndex) {
			playMedia(videoFiles.get(currentIndex).getPath(), currentIndex);
		} else {
			finish();
		}
	}

	private void updateProgress() {
		// Player time and length are milliseconds cast to int; the seek bar's max is set to the
		// length so its progress is in the same milliseconds that seekTo passes back to setTime.
		int progress = (int) mediaPlayer.getTime();
		int length = (int) mediaPlayer.getLength();
		seekBar.setMax(length);
		seekBar.setProgress(progress);

		// A negative time leaves the previous text in place.
		if (progress >= 0) {
			timeText.setText(FileUtils.formatTimecode(progress));
		}

		lengthText.setText(FileUtils.formatTimecode(length));
	}

	private void showOverlay() {
		toolbar.setVisibility(View.VISIBLE);

		progressOverlay.setVisibility(View.VISIBLE);
		// Each call posts its own hide after 6000 ms without removing earlier posts, so the
		// overlay hides 6 seconds after the first of several taps.
		final Handler handler = new Handler(Looper.getMainLooper());


		handler.postDelayed(() -> {
			toolbar.setVisibility(View.GONE);

			progressOverlay.setVisibility(View.GONE);
		}, 6000);
	}

	public void playMedia(String path, int index) {
		currentIndex = index;

		// setMedia hands the media to the player, so this local reference is released straight
		// away.
		Media media = new Media(libVlc, path);
		mediaPlayer.setMedia(media);
		media.release();
		mediaPlayer.play();

		showOverlay();
		setTitleText(new File(path).getName());
	}

	public void togglePlayback() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.play();
		}
	}

	public void seekTo(long seekTo) {
		mediaPlayer.setTime(seekTo);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		ArrayList<String> options = new ArrayList<>();
		options.add("-vvv");
		// "-vvv" asks LibVLC for its most verbose logging.
		libVlc = new LibVLC(this, options);
		mediaPlayer = new MediaPlayer(libVlc);
		surfaceFrame = findViewById(R.id.player_surface_frame);
		surfaceView = findViewById(R.id.player_surface);
		subtitlesSurface = findViewById(R.id.subtitles_surface);
		seekBar = findViewById(R.id.player_overlay_seekbar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		timeText = findViewById(R.id.player_overlay_time);
		lengthText = findViewById(R.id.player_overlay_length);
		toolbar = findViewById(R.id.toolbar);
		progressOverlay = findViewById(R.id.progress_overlay);

		ImageView backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener((v) -> onBackPressed());

		titleText = findViewById(R.id.title_header);

		frameView = findViewById(R.id.frame_view);
		frameView.setOnClickListener((v) -> showOverlay());

		ImageView playlistPrevious = findViewById(R.id.playlist_previous);
		playlistPrevious.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_previous_circle_outline, 28));
		playlistPrevious.setOnClickListener((view) -> playPrevious());

		ImageView playPauseButton = findViewById(R.id.player_overlay_play);
		playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_play_circle_outline, 48));
		playPauseButton.setOnClickListener((view) -> togglePlayback());

		ImageView playlistNext = findViewById(R.id.playlist_next);
		playlistNext.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_next_circle_outline, 28));
		playlistNext.setOnClickListener((view) -> playNext());

		// "video_files" must hold a serialized ArrayList of FileItem; "video_position" defaults to
		// 0, the first file.
		videoFiles = (ArrayList<FileItem>) getIntent().getExtras().getSerializable("video_files");
		startIndex = getIntent().getExtras().getInt("video_position", 0);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		videoOutput = mediaPlayer.getVLCVout();
		// Any earlier views are detached before the two surfaces are set and attached, with this
		// activity registered to receive the layout callbacks.
		videoOutput.detachViews();
		videoOutput.setVideoView(surfaceView);
		videoOutput.setSubtitlesView(subtitlesSurface);
		videoOutput.attachViews(this);

		playMedia(videoFiles.get(startIndex).getPath(), startIndex);

		// Registered after the first playMedia call; these callbacks drive the button icon,
		// progress display and auto-advance.
		mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
			@Override
			public void onEvent(MediaPlayer.Event event) {
				switch (event.type) {
					case MediaPlayer.Event.Buffering:
						Log.d("PlayerFragment", "onEvent: Buffering");
						break;
					case MediaPlayer.Event.Playing:
						Log.d("PlayerFragment", "onEvent: Playing");
						playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_pause_circle_outline, 48));
						break;
					case MediaPlayer.Event.Paused:
						Log.d("PlayerFragment", "onEvent: Paused");
						playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_play_circle_outline, 48));
						break;
					case MediaPlayer.Event.Opening:
						Log.d("PlayerFragment", "onEvent: Opening");
						break;
					case MediaPlayer.Event.MediaChanged:
						Log.d("PlayerFragment", "onEvent: MediaChanged");
						break;
					case MediaPlayer.Event.Stopped:
						Log.d("PlayerFragment", "onEvent: Stopped");
						break;
					case MediaPlayer.Event.TimeChanged:
						Log.d("PlayerFragment", "onEvent: TimeChanged");
						break;
					case MediaPlayer.Event.PausableChanged:
						Log.d("PlayerFragment", "onEvent: PausableChanged");
						break;
					case MediaPlayer.Event.SeekableChanged:
						Log.d("PlayerFragment", "onEvent: SeekableChanged");
						break;
					case MediaPlayer.Event.ESAdded:
						Log.d("PlayerFragment", "onEvent: ESAdded");
						break;
					case MediaPlayer.Event.ESDeleted:
						Log.d("PlayerFragment", "onEvent: ESDeleted");
						break;
					case MediaPlayer.Event.EndReached:
						Log.d("PlayerFragment", "onEvent: EndReached");
						// At the end of a file the next one starts, or the activity finishes after
						// the last.
						playNext();
						break;
					case MediaPlayer.Event.EncounteredError:
						Log.d("PlayerFragment", "onEvent: EncounteredError");
						break;
					case MediaPlayer.Event.PositionChanged:
						Log.d("PlayerFragment", "onEvent: PositionChanged");
						updateProgress();
						break;
					case MediaPlayer.Event.Vout:
						Log.d("PlayerFragment", "onEvent: Vout");
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released before the LibVLC instance it was created from.
		mediaPlayer.release();
		libVlc.release();
	}

	@Override
	public void onNewVideoLayout(IVLCVout iVlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		// A zero-sized layout is ignored, keeping the last valid size values.
		if (width * height == 0) return;
		videoWidth = width;
		videoHeight = height;
		this.visibleWidth = visibleWidth;
		this.visibleHeight = visibleHeight;
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		updateSurfaceSize();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping and detaching frees the surfaces while the activity is hidden; onRestart sets
		// them and attaches them again before playing.
		mediaPlayer.stop();
		mediaPlayer.detachViews();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from onStop: the views are attached again and the video plays on them
		videoOutput.setVideoView(surfaceView);
		videoOutput.setSubtitlesView(subtitlesSurface);
		videoOutput.attachViews(this);
		mediaPlayer.play();
	}
}
