package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.DatetimeMetricType
import mozilla.telemetry.glean.private_.LabeledMetricType

/**
 * Object to hold extras for each sub-measurement of a single periodic history sync,
 * sent in the `history-sync` ping.
 */
object HistorySyncV2 {
    // Sub-metric template shared by all labels of failureReason.
    private val failureReasonLabel = StringMetric(
        CommonMetricData(
            category = "history_sync_v2",
            name = "failure_reason",
            sendInPings = listOf("history-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * The reason the sync was not able to start
     */
    val failureReason: LabeledMetricType<StringMetric> by lazy {
        // Same label set as the credit card object, so failure reasons can be compared across
        // engines. New labels must go in this set, or they will not be kept as separate labels.
        // The other fields must match failureReasonLabel, the template each label is built from.
        LabeledMetricType<StringMetric>(
            disabled = false,
                category = "history_sync_v2",
                lifetime = Lifetime.PING,
                name = "failure_reason",
                sendInPings = listOf("history-sync"),
                labels = setOf("auth", "other", "unexpected"),
                subMetric = failureReasonLabel        )
    }

    /**
     * The most recent time at which a sync finished, in milliseconds.
     */
    @get:JvmName("finishedAt")
    val finishedAt: DatetimeMetricType by lazy {
        // Together with startedAt, this gives the duration in milliseconds. With a PING lifetime,
        // only the latest sync before sending is reported.
        DatetimeMetricType(
            CommonMetricData(
                category = "history_sync_v2",
                name = "finished_at",
                sendInPings = listOf("history-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
                timeUnit = TimeUnit.MILLISECOND        )
    }

    // Sub-metric template shared by all labels of incoming.
    private val incomingLabel = CounterMetric(
        CommonMetricData(
            category = "history_sync_v2",
            name = "incoming",
            sendInPings = listOf("history-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Whether or not we were able to reconcile, apply, or fail to apply the records
     * we got from the server.
     */
    val incoming: LabeledMetricType<CounterMetric> by lazy {
        // Each incoming history record is counted under exactly one of applied, failed_to_apply or
        // reconciled. The counts go only into the history-sync ping and reset once it is sent.
        LabeledMetricType<CounterMetric>(
            disabled = false,
                category = "history_sync_v2",
                lifetime = Lifetime.PING,
                name = "incoming",
                sendInPings = listOf("history-sync"),
                labels = setOf("applied", "failed_to_apply", "reconciled"),
                subMetric = incomingLabel        )
    }

    // Sub-metric template shared by all labels of outgoing.
    private val outgoingLabel = CounterMetric(
        CommonMetricData(
            category = "history_sync_v2",
            name = "outgoing",
            sendInPings = listOf("history-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * The number of records we uploaded or failed to upload in all outgoing batches.
     */
    val outgoing: LabeledMetricType<CounterMetric> by lazy {
        // Record counts are totals over all outgoing batches of the sync. For example, 3 batches
        // of 100 records with 5 failures would give uploaded 295 and failed_to_upload 5.
        LabeledMetricType<CounterMetric>(
            disabled = false,
                category = "history_sync_v2",
                lifetime = Lifetime.PING,
                name = "outgoing",
                sendInPings = listOf("history-sync"),
                labels = setOf("failed_to_upload", "uploaded"),
                subMetric = outgoingLabel        )
    }

    /**
     * The number of outgoing batches uploaded
     */
    @get:JvmName("outgoingBatches")
    val outgoingBatches: CounterMetric by lazy {
        // Grows once per uploaded batch and resets with the ping, and is separate from the
        // per-record outgoing counts.
        CounterMetric(
            CommonMetricData(
                category = "history_sync_v2",
                name = "outgoing_batches",
                sendInPings = listOf("history-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )        )
    }

    /**
     * The most recent time at which a sync started, in milliseconds.
     */
    @get:JvmName("startedAt")
    val startedAt: DatetimeMetricType by lazy {
        // A later sync before the history-sync ping is sent overwrites this value, so it may not
        // pair with an older finishedAt.
        DatetimeMetricType(
            CommonMetricData(
                category = "history_sync_v2",
                name = "started_at",
                sendInPings = listOf("history-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
                timeUnit = TimeUnit.MILLISECOND        )
    }

    /**
     * The local seen uid of the user that we are syncing
     */
    @get:JvmName("uid")
    val uid: StringMetric by lazy {
        // A single string per ping, replaced if set again before the ping is sent.
        StringMetric(
            CommonMetricData(
                category = "history_sync_v2",
                name = "uid",
                sendInPings = listOf("history-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
                )
    }

}
