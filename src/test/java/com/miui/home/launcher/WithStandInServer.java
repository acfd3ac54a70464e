package com.miui.home.launcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;

/** The test classes whose jobs fetch data: the stand-in server runs and is set as launcher.server before their application starts, as in the start. */
public abstract class WithStandInServer {
    @BeforeClass
    public static void startServer() throws IOException {
        LauncherStart.startStandInServer();
    }

    @AfterClass
    public static void stopServer() {
        LauncherStart.stopStandInServer();
    }
}
