package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.private_.NoReasonCodes
import mozilla.telemetry.glean.private_.PingType

/** The custom pings sent by the sync manager. */
public object Pings {

  /** Custom ping for reporting addresses sync telemetry. */
  @get:JvmName("addressesSync")
  val addressesSync: PingType<NoReasonCodes> = PingType(
      name = "addresses-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting bookmarks sync telemetry. */
  @get:JvmName("bookmarksSync")
  val bookmarksSync: PingType<NoReasonCodes> = PingType(
      name = "bookmarks-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting creditcards sync telemetry. */
  @get:JvmName("creditcardsSync")
  val creditcardsSync: PingType<NoReasonCodes> = PingType(
      name = "creditcards-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting history sync telemetry. */
  @get:JvmName("historySync")
  val historySync: PingType<NoReasonCodes> = PingType(
      name = "history-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting logins sync telemetry. */
  @get:JvmName("loginsSync")
  val loginsSync: PingType<NoReasonCodes> = PingType(
      name = "logins-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting sync telemetry. */
  @get:JvmName("sync")
  val sync: PingType<NoReasonCodes> = PingType(
      name = "sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

  /** Custom ping for reporting tabs sync telemetry. */
  @get:JvmName("tabsSync")
  val tabsSync: PingType<NoReasonCodes> = PingType(
      name = "tabs-sync",
      includeClientId = false,
      sendIfEmpty = false,
      reasonCodes = listOf(),
  )

}
