/*
 * Exercises RecordStoreHelper's int records with the game loop stopped. It covers a write that is
 * read back, a write to record 3 of a store holding one record, and a read from a store that has
 * no records yet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreHelperTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStopped();
	}

	@Test
	public void intsWrittenToARecordReadBack()
	{
		assertTrue(RecordStoreHelper.writeIntRecord("roundTrip", new int[] { 4, 0 }, 1));
		// Reads 2 ints from record 1, the same count that was written.
		assertArrayEquals(new int[] { 4, 0 }, RecordStoreHelper.readIntRecord("roundTrip", 2, 1));
		assertEquals(1, RecordStoreHelper.getRecordCount("roundTrip"));

		// A later record is reached by padding with empty ones.
		assertTrue(RecordStoreHelper.writeIntRecord("roundTrip", new int[] { 7 }, 3));
		// Writing record 3 of a one-record store adds records 2 and 3, so the count becomes 3.
		assertEquals(3, RecordStoreHelper.getRecordCount("roundTrip"));
		assertArrayEquals(new int[] { 7 }, RecordStoreHelper.readIntRecord("roundTrip", 1, 3));
	}

	@Test
	public void storeWithNoRecordReadsZerosAndGetsAnEmptyRecord()
	{
		assertEquals(0, RecordStoreHelper.getRecordCount("fresh"));
		// Reading a store with no records returns zeros of the asked length and creates record 1,
		// so the count becomes 1.
		assertArrayEquals(new int[] { 0, 0 }, RecordStoreHelper.readIntRecord("fresh", 2, 1));
		assertEquals(1, RecordStoreHelper.getRecordCount("fresh"));
	}
}
