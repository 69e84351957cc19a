/*
 * Loads a packed classpath resource into one static name-to-bytes table and looks entries up by
 * the hex form of an id. loadResource clears the table first, skips offset bytes, then reads
 * records until the stream ends; a failure returns false but keeps the records already stored.
 * getBlob uses Integer.toHexString, so names must be lowercase hex without leading zeros.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader
{

private static final Hashtable blobs = new Hashtable();


private ResourceLoader()
{}


// Reads records XOR-ed with 'A': a 4-byte little-endian record length,
// a zero-terminated name, then the data bytes.
public static final boolean loadResource(String filename, int offset)
throws IOException
{
	blobs.clear();

	InputStream input = ResourceLoader.class.getResourceAsStream(filename);
	if (input == null)
		return false;

	try
	{
		for (int i = 0; i < offset; ++i)
			if (input.read() < 0)
				return false;

		StringBuffer name = new StringBuffer();

		int data;

		while ((data = input.read()) >= 0)
		{
			int len = data ^ 'A';
			for (int byteIndex = 1; byteIndex < 4; ++byteIndex)
			{
				if ((data = input.read()) < 0)
					return false;
				len += (data ^ 'A') << (byteIndex << 3);
			}

			name.setLength(0);

			while ((data = input.read()) >= 0)
			{
				data ^= 'A';
				if (data != 0)
				{
					name.append((char)data);
				} else
				{
					// len counts its own 4 bytes and the name terminator: len 20 with name "1f"
					// leaves 20 - 4 - 2 - 1 = 13 data bytes.
					if (len - 4 - name.length() - 1 < 0)
						return false;

					byte[] result = new byte[len - 4 - name.length() - 1];
					int i;
					for (i = 0; i < result.length; ++i)
					{
						if ((data = input.read()) < 0)
							return false;
						result[i] = (byte)(data ^ 'A');
					}

					blobs.put(name.toString(), result);
					break;
				}
			}

			// A negative value here means the stream ended inside a name.
			if (data < 0)
				return false;
		}
	} finally
	{
		input.close();
	}

	return true;
}


public static final byte[] getBlob(int id)
{
	return (byte[])blobs.get(Integer.toHexString(id));
}


public static final void clear()
{
	blobs.clear();
}

}
