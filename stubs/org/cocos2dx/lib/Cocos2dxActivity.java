package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt). It puts the view from
 * onCreateView() up as the content, and runs the game's runnables in order on the main looper,
 * which stands for the GL thread.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Cocos2d-x also loads its native libraries and initialises its helper here; this stub
        // only shows the view.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLThread.post(runnable);
    }
}
