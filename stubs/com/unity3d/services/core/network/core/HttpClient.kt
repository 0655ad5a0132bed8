/*
 * Stand-in for the ad SDK: its HTTP client.
 */
package com.unity3d.services.core.network.core

interface HttpClient
