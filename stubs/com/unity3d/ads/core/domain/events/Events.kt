/*
 * Stand-in for the ad SDK: the event use cases its service providers name.
 */
package com.unity3d.ads.core.domain.events

interface GetDiagnosticEventRequest
interface GetTransactionData
interface GetTransactionRequest
