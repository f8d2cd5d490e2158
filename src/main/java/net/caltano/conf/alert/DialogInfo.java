package net.caltano.conf.alert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.json.JsonProperty;
import net.caltano.util.IntentUtil;

public class DialogInfo extends RewardBaseInfo<DialogInfo> {

    public String from;
    String title;
    public String message;
    private String tips;
    Drawable imageDrawable;
    String image;
    String posLabel;
    String negLabel;
    private String posIntent;
    private List<String> posIntents = new ArrayList<>();
    String negIntent;
    private int bonusTimes;
    boolean cancelable = true;
    private String id;
    String dismissIntent;
    private String validateIntent;
    private double score;

    @Keep
    public DialogInfo() {
    }

    public DialogInfo(String title, String link, String posLabel) {
        this.setTitle(title);
        this.setPosLabel(posLabel);
        this.setNegLabel(null);
        this.setPosIntent(link);
    }

    // Returns the first link accepted by IntentUtil, otherwise the default positive intent.
    public final String resolvePosIntent(Context context) {
        String intent = posIntent;
        if (!posIntents.isEmpty()) {
            for (int i = 0; i < posIntents.size(); i++) {
                String link = posIntents.get(i);
                if (IntentUtil.startParsedUri(context, link)) {
                    return link;
                }
            }
        }
        return intent;
    }

    @JsonProperty("links")
    public void addPosIntents(String link) {
        this.posIntents.add(link);
    }

    @JsonProperty("times")
    public void setBonusTimes(int v) {
        bonusTimes = v;
    }

    @JsonProperty("cancelable")
    public void setCancelable(boolean v) {
        cancelable = v;
    }

    @JsonProperty("dismiss")
    public void setDismissIntent(String v) {
        dismissIntent = v;
    }

    @JsonProperty("from")
    public void setFrom(String v) {
        from = v;
    }

    @JsonProperty("id")
    public void setId(String v) {
        id = v;
    }

    @JsonProperty("img")
    public void setImage(String v) {
        image = v;
    }

    @JsonProperty("mImageDrawable")
    public void setImageDrawable(Drawable v) {
        imageDrawable = v;
    }

    @JsonProperty("msg")
    public void setMessage(String v) {
        message = v;
    }

    @JsonProperty("onCancel")
    public void setNegIntent(String v) {
        negIntent = v;
    }

    @JsonProperty("cancel")
    public void setNegLabel(String v) {
        negLabel = v;
    }

    @JsonProperty("onOk")
    public void setPosIntent(String v) {
        posIntent = v;
    }

    @JsonProperty("ok")
    public void setPosLabel(String v) {
        posLabel = v;
    }

    @JsonProperty("score")
    public void setScore(double v) {
        this.score = v;
    }

    @JsonProperty("tips")
    public void setTips(String v) {
        tips = v;
    }

    @JsonProperty("title")
    public void setTitle(String v) {
        title = v;
    }

    @JsonProperty("validate")
    public void setValidateIntent(String v) {
        validateIntent = v;
    }
}
