package net.caltano.conf.user;

import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;
import net.caltano.stats.AppInfo;

@Keep
public class UserInfo {
    private String mCode = "SETER";
    private int mLevel;
    private float mPoints;
    private String mProfilePic;
    private String mUid;
    private String mUsername;

    public String getCode() {
        return mCode;
    }

    public int getLevel() {
        return mLevel;
    }

    public float getPoints() {
        return mPoints;
    }

    public String getProfilePic() {
        return mProfilePic;
    }

    public String getUid() {
        return mUid;
    }

    public String getUsername() {
        return mUsername == null ? "游客" : mUsername;
    }

    @JsonProperty("code")
    public void setCode(String code) {
        mCode = code;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.mLevel = level;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.mPoints = points;
    }

    @JsonProperty("pic")
    public void setProfilePic(String pic) {
        this.mProfilePic = pic;
    }

    @JsonProperty("uid")
    public void setUid(String uid) {
        this.mUid = uid;
        AppInfo.userId = uid;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.mUsername = username;
    }
}
