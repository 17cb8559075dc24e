/*
 * Fragment that shows the image-folder list. It uses the folder adapter held by MutilMediaProfile
 * instead of creating its own. When the adapter asks for a thumbnail, the request goes to the
 * shared MultiMediaImageLoader. Content-change notifications only trigger a redraw. The empty
 * layer or the content layer is chosen once, from the adapter's row count at view creation.
 * Destroying the view stops the loader.
 */
package com.yunos.projection.image;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperFragment;
import com.yunos.tvhelper.activitys.MultiMediaImageLoader;
import com.yunos.tvhelper.activitys.MultimediaActivity;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.view.LayerContainerLayout;

public class FolderImageFragmentView extends TvhelperFragment {

	private String tag() {
		return LogEx.tag(this);
	}

	private FolderListCursorAdapter mImageFolderListCursorAdapter;
	private ListView mListView;
	private MultiMediaImageLoader multiMediaImageLoader;
	private LayerContainerLayout mLayerLayout;

	public static FolderImageFragmentView create() {
		return new FolderImageFragmentView();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		LogEx.i(tag(), "hit");

		View view = inflater.inflate(R.layout.projection_image_folder_fragment,
				container, false);
		mImageFolderListCursorAdapter = MutilMediaProfile.getInstance()
				.getAdapterFolder();

		mListView = (ListView) view
				.findViewById(R.id.projection_image_folder_list);
		mListView.setAdapter(mImageFolderListCursorAdapter);

		mLayerLayout = (LayerContainerLayout) view
				.findViewById(R.id.projection_image_folder_layout);

		// The loader is taken from the container's context, so a null container would fail here.
		multiMediaImageLoader = MutilMediaProfile.getInstance().getMultiMediaImageLoader(container.getContext());

		mImageFolderListCursorAdapter
				.setMediaImageLoadRequestListener(new ImageWorker.MediaImageLoadRequestListener() {
					@Override
					public void onMediaImageLoadRequest(Object data,
							ImageView imageview) {

						// Requests are dropped unless a loader exists and the data is a
						// MediaImageLoadData carrying an id and a path.
						if (multiMediaImageLoader != null
								&& data instanceof ImageWorker.MediaImageLoadData) {
							ImageWorker.MediaImageLoadData tmpData = (ImageWorker.MediaImageLoadData) data;
							multiMediaImageLoader.displayImage(tmpData.mId,
									tmpData.mPath, imageview);
						}
					}
				});

		mImageFolderListCursorAdapter
				.setOnContentChangedListener(new MultimediaActivity.OnContentChangedListener() {

					@Override
					public void onContentChanged() {
						mImageFolderListCursorAdapter.notifyDataSetChanged();
					}
				});

		// The row count is checked only here; if rows arrive later, this code does not switch away
		// from the empty layer.
		if (mImageFolderListCursorAdapter.getCount() == 0) {

			LogEx.i(tag(), "no image found.");
			mLayerLayout.setEmptyText(getString(R.string.pic_blank),
					LayerContainerLayout.LAYER_EMPTY, true);
			mLayerLayout.hideEmptyImageView(true);
		} else {

			mLayerLayout.showOneLayer(LayerContainerLayout.LAYER_CONTENT);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LogEx.i(tag(), "hit");

		// Only the view references are cleared; the listeners installed above stay on the shared
		// adapter and still reference this fragment.
		mLayerLayout = null;
		mListView = null;
		if (multiMediaImageLoader != null)
			multiMediaImageLoader.stop();
	}

	@Override
	protected String getFragmentNameForUsertrack() {
		return this.getClass().getName();
	}

}
