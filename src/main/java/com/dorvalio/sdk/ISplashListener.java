package com.dorvalio.sdk;

public interface ISplashListener {
    void onPresent();

    void onTick(long millisUntilFinished);

    void onClick();

    void onDismiss();

    void onError(String msg);
}
