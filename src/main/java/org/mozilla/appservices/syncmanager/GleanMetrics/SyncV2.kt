package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.private_.LabeledMetricType
import mozilla.telemetry.glean.private_.UuidMetricType

/** An object containing the general sync metrics. */
public object SyncV2  {
    /** The sub-metric used for each label of [failureReason]. */
    private val failureReasonLabel = StringMetric(CommonMetricData(
        category = "sync_v2",
        name = "failure_reason",
        sendInPings = listOf("sync"),
        lifetime = Lifetime.PING,
        disabled = false
    ))

    /**
     * Any failure reason that occurred during the sync
     *
     * Generated from `sync_v2.failure_reason`.
     */
    public val failureReason: LabeledMetricType<StringMetric> by lazy {
        // This mirrors the logins failure reasons with the same three labels, but it is sent only
        // in the "sync" ping. Its category and name must stay equal to failureReasonLabel's.
        LabeledMetricType(
            disabled = false,
            category = "sync_v2",
            lifetime = Lifetime.PING,
            name = "failure_reason",
            labels = setOf("auth", "other", "unexpected"),
            sendInPings = listOf("sync"),
            subMetric = failureReasonLabel
        )
    }

    /**
     * A UUID sent in the sync ping and the engine sync pings.
     *
     * Generated from `sync_v2.sync_uuid`.
     */
    @get:JvmName("syncUuid")
    public val syncUuid: UuidMetricType by lazy {
        // This is the only metric here listed in four pings. Setting it once places the same UUID
        // in the sync ping and in the bookmarks, history and logins pings, which lets them be
        // matched. A ping left out of this list would not carry the UUID.
        UuidMetricType(CommonMetricData(
            category = "sync_v2",
            name = "sync_uuid",
            sendInPings = listOf("bookmarks-sync", "history-sync", "logins-sync", "sync"),
            lifetime = Lifetime.PING,
            disabled = false
        ))
    }

}
