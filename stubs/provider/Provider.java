// Stand-in for the component framework's Provider (gives an instance on demand).
package provider;

public interface Provider {
}
