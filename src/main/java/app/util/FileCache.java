package app.util;

/**
 * Injectable holder that fragments receive from RoboGuice.
 */
public class FileCache {
}
