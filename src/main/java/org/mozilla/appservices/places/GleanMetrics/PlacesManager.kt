/*
 * Declares the places manager's Glean telemetry metrics in one singleton. It holds counters for
 * read and write queries, labeled error counters for each, millisecond timing distributions for
 * the maintenance steps and the whole run, and a kilobyte memory distribution of database size
 * after maintenance. Each metric sits in a private lazy delegate and is exposed through a public
 * read-only property, so callers record values by calling methods on the returned metric. Every
 * metric uses category "places_manager", the "metrics" ping and ping lifetime. The labeled
 * counters also depend on a base counter that is built eagerly when the object initializes.
 */
package org.mozilla.appservices.places.GleanMetrics

import mozilla.telemetry.glean.internal.CommonMetricData
import mozilla.telemetry.glean.internal.CounterMetric
import mozilla.telemetry.glean.internal.Lifetime
import mozilla.telemetry.glean.internal.MemoryUnit
import mozilla.telemetry.glean.internal.TimeUnit
import mozilla.telemetry.glean.private_.LabeledMetricType
import mozilla.telemetry.glean.private_.MemoryDistributionMetricType
import mozilla.telemetry.glean.private_.TimingDistributionMetricType

/**
 * Being an object, every caller in the process shares these metric instances, and each lazy
 * delegate is created at most once, on first access.
 */
