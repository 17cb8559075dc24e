/*
 * Holds a video's pay state for one user: pay and purchase flags, prices, promotion texts, button
 * objects and two per-key play maps. It is filled either from a JSONObject by the constructor or
 * from a Gson JsonReader stream by readFromReader, travels between components as a Parcelable, and
 * is turned back into a partial JSON string by ChargeToString. processYouKuPackage is a second
 * step, run once tvPayInfoResp is set. It overwrites isPay and isPurchased from that response and
 * builds the transient button list and bar tips. writeToParcel and CREATOR depend on each other's
 * field order, so any field added to one must be added to the other at the same position.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.bean.CouponButton;
import com.yunos.tv.bean.RenewalButton;
import com.yunos.tv.utils.GsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields declared transient further down are skipped by Java serialization, and the Parcel
 * methods do not write them either, so after either kind of copy they hold defaults until
 * processYouKuPackage runs again on the copied tvPayInfoResp.
 */
public class Charge implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 是否收费的标示(专辑属性), true收费, false不收费
     */
    public boolean isPay = false;
    /**
     * 是否已经购买的标示(用户专辑权限), true已购买,false未购买
     */
    public boolean isPurchased = false;

    /**
     * 套餐id
     */
    public String packageId = "0";

    public boolean isVip = false;

    /**
     * 是否有优惠券标记
     */
    public boolean hasPromoTicket = false;
    /**
     * 可播放剧集部分的价格
     */
    public long price;
    /**
     * 当前价格
     */
    public long currentPrice;

    /**
     * true 专辑属于淘宝付费会员 false 专辑不是淘宝会员专辑
     */
    public boolean isBelongTBO = false;
    public boolean isBelongMovies = false;

    /**
     * chargeType: ticket(30,"电影券"),monney(31,"按次收费"),vip(32,
     * "vip免费看"),vipmonney(33,"vip和按次收费"),free(34,"免费"),golive(35,"直播");
     */
    public int chargeType;
    /**
     * Filled only by readFromReader and the Parcel path; the JSONObject constructor leaves it
     * null.
     */
    public FreeLook freeLook;
    /**
     * 开通vip按钮, 字段为null已经vip了
     */
    public OpenVipButton openVipButton;

    /**
     * 打折信息
     */
    public DiscountButton discountButton;

    /**
     * 续期按钮
     */
    public RenewalButton renewalButton;

    public CouponButton couponButton;

    /**
     * true 用户已经登录 false用户未登录
     */
    public boolean tokenValid = false;

    /**
     * 购买优惠信息提示 形如:“时间折扣：7月5日-6日 25个优惠券"
     */
    public String disCountText;
    /**
     * vip时长提示 形如:"剩9个月46天"
     */
    public String periodText;
    /**
     * 购买优惠信息提示 形如:"使用25个优惠券"
     */
    public String promoTicketNum;
    public String usedCouponNo;
    /**
     * 购买优惠信息提示 形如:"向淘宝账号发放25个优惠券；下次购买将使用淘宝账号优惠券"
     */
    public String usedPromoTicketText;
    /**
     * Set only by readFromReader; the JSONObject constructor, ChargeToString and the Parcel
     * methods do not touch it, so a parcelled copy carries false.
     */
    public boolean isLogin = false;

    public String itemId;
    /**
     * Never null after the JSONObject constructor or createFromParcel, where a missing or null
     * list becomes empty, but stays null after readFromReader when the stream has no "prom" name.
     */
    public ArrayList<PromInfo> prom;
    /**
     * Declared long, but the JSONObject constructor goes through StringToInt, so only values that
     * fit in an int survive that path; readFromReader reads it as a long.
     */
    public long vipDays;

    /**
     * 钻石升黄金优惠券
     */
    public boolean goldenUpgradeDiamondEnable;

    /**
     * 只有非免费有会员播放才有此标记，即收费的有会员类型播放，也可能下线会更改，终端需要兼容
     */
    public boolean onlyVip;
    /**
     * 是否为直播 true为直播 false 非直播
     */
    public boolean golive;
    /**
     * 直播信息
     */
    public GoliveInfo goliveInfo;
    /**
     * 是否允许使用折扣
     */
    public boolean allowDiscount = false;
    /**
     * 是否允许使用优惠券
     */
    public boolean allowCoupon = false;
    /**
     * Maps integer keys taken from JSON object names to long values, e.g. {"3":120} becomes
     * {3=120}; stays null when the JSON has no object under this name, and comes back empty from a
     * Parcel when it was null.
     */
    public Map<Integer, Long> paidPlaySetMap;
    public Map<Integer, Long> loginPlaySetMap;

    public boolean isMangoVip = false;

    /**
     * Leaves every field at its initial value; readFromReader and createFromParcel fill the fields
     * afterwards.
     */
    public Charge() {
        super();
    }

    /**
     * Missing keys fall back to optX defaults: false for booleans, "" for strings (so packageId
     * loses its "0" default), and 0 for the numbers parsed through StringToInt.
     */
    public Charge(JSONObject jo) {
        super();
        isPay = jo.optBoolean("isPay");// 是否收费的标示(专辑属性), true收费,
        // false不收费
        isPurchased = jo.optBoolean("isPurchased");// 是否已经购买的标示(用户专辑权限),
        // true已购买,false未购买

        packageId = jo.optString("packageId");// 套餐id

        isVip = jo.optBoolean("isVip");

        hasPromoTicket = jo.optBoolean("hasPromoTicket");

        // Parsing the string form accepts both "1500" and 1500, giving 1500, but a decimal such as
        // 15.0 becomes the string "15.0", fails Integer.valueOf and yields 0.
        price = StringToInt(jo.optString("price"));// 可播放剧集部分的价格

        currentPrice = StringToInt(jo.optString("currentPrice"));

        // prom, openVipButton and discountButton share one try, so a throw while building a
        // PromInfo also stops both buttons from being read and leaves prom null until the check
        // below.
        try {
            if (jo.has("prom")) {
                JSONArray promArr = jo.optJSONArray("prom");
                if (promArr != null) {
                    ArrayList<PromInfo> promArrayList = new ArrayList<PromInfo>();
                    for (int i = 0; i < promArr.length(); i++) {
                        promArrayList.add(new PromInfo(promArr.optJSONObject(i)));
                    }
                    prom = promArrayList;
                }
            }

            if (jo.has("openVipButton")) {
                JSONObject openV = jo.optJSONObject("openVipButton");
                openVipButton = new OpenVipButton(openV);
            }

            if (jo.has("discountButton")) {
                JSONObject discountB = jo.optJSONObject("discountButton");
                discountButton = new DiscountButton(discountB);
            }
        } catch (Exception e) {
        }
        // Guarantees a non-null list for callers of this constructor whether "prom" was missing,
        // not an array, or failed mid-parse.
        if(prom == null){
            prom = new ArrayList<PromInfo>();
        }

        allowDiscount = jo.optBoolean("allowDiscount");
        allowCoupon = jo.optBoolean("allowCoupon");

        isBelongTBO = jo.optBoolean("isBelongTBO");
        isBelongMovies = jo.optBoolean("isBelongMovies");
        tokenValid = jo.optBoolean("tokenValid");

        disCountText = jo.optString("disCountText");// 购买优惠信息提示
        // 形如:“时间折扣：7月5日-6日 25个优惠券"

        periodText = jo.optString("periodText");// vip时长提示 形如:"剩9个月46天"
        promoTicketNum = jo.optString("promoTicketNum");// 购买优惠信息提示
        // 形如:"使用25个优惠券"
        usedCouponNo = jo.optString("usedCouponNo");
        usedPromoTicketText = jo.optString("usedPromoTicketText");// 购买优惠信息提示
        // 形如:"向淘宝账号发放25个优惠券；下次购买将使用淘宝账号优惠券"

        itemId = jo.optString("itemId");

        // chargeType may arrive as a number or a numeric string; both give the same int through
        // StringToInt, and anything non-integer gives 0.
        chargeType = StringToInt(jo.optString("chargeType"));
        vipDays = StringToInt(jo.optString("vipDays"));

        isMangoVip = jo.optBoolean("isMangoVip");

        onlyVip = jo.optBoolean("onlyVip");

        golive = jo.optBoolean("golive");
        // goliveInfo is read only when golive is true, the same condition the Parcel methods use.
        if (golive)
            try {
                goliveInfo = new GoliveInfo(jo.optJSONObject("goliveInfo"));
            } catch (Exception e) {
            }

        try {
            if (jo.has("paidPlaySetMap")) {
                JSONObject paidPlaySetMapJson = jo.optJSONObject("paidPlaySetMap");
                if (null != paidPlaySetMapJson) {
                    // The map is assigned only after every key has been converted, so one
                    // non-numeric key makes Integer.valueOf throw and leaves paidPlaySetMap null
                    // rather than partly filled.
                    Map<Integer, Long> localMap = new HashMap<>();
                    Iterator<String> iterator = paidPlaySetMapJson.keys();//取出所有key
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optLong returns 0 for a value that is not a number, so such entries are
                        // kept with 0 instead of failing.
                        Long value = paidPlaySetMapJson.optLong(key);
                        localMap.put(Integer.valueOf(key), value);
                    }
                    paidPlaySetMap = localMap;
                    if (LogProviderProxy.isLoggable(Log.DEBUG))
                        LogProviderProxy.d("paidPlaySetMap", "paidPlaySetMap==" + paidPlaySetMap.size());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same conversion as paidPlaySetMap: a non-numeric key drops the whole map, and a
        // non-numeric value is stored as 0.
        try {
            if (jo.has("loginPlaySetMap")) {
                JSONObject loginPlaySetMapJson = jo.optJSONObject("loginPlaySetMap");
                if (null != loginPlaySetMapJson) {
                    Map<Integer, Long> localMap = new HashMap<>();
                    Iterator<String> iterator = loginPlaySetMapJson.keys();//取出所有key
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Long value = loginPlaySetMapJson.optLong(key);
                        localMap.put(Integer.valueOf(key), value);
                    }
                    loginPlaySetMap = localMap;
                    if (LogProviderProxy.isLoggable(Log.DEBUG))
                        LogProviderProxy.d("loginPlaySetMap", "loginPlaySetMap==" + loginPlaySetMap.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (jo.has("tvPayInfoResp")) {
                // Reading it through optString and parsing again accepts both a nested object,
                // whose string form is its JSON, and a JSON object encoded as a string.
                JSONObject jsonObject = new JSONObject(jo.optString("tvPayInfoResp"));
                tvPayInfoResp = new TvPayInfoResp(jsonObject);
            }
        } catch (Exception e) {
        }
    }

    public Map<Integer, Long> getPaidPlaySetMap() {
        return paidPlaySetMap;
    }

    public Map<Integer, Long> getLoginPlaySetMap() {
        return loginPlaySetMap;
    }

    /**
     * Set to true only by processYouKuPackage when a buyType 4 entry is found, and never reset
     * there.
     */
    public transient boolean isYouKuPackage;

    public transient boolean isYouKuPackagePurchased;

    /**
     * Rebuilt by processYouKuPackage from tvPayInfoResp.playerRightList; null until that runs with
     * a non-empty list.
     */
    public transient List<ChargeButton> chargeButtonList;
    /**
     * Rebuilt by processYouKuPackage from tvPayInfoResp.playerBarList; null until that runs with a
     * non-empty list.
     */
    public transient OpenBuyTips openBuyTips;

    /**
     * Set by the JSONObject constructor and by createFromParcel; readFromReader skips this name,
     * so there it stays null and processYouKuPackage returns at once.
     */
    public TvPayInfoResp tvPayInfoResp;

    /**
     * Does nothing when tvPayInfoResp is null; otherwise the response's flags replace whatever the
     * constructor or reader set, so the order of calls decides which values win.
     */
    public void processYouKuPackage() {
        if (tvPayInfoResp == null) {
            return;
        }
        isPay = tvPayInfoResp.isPay;
        isPurchased = tvPayInfoResp.isPurchased;
        if (!TextUtils.isEmpty(tvPayInfoResp.playerRightList)) {
            try {
                JSONArray jsonArray = new JSONArray(tvPayInfoResp.playerRightList);
                // A new list replaces any earlier one on each call with a non-empty
                // playerRightList; the capacity of 1 only sizes the first allocation.
                this.chargeButtonList = new ArrayList<>(1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object tmpObj = jsonArray.get(i);
                    // Entries that are not objects, such as plain strings or numbers, are skipped
                    // without making a button.
                    if (tmpObj instanceof JSONObject) {
                        JSONObject tmpModel = (JSONObject) tmpObj;
                        ChargeButton chargeBtn = new ChargeButton();
                        // The button is added before its fields are set, so if parsing stops
                        // partway the buttons already built stay in the list.
                        this.chargeButtonList.add(chargeBtn);
                        chargeBtn.buyType = tmpModel.optInt("buyType", 0);
                        chargeBtn.buyDesc = tmpModel.optString("buyDesc", "");
                        chargeBtn.imgId = tmpModel.optInt("imgId", 0);
                        chargeBtn.subTitle = tmpModel.optString("subTitle", "");
                        chargeBtn.discountPrice = tmpModel.optInt("discountPrice", 0);
                        chargeBtn.vodPrice = tmpModel.optInt("vodPrice", 0);
                        chargeBtn.productId = tmpModel.optLong("productId", 0);
                        chargeBtn.scm = tmpModel.optString("scm", "");
                        // When several entries have buyType 4, the last one decides
                        // isYouKuPackagePurchased.
                        if (chargeBtn.buyType == 4) {// 优酷会员购买按钮
                            isYouKuPackage = true;
                            isYouKuPackagePurchased = tmpModel.optBoolean("isPurchased", false);
                        }
                    }
                }
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(Log.ERROR)) {
                    LogProviderProxy.e("Charge", "parse playerRightList error, playerRightList:" + tvPayInfoResp.playerRightList
                            + " msg:" + e.getLocalizedMessage(), e);
                }
            }
        }

        if (!TextUtils.isEmpty(tvPayInfoResp.playerBarList)) {
            // Created before parsing, so openBuyTips is non-null even when playerBarList is not
            // valid JSON, with every field left at its default.
            this.openBuyTips = new OpenBuyTips();
            try {
                JSONArray jsonArray = new JSONArray(tvPayInfoResp.playerBarList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object tmpObj = jsonArray.get(i);
                    // Every object entry writes into the same openBuyTips, so the last one wins;
                    // with two bar objects, only the second one's texts remain.
                    if (tmpObj instanceof JSONObject) {
                        JSONObject tmpModel = (JSONObject) tmpObj;
                        openBuyTips.shortPlayerBarDesc = tmpModel.optString("shortPlayerBarDesc", "");
                        openBuyTips.longPlayerBarDesc = tmpModel.optString("longPlayerBarDesc", "");
                        openBuyTips.buttonDesc = tmpModel.optString("buttonDesc", "");
                        openBuyTips.tabDesc = tmpModel.optString("tabDesc", "");
                        openBuyTips.imgUrl = tmpModel.optString("imgUrl", "");
                        openBuyTips.buyDesc = tmpModel.optString("buyDesc", "");
                        openBuyTips.shortPlayerBarScm = tmpModel.optString("shortPlayerBarScm", "");
                        openBuyTips.longPlayerBarScm = tmpModel.optString("longPlayerBarScm", "");
                    }
                }
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(Log.ERROR)) {
                    LogProviderProxy.e("Charge", "parse playerBarList error, playerBarList:" + tvPayInfoResp.playerBarList
                            + " msg:" + e.getLocalizedMessage(), e);
                }
            }
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d("Charge", openBuyTips.toString());
            }
        }
    }

    /**
     * Reads one JSON object from the stream and leaves the reader just past its closing brace;
     * names that are absent keep the initial values, e.g. packageId stays "0".
     */
    public static Charge readFromReader(JsonReader reader) throws IOException {
        Charge data = new Charge();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "isPay":
                    data.isPay = GsonUtil.parseBoolean(reader, data.isPay);
                    break;
                case "isPurchased":
                    data.isPurchased = GsonUtil.parseBoolean(reader, data.isPurchased);
                    break;
                case "packageId":
                    // nextString throws IllegalStateException on a JSON null here and in the other
                    // string cases, which ends the whole parse.
                    data.packageId = reader.nextString();
                    break;
                case "isVip":
                    data.isVip = GsonUtil.parseBoolean(reader, data.isVip);
                    break;
                case "hasPromoTicket":
                    data.hasPromoTicket = GsonUtil.parseBoolean(reader, data.hasPromoTicket);
                    break;
                case "price":
                    data.price = GsonUtil.parseLong(reader);
                    break;
                case "currentPrice":
                    data.currentPrice = GsonUtil.parseLong(reader);
                    break;
                case "chargeType":
                    data.chargeType = GsonUtil.parseInt(reader);
                    break;
                case "prom":
                    // A "prom" name replaces any list with a fresh one; only a present name
                    // creates it, so prom stays null when the stream lacks it.
                    data.prom = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PromInfo promInfo = PromInfo.readFromReader(reader);
                        // Entries for which PromInfo.readFromReader returns null are dropped, so
                        // the list may be shorter than the JSON array.
                        if (promInfo != null) {
                            data.prom.add(promInfo);
                        }
                    }
                    reader.endArray();
                    break;
                case "isBelongTBO":
                    data.isBelongTBO = GsonUtil.parseBoolean(reader, data.isBelongTBO);
                    break;
                case "isBelongMovies":
                    data.isBelongMovies = GsonUtil.parseBoolean(reader, data.isBelongMovies);
                    break;
                case "disCountText":
                    data.disCountText = reader.nextString();
                    break;
                case "periodText":
                    data.periodText = reader.nextString();
                    break;
                case "promoTicketNum":
                    data.promoTicketNum = reader.nextString();
                    break;
                case "usedCouponNo":
                    data.usedCouponNo = reader.nextString();
                    break;
                case "usedPromoTicketText":
                    data.usedPromoTicketText = reader.nextString();
                    break;
                case "tokenValid":
                    data.tokenValid = GsonUtil.parseBoolean(reader, data.tokenValid);
                    break;
                case "itemId":
                    data.itemId = reader.nextString();
                    break;
                case "isLogin":
                    data.isLogin = GsonUtil.parseBoolean(reader, data.isLogin);
                    break;
                case "freeLook":
                    data.freeLook = FreeLook.readFromReader(reader);
                    break;
                case "openVipButton":
                    data.openVipButton = OpenVipButton.readFromReader(reader);
                    break;
                case "discountButton":
                    data.discountButton = DiscountButton.readFromReader(reader);
                    break;
                case "vipDays":
                    data.vipDays = GsonUtil.parseLong(reader);
                    break;
                case "isMangoVip":
                    data.isMangoVip = GsonUtil.parseBoolean(reader, data.isMangoVip);
                    break;
                case "onlyVip":
                    data.onlyVip = GsonUtil.parseBoolean(reader, data.onlyVip);
                    break;
                case "golive":
                    data.golive = GsonUtil.parseBoolean(reader, data.golive);
                    break;
                case "goliveInfo":
                    data.goliveInfo = GoliveInfo.readFromReader(reader);
                    break;
                case "allowDiscount":
                    data.allowDiscount = GsonUtil.parseBoolean(reader, data.allowDiscount);
                    break;
                case "allowCoupon":
                    data.allowCoupon = GsonUtil.parseBoolean(reader, data.allowCoupon);
                    break;
                case "paidPlaySetMap":
                    // Gson turns the string object names into Integer keys through the type token;
                    // a new Gson is built on each occurrence.
                    Type paidType = new TypeToken<Map<Integer, Long>>() {
                    }.getType();
                    data.paidPlaySetMap = new GsonBuilder().create().fromJson(reader, paidType);
                    break;
                case "loginPlaySetMap":
                    Type loginType = new TypeToken<Map<Integer, Long>>() {
                    }.getType();
                    data.loginPlaySetMap = new GsonBuilder().create().fromJson(reader, loginType);
                    break;
                // Every name not listed above, including tvPayInfoResp, is consumed whole so the
                // reader stays positioned at the next name.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 and read back with == 1; every write here has a read at
        // the same position in createFromParcel.
        dest.writeInt(this.isPay ? 1 : 0);
        dest.writeInt(this.isPurchased ? 1 : 0);
        dest.writeString(this.packageId);
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(hasPromoTicket ? 1 : 0);
        dest.writeLong(this.price);
        dest.writeLong(this.currentPrice);
        dest.writeInt(this.isBelongTBO ? 1 : 0);
        dest.writeInt(this.isBelongMovies ? 1 : 0);
        dest.writeInt(this.tokenValid ? 1 : 0);
        dest.writeString(this.disCountText);
        dest.writeString(this.periodText);
        dest.writeString(this.promoTicketNum);
        dest.writeString(this.usedCouponNo);
        dest.writeString(this.usedPromoTicketText);
        dest.writeString(this.itemId);
        dest.writeInt(this.chargeType);
        dest.writeParcelable(this.freeLook, flags);
        dest.writeLong(this.vipDays);
        // A null prom is written as a null list and comes back as an empty list, because the
        // reader fills a fresh ArrayList.
        dest.writeList(this.prom);
        dest.writeParcelable(this.openVipButton, flags);
        dest.writeParcelable(this.discountButton, flags);
        dest.writeInt(this.onlyVip ? 1 : 0);
        dest.writeInt(this.golive ? 1 : 0);
        // always written when golive so the reader stays aligned, even for a null goliveInfo
        if (golive)
            dest.writeParcelable(this.goliveInfo, 0);

        dest.writeInt(this.allowDiscount ? 1 : 0);
        dest.writeInt(this.allowCoupon ? 1 : 0);
        // A null map comes back as an empty HashMap, for the same reason as prom.
        dest.writeMap(this.paidPlaySetMap);
        dest.writeMap(this.loginPlaySetMap);
        dest.writeInt(isMangoVip ? 1 : 0);
        // Written last, so it must stay the last read in createFromParcel.
        dest.writeParcelable(this.tvPayInfoResp, flags);
    }

    public static final Parcelable.Creator<Charge> CREATOR = new Creator<Charge>() {

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }

        @Override
        public Charge createFromParcel(Parcel source) {

            // Reads fields strictly in the order writeToParcel writes them; a skipped or reordered
            // read shifts every later value.
            Charge charge = new Charge();
            charge.isPay = source.readInt() == 1;
            charge.isPurchased = source.readInt() == 1;
            charge.packageId = source.readString();
            charge.isVip = source.readInt() == 1;
            charge.hasPromoTicket = source.readInt() == 1;
            charge.price = source.readLong();
            charge.currentPrice = source.readLong();
            charge.isBelongTBO = source.readInt() == 1;
            charge.isBelongMovies = source.readInt() == 1;
            charge.tokenValid = source.readInt() == 1;
            charge.disCountText = source.readString();// 购买优惠信息提示 形如:“时间折扣：7月5日-6日 25个优惠券"
            charge.periodText = source.readString();// vip时长提示 形如:"剩9个月46天"
            charge.promoTicketNum = source.readString();// 购买优惠信息提示 形如:"使用25个优惠券"
            charge.usedCouponNo = source.readString();
            charge.usedPromoTicketText = source.readString();// 购买优惠信息提示 形如:"向淘宝账号发放25个优惠券；下次购买将使用淘宝账号优惠券"
            charge.itemId = source.readString();
            charge.chargeType = source.readInt();
            charge.freeLook = source.readParcelable(FreeLook.class.getClassLoader());
            charge.vipDays = source.readLong();
            charge.prom = new ArrayList<>();
            source.readList(charge.prom, PromInfo.class.getClassLoader());
            charge.openVipButton = source.readParcelable(OpenVipButton.class.getClassLoader());
            charge.discountButton = source.readParcelable(DiscountButton.class.getClassLoader());
            charge.onlyVip = source.readInt() == 1;
            charge.golive = source.readInt() == 1;
            // Mirrors the writer: the Parcelable slot exists only when golive was written as true.
            if (charge.golive)
                charge.goliveInfo = source.readParcelable(GoliveInfo.class.getClassLoader());
            charge.allowDiscount = source.readInt() == 1;
            charge.allowCoupon = source.readInt() == 1;
            charge.paidPlaySetMap = new HashMap<>();
            // Values are boxed Long and keys boxed Integer, both standard types the Parcel
            // restores without custom classes.
            source.readMap(charge.paidPlaySetMap, Long.class.getClassLoader());
            charge.loginPlaySetMap = new HashMap<>();
            source.readMap(charge.loginPlaySetMap, Long.class.getClassLoader());
            charge.isMangoVip = source.readInt() == 1;
            charge.tvPayInfoResp = source.readParcelable(TvPayInfoResp.class.getClassLoader());
            return charge;
        }
    };

    /**
     * Returns 0 for anything Integer.valueOf rejects: "42" gives 42, while "", null, "4.2" and
     * "3000000000", which is beyond int range, all give 0.
     */
    private int StringToInt(String str) {
        int i = 0;
        try {
            i = Integer.valueOf(str);
            return i;
        } catch (Exception e) {
            return i;
        }
    }

    /**
     * Writes only a subset of the fields. Null strings are left out because JSONObject.put removes
     * a key when given null. openVipButton contributes only its title, under the name "viptitle".
     */
    public String ChargeToString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("isPay", isPay);
            jo.put("isPurchased", isPurchased);
            jo.put("packageId", packageId);
            jo.put("chargeType", chargeType);
            jo.put("isVip", isVip);
            jo.put("isBelongTBO", isBelongTBO);
            jo.put("isBelongMovies", isBelongMovies);
            jo.put("allowCoupon", allowCoupon);
            jo.put("allowDiscount", allowDiscount);
            jo.put("hasPromoTicket", hasPromoTicket);
            jo.put("disCountText", disCountText);
            jo.put("usedCouponNo", usedCouponNo);
            jo.put("itemId", itemId);
            jo.put("currentPrice", currentPrice);
            jo.put("promoTicketNum", promoTicketNum);
            jo.put("usedPromoTicketText", usedPromoTicketText);
            jo.put("periodText", periodText);
            if (tvPayInfoResp != null)
                jo.put("tvPayInfoResp", tvPayInfoResp);
            if (openVipButton != null)
                jo.put("viptitle", openVipButton.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
