/*
 * Keeps one process-wide registry of fonts keyed by name and gives each entry a Typeface. It loads
 * a file already found at path/name, or downloads the missing files through FontsDownLoader and
 * loads them afterwards. Callers get the singleton from instance, register models with
 * appendFontModel, which always runs installFontModels over the whole registry, and read typefaces
 * back by name or through the default name. The default name is static: the first named model
 * registered becomes it unless setDefaultFont set one first, and later registrations leave it
 * unchanged.
 */
package com.yunos.tv.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.taobao.downloader.request.DownloadListener;
import com.taobao.downloader.request.Param;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontsManager {

	/**
	 * Keyed by FontModel.name; appending a model whose name is already present replaces the
	 * earlier model.
	 */
	private HashMap<String, FontModel> mFontModelMaps = null;
	private static FontsManager instance;
	private Context mContext = null;
	/**
	 * Static and null until setDefaultFont is called or the first named model is appended.
	 */
	private static String sDefaultFont = null;
	private FontsManager(Context ct) {
		mFontModelMaps = new HashMap<String, FontModel>();
		mContext = ct;
	}

	/**
	 * Double-checked creation: only the context passed on the first call is kept, and later
	 * contexts are ignored.
	 */
	public static FontsManager instance(Context ct) {
		if (instance == null) {
			synchronized (FontsManager.class) {
				if (instance == null) {
					instance = new FontsManager(ct);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for a null name, an unregistered name, or a model whose typeface is not loaded
	 * yet, for example while its download is still running.
	 */
	public Typeface getTypeface(String name) {
		if (name == null) {
			return null;
		}
		FontModel model = mFontModelMaps.get(name);
		if (model == null) {
			return null;
		}
		return model.typeface;
	}
	
	/**
	 * Only the name is stored; it need not be registered yet, and getTypeface() returns null until
	 * a model with that name has a typeface.
	 */
	public void setDefaultFont(String fontName){
		sDefaultFont = fontName;
	}
	
	/**
	 * Same lookup as getTypeface(String) but for the default name; null when no default is set.
	 */
	public Typeface getTypeface(){
		if(sDefaultFont != null){
			FontModel model = mFontModelMaps.get(sDefaultFont);
			if (model == null) {
				return null;
			}
			return model.typeface;
		}else{
			return null;
		}
	}

	/**
	 * Each array element must be non-null because model.name is read without a check; models with
	 * a null name are skipped, but installation still runs.
	 */
	public boolean appendFontModel(FontModel m[], final FontsInstallListener listener) {
		if (m == null || mFontModelMaps == null) {
			return false;
		}

		final int length = m.length;
		for (int i = 0; i < length; ++i) {
			FontModel model = m[i];
			if (model.name != null && mFontModelMaps != null) {
				mFontModelMaps.put(model.name, model);
				if(sDefaultFont == null){
					sDefaultFont = model.name;
				}
			}
		}

		// Installs every registered model, not only those just added; models that already hold a
		// typeface are passed over there.
		installFontModels(listener);
		return true;
	}
	
	/**
	 * Single-model form of the array overload, with the same rule for picking the default name.
	 */
	public boolean appendFontModel(FontModel m, final FontsInstallListener listener) {
		if (m == null || mFontModelMaps == null) {
			return false;
		}
		if (m.name != null && mFontModelMaps != null) {
			mFontModelMaps.put(m.name, m);
			if(sDefaultFont == null){
				sDefaultFont = m.name;
			}
		}
		installFontModels(listener);
		return true;
	}

	/**
	 * Models whose file already exists are loaded from disk at once. Those with no file are
	 * downloaded together, and onSuccess follows the download only when every file succeeded; a
	 * failed file is reported through onFail instead. With nothing to download, onSuccess is called
	 * immediately.
	 */
	private void installFontModels(final FontsInstallListener listener) {
		if(mFontModelMaps == null){
			Log.e("FontsManager", "ERROR: mFontModelMaps == null");
			return;
		}
		try {
			Set<Map.Entry<String, FontModel>> modelsSet = mFontModelMaps.entrySet();
			final List<FontModel> fontModels = new ArrayList<FontModel>();
			for (Map.Entry<String, FontModel> e : modelsSet) {
				FontModel fontModel = e.getValue();
				// Only models without a typeface are considered, so repeated installs do not
				// reload fonts already created.
				if(fontModel.typeface == null){
					if(fontModel.path != null && fontModel.name != null){
						// The file must sit at path + "/" + name; a model lacking either path or
						// name is neither loaded nor downloaded and keeps a null typeface.
						File file = new File(fontModel.path+"/"+fontModel.name);
						if(file.exists()){
							fontModel.typeface = Typeface.createFromFile(file);
							Log.e("FontsManager", "create typeface success: "+file.getAbsolutePath());
						}else{
							fontModels.add(fontModel);
						}
					}
				}
			}
			if(fontModels != null && fontModels.size() > 0){
				FontsDownLoader downLoader = new FontsDownLoader();
				// fontModels is final and captured here, so onFinish revisits exactly the models
				// that were missing before the download.
				downLoader.excute(fontModels, new DownloadListener() {
					
					@Override
					public void onFinish(boolean allSuccess) {
						// Each file that now exists is loaded even when allSuccess is false, so a
						// partly failed batch still yields typefaces for the files that arrived.
						try {
							for (FontModel fontModel : fontModels) {
								if(fontModel.path != null){
									File file = new File(fontModel.path+"/"+fontModel.name);
									if(file.exists()){
										fontModel.typeface = Typeface.createFromFile(file);
										Log.e("FontsManager", "create typeface success: "+file.getAbsolutePath());
									}
								}
							}
							if (allSuccess) {
								listener.onSuccess();
							}
						} catch (Exception e) {
							// A failure while creating a typeface from a downloaded file ends up
							// here and is reported through onFail.
							listener.onFail(e);
							e.printStackTrace();
						}
					}
					
					@Override
					public void onDownloadStateChange(String url, boolean downloading) {
						
					}
					
					@Override
					public void onDownloadProgress(int percent) {
						
					}
					
					@Override
					public void onDownloadError(String url, int errorCode, String msg) {
						Log.e("FontsManager", "download error: s = "+url +", errorCode = "+errorCode +", msg = "+msg);
						// Each download error callback produces its own onFail call, and listener
						// is used with no null check on any path.
						listener.onFail(new Exception("download error: s = "+url +", errorCode = "+errorCode +", msg = "+msg));
					}
					
					@Override
					public void onDownloadFinish(String url, String filePath) {
						
					}
					
					@Override
					public void onNetworkLimit(int network, Param param, NetworkLimitCallback callback) {
						
					}
				});
			}else{
				// Reached when every model was loaded from disk or needed nothing, so success is
				// reported right away on the calling thread.
				listener.onSuccess();
			}
		} catch (Exception e) {
			// Catches failures in the synchronous part only, such as Typeface.createFromFile on an
			// existing but unreadable file, before any download is started.
			listener.onFail(e);
			e.printStackTrace();
		}
		
	}

	public interface FontsInstallListener{
		public void onSuccess();
		public void onFail(Exception e);
	}

}