object PlacesManager {
    /**
     * Not built until readQueryCount is first read.
     */
    private val readQueryCountDelegate: CounterMetric by lazy {
        CounterMetric(
            CommonMetricData(
                category = "places_manager",
                name = "read_query_count",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }


    /**
     * Eager base counter with the same name as the labeled metric below, passed to it as the
     * counter type for its labels.
     */
    private val readQueryErrorCountLabel: CounterMetric = CounterMetric(
        CommonMetricData(
            category = "places_manager",
            name = "read_query_error_count",
            sendInPings = listOf("metrics"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )
    /**
     * Only two labels are declared, so read errors are split into interrupted operations and URL
     * parse failures.
     */
    private val readQueryErrorCountDelegate: LabeledMetricType<CounterMetric> by lazy {
        LabeledMetricType<CounterMetric>(
            disabled = false,
            category = "places_manager",
            lifetime = Lifetime.PING,
            name = "read_query_error_count",
            labels = setOf( "operation_interrupted",  "url_parse_failed"),
            sendInPings = listOf("metrics"),
            this.readQueryErrorCountLabel
        )
    }


    /**
     * Mirrors the read query counter, but for writes.
     */
    private val writeQueryCountDelegate: CounterMetric by lazy {
        CounterMetric(
            CommonMetricData(
                category = "places_manager",
                name = "write_query_count",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            )
        )
    }


    /**
     * Eager base counter for the labeled write error metric, built the same way as the read one.
     */
    private val writeQueryErrorCountLabel: CounterMetric = CounterMetric(
        CommonMetricData(
            category = "places_manager",
            name = "write_query_error_count",
            sendInPings = listOf("metrics"),
            lifetime = Lifetime.PING,
            disabled = false
        )
    )
    /**
     * Eleven labels are declared here, covering bookmark, parent, JSON, URL, connection and
     * unexpected failures during writes.
     */
    private val writeQueryErrorCountDelegate: LabeledMetricType<CounterMetric> by lazy {
        LabeledMetricType<CounterMetric>(
            disabled = false,
            category = "places_manager",
            lifetime = Lifetime.PING,
            name = "write_query_error_count",
            labels = setOf( "bookmarks_corruption",  "cannot_update_root",  "invalid_bookmark_update",  "invalid_parent",  "json_parse_failed",  "operation_interrupted",  "places_connection_busy",  "unexpected_places_exception",  "unknown_bookmark_item",  "url_parse_failed",  "url_too_long"),
            sendInPings = listOf("metrics"),
            this.writeQueryErrorCountLabel
        )
    }


    /**
     * Records in milliseconds, like the other maintenance timings, so their samples can be
     * compared directly.
     */
    private val runMaintenancePruneTimeDelegate: TimingDistributionMetricType by lazy {
        TimingDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "run_maintenance_prune_time",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }


    private val runMaintenanceVacuumTimeDelegate: TimingDistributionMetricType by lazy {
        TimingDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "run_maintenance_vacuum_time",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }


    private val runMaintenanceOptimizeTimeDelegate: TimingDistributionMetricType by lazy {
        TimingDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "run_maintenance_optimize_time",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }


    /**
     * Covers the checkpoint step of maintenance, and is kept separate from the prune, vacuum and
     * optimize timings.
     */
    private val runMaintenanceChkPntTimeDelegate: TimingDistributionMetricType by lazy {
        TimingDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "run_maintenance_chk_pnt_time",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }


    /**
     * Times the maintenance run as a whole, apart from the per-step distributions above.
     */
    private val runMaintenanceTimeDelegate: TimingDistributionMetricType by lazy {
        TimingDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "run_maintenance_time",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            timeUnit = TimeUnit.MILLISECOND
        )
    }


    /**
     * Uses kilobytes as its unit, so a recorded value of 2048 means about 2 MB of database.
     */
    private val dbSizeAfterMaintenanceDelegate: MemoryDistributionMetricType by lazy {
        MemoryDistributionMetricType(
            CommonMetricData(
                category = "places_manager",
                name = "db_size_after_maintenance",
                sendInPings = listOf("metrics"),
                lifetime = Lifetime.PING,
                disabled = false
            ),
            memoryUnit = MemoryUnit.KILOBYTE
        )
    }

    /**
     * The JvmName keeps the Java getter named readQueryCount rather than getReadQueryCount.
     */
    @get:JvmName("readQueryCount")
    val readQueryCount: CounterMetric
        get() = this.readQueryCountDelegate



    /**
     * Has no JvmName, so Java sees the default getter getReadQueryErrorCount. Labels are picked on
     * the returned labeled type.
     */
    val readQueryErrorCount: LabeledMetricType<CounterMetric>
        get() = this.readQueryErrorCountDelegate

    @get:JvmName("writeQueryCount")
    val writeQueryCount: CounterMetric
        get() = this.writeQueryCountDelegate



    /**
     * Like readQueryErrorCount, Java sees getWriteQueryErrorCount, and the label is chosen on the
     * returned metric.
     */
    val writeQueryErrorCount: LabeledMetricType<CounterMetric>
        get() = this.writeQueryErrorCountDelegate

    @get:JvmName("runMaintenancePruneTime")
    val runMaintenancePruneTime: TimingDistributionMetricType
        get() = this.runMaintenancePruneTimeDelegate

    @get:JvmName("runMaintenanceVacuumTime")
    val runMaintenanceVacuumTime: TimingDistributionMetricType
        get() = this.runMaintenanceVacuumTimeDelegate

    @get:JvmName("runMaintenanceOptimizeTime")
    val runMaintenanceOptimizeTime: TimingDistributionMetricType
        get() = this.runMaintenanceOptimizeTimeDelegate

    @get:JvmName("runMaintenanceChkPntTime")
    val runMaintenanceChkPntTime: TimingDistributionMetricType
        get() = this.runMaintenanceChkPntTimeDelegate

    /**
     * Returns the overall maintenance timing, so callers timing a full run use this metric rather
     * than the per-step ones.
     */
    @get:JvmName("runMaintenanceTime")
    val runMaintenanceTime: TimingDistributionMetricType
        get() = this.runMaintenanceTimeDelegate

    /**
     * Exposes the post-maintenance size distribution, recorded in kilobytes.
     */
    @get:JvmName("dbSizeAfterMaintenance")
    val dbSizeAfterMaintenance: MemoryDistributionMetricType
        get() = this.dbSizeAfterMaintenanceDelegate

}
