/*
 * Checks that GameSettingsSpinners.buildRequest passes its four public fields into a new
 * ClientConfig unchanged: gameBean as account, rangeSpinner as scopes, sizeSpinner as the package
 * name and fpsSpinner as the class name, with RequestOptions.DEFAULT as options.
 */
package workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.accounts.Account;

import client.ClientConfig;
import collections.ValueSet;
import common.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsSpinnersTest {
    @Test
    public void clientSettingsFormBuildsAClientConfig() {
        GameSettingsSpinners form = new GameSettingsSpinners();
        Account account = new Account("user@example.com", "com.google");
        ValueSet scopes = new ValueSet();
        form.gameBean = account;
        form.rangeSpinner = scopes;
        form.sizeSpinner = "com.game.wifiwebcam2";
        form.fpsSpinner = "MainActivity";
        ClientConfig config = form.buildRequest();
        // assertSame rather than assertEquals: the very account and scope objects must be passed
        // through.
        assertSame(account, config.account);
        assertSame(scopes, config.scopes);
        assertEquals("com.game.wifiwebcam2", config.realClientPackageName);
        assertEquals("MainActivity", config.realClientClassName);
        assertSame(RequestOptions.DEFAULT, config.options);
    }
}
