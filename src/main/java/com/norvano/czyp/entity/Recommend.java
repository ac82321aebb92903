/*
 * Models a recommended entry that points to a discount activity, a tag, a product or a plain URL,
 * chosen by type, and makes it shareable. getShareUrl branches on type. Activity and tag entries
 * get a shop link with their own fragment, product entries borrow Product's link built from prodId
 * alone, and any other type returns url as given. Sharing is enabled only for product entries, and
 * getSharePrice reads the attached product. Parceling writes and reads the eight plain fields in
 * one order; product is not parceled.
 */
package com.norvano.czyp.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvano.czyp.App;
import com.norvano.czyp.net.http.api.HttpApi;
import com.norvano.czyp.prefs.PrefKeys;
import com.norvano.czyp.util.preference.PreferenceKt;
import com.norvano.czyp.engine.share.IMultiImgShareable;
import com.norvano.czyp.engine.share.IQrShareable;
import com.norvano.czyp.engine.share.IShareable;
import com.norvano.czyp.engine.share.IUrlShareable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Recommend implements IMultiImgShareable, IQrShareable, IUrlShareable {

  /**
   * Values of type; anything other than 1, 2 or 4, TYPE_URL included, falls to the URL branch of
   * getShareUrl.
   */
  public static final int    TYPE_DISCOUNT = 1;
  public static final int    TYPE_PRODUCT  = 2;
  public static final int    TYPE_URL      = 3;
  public static final int    TYPE_TAG      = 4;

  /**
   * Source-only marker for type values; it performs no check.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface Type {

  }

  private String             id;
  private String             name;
  private String             cover;
  private int                type;
  private int                actId;
  private int                tagId;
  private int                prodId;
  private String             url;

  /**
   * Set separately for product entries and not written to the Parcel, so a rebuilt copy has it
   * null.
   */
  public transient Product product;/*type=2 时有 数据*/

  /**
   * The order must mirror writeToParcel field by field.
   */
  protected Recommend(Parcel in) {
    id = in.readString();
    name = in.readString();
    cover = in.readString();
    type = in.readInt();
    actId = in.readInt();
    tagId = in.readInt();
    prodId = in.readInt();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(cover);
    dest.writeInt(type);
    dest.writeInt(actId);
    dest.writeInt(tagId);
    dest.writeInt(prodId);
    dest.writeString(url);
  }

  public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {
    @Override
    public Recommend createFromParcel(Parcel source) {
      return new Recommend(source);
    }

    @Override
    public Recommend[] newArray(int size) {
      return new Recommend[size];
    }
  };

  @Override
  public String getShareImageUrl() {
    return cover;
  }

  @Override
  public String getShareTitle() {
    return name;
  }

  /**
   * For shop id 12, type 1 with actId 7 gives fragment "/12/act/7" and type 4 with tagId 9 gives
   * "/12/tag/9"; product and URL types return early, so the builder is used only for these two.
   */
  @Override
  public Uri getShareUrl() {
    String defaultUrl = HttpApi.BaseUrls.getDefaultUrl();
    int shopId = PreferenceKt.readPreference(App.preferences, PrefKeys.getShopIdPref()).intValue();

    Uri.Builder builder = Uri.parse(defaultUrl).buildUpon();
    builder.path("s");
    builder.appendQueryParameter("qr", "1");

    if (type == TYPE_DISCOUNT) {
      builder.encodedFragment(String.format(Locale.CHINA,"/%d/act/%d", shopId, actId));
    } else if (type == TYPE_TAG) {
      builder.encodedFragment(String.format(Locale.CHINA,"/%d/tag/%d", shopId, tagId));
    } else if (type == TYPE_PRODUCT) {
      // A Product with only its id set is enough, since Product.getShareUrl reads just the shop id
      // and the product id.
      Product product = new Product();
      product.setId(prodId);
      return product.getShareUrl();
    } else {
      // Returned as given whatever the shop, so url must be parseable.
      return Uri.parse(url);
    }

    return builder.build();
  }

  @Override
  public String getShareDescription() {
    return IShareable.DefaultImpls.getShareDescription(this);
  }

  @Override
  public int getShareImageRes() {
    return IUrlShareable.DefaultImpls.getShareImageRes(this);
  }

  /**
   * Always empty, so an entry offers no images for multi-image sharing.
   */
  @Override
  public List<String> getShareMultiImageUrls() {
    return Collections.emptyList();
  }

  @Override
  public boolean enableShare() {
    return type == TYPE_PRODUCT;
  }

  /**
   * Needs product to be set; enableShare allows sharing only for product entries, the type for
   * which product is filled.
   */
  @Override
  public String getSharePrice() {
    return product.getPriceString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getActId() {
    return actId;
  }

  public void setActId(int actId) {
    this.actId = actId;
  }

  public int getTagId() {
    return tagId;
  }

  public void setTagId(int tagId) {
    this.tagId = tagId;
  }

  public int getProdId() {
    return prodId;
  }

  public void setProdId(int prodId) {
    this.prodId = prodId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
