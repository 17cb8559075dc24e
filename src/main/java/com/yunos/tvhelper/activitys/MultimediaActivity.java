/*
 * Hosts a three-page pager with images, music and video, and three text tabs that switch pages and
 * are recoloured to mark the active one. Page 0 is a FolderImageFragmentView. Pages 1 and 2 are
 * DummySectionFragment instances that bind the music and video adapters taken from
 * MutilMediaProfile and open a player or preview activity when a file is tapped. The fragments
 * reach into the activity's package fields (the adapters, the image loader and the music
 * ListView), and the music completion listener uses that ListView to move the selection to the
 * next track. The completion listener is attached in onResume and removed in onPause. Adapter
 * callbacks are cleared and the loader stopped in onDestroy.
 */
package com.yunos.tvhelper.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.projection.image.FolderImageFragmentView;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.io.File;
import java.util.Locale;

public class MultimediaActivity extends TvhelperActivity implements View.OnClickListener {
    private static final String TAG = "MultimediaActivity";

    /**
     * Values 0 to 2 are pager positions, shared by onClick, onPageSelected, getItem and
     * getPageTitle. Values 3 to 5 are login types that showLoginActivity uses as request codes.
     */
    public static final int IMANGE_INDEX = 0;
    public static final int MUSIC_INDEX = 1;
    public static final int VIDEO_INDEX = 2;
    public static final int IMAGE_CLOUD_LOGIN = 3;
    public static final int MUSIC_CLOUD_LOGIN = 4;
    public static final int VIDEO_CLOUD_LOGIN = 5;

    private Context mCtx;

    private AdapterMusicList mAdapterMusic;
    private AdapterVideoList mAdapterVideo;

    /**
     * This stays null until the music page shows a non-empty list and calls setMusicListView.
     * While it is null, the completion listener skips its delayed reselection and
     * selectCurrentPlayMusic only refreshes the adapter.
     */
    private ListView mMusicList;

    /**
     * The video page also reads this field to load thumbnails and to pause loading while
     * scrolling, and onDestroy stops it.
     */
    private MultiMediaImageLoader mMultiMediaImageLoader;

    private TextView mTvPhotoText = null;
    private TextView mTvMusicText = null;
    private TextView mTvVideoText = null;


    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected String getActivityNameForUsertrack() {
        return "MultiMedia";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.activity_multimedia,
                new TvhelperContentCfg().requestTitleBar());

        //init current activity
        mCtx = this;

        mMultiMediaImageLoader = MutilMediaProfile.getInstance().getMultiMediaImageLoader(mCtx);

        mTvPhotoText = (TextView)findViewById(R.id.projection_photo_text);
        mTvMusicText = (TextView)findViewById(R.id.projection_music_text);
        mTvVideoText = (TextView)findViewById(R.id.projection_video_text);

