package com.dorvalio.sdk;

public interface IAdListener {
    void onAdLoaded(IAdInfo info);

    void onAdError(String msg);
}
