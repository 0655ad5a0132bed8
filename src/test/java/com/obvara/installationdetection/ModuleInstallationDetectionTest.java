/*
 * Tests the installation-detection receiver by first putting packages into Robolectric's shadow
 * package manager. Each test then sends JSON requests through send() and reads the replies back
 * with received(), which groups them by status message name. Replies come back in the order the
 * requests were sent, so index 0 is always the reply to the first send. The launch test also
 * registers a launcher activity, because installing a package adds only its PackageInfo.
 */
package com.obvara.installationdetection;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.obvara.EngineTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModuleInstallationDetectionTest extends EngineTestCase {
    /**
     * Every request in this class goes to this receiver name.
     */
    private static final String RECEIVER = "ndk-receiver-installationdetection-module";

    /**
     * The package gets only a package name, which is enough for the package manager to report it
     * as installed, but it has no activities, so it cannot be launched.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void isGameInstalledAnswersForTheNamedPackage() throws Exception {
        install("com.other.game");

        // Both requests are sent before any reply is read, so the check below also shows that the
        // replies keep the order of the requests.
        send(RECEIVER, "___isGameInstalled___", "{\"packageName\":\"com.other.game\"}");
        send(RECEIVER, "___isGameInstalled___", "{\"packageName\":\"com.missing.game\"}");

        JSONObject installed = received("isGameInstalledStatus").get(0);
        assertTrue(installed.getBoolean("isInstalled"));
        assertEquals("com.other.game", installed.getString("packageName"));
        JSONObject missing = received("isGameInstalledStatus").get(1);
        assertFalse(missing.getBoolean("isInstalled"));
        assertEquals("com.missing.game", missing.getString("packageName"));
    }

    @Test
    public void checkListOfGameInstalledMapsEachPackage() throws Exception {
        install("com.other.game");

        send(RECEIVER, "___checkListOfGameInstalled___", "{\"packageNames\":[\"com.other.game\",\"com.missing.game\"]}");

        JSONObject status = received("checkListOfGameInstalledStatus").get(0);
        // Two keys, one for each requested name, each mapped to whether that package is installed.
        assertEquals(2, status.length());
        assertTrue(status.getBoolean("com.other.game"));
        assertFalse(status.getBoolean("com.missing.game"));
    }

    @Test
    public void checkNumerOfGameInstalledCountsARepeatedNameEachTime() throws Exception {
        install("com.other.game");

        // The list names com.other.game twice. The expected count of 2 shows that each occurrence
        // is counted; counting each name once would give 1.
        send(RECEIVER, "___checkNumerOfGameInstalled___", "{\"packageNames\":[\"com.other.game\",\"com.missing.game\",\"com.other.game\"]}");

        assertEquals(2, received("numberOfGameInstalledStatus").get(0).getInt("numberOfGamesInstalled"));
    }

    @Test
    public void checkAllGamesInstalledTellsTheCurrentGameApart() throws Exception {
        install("com.other.game");
        String self = activity.getPackageName();

        // The current package name is sent in upper case and is still flagged as the current game,
        // so that comparison ignores case.
        send(RECEIVER, "___checkAllGamesInstalled___", "{\"packageNames\":[\"com.other.game\",\"" + self.toUpperCase() + "\"]}");

        JSONObject status = received("checkAllGamesInstalledStatus").get(0);
        assertTrue(status.getJSONObject("com.other.game").getBoolean("kIsInstalled"));
        assertFalse(status.getJSONObject("com.other.game").getBoolean("kIsCurrentGame"));
        assertTrue(status.getJSONObject(self.toUpperCase()).getBoolean("kIsCurrentGame"));
    }

    @Test
    public void launchAppStartsTheLaunchActivityAndIgnoresAMissingPackage() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        install("com.other.game");
        // Registers com.other.game.Main as the activity for a MAIN/LAUNCHER intent limited to that
        // package; launchApp is expected to start exactly this component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.other.game";
        resolveInfo.activityInfo.name = "com.other.game.Main";
        packageManager.addResolveInfoForIntent(launcher, resolveInfo);

        send(RECEIVER, "___launchApp___", "{\"packageName\":\"com.missing.game\"}");
        // A package that is not installed starts no activity, and send() returns without throwing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        send(RECEIVER, "___launchApp___", "{\"packageName\":\"com.other.game\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.game", started.getComponent().getPackageName());
        assertEquals("com.other.game.Main", started.getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutItsPackageFieldSendsNothingBack() {
        send(RECEIVER, "___isGameInstalled___", "{}");
        send(RECEIVER, "___checkListOfGameInstalled___", "{}");
        send(RECEIVER, "___checkNumerOfGameInstalled___", "{}");
        send(RECEIVER, "___checkAllGamesInstalled___", "{}");

        // Reads the helper's recorded outgoing messages directly, which shows that none of the
        // four requests without its package field produced any reply.
        assertTrue(com.easyndk.classes.AndroidNDKHelper.sentMessages.isEmpty());
    }
}
