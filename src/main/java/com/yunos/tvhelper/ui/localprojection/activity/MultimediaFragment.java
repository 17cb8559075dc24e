/*
 * Shows a three-page tab screen of local photo albums, videos and music, and opens a player
 * activity when a video or music row is tapped. The outer fragment inflates the layout and wires
 * the title bar, tab labels and ViewPager. It keeps the tab highlight in step with both label taps
 * and swipes, and fetches the music and video adapters from MutilMediaProfile. Each page is a
 * static DummySectionFragment that reaches those adapters back through
 * MultimediaActivity.getFragment(). The photo page shares its grid view and album adapter with the
 * outer album listener through static fields. Lifecycle methods attach the music completion
 * listener between onResume and onPause, and detach the adapter and album listeners in onDestroy.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.localprojection.R;
import com.yunos.tvhelper.ui.localprojection.adapter.AdapterMusicList;
import com.yunos.tvhelper.ui.localprojection.adapter.AdapterVideoList;
import com.yunos.tvhelper.ui.localprojection.adapter.PhotoAlbumAdapter;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.photo.MyGridView;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

public class MultimediaFragment extends PageFragment {
    private final String TAG = LogEx.tag(this);

    /**
     * Page positions in the pager; the same numbers are used as page arguments, as view tags and
     * as the typeId extra passed to the player activities.
     */
    public static final int IMAGE_INDEX = 0;
    public static final int VIDEO_INDEX = 1;
    public static final int MUSIC_INDEX = 2;
    /**
     * Static so that the static page fragment, which inflates the grid, and the outer album
     * listener both reach the same grid; it holds the grid from whichever photo page ran
     * showPhotoAlbumPage last.
     */
    private static MyGridView mAlbumGridView;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    private TextView mTvPhotoText = null;
    private ImageView mPhotoLine = null;
    private TextView mTvMusicText = null;
    private ImageView mMusicLine = null;
    private TextView mTvVideoText = null;
    private ImageView mVideoLine = null;

    private Context mCtx;
    private AdapterMusicList mAdapterMusic;
    private AdapterVideoList mAdapterVideo;
    /**
     * Static for the same reason as the grid view. showPhotoAlbumPage replaces it on every build
     * with a non-empty list, while the album listener creates it only when it is still null and
     * otherwise refills it.
     */
    private static PhotoAlbumAdapter mAlbumAdapter;

    // music
    private ListView mMusicList;

    public static MultimediaFragment create() {
        return new MultimediaFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The two-argument inflate attaches the layout straight to the page container supplied by
        // PageFragment.
        inflater.inflate(R.layout.activity_multimedia, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LPORJ_MAINPAGE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title element has to be placed in the center slot before the center lookup below can
        // find it to set the text.
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        String title = getString(R.string.title_bar_local_projection);
        titlebar().center(TitleElem_title.class).setTitle(title);

        mTvPhotoText = (TextView) view.findViewById(R.id.projection_photo_text);
        mPhotoLine = (ImageView) view.findViewById(R.id.projection_image_indicator);
        mTvMusicText = (TextView) view.findViewById(R.id.projection_music_text);
        mMusicLine = (ImageView) view.findViewById(R.id.projection_music_indicator);
        mTvVideoText = (TextView) view.findViewById(R.id.projection_video_text);
        mVideoLine = (ImageView) view.findViewById(R.id.projection_video_indicator);
        // Kept so the music completion listener can ask MutilMediaProfile for the player center.
        mCtx = getActivity();
        mTvPhotoText.setOnClickListener(mOnClickListener);
        mTvMusicText.setOnClickListener(mOnClickListener);
        mTvVideoText.setOnClickListener(mOnClickListener);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With exactly three pages, a limit of 3 keeps every page around, so none is torn down and
        // rebuilt while swiping between tabs.
        mViewPager.setOffscreenPageLimit(3);
        // Swipes update the highlight the same way label taps do; positions outside 0..2 change
        // nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == IMAGE_INDEX) {
                    changeTabButtonColor(IMAGE_INDEX);
                } else if (position == VIDEO_INDEX) {
                    changeTabButtonColor(VIDEO_INDEX);
                } else if (position == MUSIC_INDEX) {
                    changeTabButtonColor(MUSIC_INDEX);
                }
            }
        });

        // Tab.
        changeTabButtonColor(IMAGE_INDEX);

        // Pages read these fields through MultimediaActivity.getFragment(). While one is null, the
        // matching page shows its blank text and gets no content-change listener.
        mAdapterMusic = MutilMediaProfile.getInstance().getAdapterMusic();
        mAdapterVideo = MutilMediaProfile.getInstance().getAdapterVideo();

        // Paired with the unregister in onDestroy; the listener fills the photo grid when
        // PhotoHelper reports a change.
        PhotoHelper.getInst().registerAlbumListener(mAlbumListener);
    }

    /**
     * Builds one pager page from its ARG_SECTION_NUMBER argument. Being static, it has no outer
     * instance and reaches shared state only through the hosting MultimediaActivity and the static
     * photo fields.
     */
    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;
            // The argument is set by SectionsPagerAdapter.getItem; an index outside 0..2 leaves
            // rootView null and returns no view.
            int index = this.getArguments().getInt(ARG_SECTION_NUMBER);
            if (index == IMAGE_INDEX) {
                rootView = doPhotoAlbumPage(inflater, container);
                // Each tag equals the page index, e.g. the music page is tagged 2 to match
                // MUSIC_INDEX and the video page 1.
                rootView.setTag(0);
            } else if (index == MUSIC_INDEX) {
                rootView = doMusicPage(inflater, container);
                rootView.setTag(2);
            } else if (index == VIDEO_INDEX) {
                rootView = doVideoPage(inflater, container);
                rootView.setTag(1);
            }

            return rootView;
        }

        private View doPhotoAlbumPage(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.photo_album_page, container, false);
            showPhotoAlbumPage(rootView);

            return rootView;
        }

        private void showPhotoAlbumPage(View rootView) {
            final View txtBlank = rootView.findViewById(R.id.photo_text_blank);
            mAlbumGridView = (MyGridView) rootView.findViewById(R.id.photo_album_gridview);
            ArrayList<PhotoAlbum> albumList = PhotoHelper.getInst().getAlbumList();
            // A null or empty album list shows the blank text and hides the grid with INVISIBLE,
            // which keeps its layout space; the album listener reveals the grid later when albums
            // arrive.
            if (albumList == null || albumList.size() == 0) {
                txtBlank.setVisibility(View.VISIBLE);
                mAlbumGridView.setVisibility(View.INVISIBLE);
                return;
            }

            txtBlank.setVisibility(View.INVISIBLE);
            mAlbumGridView.setVisibility(View.VISIBLE);

            // The fresh adapter replaces the static one, so later album listener calls refill this
            // adapter instead of creating another.
            mAlbumAdapter = new PhotoAlbumAdapter(getContext(), albumList);
            mAlbumGridView.setAdapter(mAlbumAdapter);
        }

        private View doMusicPage(LayoutInflater inflater, ViewGroup container) {
            final View rootView = inflater.inflate(R.layout.fragment_multimedia_music_dummy,
                    container, false);
            MultimediaActivity activity = (MultimediaActivity) getActivity();
            // The content listener re-runs showMusicPage on the same root view, so the page
            // switches between blank text and list as the adapter's content changes; onDestroy
            // clears this listener.
            if (activity.getFragment() != null && activity.getFragment().mAdapterMusic != null) {
                activity.getFragment().mAdapterMusic
                        .setOnContentChangedListener(new OnContentChangedListener() {
                            @Override
                            public void onContentChanged() {
                                showMusicPage(rootView);
                            }
                        });
            }

            showMusicPage(rootView);

            return rootView;
        }

        private void showMusicPage(View rootView) {
            final View txtBlank = rootView.findViewById(R.id.music_text_blank);
            final ListView musicList = (ListView) rootView.findViewById(R.id.listView_musiclist);
            MultimediaActivity activity = (MultimediaActivity) getActivity();
            // A missing adapter or a count of 0 shows the blank text; GONE, unlike the photo
            // page's INVISIBLE, removes the list from layout.
            if (activity.getFragment().mAdapterMusic == null
                    || activity.getFragment().mAdapterMusic.getCount() == 0) {
                txtBlank.setVisibility(View.VISIBLE);
                musicList.setVisibility(View.GONE);
                return;
            }

            txtBlank.setVisibility(View.GONE);
            musicList.setVisibility(View.VISIBLE);

            musicList.setAdapter(activity.getFragment().mAdapterMusic);
            // 为ListView的每个子项绑定事件
            musicList.setOnItemClickListener(mMusicClickListener);

            // Hands the list to the outer fragment so the completion listener can move its
            // selection when the next track starts.
            activity.getFragment().setMusicListView(musicList);
            // A play position of -1 falls back to row 0; otherwise the list scrolls to the current
            // track, e.g. position 4 selects row 4.
            int pos = activity.getFragment().mAdapterMusic.getCurrentPlayPos();
            if (pos == -1) {
                pos = 0;
            }
            musicList.setSelection(pos);
        }

        private View doVideoPage(LayoutInflater inflater, ViewGroup container) {
            final View rootView = inflater.inflate(R.layout.fragment_multimedia_video_dummy,
                    container, false);

            MultimediaActivity activity = (MultimediaActivity) getActivity();
            // Same wiring as the music page: content changes re-run showVideoPage on this root
            // view.
            if (activity.getFragment() != null && activity.getFragment().mAdapterVideo != null) {
                activity.getFragment().mAdapterVideo
                        .setOnContentChangedListener(new OnContentChangedListener() {
                            @Override
                            public void onContentChanged() {
                                showVideoPage(rootView);
                            }
                        });
            }

            showVideoPage(rootView);

            return rootView;
        }

        private void showVideoPage(View rootView) {
            final View txtBlank = rootView.findViewById(R.id.video_text_blank);
            final ListView videoList = (ListView) rootView.findViewById(R.id.listView_videolist);

            MultimediaActivity activity = (MultimediaActivity) getActivity();
            // A missing adapter or a count of 0 shows the blank text and removes the list from
            // layout.
            if (activity.getFragment().mAdapterVideo == null
                    || activity.getFragment().mAdapterVideo.getCount() == 0) {
                txtBlank.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
                return;
            }

            txtBlank.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
            videoList.setAdapter(activity.getFragment().mAdapterVideo);
            videoList.setOnItemClickListener(mVideoClickListener);
        }

        /**
         * Opens MusicPlayerActivity for a tapped row only after three checks pass: the adapter's
         * own existence check for the row, a non-null content node, and a path that is an existing
         * regular file.
         */
        private AdapterView.OnItemClickListener mMusicClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MultimediaActivity activity = (MultimediaActivity) getActivity();
                if (!activity.getFragment().mAdapterMusic.checkFileIsExist(position)) {
                    return;
                }
                ContentNode node = MutilMediaProfile.getInstance().getAdapterMusic()
                        .getContentNodeItem(position);
                if (node == null) {
                    return;
                }
                String musicpath = node.getFullPath();
                // A null path or a file that is no longer there redraws the list instead of
                // opening the player.
                if (musicpath == null) {
                    activity.getFragment().mAdapterMusic.notifyDataSetChanged();
                    return;
                }
                File f = new File(musicpath);
                if (f.isFile() && f.exists()) {
                    Intent musicInter = new Intent(v.getContext(), MusicPlayerActivity.class);
                    Bundle extras = new Bundle();
                    // These are the extras keys MusicPlayerActivity.onCreate reads. Request code 2
                    // marks a music launch, while the video listener uses 1.
                    extras.putInt("typeId", MultimediaFragment.MUSIC_INDEX);
                    extras.putInt("pos", position);
                    musicInter.putExtras(extras);
                    getActivity().startActivityForResult(musicInter, 2);
                    //ut
                    uploadUT("file", "music", null);
                } else {
                    activity.getFragment().mAdapterMusic.notifyDataSetChanged();
                }

            }
        };

        /**
         * Runs the same checks as the music listener, but also passes the path as filePath, and
         * sends the usage event before starting VideoPreviewActivity.
         */
        private AdapterView.OnItemClickListener mVideoClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MultimediaActivity activity = (MultimediaActivity) getActivity();
                if (!activity.getFragment().mAdapterVideo.checkFileIsExist(position)) {
                    return;
                }
                ContentNode node = MutilMediaProfile.getInstance().getAdapterVideo()
                        .getContentNodeItem(position);
                if (node == null) {
                    return;
                }
                File f = new File(node.getFullPath());
                if (f.isFile() && f.exists()) {
                    Bundle extras = new Bundle();
                    extras.putString("filePath", node.getFullPath());
                    extras.putInt("pos", position);
                    extras.putInt("typeId", MultimediaFragment.VIDEO_INDEX);//0图片；1视频；2音乐
                    Intent videoInter = new Intent(v.getContext(), VideoPreviewActivity.class);
                    videoInter.putExtras(extras);
                    //ut
                    uploadUT("file", "video", null);
                    getActivity().startActivityForResult(videoInter, 1);
                } else {
                    activity.getFragment().mAdapterVideo.notifyDataSetChanged();
                }
            }
        };

        /**
         * Builds the event properties. type is always set, while tab and name are set only when
         * StrUtil.isValidStr accepts them, so the calls here with a null name send just type and
         * tab.
         */
        private void uploadUT(String type, String tab, String name) {
            // upload to ut
            Properties prop = new Properties();

            prop.setProperty("type", type);

            if (StrUtil.isValidStr(tab)) {
                prop.setProperty("tab", tab);
            }

            if (StrUtil.isValidStr(name)) {
                prop.setProperty("name", name);
            }

            // All clicks on this screen are reported under the one event name, told apart by the
            // properties.
            SupportApiBu.api().ut().ctrlClicked("Click_Projection", prop);
        }
    }

    /**
     * Non-static so getPageTitle can call the outer fragment's getString.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the child fragment manager holds no fragment
         * for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a DummySectionFragment (defined as a static inner class)
            // with the page number as its lone argument.
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            // The position becomes the page's section number, which onCreateView maps back to
            // photo, video or music.
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the default locale; a position outside 0..2 gets null.
            Locale l = Locale.getDefault();
            switch (position) {
                case IMAGE_INDEX:
                    return getString(R.string.title_image).toUpperCase(l);
                case VIDEO_INDEX:
                    return getString(R.string.title_video).toUpperCase(l);
                case MUSIC_INDEX:
                    return getString(R.string.title_music).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * A label tap moves the pager and sets the highlight right away; onPageSelected then sets the
     * same highlight again when the page changes.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.projection_photo_text) {
                mViewPager.setCurrentItem(IMAGE_INDEX);
                changeTabButtonColor(IMAGE_INDEX);
            } else if (v.getId() == R.id.projection_music_text) {
                mViewPager.setCurrentItem(MUSIC_INDEX);
                changeTabButtonColor(MUSIC_INDEX);
            } else if (v.getId() == R.id.projection_video_text) {
                mViewPager.setCurrentItem(VIDEO_INDEX);
                changeTabButtonColor(VIDEO_INDEX);
            }
        }
    };

    /**
     * Selects the text and indicator of the tab matching index and deselects the other two, e.g.
     * index 2 selects only the music pair; any value outside 0..2 deselects all three.
     */
    void changeTabButtonColor(int index) {
        if (index == IMAGE_INDEX) { // Image
            mTvPhotoText.setSelected(true);
            mPhotoLine.setSelected(true);
        } else {
            mTvPhotoText.setSelected(false);
            mPhotoLine.setSelected(false);
        }
        if (index == MUSIC_INDEX) { // Music
            mMusicLine.setSelected(true);
            mTvMusicText.setSelected(true);
        } else {
            mTvMusicText.setSelected(false);
            mMusicLine.setSelected(false);
        }

        if (index == VIDEO_INDEX) { // Video
            mTvVideoText.setSelected(true);
            mVideoLine.setSelected(true);
        } else {
            mTvVideoText.setSelected(false);
            mVideoLine.setSelected(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the video list each time the fragment resumes, for example when a player
        // activity closes.
        if (mAdapterVideo != null) {
            mAdapterVideo.notifyDataSetChanged();
        }

        // The completion listener is attached only while resumed and cleared in onPause, so the
        // list follows auto-advance only while this screen is in front.
        MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity())
                .setMusicOnCompletionListener(mMusicCompletionListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        MutilMediaProfile.getInstance().getMusicPlayerCenter(getActivity())
                .setMusicOnCompletionListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listeners that point back into this fragment's pages, since the adapters are
        // obtained from the shared MutilMediaProfile instance.
        if (mAdapterMusic != null) {
            mAdapterMusic.setMediaImageLoadRequestListener(null);
            mAdapterMusic.setOnContentChangedListener(null);
        }

        if (mAdapterVideo != null) {
            mAdapterVideo.setMediaImageLoadRequestListener(null);
            mAdapterVideo.setOnContentChangedListener(null);
        }

        PhotoHelper.getInst().unregisterAlbumListener(mAlbumListener);
    }

    /**
     * When a track ends, asks the player center to play the next one and moves the list selection
     * to the returned position. It does this once immediately and again one second later, but only
     * when a list view has been registered.
     */
    MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            final int pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(mCtx)
                    .playNextMusic(true);
            selectCurrentPlayMusic(pos);
            if (mMusicList != null) {
                mMusicList.postDelayed(new Runnable() {
                    public void run() {
                        selectCurrentPlayMusic(pos);
                    }
                }, 1000);

            }
        }
    };

    void setMusicListView(ListView musicList) {
        mMusicList = musicList;
    }

    /**
     * -1 maps to row 0. The adapter is redrawn even when no list view has been registered yet, in
     * which case only the redraw happens.
     */
    void selectCurrentPlayMusic(int pos) {
        if (pos == -1) {
            pos = 0;
        }
        mAdapterMusic.notifyDataSetChanged();
        if (mMusicList != null) {
            mMusicList.setSelection(pos);
        }

    }

    /**
     * Callback that the music and video adapters run when their content changes; the pages use it
     * to re-run their show methods.
     */
    public interface OnContentChangedListener {
        void onContentChanged();
    }

    /**
     * The album list and adapter are updated on the calling thread. Only the redraw, adapter binding
     * and visibility change go through runOnUiThread. A null or empty list leaves the page as it is.
     */
    private PhotoHelper.AlbumListener mAlbumListener = new PhotoHelper.AlbumListener() {
        @Override
        public void onChange() {
            final ArrayList<PhotoAlbum> albumList = PhotoHelper.getInst().getAlbumList();
            if (albumList == null || albumList.size() == 0) {
                return;
            }

            if (mAlbumAdapter == null) {
                mAlbumAdapter = new PhotoAlbumAdapter(
                        getContext(), albumList);
            } else {
                mAlbumAdapter.setmAlbumList(albumList);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binds the adapter only when the grid holds a different one, e.g. when the
                    // page was built from an empty list and was never given an adapter.
                    if (mAlbumGridView.getAdapter() != mAlbumAdapter) {
                        mAlbumGridView.setAdapter(mAlbumAdapter);
                    }
                    mAlbumAdapter.notifyDataSetChanged();
                    mAlbumGridView.setVisibility(View.VISIBLE);
                    // The blank text is looked up from the grid's root view; if it is not found,
                    // only the grid is changed.
                    View txtBlank = mAlbumGridView.getRootView().findViewById(R.id.photo_text_blank);
                    if (txtBlank != null) {
                        txtBlank.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    };

}
