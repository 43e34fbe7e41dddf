/*
 * A single-method factory, so a constructor reference such as Helper::new fits it.
 */
package dbhelper;

/**
 * Builds an open helper from a config.
 */
public interface OpenHelperFactory {

    OpenHelper create(OpenHelperConfig config);
}
