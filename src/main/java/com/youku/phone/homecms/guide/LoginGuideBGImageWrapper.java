/*
 * Shows a cached background image chosen for the screen size, then restyles the visitor-entry text
 * once the image loads. init picks a URL with getFitUrl, maps it to its hash-named local path and
 * gives that path to the image view. The success listener then finds the visitor-entry TextView
 * and, if it is visible, sets a fixed text colour and adds a skip icon on its right.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.youku.usercenter.passport.intercept.R;

public class LoginGuideBGImageWrapper extends LoginGuideBGBaseWrapper {
    private TUrlImageView bgImage;

    @Override
    public void init(Context context, View container, JSONObject configData) {
        super.init(context, container, configData);
        bgImage = container.findViewById(R.id.guide_bgimage);
        String url  = CacheFilesManager.getFitUrl(this.configData);

        // Without a fitting URL, the image view keeps whatever visibility the layout gave it.
        if(TextUtils.isEmpty(url)){
            return;
        }

        if(bgImage != null){
            bgImage.setVisibility(View.VISIBLE);
            String cachePath = "";
            // Only the application context is used to build the path; with no context the path
            // stays empty and nothing loads.
            if(mContext != null && mContext.getApplicationContext() != null){
                cachePath = CacheFilesManager.getCacheImagePath(mContext.getApplicationContext(),url);
            }
            if(!TextUtils.isEmpty(cachePath)){
                // The local cache path is given to the view, not the remote URL.
                bgImage.setImageUrl(cachePath);
                bgImage.succListener(new IPhenixListener<SuccPhenixEvent>() {
                    @Override
                    public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                        TextView tv = container.findViewById(R.id.visitor_enter);
                        if(tv != null && tv.getVisibility() == View.VISIBLE){
                            tv.setTextColor(Color.parseColor("#80FFFFFF"));
                            Drawable drawable = container.getResources().getDrawable(R.drawable.home_login_guide_skip);
                            // setCompoundDrawables needs explicit bounds, so the drawable's
                            // minimum size is used.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv.setCompoundDrawables(null,null,drawable,null);
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
