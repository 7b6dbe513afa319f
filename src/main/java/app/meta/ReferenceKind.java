/*
 * Lists the kinds of reference an item can carry, with UNKNOWN, NONE and VARIES for the
 * non-specific cases.
 */
package app.meta;

public enum ReferenceKind {
  UNKNOWN,
  NONE,
  VARIES,
  TYPE_REF,
  STRING_REF,
  METHOD_REF,
  FIELD_REF,
  METHOD_AND_PROTO_REF,
  CALL_SITE_REF,
  INLINE_METHOD,
  VTABLE_OFFSET,
  FIELD_OFFSET,
  METHOD_HANDLE_REF,
  PROTO_REF;
}
