/*
 * Lists the products attached to one program response as cards showing a picture, a title, a
 * struck-through original price and a discounted price. Tapping a card sends an analytics event
 * and then opens the product page in the in-app browser. The whole response is kept because the
 * event needs the program's name, id and playback sources. Each bound view's tag carries its
 * AdverDO, which the shared listener reads back, and the same AdverDO is used to find the 1-based
 * position in the event name.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.AdverDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetProgramInfoResp;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;

import java.util.List;
import java.util.Properties;

public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.ViewHolder> {
    private Context mCtx;
    private LayoutInflater mInflater;
    private MtopTaGetProgramInfoResp mProgramInfo;
    private List<AdverDO> mAdverList;
    private static final String URL_PREFIX = "https://detail.m.tmall.com/item.htm?id=";

    public CommodityAdapter(Context context, MtopTaGetProgramInfoResp programInfo) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        mProgramInfo = programInfo;
        // adverItems is read once here; getItemCount, binding and sendUT all use this same list
        // reference.
        mAdverList = programInfo.adverItems;
    }

    @Override
    public int getItemCount() {
        return mAdverList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        AdverDO adver = mAdverList.get(position);
        viewHolder.mName.setText(adver.title);
        viewHolder.mPrice.setText(adver.price);

        // A null or empty priceWithRate falls back to the plain price, so both fields then show
        // the same value.
        if (adver.priceWithRate != null && adver.priceWithRate.length() > 0) {
            viewHolder.mPriceWithRate.setText(adver.priceWithRate);
        } else {
            viewHolder.mPriceWithRate.setText(adver.price);
        }

        viewHolder.itemView.setTag(adver);

        Glide.with(mCtx).load(adver.pic_path)
                .placeholder(R.drawable.image_default)
                .centerCrop()
                .dontAnimate()
                .into(viewHolder.mPicView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.commodity_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One listener instance is shared by every card and attached only at creation; the tag set
        // in onBindViewHolder decides which item a click refers to.
        view.setOnClickListener(mOnClickListener);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPicView;
        public TextView mName;
        public TextView mPrice;
        public TextView mPriceWithRate;

        public ViewHolder(View itemView) {
            super(itemView);
            mPicView = (ImageView) itemView.findViewById(R.id.commodity_pic);
            mName = (TextView) itemView.findViewById(R.id.commodity_name);
            mPrice = (TextView) itemView.findViewById(R.id.commodity_price);
            // The original price is drawn struck through, set once per holder because the paint
            // stays with the view across rebinds.
            mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mPriceWithRate = (TextView) itemView.findViewById(R.id.commodity_price_with_rate);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdverDO adver = (AdverDO)v.getTag();

            // An item missing its id or title does nothing on click: no event is sent and no
            // browser opens.
            if (adver.item_id == null || adver.title == null) {
                return;
            }

            // The item id is appended directly onto the fixed product-page prefix.
            final String url = URL_PREFIX + adver.item_id;
            sendUT(adver);
            // The cast requires the adapter's context to be an Activity.
            UiApiBu.h5().openBrowser((Activity) mCtx,
                    new UiH5Public.UiH5Opt(url).setUtPage(UtPublic.UtPage.H5_TAOBAO_COMMODITY));
    	}
    };

    private void sendUT(AdverDO adver) {
        Properties prop = new Properties();
        prop.setProperty("video_name", mProgramInfo.program.name);
        prop.setProperty("video_id", mProgramInfo.program.id);

        // current resolution
        String resolution = ResolutionManager.getInst().getResolution(mProgramInfo.program.id);
        // The resolution falls back in order. First comes the value ResolutionManager holds for
        // this program id. Next is the tag of the first source of the first sequence entry. If
        // reaching that throws, for example on an empty list or a null, the resolution_liuchang
        // string resource is used.
        if(!StrUtil.isValidStr(resolution)) {
            try {
                resolution = mProgramInfo.sequence.get(0).source.get(0).tag;
            } catch (Exception e) {
                resolution = mCtx.getString(R.string.resolution_liuchang);
            }
        }
        prop.setProperty("Definition", resolution);

        prop.setProperty("item_id", adver.item_id);
        prop.setProperty("item_name", adver.title);
        // indexOf finds the first list entry equal to adver, and the event name is 1-based. The
        // item at index 2 yields "shop_3", and a miss (-1) yields "shop_0".
        int index = mAdverList.indexOf(adver);
        index += 1;
        final String actName = "shop_" + index;
        SupportApiBu.api().ut().ctrlClicked(actName, prop);
    }
}
