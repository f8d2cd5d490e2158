/*
 * Adapts one native ad to IAdInfo by taking its image, title and video flag from the ad's
 * material. An ad counts as expired once the picture it needs is gone. Show and click events are
 * forwarded to the base class after show registers the view.
 */
package com.dorvalio.sdk.kuaishou;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsNativeAd;
import com.dorvalio.sdk.IAdInfo;

import java.util.ArrayList;
import java.util.List;

class NativeAdInfo extends IAdInfo implements KsNativeAd.AdInteractionListener {
  private KsNativeAd mNativeAdInfo;

  public NativeAdInfo(KsNativeAd info) {
    mSource = "快手";
    this.mNativeAdInfo = info;
  }

  /**
   * Material type 1 is treated as video and uses its cover image; other types use the first
   * image-list entry, and get(0) throws on an empty list, a case timeout() reports as expired.
   */
  @Override public String getImgUrl() {
    return isVideo() ? mNativeAdInfo.getVideoCoverImage().getImageUrl()
      : mNativeAdInfo.getImageList().get(0).getImageUrl();
  }

  @Override public boolean handleDownloadDialog(
    DialogInterface.OnClickListener onClickListener) {
    return false;
  }

  @Override public String getTitle() {
    return mNativeAdInfo.getAdDescription();
  }

  @Override public boolean isVideo() {
    return mNativeAdInfo.getMaterialType() == 1;
  }

  @Override public boolean timeout() {
    // The base expiry check runs first, then the ad also expires when its needed picture is
    // missing, e.g. type 1 with no cover image, or any other type with an empty image list.
    if (super.timeout()) {
      return true;
    }
    // 视频广告，如果没有封面图了，直接作废
    if (mNativeAdInfo.getMaterialType() == 1
      && mNativeAdInfo.getVideoCoverImage() == null) {
      return true;
    }
    // 非视频广告，如果没有图片了，直接作废
    if (mNativeAdInfo.getMaterialType() != 1
      && mNativeAdInfo.getImageList().isEmpty()) {
      return true;
    }

    return false;
  }

  @Override public void onAdShow(KsNativeAd ad) {
    // 广告实际展示时调用
    onShow();
  }

  @Override public void onAdClicked(View view, KsNativeAd ad) {
    // 点击广告时调用
    onClick();
  }

  @Override public void show(View view) {
    // The view is registered as both the container and the only clickable view, which ties
    // onAdShow and onAdClicked to it; the cast requires a ViewGroup.
    super.show(view);
    List<View> views = new ArrayList<>();
    views.add(view);
    mNativeAdInfo.registerViewForInteraction((ViewGroup) view, views, this);
  }
}
