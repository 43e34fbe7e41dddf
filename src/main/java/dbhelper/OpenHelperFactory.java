package dbhelper;

/**
 * Builds an open helper from a config.
 */
public interface OpenHelperFactory {

    OpenHelper c(OpenHelperConfig config);
}
