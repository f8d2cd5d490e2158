/*
 * Single-method callback interface; implementers receive one int code through onDataLoaded.
 */
package net.caltano.conf;

public interface DataLoadedListener {
    void onDataLoaded(int code);
}
