/*
 * Application for the example and its tests. start launches the store server and points
 * BaseImageService at the URL it returns, and onTerminate stops that server. The remaining
 * overrides return fixed debug, project, device and database settings.
 */
package com.welrovik.ultralabtools.example;

import com.welrovik.standin.StoreServer;
import com.welrovik.ultralabtools.app.UltralabApp;
import com.welrovik.ultralabtools.services.BaseImageService;

import java.io.IOException;

/**
 * The example's application: the library's database, and the store feed of the stand-in store
 * server, which it starts.
 */
public class ExampleApp extends UltralabApp {
    /**
     * Package-visible so that tests can stop and restart it to make store loads fail.
     */
    final StoreServer server = new StoreServer();

    @Override
    protected void start() {
        try {
            BaseImageService.setStoreUrl(server.start());
        } catch (IOException e) {
            // A server that cannot start leaves no store URL, so startup fails at once.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onTerminate() {
        server.stop();
        super.onTerminate();
    }

    @Override
    protected boolean isDebug() {
        return true;
    }

    @Override
    protected String getProjectId() {
        return "example";
    }

    @Override
    protected String getAppdkProjectId() {
        return "example";
    }

    @Override
    protected String getUniqueDeviceId() {
        return "device";
    }

    @Override
    protected String getProjectName() {
        return "example";
    }

    @Override
    protected int getDatabaseVersion() {
        return 1;
    }
}
