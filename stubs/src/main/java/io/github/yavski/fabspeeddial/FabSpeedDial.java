// Stand-in for the FabSpeedDial library (io.github.yavski:fab-speed-dial): it can't be had from
// the registries here. The app only uses it as a field type, so this is a plain container view.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FabSpeedDial extends FrameLayout {
    public FabSpeedDial(Context context) {
        super(context);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
