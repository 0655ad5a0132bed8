/*
 * Stand-in for the ad SDK: its JSON storage.
 */
package com.unity3d.services.core.misc

interface JsonStorage
