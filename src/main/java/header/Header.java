package header;

/**
 * One header that a JsonEncoder turns into JSON.
 */
public interface Header {
}
