/*
 * Base for reading one FlatBuffers table from a ByteBuffer. reset finds the table and its vtable,
 * offset looks up a field's slot in that vtable, and indirect, vector and vectorLength follow
 * stored relative offsets. reset must run first, because every other method reads through the
 * positions it stores.
 */
package flatbuffers.runtime;

import java.nio.ByteBuffer;

public class Table {
	  protected int tablePos;
	  protected ByteBuffer byteBuffer;
      private int vtableStart;
	  private int vtableLength;
	  Utf8 utf8 = Utf8.getInstance();

	  protected int indirect(int offset) {
	    // Follows a 32-bit offset relative to where it is stored: an int of 20 at position 40
	    // gives 60.
	    return offset + byteBuffer.getInt(offset);
	  }

	  protected int offset(int vtableOffset) {
		  // Slots beyond the vtable's byte length count as absent and read as 0; with vtableLength
		  // 6, any vtableOffset of 6 or more gives 0.
		  if(vtableOffset < vtableLength) {
			  return byteBuffer.getShort(vtableStart + vtableOffset);
		  } else {
			  return 0;
		  }
	  }

	  protected void reset(int bb_pos, ByteBuffer bb) {
		  byteBuffer = bb;
		  if (bb != null) {
			  tablePos = bb_pos;
			  // The int at the table start is subtracted to reach the vtable: bb_pos 100 holding
			  // 12 gives vtableStart 88, whose first short is the vtable's length in bytes.
			  vtableStart = bb_pos - byteBuffer.getInt(bb_pos);
			  vtableLength = byteBuffer.getShort(vtableStart);
		  } else {
			  // A null buffer zeroes every position, so offset then returns 0 for every field.
			  tablePos = 0;
			  vtableStart = 0;
			  vtableLength = 0;
		  }
      }

	  protected int vector(int vtableOffset) {
	    vtableOffset += tablePos;
	    int result = byteBuffer.getInt(vtableOffset);
	    // The extra 4 skips the vector's length prefix, so the result points at its first element.
	    return result + vtableOffset + 4;
	  }

	  protected int vectorLength(int vtableOffset) {
	    vtableOffset += tablePos;
	    // Follows the same stored offset as vector but returns the length prefix itself.
	    vtableOffset += byteBuffer.getInt(vtableOffset);
	    return byteBuffer.getInt(vtableOffset);
	  }
}
