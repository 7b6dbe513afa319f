package org.mozilla.appservices.syncmanager.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.StringMetric
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.DatetimeMetricType
import mozilla.telemetry.glean.private_.LabeledMetricType

/**
 * Sync v2 metrics for addresses
 *
 */
@Suppress("ClassNaming", "EnumNaming", "MaxLineLength", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "TooManyFunctions", "VariableNaming", "unused")
public object AddressesSyncV2 {
    // Sub-metric shared by all labels of failureReason
    private val failureReasonLabel: StringMetric = StringMetric(
        CommonMetricData(
            category = "addresses_sync_v2",
            name = "failure_reason",
            sendInPings = listOf("addresses-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * Why the sync failed
     *
     */
    public val failureReason: LabeledMetricType<StringMetric> by lazy {
        // Only "auth", "other" and "unexpected" are accepted labels; the category, name, lifetime
        // and ping repeat those of failureReasonLabel so that every label is stored and sent as
        // one metric.
        LabeledMetricType(
            disabled = false,
            category = "addresses_sync_v2",
            lifetime = Lifetime.PING,
            name = "failure_reason",
            subMetric = failureReasonLabel,
            sendInPings = listOf("addresses-sync"),
    labels = setOf(
        "auth",
        "other",
        "unexpected",
    ),
)

    }

    /**
     * When the sync finished
     *
     */
    @get:JvmName("finishedAt")
    public val finishedAt: DatetimeMetricType by lazy {
        // Held at millisecond precision and, with Lifetime.PING, cleared once the addresses-sync
        // ping is sent, so each ping reports only the sync it covers.
        DatetimeMetricType(
            CommonMetricData(
                category = "addresses_sync_v2",
                name = "finished_at",
                sendInPings = listOf("addresses-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }

    // Sub-metric shared by all labels of incoming
    private val incomingLabel: CounterMetric = CounterMetric(
        CommonMetricData(
            category = "addresses_sync_v2",
            name = "incoming",
            sendInPings = listOf("addresses-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * How many incoming items were processed, by outcome
     *
     */
    public val incoming: LabeledMetricType<CounterMetric> by lazy {
        // Each label counts separately on the shared incomingLabel template; a label outside
        // the labels set is not kept under its own name, so a new outcome must be added to this set
        // before code records it.
        LabeledMetricType(
            disabled = false,
            category = "addresses_sync_v2",
            lifetime = Lifetime.PING,
            name = "incoming",
            subMetric = incomingLabel,
            sendInPings = listOf("addresses-sync"),
    labels = setOf(
        "applied",
        "failed_to_apply",
        "reconciled",
    ),
)

    }

    // Sub-metric shared by all labels of outgoing
    private val outgoingLabel: CounterMetric = CounterMetric(
        CommonMetricData(
            category = "addresses_sync_v2",
            name = "outgoing",
            sendInPings = listOf("addresses-sync"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )

    /**
     * How many outgoing items were uploaded or failed to upload
     *
     */
    public val outgoing: LabeledMetricType<CounterMetric> by lazy {
        // Uploaded and failed-to-upload items are counted under separate labels, so their total is
        // the number of items attempted in the sync, while outgoingBatches counts upload requests
        // instead.
        LabeledMetricType(
            disabled = false,
            category = "addresses_sync_v2",
            lifetime = Lifetime.PING,
            name = "outgoing",
            subMetric = outgoingLabel,
            sendInPings = listOf("addresses-sync"),
    labels = setOf(
        "failed_to_upload",
        "uploaded",
    ),
)

    }

    /**
     * How many separate batches of outgoing items were uploaded
     *
     */
    @get:JvmName("outgoingBatches")
    public val outgoingBatches: CounterMetric by lazy {
        // A single upload of 3 batches adds 3 here, independent of how many items those batches
        // carry.
        CounterMetric(
            CommonMetricData(
                category = "addresses_sync_v2",
                name = "outgoing_batches",
                sendInPings = listOf("addresses-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }

    /**
     * When the sync started
     *
     */
    @get:JvmName("startedAt")
    public val startedAt: DatetimeMetricType by lazy {
        // Paired with finishedAt in the same ping; both use millisecond units, so their difference
        // gives the sync duration, e.g. 1500 ms between start and finish.
        DatetimeMetricType(
            CommonMetricData(
                category = "addresses_sync_v2",
                name = "started_at",
                sendInPings = listOf("addresses-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }

    /**
     * The UID for the Sync account
     *
     */
    @get:JvmName("uid")
    public val uid: StringMetric by lazy {
        // Kept only until the addresses-sync ping is sent, so a later ping needs the value set
        // again.
        StringMetric(
            CommonMetricData(
                category = "addresses_sync_v2",
                name = "uid",
                sendInPings = listOf("addresses-sync"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }
}
