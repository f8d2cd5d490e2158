package net.caltano.eliminate.games;

public interface ProgressListener {
    void onProgress3(String name, int progress);
}
