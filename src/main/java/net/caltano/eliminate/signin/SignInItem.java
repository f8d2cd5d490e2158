/*
 * Holds one sign-in day parsed from JSON; the enable key fills the enabled field, and id and
 * selected map by the same names.
 */
package net.caltano.eliminate.signin;

import net.caltano.json.JsonProperty;

public final class SignInItem {
    boolean enabled;
    int id;
    @JsonProperty(value = "enable")
    public final void setEnable(boolean enable) {
        enabled = enable;
    }
    @JsonProperty(value = "id")
    public final void setId(int id) {
        this.id = id;
    }
    boolean selected;
    @JsonProperty(value = "selected")
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
