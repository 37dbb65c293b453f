package com.fenletia.elite.teleprompter.Application;

import android.app.Application;

import com.fenletia.elite.teleprompter.sub.repository.TrivialDriveRepository;

/**
 * The app's Application class; holds the objects shared by the screens in appContainer.
 */
public class SpeechApplication extends Application {

    /**
     * Null until onCreate runs; built once per process.
     */
    public AppContainer appContainer;

    /** Objects shared across the app. */
    public class AppContainer {
        /**
         * Built with the container, so each process has one repository.
         */
        public final TrivialDriveRepository trivialDriveRepository =
                new TrivialDriveRepository(SpeechApplication.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContainer = new AppContainer();
    }
}
