/*
 * Shows the images of one media bucket as a grid of thumbnails and opens a preview when one is
 * tapped. onCreate reads the bucket id and folder name from the launching intent and takes a
 * shared adapter for that bucket from MutilMediaProfile. It builds a thumbnail loader and then
 * calls showImagePage. showImagePage runs again whenever the adapter reports changed content.
 * Thumbnail loading is paused while the grid scrolls, and the visible items are loaded once
 * scrolling stops. onDestroy detaches this activity's listener and the grid's adapter.
 */
package com.yunos.projection.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.activitys.AdapterImageList;
import com.yunos.tvhelper.activitys.ImagePreviewActivity;
import com.yunos.tvhelper.activitys.MultiMediaImageLoader;
import com.yunos.tvhelper.activitys.MultimediaActivity;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

public class ImageGridView extends TvhelperActivity {
    private AdapterImageList mAdapterImage = null;
    private MultiMediaImageLoader multiMediaImageLoader = null;
    private int bucket_id;
    private String folderName = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_multimedia_image_dummy);

        // Sets the layout again, this time with a title bar, which the title and back element
        // below are applied to.
        this.setTvhelperContentView(
                R.layout.fragment_multimedia_image_dummy,
                new TvhelperActivity.TvhelperContentCfg().requestTitleBar());

        // Without a "bucket_id" extra the bucket defaults to 0; without "folder_name" the title
        // text is null.
        bucket_id = this.getIntent().getIntExtra("bucket_id", 0);
        folderName = this.getIntent().getStringExtra("folder_name");

        // The adapter comes from a shared singleton rather than being created here, which is why
        // onDestroy must clear the listener set on it below.
        mAdapterImage = MutilMediaProfile.getInstance().getAdapterImage(bucket_id);

        this.titlebar().setTitle(folderName);
        this.titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) this.titlebar().getLeftView()).setActivity(this);

        // Must run before showImagePage, because the scroll and load-request listeners installed
        // there call multiMediaImageLoader.
        initImageLoader();// 图片加载器
        // Rebuilds the page whenever the adapter's content changes, so the grid and the
        // empty-state text stay in step with the data.
        mAdapterImage
                .setOnContentChangedListener(new MultimediaActivity.OnContentChangedListener() {
                    @Override
                    public void onContentChanged() {
                        showImagePage();
                    }
                });
        showImagePage();
    }

    @Override
    protected void onDestroy() {
        // Drops the references between the shared adapter and this activity's views and listener.
        mAdapterImage.setOnContentChangedListener(null);
        ((GridView) findViewById(R.id.gridView_imagelist)).setAdapter(null);
        super.onDestroy();
    }

    /**
     * 初始化图片下载器
     */
    private void initImageLoader(){
        // Thumb size is the screen width minus the horizontal margin on both sides, divided by
        // three; for example, a 1080 px width and a 30 px margin give (1080 - 60) / 3 = 340 px.
        int nImageListHorizontalSpacing = getResources().getDimensionPixelSize(R.dimen.imagelist_horizontal_margin);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        int imageThumbSize = (mWidth - nImageListHorizontalSpacing * 2) / 3;
        multiMediaImageLoader = new MultiMediaImageLoader(this,imageThumbSize);
    }

    /**
     * 显示图片文件夹内容
     */
    private void showImagePage() {
        // With no images, only the blank-text view is shown. Otherwise the adapter and the click,
        // scroll and load-request listeners are attached, and each call replaces the ones set
        // before.
        final View txtBlank = findViewById(R.id.photo_text_blank);
        final GridView imageList = (GridView) findViewById(R.id.gridView_imagelist);
        if (mAdapterImage.getCount() == 0) {
            txtBlank.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
        } else {
            txtBlank.setVisibility(View.GONE);
            imageList.setVisibility(View.VISIBLE);
            imageList.setAdapter(mAdapterImage);
            imageList.setOnItemClickListener(mImageGridviewCheckListener);

            imageList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,int scrollState){

                    // While the user drags or flings, the adapter stops issuing loads and the
                    // loader is paused. At idle both are re-enabled, and the icons now on screen
                    // that were never requested get requested.
                    switch (scrollState) {
                        // 停止滚动
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            mAdapterImage.setLoadImageEnable(true);
                            multiMediaImageLoader.getImageLoader().resume();

                            // 加载可见项
                            int start = imageList.getFirstVisiblePosition();
                            int end = imageList.getLastVisiblePosition();
                            // getChildAt counts from the first visible row, hence i - start; with
                            // positions 12 to 20 visible, children 0 to 8 are read.
                            for (int i = start; i <= end; i++) {
                                View itemView = imageList.getChildAt(i-start);
                                if(itemView != null){
                                    ImageView iconView = (ImageView) itemView.findViewById(R.id.imageView_item);
                                    // The adapter item at each position is a Cursor already on
                                    // that row, so the _ID and DATA columns give that image's id
                                    // and file path.
                                    Cursor elm = (Cursor) imageList.getItemAtPosition(i);
                                    if(elm != null && iconView != null){
                                        int id = elm.getInt(elm.getColumnIndex(MediaStore.Images.Media._ID));
                                        String path = elm.getString(elm.getColumnIndex(MediaStore.Images.Media.DATA));
                                        // Relies on every item icon already carrying a Boolean tag
                                        // that records whether its thumbnail was requested.
                                        boolean loadDone = (Boolean)iconView.getTag();
                                        if(!loadDone){
                                            // The tag is marked before the request is made, so
                                            // later idle events skip this icon.
                                            iconView.setTag(true);
                                            multiMediaImageLoader.displayImage(id, path,iconView);
                                        }
                                    }
                                }
                            }
                            break;
                        // 正在滚动
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            mAdapterImage.setLoadImageEnable(false);
                            multiMediaImageLoader.getImageLoader().pause();
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

                }
            });

            // The adapter hands thumbnail requests back through this listener, and any request
            // whose data is not a MediaImageLoadData is ignored.
            mAdapterImage.setMediaImageLoadRequestListener(new ImageWorker.MediaImageLoadRequestListener() {
                @Override
                public void onMediaImageLoadRequest(Object data,ImageView imageView) {
                    if (multiMediaImageLoader != null && data instanceof ImageWorker.MediaImageLoadData) {
                        ImageWorker.MediaImageLoadData requestData = (ImageWorker.MediaImageLoadData)data;
                        multiMediaImageLoader.displayImage(requestData.mId, requestData.mPath,imageView);
                    }
                }
            });
        }
    }

    /**
     * A tapped file that no longer exists only produces a status message. Otherwise the preview
     * opens with typeid 0, the tapped position and this bucket id, using request code 0.
     */
    AdapterView.OnItemClickListener mImageGridviewCheckListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View v,
                final int position, long id) {
            // 检查是否存在
            if (!mAdapterImage.checkFileIsExist(position)) {
                profile.getInstance().showStatusInfo(R.string.selected_file_not_exist,ImageGridView.this);
                return;
            }

            // 显示图片预览界面
            Intent imaageInter = new Intent(v.getContext(),
                    ImagePreviewActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("typeid", 0);
            mBundle.putInt("pos", position);
            mBundle.putInt("bucket_id", bucket_id);
            imaageInter.putExtras(mBundle);
            ImageGridView.this.startActivityForResult(imaageInter, 0);
        }
    };

    @Override
    protected String getActivityNameForUsertrack() {
        // Reports the fully qualified class name as the page name.
        return getClass().getName();
    }
}
