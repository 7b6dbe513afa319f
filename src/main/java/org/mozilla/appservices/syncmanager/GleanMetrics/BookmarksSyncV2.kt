/*
 * Declares the Glean telemetry metrics for one bookmarks sync v2 run, all sent in the
 * bookmarks-sync ping. Callers get metric objects from this singleton and record into them. Each
 * public metric is built lazily on first access, while the private template metrics are built when
 * the object initializes. All metrics use the ping lifetime, so values are held until the
 * bookmarks-sync ping is submitted and then cleared. Each labeled metric pairs a fixed label set
 * with a template metric that sets the type of each label's value.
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
 * Every metric uses category bookmarks_sync_v2. The trailing false passed to CommonMetricData is
 * the disabled flag, so every metric here is enabled.
 */
object BookmarksSyncV2 {
    /**
     * The timestamp of when the sync v2 run began.
     */
    @get:JvmName("startedAt")
    val startedAt: DatetimeMetricType by lazy {
        // Both timestamps are kept at millisecond precision, so the run's start and finish can be
        // compared to the millisecond.
        DatetimeMetricType(
            CommonMetricData(
                "bookmarks_sync_v2", "started_at", listOf("bookmarks-sync"), Lifetime.PING, false), TimeUnit.MILLISECOND
        )
    }

    /**
     * The timestamp of when the sync v2 run finished.
     */
    @get:JvmName("finishedAt")
    val finishedAt: DatetimeMetricType by lazy {
        DatetimeMetricType(
            CommonMetricData(
                "bookmarks_sync_v2", "finished_at", listOf("bookmarks-sync"), Lifetime.PING, false), TimeUnit.MILLISECOND
        )
    }

    /**
     * The Firefox Sync user identifier associated with the sync v2 run.
     */
    @get:JvmName("uid")
    val uid: StringMetric by lazy {
        StringMetric(CommonMetricData("bookmarks_sync_v2", "uid", listOf("bookmarks-sync"), Lifetime.PING, false))
    }

    /**
    * A string representation of the error returned by the sync if it failed
    */
    private val failureReasonLabel: StringMetric = StringMetric(CommonMetricData("bookmarks_sync_v2", "failure_reason", listOf("bookmarks-sync"), Lifetime.PING, false))

    /**
     * Stores the error text under one of three labels: auth, other or unexpected.
     * failureReasonLabel is the StringMetric template for each label's value.
     */
    val failureReason: LabeledMetricType<StringMetric> by lazy {LabeledMetricType(
                    false, "bookmarks_sync_v2", Lifetime.PING, "failure_reason",
                    setOf<String>(
                        "auth",
                        "other",
                        "unexpected"
                    ),
                    listOf("bookmarks-sync"),
                    failureReasonLabel)}

    private val incomingLabel: CounterMetric = CounterMetric(CommonMetricData("bookmarks_sync_v2", "incoming", listOf("bookmarks-sync"), Lifetime.PING, false))

    /**
     * Counts incoming records by outcome. For example, applying three records would add 3 under
     * the applied label.
     */
    val incoming: LabeledMetricType<CounterMetric> by lazy {LabeledMetricType(
                    false, "bookmarks_sync_v2", Lifetime.PING, "incoming",
                    setOf<String>(
                        "applied",
                        "failed_to_apply",
                        "reconciled"
                    ),
                    listOf("bookmarks-sync"),
                    incomingLabel)}

    private val outgoingLabel: CounterMetric = CounterMetric(CommonMetricData("bookmarks_sync_v2", "outgoing", listOf("bookmarks-sync"), Lifetime.PING, false))

    /**
     * Splits outgoing records into uploaded and failed_to_upload counts, which are kept apart from
     * the batch count below.
     */
    val outgoing: LabeledMetricType<CounterMetric> by lazy {LabeledMetricType(
                    false, "bookmarks_sync_v2", Lifetime.PING, "outgoing",
                    setOf<String>(
                        "failed_to_upload",
                        "uploaded"
                    ),
                    listOf("bookmarks-sync"),
                    outgoingLabel)}

    /**
     * Number of outgoing batches.
     */
    @get:JvmName("outgoingBatches")
    val outgoingBatches: CounterMetric by lazy {
        CounterMetric(CommonMetricData("bookmarks_sync_v2", "outgoing_batches", listOf("bookmarks-sync"), Lifetime.PING, false))
    }

    private val remoteTreeProblemsLabel: CounterMetric = CounterMetric(CommonMetricData("bookmarks_sync_v2", "remote_tree_problems", listOf("bookmarks-sync"), Lifetime.PING, false))

    /**
     * Keeps one counter for each listed problem kind found in the remote bookmark tree. For
     * example, finding two orphans would add 2 under orphans.
     */
    val remoteTreeProblems: LabeledMetricType<CounterMetric> by lazy {LabeledMetricType(
                    false, "bookmarks_sync_v2", Lifetime.PING, "remote_tree_problems",
                    setOf<String>(
                        "misparented_roots",
                        "missing_children",
                        "missing_parent_guids",
                        "multiple_parents_by_children",
                        "non_folder_parent_guids",
                        "orphans",
                        "parent_child_disagreements"
                    ),
                    listOf("bookmarks-sync"),
                    remoteTreeProblemsLabel)}

}
