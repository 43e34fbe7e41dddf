/*
 * Builds each level or brush on first request and caches it in a sorted concurrent map keyed by
 * index. get and brush share that map and cast what they find. Both methods use indexes 2 and 4,
 * so a Store used for both would throw ClassCastException there.
 */
package workers;

import com.game.core.GameBean;

import java.util.concurrent.ConcurrentSkipListMap;

import app.dialog.CountdownScreen;
import app.dialog.MenuScreen;
import app.dialog.VideoScreen;
import app.dialog.WebcamScreen;
import app.widget.Brush;
import engine.Level;

/**
 * Caches by index. Kind 4 holds the levels; kind 5 holds the brushes, whose text sizes follow the
 * screen scale, so MainActivity empties it when the scale changes.
 */
public final class Store {
   public final GameBean gameBean;
   public final int kind;
   public final ConcurrentSkipListMap entries = new ConcurrentSkipListMap();

   public Store(GameBean gameBean, int kind) {
      this.gameBean = gameBean;
      this.kind = kind;
   }

   // 0 splash, 1 viewer, 2 main menu, 3 and 4 camera setup; any other index has no level.
   public final Level get(int index) {
      Level level = (Level) entries.get(index);
      // Only a missing entry is built; an unknown index returns null without caching, so every
      // such call checks again.
      if (level == null) {
         switch (index) {
            case 0:
               level = new CountdownScreen(gameBean);
               break;
            case 1:
               level = new VideoScreen(gameBean);
               break;
            case 2:
               level = new MenuScreen(gameBean);
               break;
            case 3:
            // Indexes 3 and 4 build separate WebcamScreen instances, each cached under its own
            // key.
            case 4:
               level = new WebcamScreen(gameBean);
               break;
            default:
               return null;
         }
         entries.put(index, level);
      }
      return level;
   }

   public final Brush brush(int id) {
      Brush brush = (Brush) entries.get(id);
      if (brush == null) {
         // scaleX is read once, when the brush is built; sized brushes multiply it, for example 32
         // * 0.75 = 24 and 28 * 1.5 = 42.
         float size = gameBean.screen.scaleX;
         switch (id) {
            case 2:
               brush = new Brush(0xFF2A3F5F, 0, false);
               break;
            case 4:
               brush = new Brush(0xFFF2F2F2, 0, false);
               break;
            case 5:
               brush = new Brush(0xFF101010, 28 * size, false);
               break;
            case 6:
               brush = new Brush(0xA0000000, 0, false);
               break;
            case 7:
               brush = new Brush(0xFF0B1730, 0, false);
               break;
            case 8:
               brush = new Brush(0xFFE0E0E0, 24 * size, false);
               break;
            case 10:
            case 25:
            case 28:
               // These three ids share settings but each gets its own Brush; they are the only ids
               // that pass true as the third argument.
               brush = new Brush(0xFF000000, 32 * size, true);
               break;
            case 11:
               brush = new Brush(0xFF000000, 0, false);
               break;
            // 12 to 19: the eight orbit dots, one colour each.
            case 12:
               brush = new Brush(0xFFE53935, 0, false);
               break;
            case 13:
               brush = new Brush(0xFFFB8C00, 0, false);
               break;
            case 14:
               brush = new Brush(0xFFFDD835, 0, false);
               break;
            case 15:
               brush = new Brush(0xFF43A047, 0, false);
               break;
            case 16:
               brush = new Brush(0xFF00ACC1, 0, false);
               break;
            case 17:
               brush = new Brush(0xFF1E88E5, 0, false);
               break;
            case 18:
               brush = new Brush(0xFF8E24AA, 0, false);
               break;
            case 19:
               brush = new Brush(0xFFD81B60, 0, false);
               break;
            // 3, 9, 24, 27 and the rest: white text.
            default:
               // Any id not listed, negative ones included, gets this default brush sized 32 *
               // scaleX.
               brush = new Brush(0xFFFFFFFF, 32 * size, false);
               break;
         }
         entries.put(id, brush);
      }
      return brush;
   }
}
