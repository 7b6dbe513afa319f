/*
 * Declares the Glean telemetry metrics for one tabs sync in the "tabs_sync_v2" category, each sent
 * only in the "tabs-sync" ping with ping lifetime. Each labeled metric wraps an eagerly built
 * private sub-metric with the same category and name, and fixes the labels it accepts. Public
 * metrics are built lazily on first access, so simply loading the object registers no public
 * metric. The code imposes no order on recording calls; the ping lifetime means each value is kept
 * only until that ping is submitted.
 */
package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.DatetimeMetricType
import mozilla.telemetry.glean.private_.LabeledMetricType

/**
 * A singleton holds the metrics, so every caller records into the same metric instances.
 */
object TabsSyncV2 {

    /**
     * Template passed as subMetric to failureReason; kept private so string values are recorded
     * through a label, such as "auth".
     */
    private val failureReasonLabel = StringMetric(
        CommonMetricData(
            category = "tabs_sync_v2",
            name = "failure_reason",
            sendInPings = listOf("tabs-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Failures during tabs syncs
     *   Labels:
     *     * `auth`
     *     * `other`
     *     * `unexpected`
     */
    val failureReason: LabeledMetricType<StringMetric> by lazy {
        // The label set must match the documented labels above, since only these three are
        // declared as valid for this metric.
        LabeledMetricType<StringMetric>(
            disabled = false,
            category = "tabs_sync_v2",
            lifetime = Lifetime.PING,
            name = "failure_reason",
            sendInPings = listOf("tabs-sync"),
            labels = setOf("auth", "other", "unexpected"),
            subMetric = failureReasonLabel
        )
    }

    /**
     * Makes the Java getter finishedAt() rather than getFinishedAt(); startedAt and uid do the
     * same.
     */
    @get:JvmName("finishedAt")
    val finishedAt: DatetimeMetricType by lazy {
        // MILLISECOND is the precision kept when a time is recorded, so any sub-millisecond part
        // is truncated.
        DatetimeMetricType(
            CommonMetricData(
                category = "tabs_sync_v2",
                name = "finished_at",
                sendInPings = listOf("tabs-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            TimeUnit.MILLISECOND
        )
    }

    /**
     * Template counter for incoming; each label gets its own count built on it.
     */
    private val incomingLabel = CounterMetric(
        CommonMetricData(
            category = "tabs_sync_v2",
            name = "incoming",
            sendInPings = listOf("tabs-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Number of tabs downloaded during a sync
     *   Labels:
     *     * `applied`
     *     * `failed_to_apply`
     *     * `reconciled`
     */
    val incoming: LabeledMetricType<CounterMetric> by lazy {
        // Counts per outcome, such as "applied" or "reconciled", are kept apart rather than summed
        // into one total.
        LabeledMetricType<CounterMetric>(
            disabled = false,
            category = "tabs_sync_v2",
            lifetime = Lifetime.PING,
            name = "incoming",
            sendInPings = listOf("tabs-sync"),
            labels = setOf("applied", "failed_to_apply", "reconciled"),
            subMetric = incomingLabel
        )
    }

    /**
     * Template counter for outgoing, mirroring incomingLabel.
     */
    private val outgoingLabel = CounterMetric(
        CommonMetricData(
            category = "tabs_sync_v2",
            name = "outgoing",
            sendInPings = listOf("tabs-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Number of tabs uploaded during a sync
     *   Labels:
     *     * `failed_to_upload`
     *     * `uploaded`
     */
    val outgoing: LabeledMetricType<CounterMetric> by lazy {
        // Declares only two labels, unlike incoming's three.
        LabeledMetricType<CounterMetric>(
            disabled = false,
            category = "tabs_sync_v2",
            lifetime = Lifetime.PING,
            name = "outgoing",
            sendInPings = listOf("tabs-sync"),
            labels = setOf("failed_to_upload", "uploaded"),
            subMetric = outgoingLabel
        )
    }

    @get:JvmName("outgoingBatches")
    val outgoingBatches: CounterMetric by lazy {
        // An unlabeled counter, so batches are counted as one total for the ping.
        CounterMetric(
            CommonMetricData(
                category = "tabs_sync_v2",
                name = "outgoing_batches",
                sendInPings = listOf("tabs-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }

    @get:JvmName("startedAt")
    val startedAt: DatetimeMetricType by lazy {
        // Uses the same millisecond precision as finishedAt, so the two times can be compared
        // directly.
        DatetimeMetricType(
            CommonMetricData(
                category = "tabs_sync_v2",
                name = "started_at",
                sendInPings = listOf("tabs-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            TimeUnit.MILLISECOND
        )
    }

    @get:JvmName("uid")
    val uid: StringMetric by lazy {
        // Holds a single string per ping; setting it again within the same ping replaces the
        // earlier value.
        StringMetric(
            CommonMetricData(
                category = "tabs_sync_v2",
                name = "uid",
                sendInPings = listOf("tabs-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }
}
