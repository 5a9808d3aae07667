/*
 * Stand-in for the exocr card-recognition SDK (no registry serves it): there is no recognition
 * engine, so every scan reports that no card was found.
 */
package exocr.engine;

import android.content.Context;

public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    private boolean running;

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    public boolean initEngine(Context context) {
        running = true;
        return true;
    }

    public void finishEngine() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
