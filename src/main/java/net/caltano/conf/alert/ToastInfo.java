package net.caltano.conf.alert;

import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;

public class ToastInfo {

    public String background;
    public int duration = 0;
    public String message;

    @Keep
    public ToastInfo() {
    }

    @JsonProperty("bg")
    public void setBackground(String v) {
        background = v;
    }

    @JsonProperty("duration")
    public void setDuration(boolean v) {
        duration = v ? 1 : 0;
    }

    @JsonProperty("msg")
    public void setMessage(String v) {
        message = v;
    }
}
