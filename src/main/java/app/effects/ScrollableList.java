/*
 * Holds layout and scroll numbers for a list whose ClientEntry values live in the entries map.
 * updateMaxScroll derives maxScroll from the entry count, itemHeight and viewHeight, and
 * computeScrollOffset clamps to that value. So updateMaxScroll must run again after entries or
 * sizes change.
 */
package app.effects;

import com.game.core.GameBean;

import java.util.Collection;
import java.util.concurrent.ConcurrentSkipListMap;

import app.session.ClientEntry;
import app.widget.Brush;
import app.widget.FloatingBall;

public final class ScrollableList extends FloatingBall {
    public Brush iconDisabled;
    public Brush iconHover;
    public Brush iconNormal;
    public Brush iconPressed;
    public Brush iconSelected;
    public int itemHeight;
    public int itemWidth;
    public int itemX;
    public int itemY;
    public int maxScroll;
    public ConcurrentSkipListMap entries;
    public int padding;
    public final float scale;
    public int scrollBase;
    public int scrollPos;
    public int scrollStart;
    public int selectedIndex;

    public int viewHeight;
    public int columns;

    public ScrollableList(GameBean bean) {
        super(bean);
        this.selectedIndex = -1;
        // scaleX is copied once at construction; later changes to the screen scale are not picked
        // up.
        this.scale = bean.screen.scaleX;
    }

    /**
     * This scans the values in map order and returns the index field of the first entry whose
     * address equals key. It returns −1, the same value selectedIndex starts with, when nothing
     * matches.
     */
    public final int findEntryIndex(String key) {
        for(ClientEntry entry : (Collection<ClientEntry>) entries.values()) {
            if(entry.address.equals(key)) {
                return entry.index;
            }
        }
        return -1;
    }

    // Clamped to the range 0..maxScroll.
    public final int computeScrollOffset() {
        // For example, with scrollBase 100, scrollPos 250 and scrollStart 300 the offset is 50. If
        // maxScroll is 40, the result is 40.
        int offset = this.scrollBase + this.scrollPos - this.scrollStart;
        if(offset > this.maxScroll) {
            offset = this.maxScroll;
        } else if(offset < 0) {
            offset = 0;
        }
        return offset;
    }

    public final void updateMaxScroll() {
        // With 10 entries of height 60 (total 600) and viewHeight 480, maxScroll is 120. With 5
        // entries (300), the list fits and maxScroll is 0.
        int totalHeight = this.entries.size() * this.itemHeight;
        if(this.viewHeight < totalHeight) {
            this.maxScroll = totalHeight - this.viewHeight;
        } else {
            this.maxScroll = 0;
        }
    }
}
