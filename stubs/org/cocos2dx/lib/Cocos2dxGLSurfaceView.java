package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Cocos2d-x engine's GL view. No renderer is set, as the renderer is not rebuilt.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(final Context context) {
        // Cocos2d-x's constructor also calls initView(), which this stub does not.
        super(context);
    }
}
