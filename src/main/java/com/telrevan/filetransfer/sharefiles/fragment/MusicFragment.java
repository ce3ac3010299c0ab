/*
 * A music browser screen with a bottom player bar built on LibVLC. A radio group and a three-page
 * pager (songs, albums, artists) stay in step, and a popup lists the songs of an album or artist.
 * AlbumInfo and ArtistInfo events from EventBus start a background query. Its result is added to
 * the popup list on the UI thread, and then the popup is shown. Tapping a popup song posts a
 * SongPage, whose handler rebuilds the player, stores the list in songs and plays the chosen
 * index. Next, previous and end-of-track then move currentIndex through that list, and the popup,
 * bar and padding methods share the view fields set up in onCreateView.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.media.AlbumSongQuery;
import com.telrevan.filetransfer.sharefiles.media.ArtistSongQuery;
import com.telrevan.filetransfer.sharefiles.model.SongItem;
import com.telrevan.filetransfer.sharefiles.util.AlbumInfo;
import com.telrevan.filetransfer.sharefiles.util.ArtistInfo;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;
import com.telrevan.filetransfer.sharefiles.util.IconFactory;
import com.telrevan.filetransfer.sharefiles.util.ResourceStrings;
import com.telrevan.filetransfer.sharefiles.util.SongPage;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class MusicFragment extends BaseFragment {

    /**
     * Holds the pager's pages in the order they are added, so page index 0 is songs, 1 albums and
     * 2 artists, matching the radio listener and onPageSelected.
     */
    class MusicPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public MusicPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the visible page is moved to the resumed state; the other
            // pages stay at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * The order of calls sets each page's index, and titles grows in step with fragments so
         * the same index fits both lists.
         */
        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    private RadioGroup radioGroup;
    private RadioButton tracksRadio;
    private RadioButton albumsRadio;
    private RadioButton artistsRadio;

    private ImageView headerIcon;
    private TextView albumView;
    private TextView artistView;
    private TextView songCountView;
    private View showPopupView;
    private RelativeLayout popupHeader;

    private MediaPlayer mediaPlayer = null;
    private LibVLC libVlc;

    private ImageView nextButton;
    private ImageView nextJumpButton;
    private ImageView playPauseButton;
    private ImageView previousButton;
    private ImageView previousJumpButton;
    private RelativeLayout musicView;
    private TextView titleView;
    private CircleImageView thumbView;

    /**
     * Set by showPopup and cleared by hidePopup; handleBack reads it to choose between closing the
     * popup and stopping playback.
     */
    private boolean popupShown = false;
    /**
     * playNext and playPrevious change this before the bounds check, so after playback stops at
     * either end it can be left at -1 or at songs.size().
     */
    private int currentIndex;
    /**
     * Assigned only by the SongPage handler. The player bar stays hidden until a song plays, so
     * its buttons, which read this list, cannot be tapped before it is set.
     */
    private List<SongItem> songs;

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    public FastAdapter adapter;
    public ItemAdapter songAdapter;

    /**
     * Runs on the UI thread because onMessageEvent(AlbumInfo) passes Task.UI_THREAD_EXECUTOR, so
     * it may touch views directly.
     */
    private Continuation<ArrayList<SongItem>, Void> onAlbumSongsLoaded = new Continuation<ArrayList<SongItem>, Void>() {
        @Override
        public Void then(final Task<ArrayList<SongItem>> task) {
            // Appends rather than replaces; the list starts empty only because hidePopup clears
            // songAdapter when the popup closes.
            songAdapter.add(task.getResult());
            // For a result of 12 songs the count line reads "12 " followed by the songs string.
            String text = task.getResult().size() + " " + ResourceStrings.getString(R.string.songs);
            songCountView.setText(text);
            showPopup();
            return null;
        }
    };

    /**
     * Receives the artist query result, since loadArtistSongs queries by artist id. Header art
     * comes from the album of the first song returned.
     */
    private Continuation<ArrayList<SongItem>, Void> onArtistSongsLoaded = new Continuation<ArrayList<SongItem>, Void>() {
        @Override
        public Void then(final Task<ArrayList<SongItem>> task) {
            songAdapter.add(task.getResult());
            String text = task.getResult().size() + " " + ResourceStrings.getString(R.string.songs);
            songCountView.setText(text);
            // Reads the first song, so this path expects the artist query to return at least one
            // song.
            Glide.with(requireContext())
                    .load(FileUtils.getAlbumArtUri(task.getResult().get(0).shareItem.albumId).toString())
                    .placeholder(R.drawable.album_cover_icon)
                    .error(R.drawable.album_cover_icon)
                    .centerCrop()
                    .into(headerIcon);
            showPopup();
            return null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        tracksRadio = rootView.findViewById(R.id.button_tracks);
        albumsRadio = rootView.findViewById(R.id.button_albums);
        artistsRadio = rootView.findViewById(R.id.button_artists);
        viewPager = rootView.findViewById(R.id.view_pager);

        // The popup body and header start hidden and only appear through showPopup.
        showPopupView = rootView.findViewById(R.id.show_popup);
        showPopupView.setVisibility(View.GONE);
        popupHeader = rootView.findViewById(R.id.popup_header);
        popupHeader.setVisibility(View.GONE);
        ImageView closeView = rootView.findViewById(R.id.close_id);
        closeView.setImageDrawable(IconFactory.whiteIcon32(CommunityMaterial.Icon.cmd_close_circle_outline));
        closeView.setOnClickListener(view -> hidePopup());
        headerIcon = rootView.findViewById(R.id.icon_header);
        albumView = rootView.findViewById(R.id.album_id);
        artistView = rootView.findViewById(R.id.artist_id);
        songCountView = rootView.findViewById(R.id.song_count_id);

        recyclerView = rootView.findViewById(R.id.recycle_view);
        // songAdapter is created inline and wrapped by adapter, so both fields refer to the same
        // item list that the continuations fill.
        adapter = FastAdapter.with(songAdapter = new ItemAdapter<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.withOnClickListener(new OnClickListener<SongItem>() {
            @Override
            public boolean onClick(View view, IAdapter<SongItem> clickedAdapter, SongItem song, int position) {
                // The click hands on the whole popup list and the tapped position.
                // onMessageEvent(SongPage) in this fragment receives it while the fragment is
                // started and registered.
                SongPage songPage = new SongPage(clickedAdapter.getAdapterItems(), position);
                EventBus.getDefault().post(songPage);
                // Returning true marks the click as consumed.
                return true;
            }
        });

        setupPager(viewPager);
        viewPager.setOffscreenPageLimit(3);
        // Checked before the change listener is attached, so it only sets the initial radio state
        // and does not move the pager, which already starts on page 0.
        tracksRadio.setChecked(true);
        // Checking a radio moves the pager here, and onPageSelected checks the matching radio, so
        // both stay in step whichever one the user touches.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.button_albums) {
                viewPager.setCurrentItem(1, true);
            } else if (checkedId == R.id.button_artists){
                viewPager.setCurrentItem(2, true);
            } else if (checkedId == R.id.button_tracks) {
                viewPager.setCurrentItem(0, true);
            }
        });

        thumbView = rootView.findViewById(R.id.themb_view);
        titleView = rootView.findViewById(R.id.title);
        previousButton = rootView.findViewById(R.id.playlist_previous);
        previousButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_previous,24));
        previousButton.setOnClickListener(v -> playPrevious());
        previousJumpButton = rootView.findViewById(R.id.previous_jump);
        previousJumpButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_backward,24));
        playPauseButton = rootView.findViewById(R.id.player_overlay_play);
        playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_play,24));
        playPauseButton.setOnClickListener(v -> togglePlayPause());
        nextButton = rootView.findViewById(R.id.playlist_next);
        nextButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_next,24));
        nextButton.setOnClickListener(v -> playNext());
        nextJumpButton = rootView.findViewById(R.id.next_jump);
        nextJumpButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_skip_forward,24));
        // The bar stays hidden until updateNowPlaying shows it for the first song played.
        musicView = rootView.findViewById(R.id.music_view);
        musicView.setVisibility(View.GONE);
        // Builds the first player so playMedia has a LibVLC instance and a MediaPlayer ready.
        initPlayer();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The player and LibVLC that onCreateView made go with its view
        stopPlayback();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates a new LibVLC and MediaPlayer each time it is called and overwrites both fields.
     * Callers release the old pair with stopPlayback first, as the SongPage handler does.
     */
    public void initPlayer() {
        final ArrayList<String> args = new ArrayList<String>();
        // The VLC option for the most verbose logging.
        args.add("-vvv");
        libVlc = new LibVLC(requireContext(), args);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(final MediaPlayer.Event event) {
                // Only three events change anything: Playing and Paused swap the button icon, and
                // EndReached advances to the next song. Every other event is only logged.
                switch (event.type){
                    case MediaPlayer.Event.MediaChanged:{
                        Log.d("MusicsFragment", "onEvent: MediaChanged");
                        break;
                    }
                    case MediaPlayer.Event.Opening:{
                        Log.d("MusicsFragment", "onEvent: Opening");
                        break;
                    }
                    case MediaPlayer.Event.Buffering:{
                        Log.d("MusicsFragment", "onEvent: Buffering");
                        break;
                    }
                    case MediaPlayer.Event.Playing:{
                        Log.d("MusicsFragment", "onEvent: Playing");
                        // The icon follows the player's reported state rather than the button tap,
                        // so it changes only once playback has actually started or paused.
                        playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_pause,24));
                        break;
                    }
                    case MediaPlayer.Event.Paused:{
                        Log.d("MusicsFragment", "onEvent: Paused");
                        playPauseButton.setImageDrawable(IconFactory.whiteIconSized(CommunityMaterial.Icon2.cmd_play,24));
                        break;
                    }
                    case MediaPlayer.Event.Stopped:{
                        Log.d("MusicsFragment", "onEvent: Stopped");
                        break;
                    }
                    case MediaPlayer.Event.EndReached:{
                        Log.d("MusicsFragment", "onEvent: EndReached");
                        // Chains tracks: when a song finishes, the next index in songs plays, or
                        // playback stops after the last one.
                        playNext();
                        break;
                    }
                    case MediaPlayer.Event.EncounteredError:{
                        Log.d("MusicsFragment", "onEvent: EncounteredError");
                        break;
                    }
                    case MediaPlayer.Event.TimeChanged:{
                        Log.d("MusicsFragment", "onEvent: TimeChanged");
                        break;
                    }
                    case MediaPlayer.Event.PositionChanged:{
                        Log.d("MusicsFragment", "onEvent: PositionChanged");
                        break;
                    }
                    case MediaPlayer.Event.SeekableChanged:{
                        Log.d("MusicsFragment", "onEvent: SeekableChanged");
                        break;
                    }
                    case MediaPlayer.Event.PausableChanged:{
                        Log.d("MusicsFragment", "onEvent: PausableChanged");
                        break;
                    }
                    case MediaPlayer.Event.Vout:{
                        Log.d("MusicsFragment", "onEvent: Vout");
                        break;
                    }
                    case MediaPlayer.Event.ESAdded:{
                        Log.d("MusicsFragment", "onEvent: ESAdded");
                        break;
                    }
                    case MediaPlayer.Event.ESDeleted:{
                        Log.d("MusicsFragment", "onEvent: ESDeleted");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Wraps the album query in a task. onMessageEvent(AlbumInfo) attaches onAlbumSongsLoaded to it.
     */
    public Task<ArrayList<SongItem>> loadAlbumSongs(long albumId) {
        // Runs the query on the Bolts background executor so the media lookup stays off the UI
        // thread.
        return Task.callInBackground(new Callable<ArrayList<SongItem>>() {
            @Override
            public ArrayList<SongItem> call() {
                return AlbumSongQuery.loadSongsByAlbum(getActivity(), albumId);
            }
        });
    }

    /**
     * This queries by artist id. onMessageEvent(ArtistInfo) attaches onArtistSongsLoaded to it.
     */
    public Task<ArrayList<SongItem>> loadArtistSongs(long artistId) {
        return Task.callInBackground(new Callable<ArrayList<SongItem>>() {
            @Override
            public ArrayList<SongItem> call() {
                return ArtistSongQuery.loadSongsByArtist(getActivity(), artistId);
            }
        });
    }

    /**
     * Also empties the popup list, so the next album or artist starts from an empty adapter
     * instead of appending to the old songs.
     */
    public void hidePopup() {
        popupShown = false;
        showPopupView.setVisibility(View.GONE);
        popupHeader.setVisibility(View.GONE);
        try {
            songAdapter.clear();
            recyclerView.removeAllViewsInLayout();
        } catch (Exception e) {
        }
    }

    /**
     * Sets currentIndex first, so a later next or previous moves from this song; index must be
     * valid in songs, since the title and art are read from that entry.
     */
    public void playMedia(String path, int index) {
        currentIndex = index;
        Media media = new Media(libVlc, path);
        mediaPlayer.setMedia(media);
        // Releases this method's own Media handle once the player has been given it.
        media.release();
        mediaPlayer.play();
        // Shows the bar and the song's title and album art, then adjusts the padding for the
        // now-visible bar.
        updateNowPlaying(songs.get(index).shareItem.albumId, songs.get(index).shareItem.title);
    }

    /**
     * Returns false when it only closed the popup, and true when the popup was already closed and
     * playback was stopped instead.
     */
    public boolean handleBack() {
        if (popupShown) {
            hidePopup();
            return false;
        } else {
            stopPlayback();
            return true;
        }
    }

    public void togglePlayPause() {
        if (mediaPlayer != null) {
            // The icon is not set here; the Playing or Paused event that follows updates it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.play();
            }
        }
    }

    /**
     * Pauses any playing media, then releases the player before the LibVLC instance that created
     * it.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null)
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            if (mediaPlayer != null)
                mediaPlayer.release();
            if (libVlc != null)
                libVlc.release();
        } catch (Exception e) {
        }
    }

    public void updateNowPlaying(long albumId, String text) {
        musicView.setVisibility(View.VISIBLE);
        titleView.setText(text);
        // Falls back to the generic music icon when the song's album has no art or the load fails.
        Glide.with(requireContext())
                .load(FileUtils.getAlbumArtUri(albumId))
                .placeholder(R.drawable.music_icon)
                .error(R.drawable.music_icon)
                .centerCrop()
                .into(thumbView);
        updatePopupPadding();
    }

    /**
     * The title and artist fill their lines; the album id, the same value onMessageEvent(AlbumInfo)
     * loads songs with, gives the cover.
     */
    public void updateAlbumHeader(AlbumInfo albumInfo) {
        albumView.setText(albumInfo.title);
        artistView.setText(albumInfo.artist);
        Glide.with(requireContext())
                .load(FileUtils.getAlbumArtUri(albumInfo.albumId).toString())
                .placeholder(R.drawable.album_cover_icon)
                .error(R.drawable.album_cover_icon)
                .centerCrop()
                .into(headerIcon);
    }

    /**
     * Reuses the album header's two text lines: the first holds the artist name, and the second
     * holds the album and song counts.
     */
    public void updateArtistHeader(ArtistInfo artistInfo) {
        albumView.setText(artistInfo.name);
        // The plural form is chosen by the count, so an albumCount of 1 and one of 4 pick
        // different wordings.
        String nalbums = FileUtils.getQuantityString(requireContext(), R.plurals.Nalbums, artistInfo.albumCount);
        String nsongs = FileUtils.getQuantityString(requireContext(), R.plurals.Nsongs, artistInfo.songCount);
        artistView.setText(FileUtils.formatTwoStrings(requireContext(), nalbums, nsongs));
        // Only a placeholder cover is shown here; onArtistSongsLoaded replaces it with the first
        // song's album art once the query returns.
        Glide.with(requireContext())
                .load(R.drawable.artist_cover_icon)
                .centerCrop()
                .into(headerIcon);
    }

    // Leaves room at the bottom for the player bar while it is shown
    public void updatePopupPadding() {
        // Values are in pixels. The header always keeps 230 at the top, and both views get 130 at
        // the bottom only while the player bar is visible so the bar does not cover the last rows.
        if (musicView.getVisibility() == View.VISIBLE) {
            popupHeader.setPadding(0, 230, 0, 130);
            viewPager.setPadding(0, 0, 0, 130);
        } else {
            popupHeader.setPadding(0, 230, 0, 0);
            viewPager.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Example: with 3 songs and currentIndex 2 the index becomes 3, and 3 > 3 fails. Playback then
     * stops, the bar hides and the padding drops back to 0.
     */
    private void playNext() {
        currentIndex += 1;
        if (songs.size() > currentIndex) {
            playMedia(songs.get(currentIndex).shareItem.getPath(), currentIndex);
        } else {
            stopPlayback();
            musicView.setVisibility(View.GONE);
            updatePopupPadding();
        }
    }

    private void playPrevious() {
        currentIndex -= 1;
        // Example: at currentIndex 0 the index becomes -1, which fails the first test, so stepping
        // back from the first song stops playback and hides the bar.
        if (currentIndex >= 0 && songs.size() > currentIndex) {
            playMedia(songs.get(currentIndex).shareItem.getPath(), currentIndex);
        } else {
            stopPlayback();
            musicView.setVisibility(View.GONE);
            updatePopupPadding();
        }
    }

    /**
     * Padding is applied before the views become visible, so they appear with the spacing that
     * fits the bar's current state.
     */
    public void showPopup() {
        popupShown = true;
        updatePopupPadding();
        showPopupView.setVisibility(View.VISIBLE);
        popupHeader.setVisibility(View.VISIBLE);
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager owns the three pages, so they belong to this fragment's
        // lifecycle rather than the activity's.
        MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new SongListFragment(), getString(R.string.songs));
        pagerAdapter.addFragment(new AlbumGridFragment(), getString(R.string.albums));
        pagerAdapter.addFragment(new ArtistGridFragment(), getString(R.string.artists));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // Any position other than 0, 1 or 2 leaves the radios unchanged.
                    default: {
                        return;
                    }
                    case 0: {
                        tracksRadio.setChecked(true);
                        return;
                    }
                    case 1: {
                        albumsRadio.setChecked(true);
                        return;
                    }
                    case 2: {
                        artistsRadio.setChecked(true);
                        return;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AlbumInfo albumInfo) {
        // The song query starts and the header updates at once. The song list and popup follow
        // when onAlbumSongsLoaded runs.
        loadAlbumSongs(albumInfo.albumId).continueWith(onAlbumSongsLoaded, Task.UI_THREAD_EXECUTOR);
        updateAlbumHeader(albumInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ArtistInfo artistInfo) {
        // As with albums, the header updates at once, and the song list, art and popup follow when
        // onArtistSongsLoaded runs.
        loadArtistSongs(artistInfo.artistId).continueWith(onArtistSongsLoaded, Task.UI_THREAD_EXECUTOR);
        updateArtistHeader(artistInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SongPage songPage) {
        // The previous player and LibVLC are released and rebuilt before the new list is taken, so
        // each tap starts on a fresh player. position is the index into songs.
        stopPlayback();
        initPlayer();
        songs = songPage.songs;
        playMedia(songs.get(songPage.position).shareItem.getPath(), songPage.position);
    }

}
