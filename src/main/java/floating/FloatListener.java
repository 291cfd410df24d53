package floating;

import cn.norlelia.wz.fview.FloatingMagnetView;

/**
 * What happens to the floating widget: it was dragged to a new place, or tapped.
 */
public interface FloatListener {
    /**
     * Called with the widget's new position after a drag.
     */
    void onPositionChanged(int x, int y);

    void onClick(FloatingMagnetView magnet);
}
