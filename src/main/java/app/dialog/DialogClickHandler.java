/*
 * Dialog button handler whose action is fixed by the which value given at construction, not by the
 * button pressed. Values 0, 2, 3 and 4 treat the context as a MainActivity and send a command to
 * the game's current level; value 2 first stores the typed username as the nickname. Values 1, 5,
 * 6 and 7 do nothing. Any other value treats the context as a WebcamService, switches the game to
 * index 4, starts that level, and posts message 1 to the service handler and message 10 to the
 * main handler.
 */
package app.dialog;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;

import com.game.core.GameBean;
import com.game.wifiwebcam2.MainActivity;
import com.game.window.WebcamService;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{ public final int which;
  public final ContextWrapper context;

  public DialogClickHandler(ContextWrapper context, int which)
  { this.which = which;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialog, int keyCode)
  {
    switch (which) {
      case 0: {
        MainActivity act = (MainActivity)context;
        GameBean game = act.gameBean;
        game.currentLevel().sendCommand(25);
        return;
      }
      case 1:
        break;
      case 2: {
        MainActivity act2 = (MainActivity)context;
        GameBean game2 = act2.gameBean;
        String name = act2.usernameEdit.getText().toString();
        game2.nickname = name;

        act2.gameBean.currentLevel().sendCommand(12);
        break;
      }
      case 3: {
        MainActivity act3 = (MainActivity)context;
        GameBean game3 = act3.gameBean;
        game3.currentLevel().sendCommand(12);
        return;
      }
      case 4: {
        MainActivity act4 = (MainActivity)context;
        GameBean game4 = act4.gameBean;
        game4.currentLevel().sendCommand(14);
        return;
      }
      case 5:
      case 6:
      case 7:
        return;
      default: {
        // For these values the context must be a WebcamService, otherwise the cast throws
        // ClassCastException.
        WebcamService service = (WebcamService)context;
        GameBean game = service.gameBean;
        game.currentIndex = 4;
        game.currentLevel().start();

        Handler first = service.handler;
        first.sendEmptyMessage(1);

        GameBean game2 = service.gameBean;
        Handler second = game2.mainHandler;
        second.sendEmptyMessage(10);
        return;
      }
    }
  }
}
