/*
 * Models a product as the client receives it: it keeps the raw fields, derives display strings and
 * a sale state from them, and exposes itself to the share engine. Sale state is worked out against
 * the now field. The checks run in the order not-yet-on-sale, out of stock, then discount window,
 * and the first of these reads the sell time from ext, so ext must be set before any state or
 * countdown call. The profit, sold and recommend strings also read ext, and getSecKillPriceString
 * reads discount_item. Parceling carries only seven fields, written and read back in the same
 * order, and the rest come back at their defaults.
 */
package com.norvano.czyp.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvano.czyp.App;
import com.norvano.czyp.net.http.api.HttpApi;
import com.norvano.czyp.prefs.PrefKeys;
import com.norvano.czyp.util.preference.PreferenceKt;
import com.norvano.czyp.util.ListUtils;
import com.norvano.czyp.util.ObjectUtils;
import com.norvano.czyp.util.PriceFormatKt;
import com.norvano.czyp.engine.share.IMultiImgShareable;
import com.norvano.czyp.engine.share.IQrShareable;
import com.norvano.czyp.engine.share.IShareable;
import com.norvano.czyp.engine.share.IUrlShareable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * 商品详情
 */
public class Product implements IMultiImgShareable, IQrShareable, IUrlShareable {

  /**
   * Values returned by getFullState and getActivityState; the order of checks in getFullState
   * decides which one wins when several apply.
   */
  public static final int STATE_NORMAL       = 0;
  public static final int STATE_SOLD_OUT     = 1;
  public static final int STATE_SOON         = 2;
  public static final int STATE_OUT_ACTIVITY = 3;
  public static final int STATE_IN_ACTIVITY  = 4;

  /**
   * Marker kept only in source, placed on the getters that return one of the STATE_ values; it
   * does no checking of its own.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface State {

  }

  private int               id;            /*商品id*/
  private String            name;          /*商品名称*/
  private int               status;
  private String            catId;         /*分类id*/
  private String            detail;        /*商品详情*/
  private int               tag_price;
  private String            original_price;/*商品原价*/
  private String            seckill_price; /*商品特价*/
  private String            dis_rate;      /*秒杀折扣率*/
  private int               price;         /*成本价*/
  private int               stock;         /*库存*/
  private Category          cate;          /*所属分类*/
  private List<Sku>         skus;          /*所属sku*/
  private ProductExt        ext;
  private List<String>      images;        /*图片*/
  /**
   * A dis_id above zero ties the product to a discount activity; getActivityState then checks now
   * against dis_start and dis_end, both inclusive.
   */
  private int               dis_id;
  private long              dis_start;
  private long              dis_end;
  private int               sold;
  /**
   * Reference time for every time comparison in this class, which never reads the device clock, so
   * it must use the same units as dis_start, dis_end and the sell time in ext.
   */
  private long              now;
  private int               selling_sp_count;// 正在参与秒杀的商品数量
  private long              top_tick;
  private boolean           is_pick;
  private DiscountItem      discount_item;
  private int               limit_count;       /* 限购数量限制 */
  private String            cover;
  // 优惠活动
  private String            dis_name;
  // 交易数据
  private long              pt;
  private long              ct;

