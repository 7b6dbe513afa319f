/*
 * Exposes a native places connection to Kotlin, keeping the pointer it is constructed with in the
 * FFIObject base. Every method here follows one path: arguments are lowered by their FfiConverter,
 * then the matching _UniFFILib function is called inside callWithPointer with the connection
 * pointer as `it` plus a status argument, and any return value is lifted back into a Kotlin type.
 * Methods marked @Throws go through rustCallWithError with PlacesApiException. newInterruptHandle
 * and freeRustArcPtr use plain rustCall instead, and freeRustArcPtr passes this.pointer to the
 * native free function.
 */
package mozilla.appservices.places.uniffi

import com.sun.jna.Pointer

/**
 * Methods reach the native pointer only through callWithPointer, except freeRustArcPtr, which
 * reads this.pointer directly.
 */
public class PlacesConnection(pointer: Pointer) : FFIObject(pointer) {

    /**
     * Nothing is lifted back here: the observation is lowered with
     * FfiConverterTypeVisitObservation and the native result is discarded.
     */
    @Throws(PlacesApiException::class) fun `applyObservation`(`visit`: VisitObservation) =
        callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_apply_observation(
        it, FfiConverterTypeVisitObservation.lower(`visit`),
        _status)
}
}
    /**
     * The Boolean is whatever the native call returns, lifted through FfiConverterBoolean.
     */
    @Throws(PlacesApiException::class) fun `bookmarksDelete`(`id`: String): Boolean =
        FfiConverterBoolean.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_delete(
        it, FfiConverterString.lower(`id`),
        _status)
}
}
)
    @Throws(PlacesApiException::class) fun `bookmarksGetAllWithUrl`(`url`: String): List<BookmarkItem> =
        FfiConverterSequenceTypeBookmarkItem.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_get_all_with_url(
        it, FfiConverterString.lower(`url`),
        _status)
}
}
)
    /**
     * guid and getDirectChildren are lowered in this order to match the native parameters. The
     * result is nullable because it is lifted with the optional BookmarkItem converter.
     */
    @Throws(PlacesApiException::class) fun `bookmarksGetByGuid`(`guid`: String,`getDirectChildren`: Boolean): BookmarkItem? =
        FfiConverterOptionalTypeBookmarkItem.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_get_by_guid(
        it, FfiConverterString.lower(`guid`),FfiConverterBoolean.lower(`getDirectChildren`),
        _status)
}
}
)
    @Throws(PlacesApiException::class) fun `bookmarksGetTree`(`itemGuid`: String): BookmarkItem? =
        FfiConverterOptionalTypeBookmarkItem.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_get_tree(
        it, FfiConverterString.lower(`itemGuid`),
        _status)
}
}
)
    /**
     * Returns the String that the native insert call produces, lifted with FfiConverterString.
     */
    @Throws(PlacesApiException::class) fun `bookmarksInsert`(`bookmark`: InsertableBookmarkItem): String =
        FfiConverterString.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_insert(
        it, FfiConverterTypeInsertableBookmarkItem.lower(`bookmark`),
        _status)
}
}
)
    @Throws(PlacesApiException::class) fun `bookmarksUpdate`(`data`: BookmarkUpdateInfo) =
        callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_bookmarks_update(
        it, FfiConverterTypeBookmarkUpdateInfo.lower(`data`),
        _status)
}
}
    /**
     * Uses rustCall rather than rustCallWithError, so this method declares no PlacesApiException.
     */
    override fun freeRustArcPtr() {
        rustCall() { status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_free_placesconnection(this.pointer,
        status)
}
    }
    /**
     * The arguments are lowered by position as Long, Long, Int. Swapping startDate and endDate
     * would put each value in the other's native slot.
     */
    @Throws(PlacesApiException::class) fun `getVisitInfos`(`startDate`: Long,`endDate`: Long,`excludeTypes`: Int): List<HistoryVisitInfo> =
        FfiConverterSequenceTypeHistoryVisitInfo.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_get_visit_infos(
        it, FfiConverterLong.lower(`startDate`),FfiConverterLong.lower(`endDate`),FfiConverterInt.lower(`excludeTypes`),
        _status)
}
}
)
    fun `newInterruptHandle`(): SqlInterruptHandle =
        FfiConverterTypeSqlInterruptHandle.lift(
    callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_new_interrupt_handle(
        it, 
        _status)
}
}
)
    @Throws(PlacesApiException::class) fun `runMaintenanceCheckpoint`() =
        callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_run_maintenance_checkpoint(
        it, 
        _status)
}
}
    @Throws(PlacesApiException::class) fun `runMaintenanceOptimize`() =
        callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_run_maintenance_optimize(
        it, 
        _status)
}
}
    /**
     * dbSizeLimit is unsigned and lowered with FfiConverterUInt. The returned metrics are lifted
     * with FfiConverterTypeRunMaintenanceMetrics.
     */
    @Throws(PlacesApiException::class) fun `runMaintenancePrune`(`dbSizeLimit`: UInt): RunMaintenanceMetrics =
        FfiConverterTypeRunMaintenanceMetrics.lift(
    callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_run_maintenance_prune(
        it, FfiConverterUInt.lower(`dbSizeLimit`),
        _status)
}
}
)
    @Throws(PlacesApiException::class) fun `runMaintenanceVacuum`() =
        callWithPointer {
    rustCallWithError(PlacesApiException) { _status ->
    _UniFFILib.INSTANCE.uniffi_places_fn_method_placesconnection_run_maintenance_vacuum(
        it, 
        _status)
}
}
    
}
