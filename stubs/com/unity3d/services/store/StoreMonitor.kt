/*
 * Stand-in for the ad SDK: its store monitor.
 */
package com.unity3d.services.store

interface StoreMonitor
