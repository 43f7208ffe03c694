package com.weltetro.zhzj;

import com.facebook.soloader.SoLoader;

import java.io.IOException;

import stubserver.StubServer;
import stubserver.StubUrls;

/**
 * Robolectric's application for tests (it takes this class by its name): the host's part only.
 * SoLoader's test mode stands for the device's native library folder, and the stand-in server
 * starts afresh for each test, with `stubs.server` pointing at it.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            StubServer.restart();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StubUrls.install();
        super.onCreate();
    }
}