  public Product() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, and a change to one must be
   * mirrored in the other or values land in the wrong fields; fields not read here, such as ext,
   * discount_item and stock, stay at their defaults.
   */
  protected Product(Parcel in) {
    id = in.readInt();
    name = in.readString();
    detail = in.readString();
    images = in.createStringArrayList();
    cover = in.readString();
    seckill_price = in.readString();
    original_price = in.readString();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getCatId() {
    return catId;
  }

  public void setCatId(String catId) {
    this.catId = catId;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public int getTag_price() {
    return tag_price;
  }

  public void setTag_price(int tag_price) {
    this.tag_price = tag_price;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public int getStock() {
    return stock;
  }

  public void setStock(int stock) {
    this.stock = stock;
  }

  public Category getCate() {
    return cate;
  }

  public void setCate(Category cate) {
    this.cate = cate;
  }

  public List<Sku> getSkus() {
    return skus;
  }

  public void setSkus(List<Sku> skus) {
    this.skus = skus;
  }

  public ProductExt getExt() {
    return ext;
  }

  public void setExt(ProductExt ext) {
    this.ext = ext;
  }

  public List<String> getImages() {
    return images;
  }

  public void setImages(List<String> images) {
    this.images = images;
  }

  public int getSold() {
    return sold;
  }

  public void setSold(int sold) {
    this.sold = sold;
  }

  public String getOriginal_price() {
    return original_price;
  }

  public void setOriginal_price(String original_price) {
    this.original_price = original_price;
  }

  public String getSeckill_price() {
    return seckill_price;
  }

  public void setSeckill_price(String seckill_price) {
    this.seckill_price = seckill_price;
  }

  public String getDis_rate() {
    return dis_rate;
  }

  public void setDis_rate(String dis_rate) {
    this.dis_rate = dis_rate;
  }

  public int getLimit_count() {
    return limit_count;
  }

  public void setLimit_count(int limit_count) {
    this.limit_count = limit_count;
  }

  public int getDis_id() {
    return dis_id;
  }

  public void setDis_id(int dis_id) {
    this.dis_id = dis_id;
  }

  public long getDis_start() {
    return dis_start;
  }

  public void setDis_start(long dis_start) {
    this.dis_start = dis_start;
  }

  public long getDis_end() {
    return dis_end;
  }

  public void setDis_end(long dis_end) {
    this.dis_end = dis_end;
  }

  public long getNow() {
    return now;
  }

  public void setNow(long now) {
    this.now = now;
  }

  public int getSelling_sp_count() {
    return selling_sp_count;
  }

  public void setSelling_sp_count(int selling_sp_count) {
    this.selling_sp_count = selling_sp_count;
  }

  public long getTop_tick() {
    return top_tick;
  }

  public void setTop_tick(long top_tick) {
    this.top_tick = top_tick;
  }

  public long getPt() {
    return pt;
  }

  public void setPt(long pt) {
    this.pt = pt;
  }

  public long getCt() {
    return ct;
  }

  public void setCt(long ct) {
    this.ct = ct;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getDis_name() {
    return dis_name;
  }

  public void setDis_name(String dis_name) {
    this.dis_name = dis_name;
  }

  public boolean is_pick() {
    return is_pick;
  }

  public void setIs_pick(boolean is_pick) {
    this.is_pick = is_pick;
  }

  public DiscountItem getDiscount_item() {
    return discount_item;
  }

  /**
   * Cover wins; images.get(0) is used only when ListUtils reports cover empty and images
   * non-empty, otherwise cover is returned as it is.
   */
  public String getListCover() {
    return ListUtils.isEmpty(cover) && !ListUtils.isEmpty(images) ? images.get(0) : cover;
  }

  /**
   * Parses dis_rate and divides by ten, so "8.5" gives 0.85; when the text doesn't parse as a
   * number, 1 is used instead, giving 0.1.
   */
  public float getRate() {
    Float rate = StringsKt.toFloatOrNull(dis_rate);
    return (rate == null ? 1 : rate) / 10f;
  }

  /**
   * One formatted price when min and max profit are equal, otherwise "min~max"; both values come
   * from ext, which must be set.
   */
  public String getProfitString() {
    return ext.getMin_profit() == ext.getMax_profit() ? PriceFormatKt.formatPrice(ext.getMin_profit())
     : String.format("%s~%s", PriceFormatKt.formatPrice(ext.getMin_profit()),
      PriceFormatKt.formatPrice(ext.getMax_profit()));

  }

  /**
   * Discounted only when a seckill price is present and differs from the original price; an equal
   * seckill price counts as no discount.
   */
  public boolean isInDiscount() {
    return !ListUtils.isEmpty(seckill_price) && !ObjectUtils.isEqual(seckill_price, original_price);
  }

  /**
   * Falls back to original_price whenever isInDiscount finds no real discount.
   */
  public String getPriceString() {
    return isInDiscount() ? seckill_price : original_price;
  }

  /**
   * Reads from discount_item, not from the seckill_price field, and needs discount_item to be set.
   */
  public String getSecKillPriceString() {
    return discount_item.getSeckill_price();
  }

  /**
   * The sold figure is the seed value from ext plus real sales; e.g. initialSale 10000 plus sold
   * 2345 gives 12345, shown as "1.2万".
   */
  public String getSoldString() {
    return wrapBigNumber(ext.getInitialSale() + getSold());
  }

  public String getRecommendString() {
    return wrapBigNumber(ext.getPick());
  }

  /**
   * Counts under 10000 print as plain integers; larger ones are divided by 10000 and printed with
   * one decimal and the 万 suffix, e.g. 9999 stays "9999" and 12345 becomes "1.2万".
   */
  private String wrapBigNumber(int count) {
    return count < 10000 ? String.valueOf(count) : new DecimalFormat("0.0万").format(count / 10000f);
  }

  /**
   * Zero unless the product is not yet on sale; otherwise the gap from now to the sell time in
   * ext, which is positive because isStateSoon requires now to be earlier.
   */
  public long getStartCountdown() {
    return !isStateSoon() ? 0 : ext.getSell_time() - now;
  }

  /**
   * Not-yet-on-sale beats sold-out, which beats the activity state; e.g. a product with stock 0
   * whose sell time is still ahead reports STATE_SOON.
   */
  @State
  public int getFullState() {
    return isStateSoon() ? STATE_SOON
     : isSoldOut() ? STATE_SOLD_OUT : getActivityState();
  }

  /**
   * With dis_id 5, dis_start 100 and dis_end 200, now 200 gives STATE_IN_ACTIVITY and now 201
   * gives STATE_OUT_ACTIVITY; a dis_id of 0 or below gives STATE_NORMAL whatever the time.
   */
  @State
  public int getActivityState() {
    return dis_id > 0 ? (now >= dis_start && now <= dis_end ? STATE_IN_ACTIVITY : STATE_OUT_ACTIVITY)
     : STATE_NORMAL;
  }

  /**
   * Strictly before the sell time; at the sell time itself the product counts as on sale.
   */
  public boolean isStateSoon() {
    return now < ext.getSell_time();
  }

  /**
   * Negative stock also counts as sold out.
   */
  public boolean isSoldOut() {
    return stock <= 0;
  }

  @Override
  public String getShareTitle() {
    return name;
  }

  @Override
  public String getShareDescription() {
    return IShareable.DefaultImpls.getShareDescription(this);
  }

  /**
   * Takes the default base URL, replaces its path with "s", adds qr=1 and a fragment naming shop
   * and product; shop id 12 and id 345 give fragment "/12/goods/345". Recommend reuses this for
   * product entries.
   */
  @Override
  public Uri getShareUrl() {
    int shopId = PreferenceKt.readPreference(App.preferences, PrefKeys.getShopIdPref()).intValue();

    Uri.Builder builder = Uri.parse(HttpApi.BaseUrls.getDefaultUrl()).buildUpon();
    builder.path("s");
    builder.appendQueryParameter("qr", "1");
    // The fixed locale keeps %d output independent of the device locale; encodedFragment takes the
    // text as already encoded, which holds because it is only slashes, digits and letters.
    builder.encodedFragment(String.format(Locale.CHINA,"/%d/goods/%d", shopId, id));

    return builder.build();
  }

  @Override
  public String getShareImageUrl() {
    return getListCover();
  }

  @Override
  public int getShareImageRes() {
    return IUrlShareable.DefaultImpls.getShareImageRes(this);
  }

  /**
   * Cover first, then every image, skipping either when null; a new list is filled by the
   * initializer of an anonymous ArrayList subclass on each call.
   */
  @Override
  public List<String> getShareMultiImageUrls() {
    return new ArrayList<String>() {{
      if (cover != null) add(cover);
      if (images != null) addAll(images);
    }};
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the Parcel constructor field by field.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(detail);
    dest.writeStringList(images);
    dest.writeString(cover);
    dest.writeString(seckill_price);
    dest.writeString(original_price);
  }

  @Override
  public boolean enableShare() {
    return IMultiImgShareable.DefaultImpls.enableShare(this);
  }

  /**
   * Same price text as the product page: seckill or original, as isInDiscount decides.
   */
  @Override
  public String getSharePrice() {
    return getPriceString();
  }

  /**
   * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
    @Override
    public Product createFromParcel(Parcel source) {
      return new Product(source);
    }

    @Override
    public Product[] newArray(int size) {
      return new Product[size];
    }
  };
}
