/*
 * Checks that ___loadConfiguration___ stores each key's value for
 * ModuleConfigurationStorage.getValueForKey, and that a key never loaded reads as an empty string.
 */
package com.obvara.configurationstorage;

import com.obvara.EngineTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModuleConfigurationStorageTest extends EngineTestCase {
    @Test
    public void loadConfigurationStoresTheValuesAndAMissingKeyReadsEmpty() {
        send("ndk-receiver-configurationStorage-module", "___loadConfiguration___", "{\"APPFLYER_KEY\":\"af-key\"}");

        assertEquals("af-key", ModuleConfigurationStorage.getValueForKey("APPFLYER_KEY"));
        // A missing key gives "" rather than null.
        assertEquals("", ModuleConfigurationStorage.getValueForKey("FLURRY_ID"));
    }
}
