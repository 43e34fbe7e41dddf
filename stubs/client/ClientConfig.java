// Stand-in for the Play services client settings: account, scopes, package and class names, options.
package client;

import android.accounts.Account;

import collections.ValueSet;
import common.RequestOptions;

public final class ClientConfig {
    public final Account account;
    public final ValueSet scopes;
    public final String realClientPackageName;
    public final String realClientClassName;
    public final RequestOptions options;

    public ClientConfig(Account account, ValueSet scopes, String realClientPackageName,
                        String realClientClassName, RequestOptions options) {
        this.account = account;
        this.scopes = scopes;
        this.realClientPackageName = realClientPackageName;
        this.realClientClassName = realClientClassName;
        this.options = options;
    }
}
