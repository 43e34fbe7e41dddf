/*
 * Builds a notification through NotificationBuilder under Robolectric and checks what reaches the
 * platform Notification. The checks cover channel, title, text and content intent, the visible
 * action with its icon and extras, and the hidden action stored as nested bundles. They also cover
 * the big-text style attached through an EncoderSizeSelector and the people list. A second case
 * pins the NotificationAction title limit.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.wifiwebcam2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    @Test
    public void buildsNotificationWithActionsHiddenActionsAndBigText() {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(context, "stream");
        builder.contentTitle = "Camera";
        builder.contentText = "Streaming";
        builder.contentIntent = intent;
        builder.actions.add(new NotificationAction("Stop", intent));
        builder.extraActions.add(new NotificationAction("Switch", intent));
        // A selector made with the int constructor acts as the big-text style here. Its settings,
        // sizes and codecMap carry the big title, big text and summary, as the assertions below
        // show, and attach must link it to the builder before build is called.
        EncoderSizeSelector style = new EncoderSizeSelector(0);
        style.settings = "Big title";
        style.sizes = "Long text";
        style.codecMap = "Summary";
        style.enabled = true;
        style.attach(builder);
        builder.people.add("tel:5550100");

        Notification n = builder.build();

        assertEquals("stream", n.getChannelId());
        assertEquals("Camera", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Streaming", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertSame(intent, n.contentIntent);
        // Only the entry from actions becomes a real Notification.Action; the entry from
        // extraActions appears only in the car extension bundle checked below.
        assertEquals(1, n.actions.length);
        Notification.Action action = n.actions[0];
        assertEquals("Stop", action.title.toString());
        assertSame(intent, action.actionIntent);
        assertEquals(R.drawable.common_full_open_on_phone, action.getIcon().getResId());
        assertTrue(action.getAllowGeneratedReplies());
        assertTrue(action.getExtras().getBoolean("android.support.allowGeneratedReplies"));
        assertTrue(action.getExtras().getBoolean("android.support.action.showsUserInterface"));
        // Hidden actions are nested under android.car.EXTENSIONS, then invisible_actions, then one
        // bundle per position keyed by its index as a string, so the first one is "0".
        Bundle hidden = n.extras.getBundle("android.car.EXTENSIONS").getBundle("invisible_actions").getBundle("0");
        assertEquals("Switch", hidden.getCharSequence("title").toString());
        assertSame(intent, hidden.getParcelable("actionIntent"));
        assertEquals(R.drawable.common_full_open_on_phone, hidden.getInt("icon"));
        assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Big title", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Summary", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        ArrayList<Person> people = n.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST, Person.class);
        assertEquals("tel:5550100", people.get(0).getUri());
    }

    @Test
    public void actionTitleIsCutPast5120Characters() {
        char[] text = new char[5121];
        Arrays.fill(text, 'a');
        // A 5121-character title comes back with 5120 characters, and one of exactly 5120 is kept
        // whole, which pins the limit from both sides.
        assertEquals(5120, new NotificationAction(new String(text), null).title.length());
        assertEquals(5120, new NotificationAction(new String(text, 0, 5120), null).title.length());
    }
}
