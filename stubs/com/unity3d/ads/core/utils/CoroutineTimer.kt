/*
 * Stand-in for the ad SDK: its coroutine timer.
 */
package com.unity3d.ads.core.utils

interface CoroutineTimer
