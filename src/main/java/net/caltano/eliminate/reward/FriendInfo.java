/*
 * Holds one invited friend's name and picture address, set through the setters tagged with the
 * name and pic keys.
 */
package net.caltano.eliminate.reward;

import net.caltano.json.JsonProperty;

public final class FriendInfo {
    String username;
    String profilePic;

    @JsonProperty("pic")
    public final void setProfile(String profilePic) {
        this.profilePic = profilePic;
    }

    @JsonProperty("name")
    public final void setUsername(String username) {
        this.username = username;
    }
}
