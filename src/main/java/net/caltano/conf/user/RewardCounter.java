package net.caltano.conf.user;

import net.caltano.json.JsonProperty;

public final class RewardCounter {
    public int level;
    public int slots;
    public int lottery;
    public float bank;
    public float todayBank;
    private int pop;
    private int eliminate;
    public int click;

    @JsonProperty("bank")
    public final void setBank(float chances) {
        this.bank = chances;
    }

    @JsonProperty("click")
    public final void setClick(int chances) {
        this.click = chances;
    }

    @JsonProperty("eliminate")
    public final void setEliminate(int chances) {
        this.eliminate = chances;
    }

    @JsonProperty("level")
    public final void setLevel(int chances) {
        this.level = chances;
    }

    @JsonProperty("lottery")
    public final void setLottery(int chances) {
        this.lottery = chances;
    }

    @JsonProperty("pop")
    public final void setPop(int chances) {
        this.pop = chances;
    }

    @JsonProperty("slots")
    public final void setSlots(int chances) {
        this.slots = chances;
    }

    @JsonProperty("bank_usable")
    public final void setTodayBank(float bankToday) {
        this.todayBank = bankToday;
    }
}
