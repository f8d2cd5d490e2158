package net.caltano.conf.alert;

import android.support.annotation.Keep;

import net.caltano.conf.AppConfig;
import net.caltano.conf.NumberFormats;
import net.caltano.json.JsonProperty;

public class RewardInfo {
    private String type;
    private String title;
    private String button;
    private String img;
    private double score;
    private int doubleReward = 1;
    private float points;
    private boolean showAnim = true;
    private String spot;
    // 任务信息
    private RewardTask task;
    private boolean mustShowVideo;
    private boolean cancelable = true;
    private boolean needPlayVideo = false;
    private int wait = 0;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getButton() {
        return button;
    }

    public String getImg() {
        return img;
    }

    public double getScore() {
        return score;
    }

    public int getDoubleReward() {
        return doubleReward;
    }

    public RewardTask getTask() {
        return task;
    }

    public boolean isMustShowVideo() {
        return mustShowVideo;
    }

    public float getPoints() {
        return points;
    }

    public String getRewardText(){
        return getScore()>0?
                NumberFormats.formatScore(getScore()):
                NumberFormats.formatPoints(getPoints());
    }

    public String getRewardUnit(){
        return getScore()>0?
                AppConfig.SCORE_UNIT:AppConfig.POINTS_UNIT;
    }

    public boolean isShowAnim() {
        return showAnim;
    }

    public String getSpotOrType() {
        return spot == null ? type : spot;
    }

    public boolean isNeedPlayVideo() {
        return needPlayVideo;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getWait() {
        return wait;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    @JsonProperty("cancelable")
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @JsonProperty("reward")
    public void setDoubleReward(int doubleReward) {
        this.doubleReward = doubleReward;
    }

    @JsonProperty("img")
    public void setImg(String img) {
        this.img = img;
    }

    @JsonProperty("must_video")
    public void setMustShowVideo(boolean mustShowVideo) {
        this.mustShowVideo = mustShowVideo;
    }

    @JsonProperty("play")
    public void setNeedPlayVideo(boolean needPlayVideo) {
        this.needPlayVideo = needPlayVideo;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("score")
    public void setScore(double score) {
        this.score = score;
    }

    @JsonProperty("anim")
    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }

    @JsonProperty("spot")
    public void setSpot(String spot) {
        this.spot = spot;
    }

    @Keep
    @JsonProperty("task")
    public void setTask(RewardTask task) {
        this.task = task;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("wait")
    public void setWait(int wait) {
        this.wait = wait;
    }
}
