/*
 * Stores fixed-length int arrays as records of big-endian 4-byte values in MIDP record stores, and
 * counts records. Each method opens the store by name, creating it if absent, and closes it in
 * finally. Failures are swallowed: store errors make readIntRecord return null, writeIntRecord
 * return false and getRecordCount return 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper 
{
	// 从指定的记录存储中读整数记录。
	public static final int[] readIntRecord(String name, int nLength, int nRecord)
	{
		RecordStore recordStore = null;
		  byte[] recordBuffer = null;
		DataInputStream dis = null;
		
		int[] array = new int[nLength];
		
		try
		{
			recordStore = RecordStore.openRecordStore(name, true);
			 
			// A new or empty store gets one empty record, and the call returns nLength zeros
			// without reading.
			if (recordStore.getNumRecords() == 0)
			{
				//记录存储为空时添加一条空记录。
				recordStore.addRecord(recordBuffer, 0, 0);
			}
			else
			{
				// A missing record id throws and yields null, and a record with no data gives
				// zeros. A short record stops at the first EOF, leaving the remaining entries
				// zero.
				if ((recordBuffer = recordStore.getRecord(nRecord)) != null)
				{
					try
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(recordBuffer);
						dis = new DataInputStream(bais);
						//Java包中的类java.io.ByteArrayInputStream允许内存中的字节数组读出
						//抛出 IOException 输入/输出时遇到意外错误。
						
						for (int i = 0; i < nLength; i++)
						{
							//从该InputStream中直接读取四个字节，并将它们以int返回，根据结构包括第一个读取到的作为最高8位。
							array[i] = dis.readInt();
						}
						
						dis.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		catch (RecordStoreException e)
		{
			array = null;
			return array;
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (Exception e)
				{
				}
			}
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return array;
	}

	// 将整数记录写入指定的记录存储。
	public static final boolean writeIntRecord(String name, int[] array, int nRecord)
	{
		RecordStore recordStore = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			recordStore = RecordStore.openRecordStore(name, true);

			// With no deleted records, ids run from 1 to getNumRecords(), so padding with empty
			// records makes id nRecord exist for setRecord.
			while (recordStore.getNumRecords() < nRecord)
			{
				recordStore.addRecord(null, 0, 0);
			}

			// For example, 3 ints become a 12-byte record.
			for (int i = 0; i < array.length; i++)
			{
				dos.writeInt(array[i]);
			}

			byte[] recordBuffer = baos.toByteArray();
			recordStore.setRecord(nRecord, recordBuffer, 0, recordBuffer.length);

			return true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				dos.flush();
				dos.close();
			}
			catch (Exception e)
			{
			}
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}

		return false;
	}

	// 获取指定记录存储中的记录数目。
	public static final int getRecordCount(String name)
	{
		RecordStore recordStore = null;
		int nResult = 0;

		try
		{
			// Asking about a missing store creates it and gives 0.
			recordStore = RecordStore.openRecordStore(name, true);
			//返回此记录存储中的记录数
			nResult = recordStore.getNumRecords();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}

		return nResult;
	}
}
