/*
 * Collects notification content in fields and a template Notification, then build() copies them
 * onto a platform Notification.Builder, picking calls by API level. Visible actions become
 * Notification.Action objects, and extraActions are stored as invisible actions in the
 * car-extensions Bundle. People are added by name, from a different source before and after API
 * 28. When sizeSelector is set, build applies a big-text style from its fields and writes matching
 * keys into the built notification's extras. Because build writes into the extras returned by
 * getExtras, calling it twice rewrites the car-extensions entry.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import app.action.SemanticActionCompat;
import app.collection.ListUtils;
import app.compat.CompatChecks;
import app.icon.IconConversion;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NotificationBuilder {
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public boolean localOnly;
    public String channelId;
    public int priority;
    public final Context context;
    /**
     * Template whose when, icon, sound and other fields build copies; its flags bits decide
     * ongoing, alert-once, auto-cancel and the full-screen high-priority flag.
     */
    public final Notification notification;
    /**
     * Names added as people; before API 28 they are combined with the keys derived from people.
     */
    public final ArrayList personNames;
    public final ArrayList actions = new ArrayList();
    /**
     * Before API 28 this list is read through ListUtils.personKeys. From API 28 each entry is
     * added as String.valueOf(person) after CompatChecks.checkPerson.
     */
    public final ArrayList people = new ArrayList();
    /**
     * Stored only as invisible actions under android.car.EXTENSIONS, keyed by their list index.
     */
    public final ArrayList extraActions = new ArrayList();
    public final boolean showWhen = true;
    public final boolean shouldGroup = true;

    /**
     * Set by EncoderSizeSelector.attach. When non-null, build applies BigTextStyle from its
     * settings, sizes and codecMap fields.
     */
    public EncoderSizeSelector sizeSelector;



    public NotificationBuilder(Context context, String channelId) {
        this.localOnly = false;
        Notification notification = new Notification();
        this.notification = notification;
        this.context = context;
        this.channelId = channelId;
        // when defaults to construction time, not build time.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        this.priority = Notification.PRIORITY_DEFAULT;
        this.personNames = new ArrayList();
    }

    public final Notification build() {
        List personList;
        Notification.Builder builder;
        new ArrayList();
        // Extras gathered for platforms below API 24, where they are applied with setExtras near
        // the end.
        Bundle bundle = new Bundle();
        if (Build.VERSION.SDK_INT >= 26) {
            CompatChecks.beforeChannelBuilder();
            builder = new Notification.Builder(this.context, this.channelId);
        } else {
            builder = new Notification.Builder(this.context);
        }
        Notification notification = this.notification;
        // Flag bits decide several booleans. For example, flags with FLAG_ONGOING_EVENT and
        // FLAG_AUTO_CANCEL set give setOngoing(true) and setAutoCancel(true), while
        // setOnlyAlertOnce gets false.
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null).setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(this.contentTitle).setContentText(this.contentText)
                .setContentInfo(null).setContentIntent(this.contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null).setNumber(0).setProgress(0, 0, false);
        builder.setSubText(null).setUsesChronometer(false).setPriority(this.priority);
        Iterator it = this.actions.iterator();
        while (it.hasNext()) {
            NotificationAction action = (NotificationAction) it.next();
            int i = Build.VERSION.SDK_INT;
            IconCompat icon = action.getIcon();
            PendingIntent pendingIntent = action.actionIntent;
            CharSequence title = action.title;
            Notification.Action.Builder actionBuilder;
            // From API 23 actions take an Icon; earlier ones take a resource id from
            // icon.getResId(), or 0 when there is no icon.
            if (i >= 23) {
                CompatChecks.beforeIconActionBuilder();
                Icon platformIcon;
                if (icon != null) {
                    if (i < 23) {
                        throw new UnsupportedOperationException("This method is only supported on API level 23+");
                    }
                    platformIcon = IconConversion.toIcon(icon, null);
                } else {
                    platformIcon = null;
                }
                actionBuilder = new Notification.Action.Builder(platformIcon, title, pendingIntent);
            } else {
                actionBuilder = new Notification.Action.Builder(
                        icon != null ? icon.getResId() : 0, title, pendingIntent);
            }
            Bundle actionExtras = action.extras;
            // A copy is taken so the keys added below do not change the action's own extras
            // Bundle; a null Bundle yields an empty one.
            Bundle actionExtrasCopy = actionExtras != null ? new Bundle(actionExtras) : new Bundle();
            boolean allowGeneratedReplies = action.allowGeneratedReplies;
            // Stored in extras on every API level, and also set on the builder from API 24.
            actionExtrasCopy.putBoolean(
                    "android.support.allowGeneratedReplies",
                    allowGeneratedReplies
            );

            if (i >= 24) {
                actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            }
            // The semantic action is always NONE: it is written to extras on all levels and set
            // through SemanticActionCompat from API 28.
            actionExtrasCopy.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
            if (i >= 28) {
                SemanticActionCompat.setSemanticAction(actionBuilder, Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (i >= 29) {
                actionBuilder.setContextual(false);
            }
            if (i >= 31) {
                actionBuilder.setAuthenticationRequired(false);
            }

            actionExtrasCopy.putBoolean(
                    "android.support.action.showsUserInterface",
                    action.showsUserInterface
            );
            actionBuilder.addExtras(actionExtrasCopy);
            builder.addAction(actionBuilder.build());
        }
        // this.extras is merged into the local bundle only if it already exists; getExtras is not
        // called here, so no Bundle is created.
        Bundle currentExtras = this.extras;
        if (currentExtras != null) {
            bundle.putAll(currentExtras);
        }
        int sdk = Build.VERSION.SDK_INT;
        builder.setShowWhen(this.showWhen);
        builder.setLocalOnly(this.localOnly).setGroup(null)
                .setGroupSummary(false).setSortKey(null);
        builder.setCategory(null).setColor(Notification.COLOR_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(null)
                .setSound(notification.sound, notification.audioAttributes);
        ArrayList people = this.people;
        ArrayList personNames = this.personNames;

        // Example on API 27: people [p] and personNames ["a"] add ListUtils.combine of
        // personKeys([p]) and ["a"]. On API 28 and later only "a" is added here, and p is added
        // further down as String.valueOf(p).
        if (sdk < 28) {
            personList = ListUtils.combine(ListUtils.personKeys(people), personNames);
        } else {
            personList = personNames;
        }
        if (personList != null && !personList.isEmpty()) {
            Iterator it2 = personList.iterator();
            while (it2.hasNext()) {
                builder.addPerson((String) it2.next());
            }
        }
        ArrayList extraActions = this.extraActions;
        if (extraActions.size() > 0) {
            // getExtras creates this.extras if needed, so having any extraActions always leaves
            // extras non-null.
            Bundle carExtensions = getExtras().getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            // The copy is taken before invisible_actions is added, and then both receive the same
            // invisible_actions Bundle. The original goes back into this.extras and the copy into
            // the local bundle.
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActions = new Bundle();
            for (int index = 0; index < extraActions.size(); index++) {
                // Keys are decimal indices: three extra actions give "0", "1" and "2".
                String key = Integer.toString(index);
                NotificationAction extraAction = (NotificationAction) extraActions.get(index);
                Object lock = ActionBundles.lock;
                Bundle actionBundle = new Bundle();
                IconCompat icon2 = extraAction.getIcon();
                // Each action Bundle holds icon (the resource id or 0), title, actionIntent, a
                // copied extras Bundle, null remoteInputs, showsUserInterface and semanticAction
                // NONE.
                actionBundle.putInt("icon", icon2 != null ? icon2.getResId() : 0);
                actionBundle.putCharSequence(
                        "title",
                        extraAction.title
                );

                actionBundle.putParcelable(
                        "actionIntent",
                        extraAction.actionIntent
                );
                Bundle extraActionExtras = extraAction.extras;
                Bundle extraActionExtrasCopy = extraActionExtras != null ? new Bundle(extraActionExtras) : new Bundle();
                extraActionExtrasCopy.putBoolean("android.support.allowGeneratedReplies", extraAction.allowGeneratedReplies);
                actionBundle.putBundle("extras", extraActionExtrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);

                actionBundle.putBoolean(
                        "showsUserInterface",
                        extraAction.showsUserInterface
                );
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                invisibleActions.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleActions);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActions);
            getExtras().putBundle("android.car.EXTENSIONS", carExtensions);
            bundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        int i4 = Build.VERSION.SDK_INT;
        // From API 24 this.extras goes to the builder, including the car extensions written above.
        // If it was never created, null is passed.
        if (i4 >= 24) {
            builder.setExtras(this.extras).setRemoteInputHistory((CharSequence[]) null);
        }

        if (i4 >= 26) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setSettingsText(null).setShortcutId(null)
                    .setTimeoutAfter(0)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // With a non-empty channel id, the sound, defaults, lights and vibration copied from
            // the template are cleared on the builder.
            if (!TextUtils.isEmpty(this.channelId)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (i4 >= 28) {
            Iterator it3 = this.people.iterator();
            while (it3.hasNext()) {
                Object person = it3.next();
                CompatChecks.checkPerson(person);
                builder.addPerson(String.valueOf(person));
            }
        }
        if (i4 >= 29) {
            // shouldGroup is always true, so system-generated contextual actions are allowed from
            // API 29.
            builder.setAllowSystemGeneratedContextualActions(this.shouldGroup);
            builder.setBubbleMetadata(null);
        }
        EncoderSizeSelector mediaStyle = this.sizeSelector;
        if (mediaStyle != null) {
            // The big-text title comes from settings, the text from sizes and, when enabled, the
            // summary from codecMap; each must be a CharSequence or null.
            Notification.BigTextStyle style = new Notification.BigTextStyle(builder)
                    .setBigContentTitle((CharSequence) mediaStyle.settings)
                    .bigText((CharSequence) mediaStyle.sizes);
            if (mediaStyle.enabled) {
                style.setSummaryText((CharSequence) mediaStyle.codecMap);
            }
        }
        // Equivalent to i4 < 24: the local bundle replaces the builder extras only below API 24,
        // since from API 24 this.extras was set instead.
        if (i4 < 26 && i4 < 24) {
            builder.setExtras(bundle);
        }
        Notification build = builder.build();
        if (mediaStyle != null) {
            this.sizeSelector.getClass();
        }
        if (mediaStyle != null) {
            // After build, the summary, big title and a compat template name are copied into the
            // built notification's extras; a null title is skipped.
            Bundle extras = build.extras;
            if (extras != null) {
                if (mediaStyle.enabled) {
                    extras.putCharSequence(
                            "android.summaryText",
                            (CharSequence) mediaStyle.codecMap
                    );
                }
                CharSequence charSequence = (CharSequence) mediaStyle.settings;
                if (charSequence != null) {
                    extras.putCharSequence("android.title.big", charSequence);
                }
                extras.putString(
                        "androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$BigTextStyle"
                );
            }
        }
        return build;
    }

    /**
     * Cuts text to at most 5120 characters, while null and shorter strings pass through unchanged.
     * Example: a 6000-character title keeps its first 5120.
     */
    public static CharSequence truncateText(String str) {
        return (str == null || str.length() <= 5120) ? str : str.subSequence(0, 5120);
    }

    /**
     * Creates the Bundle on the first call and returns the same one afterwards, so writes through
     * it persist on the builder.
     */
    public final Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

}
