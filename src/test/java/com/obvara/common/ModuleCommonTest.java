/*
 * Checks that starting the activity registers each module with the bridge under the receiver names
 * the other tests use, and that replaying EngineExample's sample message file yields the expected
 * first two answers.
 */
package com.obvara.common;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.EngineExample;
import com.obvara.EngineTestCase;
import com.obvara.configurationstorage.ModuleConfigurationStorage;
import com.obvara.installationdetection.ModuleInstallationDetection;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ModuleCommonTest extends EngineTestCase {
    @Test
    public void theActivityStartsEveryModuleUnderItsReceiverName() {
        // The activity is both the shared context in ModuleCommon._context and the receiver for
        // common-module messages.
        assertSame(activity, ModuleCommon._context);
        assertSame(activity, AndroidNDKHelper.getReceiver("ndk-receiver-common-module"));
        // The bridge receiver and getInstance are one object, so configuration sent as a message
        // is what static lookups read.
        assertSame(ModuleConfigurationStorage.getInstance(), AndroidNDKHelper.getReceiver("ndk-receiver-configurationStorage-module"));
        assertTrue(AndroidNDKHelper.getReceiver("ndk-receiver-installationdetection-module") instanceof ModuleInstallationDetection);
        assertTrue(AndroidNDKHelper.getReceiver("ndk-receiver-module-LocalNotification") != null);
    }

    @Test
    public void theStartExamplePrintsTheAnswersTheEngineGets() throws Exception {
        // play reads sentMessages, which startGame cleared, so the answers hold only replies to
        // the sample file; the checks below depend on that file's contents.
        List<JSONObject> answers = EngineExample.play(Files.readAllLines(Paths.get(EngineExample.SAMPLE)));

        assertEquals("isGameInstalledStatus", answers.get(0).getString("name"));
        assertTrue(answers.get(0).getJSONObject("params").getBoolean("isInstalled"));
        assertEquals("numberOfGameInstalledStatus", answers.get(1).getString("name"));
        assertEquals(1, answers.get(1).getJSONObject("params").getInt("numberOfGamesInstalled"));
    }
}
