/*
 * The static block runs when the class loads. The annotation-database switch is therefore set
 * before any injection takes place.
 */
package app.main;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * Application class: RoboGuice reads injection points by reflection (no annotation database).
 */
public class MainApplication extends Application {

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }
}