        //init title bar
        titlebar().setTitle(getString(R.string.mainmenu_projections));
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back)titlebar().getLeftView()).setActivity(this);

        mTvPhotoText.setOnClickListener(this);
        mTvMusicText.setOnClickListener(this);
        mTvVideoText.setOnClickListener(this);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 3 keeps every page that has been created instead of
        // destroying it off screen. This keeps each fragment's list, and the adapter listeners
        // that point at its views, in place.
        mViewPager.setOffscreenPageLimit(3);
        // Swiping changes pages without going through onClick, so this listener repeats the tab
        // recolouring and also records a tracker event for each page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                if (position == IMANGE_INDEX) {
                    // 多媒体投送-图片
                    UiUserTracker.onButtonClick("Picture");
                    changeTabButtonColor(IMANGE_INDEX);
                } else if (position == MUSIC_INDEX) {
                    // 多媒体投送-音乐
                    UiUserTracker.onButtonClick("Music");
                    changeTabButtonColor(MUSIC_INDEX);
                } else if (position == VIDEO_INDEX) {
                    // 多媒体投送-视频
                    UiUserTracker.onButtonClick("Video");
                    changeTabButtonColor(VIDEO_INDEX);
                }
            }
        });

        // When profile reports a first choice and a remote-control device exists, that device also
        // becomes the projection device, and the projection player, if there is one, is switched
        // to TV mode.
        final DeviceItem device = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
        if (profile.getInstance().isFirstChoose() && device != null) {
            DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(device);
            if (MutilMediaProfile.getInstance().getTVProjectionPlayer() != null) {
                MutilMediaProfile.getInstance().getTVProjectionPlayer().setTVMode(true);
            }
        }

        // This starts on the image page with its tab coloured, going through the same path as a
        // tap on the photo tab.
        onClick(mTvPhotoText);
        //create Adapter
        mAdapterMusic = MutilMediaProfile.getInstance().getAdapterMusic();
        mAdapterVideo = MutilMediaProfile.getInstance().getAdapterVideo();
    }

    /**
     * Both colour lists are parsed from XML on every call. If either parse throws, the method
     * returns and leaves all three tabs as they were. For example, nChooseTab 1 gives the music
     * tab the selected colours and the photo and video tabs the normal ones. An index outside 0 to
     * 2 gives all three the normal colours.
     */
    void changeTabButtonColor(final int nChooseTab) {
        XmlResourceParser parser = null;
        ColorStateList selectcolor = null;
        ColorStateList color = null;
        try {
             parser = getResources().getXml(R.drawable.textcolor_actionbar_item_select_selector);
             selectcolor =ColorStateList.createFromXml(getResources(), parser);
        } catch (Exception e) {
            Log.e(TAG, "get actionbar_item_select_selector xml failed:" + e.toString());
            e.printStackTrace();
        }

        try {
            parser = getResources().getXml(R.drawable.textcolor_actionbar_item_selector);
            color =ColorStateList.createFromXml(getResources(), parser);
        } catch (Exception e) {
            Log.e(TAG, "get textcolor_actionbar_item_selector xml failed:" + e.toString());
            e.printStackTrace();
        }

        if ((selectcolor == null) || (color == null)) {
            return;
        }

        if (nChooseTab == IMANGE_INDEX) {
            mTvPhotoText.setTextColor(selectcolor);
        } else {
            mTvPhotoText.setTextColor(color);
        }

        if (nChooseTab == MUSIC_INDEX) {
            mTvMusicText.setTextColor(selectcolor);
        } else {
            mTvMusicText.setTextColor(color);
        }

        if (nChooseTab == VIDEO_INDEX) {
            mTvVideoText.setTextColor(selectcolor);
        } else {
            mTvVideoText.setTextColor(color);
        }

    }

    /**
     * Each tab moves the pager and recolours directly. The page-change listener may then recolour
     * again for the same index, which gives the same result.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.projection_photo_text) {
            mViewPager.setCurrentItem(IMANGE_INDEX);
            changeTabButtonColor(IMANGE_INDEX);
        } else if (v.getId() == R.id.projection_music_text) {
            mViewPager.setCurrentItem(MUSIC_INDEX);
            changeTabButtonColor(MUSIC_INDEX);
        } else if (v.getId() == R.id.projection_video_text) {
            mViewPager.setCurrentItem(VIDEO_INDEX);
            changeTabButtonColor(VIDEO_INDEX);
        }
    }

    @Override
    public void onResume() {
        // Refresh the video list whenever the activity comes back.
        mAdapterVideo.notifyDataSetChanged();
        // The listener is attached here and detached in onPause, so track-completion handling runs
        // only while this activity is in the foreground.
        MutilMediaProfile.getInstance().getMusicPlayerCenter(this).setMusicOnCompletionListener(mMusicCompletionListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MutilMediaProfile.getInstance().getMusicPlayerCenter(this).setMusicOnCompletionListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters come from MutilMediaProfile, not from this activity, so their callbacks are
        // cleared here so that they stop invoking fragment code bound to this destroyed activity.
        mAdapterMusic.setMediaImageLoadRequestListener(null);
        mAdapterMusic.setOnContentChangedListener(null);
        mAdapterVideo.setMediaImageLoadRequestListener(null);
        mAdapterVideo.setOnContentChangedListener(null);

        if (mMultiMediaImageLoader != null) {
            mMultiMediaImageLoader.stop();
        }
    }

    void setMusicListView(final ListView list) {
        mMusicList = list;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }

    /**
     * When a track ends, this advances the music player center to the next track and highlights
     * the index it returns. It highlights once immediately and again 1000 ms later through a
     * runnable posted on the music list. The delayed call is skipped while no list has been
     * registered.
     */
    MediaPlayer.OnCompletionListener mMusicCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final MediaPlayer mp) {
            final int pos = MutilMediaProfile.getInstance().getMusicPlayerCenter(mCtx).playNextMusic(true);
            selectCurrentPlayMusic(pos);
            final Runnable r = new Runnable() {

                @Override
                public void run() {
                    selectCurrentPlayMusic(pos);
                }
            };

            if (mMusicList != null) {
                mMusicList.postDelayed(r, 1000);
            }
        }
    };

    /**
     * A position of -1 from the player or the adapter falls back to the first row. The adapter is
     * refreshed even when no list is registered.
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
     * The login type becomes the request code, so for example MUSIC_CLOUD_LOGIN comes back as
     * requestCode 4. onActivityResult does not handle that value.
     */
    void showLoginActivity(final int nlogintype) {
        Intent intentMain = new Intent(this, LoginActivity.class);
        startActivityForResult(intentMain, nlogintype);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 is used when the music list starts MusicPlayerActivity. On return the
        // current track is reselected whatever resultCode is. Request code 2, from the video
        // preview, is ignored.
        if (requestCode == 1) {
            final int pos = mAdapterMusic.getCurrentPlayPos();
            selectCurrentPlayMusic(pos);
        }
    }


    // A placeholder fragment containing a simple view.
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * A tap goes through three checks: the adapter's existence check (which shows a status
         * message when it fails), a non-null node, and a non-null path that is an existing regular
         * file. When either of the last two checks fails, the list is only refreshed. On success
         * the player opens with typeid 1 and the row position under request code 1.
         */
        private AdapterView.OnItemClickListener mMusicClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();
                if (!parentActivity.mAdapterMusic.checkFileIsExist(position)) {
                    profile.getInstance().showStatusInfo(R.string.selected_file_not_exist, parentActivity);
                    return;
                }

                final ContentNode node = MutilMediaProfile.getInstance().getAdapterMusic().getContentNodeItem(position);
                if (node == null) {
                    Log.w(TAG, "[MultimediaActivity] MusicClickListener   getContentNodeItem == null :" + position);
                    return;
                }

                final String musicpath = node.getFullPath();
                if (musicpath == null) {
                    ((MultimediaActivity)getActivity()).mAdapterMusic.notifyDataSetChanged();
                    return;
                }

                final File f = new File(musicpath);
                if (f.isFile() && f.exists()) {
                    Intent musicInter =
                            new Intent(v.getContext(), MusicPlayerActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt("typeid", 1);
                    extras.putInt("pos", position);
                    musicInter.putExtras(extras);
                    getActivity().startActivityForResult(musicInter, 1);
                } else {
                    ((MultimediaActivity)getActivity()).mAdapterMusic.notifyDataSetChanged();
                }
            }
        };

        /**
         * This runs the same checks as the music listener. On success it opens
         * VideoPreviewActivity with the file path, the row position and typeid 2 under request
         * code 2.
         */
        private AdapterView.OnItemClickListener mVideoClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();
                if (!parentActivity.mAdapterVideo.checkFileIsExist(position)) {
                    profile.getInstance().showStatusInfo(R.string.selected_file_not_exist, parentActivity);
                    return;
                }

                final ContentNode node = MutilMediaProfile.getInstance().getAdapterVideo().getContentNodeItem(position);
                if (node == null) {
                    Log.w(TAG, "[MultimediaActivity] VideoClickListener  getContentNodeItem == null :" + position);
                    return;
                }

                final String videopath = node.getFullPath();
                if (videopath == null) {
                    ((MultimediaActivity)getActivity()).mAdapterVideo.notifyDataSetChanged();
                    return;
                }

                final File f = new File(videopath);
                if (f.isFile() && f.exists()) {
                    final Bundle extras = new Bundle();
                    extras.putString("filePath", node.getFullPath());
                    extras.putInt("position", position);
                    extras.putInt("typeid", 2);
                    Intent videoInter =
                            new Intent(v.getContext(), VideoPreviewActivity.class);
                    videoInter.putExtras(extras);
                    getActivity().startActivityForResult(videoInter, 2);
                } else {
                    ((MultimediaActivity)getActivity()).mAdapterVideo.notifyDataSetChanged();
                }
            }
        };

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {

            View rootView = null;

            // getItem never builds this fragment for position 0. Any index other than 1 or 2
            // leaves rootView null and returns it. The tags 1 and 2 mark which page a root view
            // belongs to.
            final int index = getArguments().getInt(ARG_SECTION_NUMBER);
            if (index == MUSIC_INDEX) {
                rootView = doMusicPage(inflater, container);
                rootView.setTag(1);
            } else if (index == VIDEO_INDEX) {
                rootView = doVideoPage(inflater, container);
                rootView.setTag(2);
            }

            return rootView;
        }

        /**
         * The content-change listener keeps a reference to this root view, so later adapter
         * updates redraw the same view. Registering a listener replaces the one from an earlier
         * call, so only the most recent root view is updated.
         */
        private View doMusicPage(final LayoutInflater inflater, final ViewGroup container) {
            final View rootView = inflater.inflate(R.layout.fragment_multimedia_music_dummy, container, false);
            final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();
            parentActivity.mAdapterMusic.setOnContentChangedListener(new OnContentChangedListener() {
                @Override
                public void onContentChanged() {
                    showMusicPage(rootView);
                }
            });

            showMusicPage(rootView);
            return rootView;
        }

        private void showMusicPage(final View rootView) {

            final View txtBlank = rootView.findViewById(R.id.music_text_blank);
            final ListView musicList = (ListView)rootView.findViewById(R.id.listView_musiclist);
            final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();

            // An empty adapter shows the blank text and hides the list. Otherwise the list is
            // bound, the click listener attached and the list handed to the activity, and the
            // current track is selected, falling back to row 0 when it is -1.
            if (parentActivity.mAdapterMusic.getCount() == 0) {
                txtBlank.setVisibility(View.VISIBLE);
                musicList.setVisibility(View.GONE);
            } else {
                txtBlank.setVisibility(View.GONE);
                musicList.setVisibility(View.VISIBLE);
                musicList.setAdapter(parentActivity.mAdapterMusic);
                musicList.setOnItemClickListener(mMusicClickListener);
                parentActivity.setMusicListView(musicList);
                int pos = parentActivity.mAdapterMusic.getCurrentPlayPos();
                if (pos == -1) {
                    pos = 0;
                }
                musicList.setSelection(pos);
            }
        }

        /**
         * This mirrors doMusicPage for the video adapter, so content changes rerun showVideoPage
         * on this root view.
         */
        private View doVideoPage(final LayoutInflater inflater, final ViewGroup container) {
            final View rootView = inflater.inflate(R.layout.fragment_multimedia_video_dummy, container, false);
            final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();
            parentActivity.mAdapterVideo.setOnContentChangedListener(new OnContentChangedListener() {

                @Override
                public void onContentChanged() {

                    showVideoPage(rootView);
                }
            });

            showVideoPage(rootView);
            return rootView;
        }

        private void showVideoPage(final View rootView) {

            final View txtBlank = rootView.findViewById(R.id.video_text_blank);
            final ListView videoList = (ListView)rootView.findViewById(R.id.listView_videolist);
            final MultimediaActivity parentActivity = (MultimediaActivity)getActivity();
            final MultiMediaImageLoader videoLoader = parentActivity.mMultiMediaImageLoader;

            if (parentActivity.mAdapterVideo.getCount() == 0) {
                txtBlank.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
            } else {
                txtBlank.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
                videoList.setAdapter(parentActivity.mAdapterVideo);
                videoList.setOnItemClickListener(mVideoClickListener);
                // The two true flags pause the shared loader both while the list is being dragged
                // and while it flings, so thumbnail loading waits until scrolling stops.
                videoList.setOnScrollListener(new PauseOnScrollListener
                        (videoLoader.getImageLoader(), true, true));
            }

            parentActivity.mAdapterVideo.setMediaImageLoadRequestListener(new ImageWorker.MediaImageLoadRequestListener() {
                @Override
                public void onMediaImageLoadRequest(final Object data, final ImageView imageView) {
                    if ((videoLoader != null) && (data instanceof ImageWorker.MediaImageLoadData)) {
                        final ImageWorker.MediaImageLoadData loadData = (ImageWorker.MediaImageLoadData)data;
                        videoLoader.displayVideo(loadData.mId, loadData.mPath, imageView);
                    }
                }
            });
        }
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is a FolderImageFragmentView. Every other position is a DummySectionFragment
         * that receives the position as its section number.
         */
        @Override
        public Fragment getItem(final int position) {
            Fragment fragment;
            if (position == IMANGE_INDEX) {
                fragment = FolderImageFragmentView.create();
            } else {
                // Return a DummySectionFragment (defined as a static inner class)
                // with the page number as its lone argument.
                fragment = new DummySectionFragment();
                Bundle args = new Bundle();
                args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
                fragment.setArguments(args);
            }
            return fragment;
        }

        /**
         * The count of 3 must match the three page indexes.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * Titles are upper-cased using the default locale. Any position outside 0 to 2 gets null.
         */
        @Override
        public CharSequence getPageTitle(final int position) {
            final Locale l = Locale.getDefault();
            switch (position) {
                case IMANGE_INDEX:
                    return getString(R.string.title_image).toUpperCase(l);
                case MUSIC_INDEX:
                    return getString(R.string.title_music).toUpperCase(l);
                case VIDEO_INDEX:
                    return getString(R.string.title_video).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * The music and video pages implement this so they can redraw themselves when their adapter
     * reports new content.
     */
    public interface OnContentChangedListener {
        void onContentChanged();
    }
}
