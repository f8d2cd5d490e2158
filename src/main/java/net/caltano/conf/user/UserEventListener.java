package net.caltano.conf.user;

public interface UserEventListener<T extends RewardBaseInfo> {

    void onInstalled(String pkg, String from);

    void onTaskRewarded(T taskInfo);

    void onVideoRewarded(RewardBaseInfo rewardBaseInfo);
}
