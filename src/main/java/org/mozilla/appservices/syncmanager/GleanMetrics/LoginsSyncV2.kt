package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.DatetimeMetricType
import mozilla.telemetry.glean.private_.LabeledMetricType

/** An object containing the metrics sent via the logins sync ping. */
public object LoginsSyncV2  {
    /** The sub-metric used for each label of [failureReason]. */
    private val failureReasonLabel = StringMetric(CommonMetricData(
        category = "logins_sync_v2",
        name = "failure_reason",
        sendInPings = listOf("logins-sync"),
        lifetime = Lifetime.PING,
        disabled = false
    ))

    /**
     * Any failure reason that occurred during the sync
     *
     * Generated from `logins_sync_v2.failure_reason`.
     */
    public val failureReason: LabeledMetricType<StringMetric> by lazy {
        // Only the labels "auth", "other" and "unexpected" are declared, so a reason keyed by any
        // other label is not recorded under its own name. Every label shares the single
        // failureReasonLabel sub-metric, so its category, name, ping and lifetime must stay the
        // same as the fields here.
        LabeledMetricType(
            disabled = false,
            category = "logins_sync_v2",
            lifetime = Lifetime.PING,
            name = "failure_reason",
            labels = setOf("auth", "other", "unexpected"),
            sendInPings = listOf("logins-sync"),
            subMetric = failureReasonLabel
        )
    }

    /**
     * The time in ms the sync finished at.
     *
     * Generated from `logins_sync_v2.finished_at`.
     */
    @get:JvmName("finishedAt")
    public val finishedAt: DatetimeMetricType by lazy {
        // Lifetime.PING clears this value each time the logins-sync ping is sent, so it has to be
        // set again for every sync. The time is kept to millisecond precision, matching startedAt,
        // so the two can be subtracted directly.
        DatetimeMetricType(CommonMetricData(
            category = "logins_sync_v2",
            name = "finished_at",
            sendInPings = listOf("logins-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        ), timeUnit = TimeUnit.MILLISECOND)
    }

    /** The sub-metric used for each label of [incoming]. */
    private val incomingLabel = CounterMetric(CommonMetricData(
        category = "logins_sync_v2",
        name = "incoming",
        sendInPings = listOf("logins-sync"),
        lifetime = Lifetime.PING,
        disabled = false
    ))

    /**
     * How many incoming records were processed during a sync
     *
     * Generated from `logins_sync_v2.incoming`.
     */
    public val incoming: LabeledMetricType<CounterMetric> by lazy {
        // The counters are split across the fixed labels "applied", "failed_to_apply" and
        // "reconciled". The category and name here have to match incomingLabel, or the labeled
        // values and the sub-metric would report under different identifiers.
        LabeledMetricType(
            disabled = false,
            category = "logins_sync_v2",
            lifetime = Lifetime.PING,
            name = "incoming",
            labels = setOf("applied", "failed_to_apply", "reconciled"),
            sendInPings = listOf("logins-sync"),
            subMetric = incomingLabel
        )
    }

    /** The sub-metric used for each label of [outgoing]. */
    private val outgoingLabel = CounterMetric(CommonMetricData(
        category = "logins_sync_v2",
        name = "outgoing",
        sendInPings = listOf("logins-sync"),
        lifetime = Lifetime.PING,
        disabled = false
    ))

    /**
     * How many outgoing records were uploaded or failed to upload during a sync
     *
     * Generated from `logins_sync_v2.outgoing`.
     */
    public val outgoing: LabeledMetricType<CounterMetric> by lazy {
        // Only two labels exist, "failed_to_upload" and "uploaded". Their sum gives the outgoing
        // records handled in a sync; for example, 8 uploaded plus 2 failed makes 10.
        LabeledMetricType(
            disabled = false,
            category = "logins_sync_v2",
            lifetime = Lifetime.PING,
            name = "outgoing",
            labels = setOf("failed_to_upload", "uploaded"),
            sendInPings = listOf("logins-sync"),
            subMetric = outgoingLabel
        )
    }

    /**
     * Indicates how many batches of outgoing records were processed in this sync.
     *
     * Generated from `logins_sync_v2.outgoing_batches`.
     */
    @get:JvmName("outgoingBatches")
    public val outgoingBatches: CounterMetric by lazy {
        // This counts batches rather than records, so one batch of 50 records adds 1 here while
        // adding 50 to outgoing.
        CounterMetric(CommonMetricData(
            category = "logins_sync_v2",
            name = "outgoing_batches",
            sendInPings = listOf("logins-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        ))
    }

    /**
     * The time in ms the sync started at.
     *
     * Generated from `logins_sync_v2.started_at`.
     */
    @get:JvmName("startedAt")
    public val startedAt: DatetimeMetricType by lazy {
        // This uses the same ping, lifetime and unit as finishedAt. Both values reset together
        // when the logins-sync ping is sent.
        DatetimeMetricType(CommonMetricData(
            category = "logins_sync_v2",
            name = "started_at",
            sendInPings = listOf("logins-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        ), timeUnit = TimeUnit.MILLISECOND)
    }

    /**
     * A string version of the UID.
     *
     * Generated from `logins_sync_v2.uid`.
     */
    @get:JvmName("uid")
    public val uid: StringMetric by lazy {
        StringMetric(CommonMetricData(
            category = "logins_sync_v2",
            name = "uid",
            sendInPings = listOf("logins-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        ))
    }

}
