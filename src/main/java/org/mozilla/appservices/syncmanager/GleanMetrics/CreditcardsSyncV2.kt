package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.DatetimeMetricType
import mozilla.telemetry.glean.private_.LabeledMetricType

/**
 * Object to hold extras for each sub-measurement of a single periodic credit card sync,
 * sent in the `creditcards-sync` ping.
 */
object CreditcardsSyncV2 {
    // Sub-metric template shared by all labels of failureReason.
    private val failureReasonLabel = StringMetric(
        CommonMetricData(
            category = "creditcards_sync_v2",
            name = "failure_reason",
            sendInPings = listOf("creditcards-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * The reason the sync was not able to start
     */
    val failureReason: LabeledMetricType<StringMetric> by lazy {
        // Labels outside auth, other and unexpected are not kept as separate labels, so a new
        // failure reason needs its label added to this set. The category, name, ping and lifetime
        // here must match failureReasonLabel, since each label's metric is built from that
        // template.
        LabeledMetricType<StringMetric>(
            disabled = false,
                category = "creditcards_sync_v2",
                lifetime = Lifetime.PING,
                name = "failure_reason",
                sendInPings = listOf("creditcards-sync"),
                labels = setOf("auth", "other", "unexpected"),
                subMetric = failureReasonLabel        )
    }

    /**
     * The most recent time at which a sync finished, in milliseconds.
     */
    @get:JvmName("finishedAt")
    val finishedAt: DatetimeMetricType by lazy {
        // Millisecond resolution is kept, so finishedAt minus startedAt gives the sync duration,
        // for example 1500 ms. Since the lifetime is PING, a second sync before the ping is sent
        // overwrites this value.
        DatetimeMetricType(
            CommonMetricData(
                category = "creditcards_sync_v2",
                name = "finished_at",
                sendInPings = listOf("creditcards-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
                timeUnit = TimeUnit.MILLISECOND        )
    }

    // Sub-metric template shared by all labels of incoming.
    private val incomingLabel = CounterMetric(
        CommonMetricData(
            category = "creditcards_sync_v2",
            name = "incoming",
            sendInPings = listOf("creditcards-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Whether or not we were able to reconcile, apply, or fail to apply the records
     * we got from the server.
     */
    val incoming: LabeledMetricType<CounterMetric> by lazy {
        // The three labels split each incoming record by outcome, so a record recorded under one
        // label should not also be counted under another. Values reset when the creditcards-sync
        // ping is sent, because the lifetime is PING.
        LabeledMetricType<CounterMetric>(
            disabled = false,
                category = "creditcards_sync_v2",
                lifetime = Lifetime.PING,
                name = "incoming",
                sendInPings = listOf("creditcards-sync"),
                labels = setOf("applied", "failed_to_apply", "reconciled"),
                subMetric = incomingLabel        )
    }

    // Sub-metric template shared by all labels of outgoing.
    private val outgoingLabel = CounterMetric(
        CommonMetricData(
            category = "creditcards_sync_v2",
            name = "outgoing",
            sendInPings = listOf("creditcards-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * The number of records we uploaded or failed to upload in all outgoing batches.
     */
    val outgoing: LabeledMetricType<CounterMetric> by lazy {
        // Uploaded and failed_to_upload are summed over every outgoing batch of one sync, not per
        // batch. The per-batch count lives in outgoingBatches, so dividing the two gives records
        // per batch, for example 40 uploaded over 2 batches is 20.
        LabeledMetricType<CounterMetric>(
            disabled = false,
                category = "creditcards_sync_v2",
                lifetime = Lifetime.PING,
                name = "outgoing",
                sendInPings = listOf("creditcards-sync"),
                labels = setOf("failed_to_upload", "uploaded"),
                subMetric = outgoingLabel        )
    }

    /**
     * The number of outgoing batches uploaded.
     */
    @get:JvmName("outgoingBatches")
    val outgoingBatches: CounterMetric by lazy {
        // Counts batches rather than records, so it stays independent of the outgoing labels and
        // only grows within one ping.
        CounterMetric(
            CommonMetricData(
                category = "creditcards_sync_v2",
                name = "outgoing_batches",
                sendInPings = listOf("creditcards-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )        )
    }

    /**
     * The most recent time at which a sync started, in milliseconds.
     */
    @get:JvmName("startedAt")
    val startedAt: DatetimeMetricType by lazy {
        // Set at the start of each sync and overwritten by a later one before the ping goes out.
        // It pairs with finishedAt only when both come from the same sync.
        DatetimeMetricType(
            CommonMetricData(
                category = "creditcards_sync_v2",
                name = "started_at",
                sendInPings = listOf("creditcards-sync"),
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
        // Holds one value per ping, and a later set before sending replaces the earlier one.
        StringMetric(
            CommonMetricData(
                category = "creditcards_sync_v2",
                name = "uid",
                sendInPings = listOf("creditcards-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
                )
    }

}
