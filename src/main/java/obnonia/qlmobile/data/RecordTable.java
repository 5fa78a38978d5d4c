/*
 * Holds a table of fixed-width records, where each field definition (key, type, width) gives a
 * column its byte offset inside a row, and rows are packed back to back in a growable byte buffer.
 * Tables are filled from packets by loadFrom or mergeFromBytes, which parse a 7-byte header,
 * 4-byte field definitions and then the rows, or are built column by column through the put
 * methods, and serialize writes the same layout back out. Reads go through a cursor: seekRow,
 * first or last set currentRow and currentOffset, then the getters find the field by key through
 * fieldIndex and decode it by its type. Merging a table of different shape widens or extends the
 * field list, rebuilds the existing rows into that layout, then appends the new rows.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.tools.DataUtil;

public final class RecordTable {

	public RecordTable() {
		// Field initializers run before this body, so the fields array already exists here and
		// only needs its FieldDef objects; clear() must come last because it touches fieldIndex
		// and buffer.
		for (int i = 0; i < MAX_FIELDS; i++) {
			fields[i] = new FieldDef();
		}
		fieldIndex = new byte[MAX_FIELDS];
		buffer = new Buffer2();
		clear();
	}

	public void clear() {
		rowSize = 0;
		rowCount = 0;
		fieldCount = 0;
		currentRow = 0;
		currentOffset = 0;
		version = 0;
		tableId = 0;
		DataUtil.clearBytesRange(fieldIndex, 0, fieldIndex.length);
		buffer.reset();
	}

	/**
	 * 从buff中读取数据并填充表
	 * 
	 * @param buff 源数据 
	 * @param offset
	 * @param buffLength 
	 * @return 消耗的字节数, 失败返回-1
	 */
	public int loadFrom(byte[] buff,int offset,int buffLength) {
		clear();

		// The fixed header is 7 bytes, so anything shorter cannot even give a field count.
		if (buffLength < 7) // 表头固定为7个字节
			return -1;

		// The row count comes from offset+5, which serialize fills with the number of rows in this
		// packet, not the table's total.
		short rowCount = ByteCodec.readShort(buff,offset+5);

		int buffIndex = offset;
		byte numFields = ByteCodec.readByte(buff,buffIndex);
		buffIndex += 1;
		// numFields is a signed byte, so a count byte above 127 also takes this path; a table with
		// no fields consumes only its 7-byte header.
		if (numFields <= 0)
			return 7;

		// version comes from the byte at offset+1 and tableId from the byte at offset+3;
		// readFieldDefs below starts with clear(), which sets both back to zero.
		version = ByteCodec.readByte(buff,buffIndex);
		buffIndex += 2;
		tableId = ByteCodec.readByte(buff,buffIndex);
		buffIndex += 4;
		buffLength -= 7;

		// 分析字段定义,必须读取一个完整的字段定义和记录,否则错误
		int fieldsDefSize = numFields * 4;
		// Each field definition is 4 bytes: key (1), width (2), type (1).
		if (buffLength < fieldsDefSize)
			return -1;
		
		readFieldDefs(buff,buffIndex, numFields);
		buffIndex += fieldsDefSize;
		buffLength -= fieldsDefSize;

		// 维护到缓存
		{
			// rowSize is only known after readFieldDefs, so the row data can be checked only now;
			// a short packet leaves the table fully cleared.
			if (buffLength < rowCount * rowSize) {
				clear();
				return -1;
			}
			appendRows(buff,buffIndex,rowCount);
		}

		// Consumed bytes are header + definitions + rows, e.g. two fields of widths 4 and 8 with 3
		// rows: 7 + 8 + 3 * 12 = 51.
		return buffIndex - offset + rowCount * rowSize;
	}

	
	/**
	 * 将buff中的数据追加到此记录表中
	 * 
	 * @param buffer 从数据流中读取的记录表数据
	 * @return 成功返回buffer中数据消耗数量, 失败返回 小于0的数
	 */
	public int mergeFromBytes(byte[] buffer,int offset,int buffLength) {
		// Parsing into a scratch table leaves this table untouched when the packet is rejected
		// with -1.
		RecordTable tmpTable = new RecordTable();
		int consume = tmpTable.loadFrom(buffer,offset, buffLength);

		// 只要接收到一个有效的数据包就合并,即便记录是0条
		if (consume > 0) {
			// An empty table simply takes the packet's definitions and rows as they are, even when
			// the packet has zero rows.
			if (rowCount == 0) { // 如果空表,则复制过来
				copyRange(tmpTable, 0, -1);
			} else {
				// 优化处理:
				// 如果表结构相同,则提起合并
				// 否则如果新数据包中的字段定义的长度超过此表的字段定义的长度,则合并之.
				// 否则,直接合并
				if (hasSameLayout(tmpTable) == false) {
					// Set when a new key has to be added or an existing field widened, meaning the
					// stored rows no longer fit the merged layout.
					boolean needModify = false;// 是否需要调整
					// 临时存放字段定义的数组
					Slot[] fieldDefs = new Slot[MAX_FIELDS];
					{
						for (int i = 0; i < MAX_FIELDS; ++i) {
							fieldDefs[i] = new Slot();
						}
					}

					int fieldDefCount = 0;// 字段个数
					FieldDef fd = fields[0];
					Slot fieldDef = fieldDefs[0];

					{
						// 处理表头的字段，以防有新表的字段定义长于老表的字段定义
						for (int i = 0; i < getFieldCount(); ++i) {
							fd = fields[i];
							fieldDef = fieldDefs[i];

							fieldDef.key = fd.fieldKey;
							fieldDef.length = fd.valueLength;
							fieldDef.type = fd.fieldType;

							fieldDefCount++;
						}

					}

					// 根据新表的字段定义进行当前表字段定义的调整
					fd = tmpTable.fields[0];

					// Incoming fields are matched by key only; a match keeps the old type and
					// takes the larger width. Example: own fields 1/4 and 2/8, incoming 2/12 and
					// 3/2 give 1/4, 2/12, 3/2 with an 18-byte row.
					for (int i = 0; i < tmpTable.getFieldCount(); i++) {
						fd = tmpTable.fields[i];
						int temp = 0;
						fieldDef = fieldDefs[temp];
						for (temp = 0; temp < fieldDefCount; temp++) {
							fieldDef = fieldDefs[temp];
							if (fieldDef.key == fd.fieldKey) {
								break;
							}
						}

						if (temp == fieldDefCount) {
							// Once 256 fields exist, an unmatched incoming key is not added.
							if (fieldDefCount < MAX_FIELDS) {
								fieldDef = fieldDefs[fieldDefCount];
								fieldDef.key = fd.fieldKey;
								fieldDef.length = fd.valueLength;
								fieldDef.type = fd.fieldType;
								++fieldDefCount;

								needModify = true;// 需要重构此表
							}
						} else {
							if (fd.valueLength > fieldDef.length) {
								fieldDef.length = fd.valueLength;

								needModify = true;// 需要重构此表
							}
						}
					}

					// The old rows are moved field by field into a table built from the merged
					// definitions, which then replaces this one; after that the packet's rows are
					// appended by mergeFrom.
					if (needModify) {
						// copy表--把临时表中的字段定义和记录顺序拷贝到实际表中
						RecordTable tempTbl = new RecordTable();

						// 1.根据老表的字段定义优化新表的字段定义.
						tempTbl.setFieldDefs(fieldDefs, fieldDefCount);

						// 2, 把老表的数据copy到新表.
						tempTbl.mergeFrom(this);

						// 3.把新表copy回实际表.
						copyFrom(tempTbl);
					}

				}

				// 追加结果
				mergeFrom(tmpTable);
			}
		}
		// Returns the parser's byte count, -1 on a rejected packet and 7 for a packet with no
		// fields.
		return consume;
	}

	/**
	 * 表数据序列化为字节码 如果超出总字节数,则只序列化部分数据
	 * 
	 * 布局说明：字段数(1byte)、记录总数(2byte)、tableId(2byte)、本次写入的记录数(2byte)共7个字节，接着写入字段定义的数组，最后写入从第tableId行开始的记录。
	 * 
	 * @param tableId 写入表头,同时作为起始记录的行号
	 * @param recordsToWrite 要写入的记录条数 
	 * @param buffer 要写入的表
	 * @param offset
	 * @param buffLength 缓冲区剩余空间
	 * @return 写入字节数 
	 */
	public int serialize(int tableId, int recordsToWrite,
			byte[] buffer, int offset, int buffLength) {
		int ret = 0;

		// With nothing to send, a zero long is written at offset and 7 is reported as the header
		// size.
		if (rowCount == 0 || recordsToWrite <= 0 || rowSize <= 0) {
			ByteCodec.writeLong(buffer,offset,0L);
			return 7;
		}

		// Header is 7 bytes plus 4 per field definition.
		int headSize = 7 + 4 * fieldCount;
		int remainSize = buffLength - headSize; // 剩余空间
		int maxRecordsToWrite = remainSize / rowSize; // 最大可以写入的记录数
		recordsToWrite = Math.min(recordsToWrite, maxRecordsToWrite);
		// Rows start at index tableId. Example: rowSize 12, 2 fields, buffLength 100: headSize 15,
		// room for 85 / 12 = 7 rows; with 10 rows and tableId 5, 10 requested becomes 7, then 5,
		// and 75 bytes are written.
		recordsToWrite = Math.min(recordsToWrite, rowCount - tableId);
		// When no row fits or tableId is past the end, a header with zero fields and zero rows is
		// written, still carrying the total and the start row.
		if (recordsToWrite <= 0) {
			byte n = 0;
			ByteCodec.writeByte(buffer,offset,n);
			ByteCodec.writeShort(buffer,offset+1,(short) rowCount); // 总共的行数
			ByteCodec.writeShort(buffer,offset+3,(short) tableId); // 关键码
			ByteCodec.writeShort(buffer,offset+5,(short) 0); // 本次写入的行数
			return 7;
		}

		// 实际写入大小
		ret = headSize + recordsToWrite * rowSize;

		ByteCodec.writeByte(buffer,offset,(byte) fieldCount);
		ByteCodec.writeShort(buffer,offset+1,(short) rowCount); // 总共的行数
		ByteCodec.writeShort(buffer,offset+3,(short) tableId); // 关键码
		ByteCodec.writeShort(buffer,offset+5,(short) recordsToWrite); // 本次写入的行数
		offset += 7;

		// 字段定义写入
		int fieldSize = 4;//每个字段定义的长度
		// Definitions are written in field order; the row block follows directly after them.
		for (int i = 0; i < fieldCount; i++) {
			FieldDef fd = fields[i];
			ByteCodec.writeByte(buffer,offset, fd.fieldKey);
			ByteCodec.writeShort(buffer,offset + 1, (short) fd.valueLength);
			ByteCodec.writeByte(buffer,offset + 1 + 2, fd.fieldType);
			offset += fieldSize;
		}

		// 记录写入
		System.arraycopy(this.buffer.getData(), rowSize * tableId, buffer,offset,recordsToWrite * rowSize);

		return ret;
	}
	
	/**
	 * 表数据序列化为字节码 如果超出总字节数,则只序列化部分数据
	 * 
	 * @param buffer 
	 * @param offset
	 * @param buffLength
	 * @return
	 */
	public int serializeAll(byte[] buffer,int offset,int buffLength)
	{
		// Starts at row 0, so the header's tableId slot is 0 and as many rows as fit are written.
		return serialize(0, getRowCount(), buffer, offset, buffLength);
	}

	

	/**
	 * 从缓存中读取并构造字段定义数据
	 * 
	 * @param buff
	 * @param offset
	 * @param numFields
	 * @return 字段总数
	 */
	int readFieldDefs(byte[] buff,int offset,int numFields) {
		// clear() zeroes rows, version, tableId and the key index before the definitions are
		// rebuilt.
		clear();

		fieldCount = Math.min(numFields, MAX_FIELDS);

		FieldDef fd = fields[0];

		int valueOff = offset;
		for (int i = 0; i < fieldCount; i++) {
			fd = fields[i];

			fd.fieldKey = ByteCodec.readByte(buff,valueOff);
			// fieldIndex stores position + 1 so that 0 can mean "no such key"; the key is masked
			// to reach all 256 slots.
			fieldIndex[fd.fieldKey & 0xFF] = (byte) (i + 1);
			valueOff += 1;
			
			fd.valueLength = ByteCodec.readShort(buff,valueOff);
			valueOff+=2;
			fd.fieldType = ByteCodec.readByte(buff,valueOff);
			valueOff+=1;
			
			// A field's offset is the sum of the widths before it, and rowSize ends as the sum of
			// all widths.
			fd.offset = (short) rowSize;
			rowSize += fd.valueLength;
			// Definitions read here keep originalLength 0, whereas addField sets it to the width,
			// so hasSameLayout sees the two kinds of tables as different whenever a width is
			// non-zero.
			fd.originalLength = 0;
		}

		return fieldCount;
	}

	/**
	 * 设置字段定义
	 * 
	 * @param fielddefs
	 * @param numFields
	 * @return 字段总数
	 */
	int setFieldDefs(Slot[] fielddefs, int numFields) {
		// Same rebuild as readFieldDefs, but from merged Slot entries instead of packet bytes.
		clear();

		fieldCount = Math.min(numFields, MAX_FIELDS); 

		FieldDef fd = this.fields[0];
		Slot fieldDef = fielddefs[0];
		
		for (int i = 0; i < fieldCount; i++) {
			fieldDef = fielddefs[i];
			fd = fields[i];
			
			fd.fieldKey = fieldDef.key;
			fieldIndex[fd.fieldKey & 0xFF] = (byte) (i + 1);

			fd.fieldType = fieldDef.type;
			fd.offset = (short) rowSize;

			fd.valueLength = fieldDef.length;
			rowSize += fd.valueLength;
			fd.originalLength = 0;
		}

		return fieldCount;
	}

	public int getFieldCount() {
		return fieldCount;
	}

	/**
	 * 
	 * @param index
	 * @return
	 */
	public int getFieldKey(int index) {
		// Returns -1 for any index outside 0..fieldCount-1.
		return (index >= 0 && index < fieldCount) ? fields[index].fieldKey : -1;
	}

	public int seekRow(int index) {
		// An out-of-range index leaves the cursor at -1, and the getters then return 0 or an empty
		// string.
		if (index < 0 || index >= rowCount) {
			currentRow = -1;
			currentOffset = -1;
			return -1;
		}
		currentRow = index;
		currentOffset = currentRow * rowSize;
		return currentRow;
	}

	public int first() {
		return seekRow(0);
	}

	public int last() {
		// On an empty table this seeks row -1 and so resets the cursor to -1.
		return seekRow(rowCount - 1);
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getInt(int fieldKey) {
		// Narrowed by a plain cast, so values outside the int range lose their high bits.
		return (int) getLong(fieldKey);
	}

	public long getLong(int fieldKey) {
		long ret = 0;

		FieldDef fd = findField(fieldKey);
		if (fd != null && currentOffset != -1) {

			int offset = currentOffset + fd.offset;
			byte[] buff = buffer.getData();

			// Integer fields are decoded by width (1, 2, 4 or 8 bytes); byte-string and wide-char
			// fields hold decimal text parsed with Long.parseLong, which throws
			// NumberFormatException on non-numeric text.
			switch (fd.fieldType) {
			case TypeByte:
				return readLong(buff, offset, fd.valueLength);
			case TypeVariant:
				// The text ends at the first NUL within the field width.
				int cstrLength = DataUtil.findNulWithin(buff, offset,
						fd.valueLength);
				String cstr = new String(buff, offset, cstrLength);
				if (cstr.length() > 0)
					ret = Long.parseLong(cstr);
				break;
			case TypeWideCharString:
				StringBuffer sb = readChars(buff, offset, fd.valueLength);
				String tmp = sb.toString();
				if (sb.length() > 0)
					ret = Long.parseLong(tmp);
				break;
			default:
				ret = 0;
				break;
			}
		}
		return ret;

	}

	public String getString(int fieldKey) {
		String ret = "";

		FieldDef fd = findField(fieldKey);
		if (fd != null && currentOffset != -1) {
			int offset = currentOffset + fd.offset;
			byte[] buff = buffer.getData();

			// The buffer array stays null until rows have been added.
			if (buff == null) {
				return ret;
			}

			switch (fd.fieldType) {
			case TypeByte:
				// Integer fields are shown as decimal text; other widths read as 0.
				return Long.toString(readLong(buff, offset, fd.valueLength));
			case TypeVariant:
				int cstrLength = DataUtil.boundedCStringLength(buff, offset,
						fd.valueLength);
				String cstr = new String(buff, offset, cstrLength);
				return cstr;
			case TypeWideCharString:
				StringBuffer sb = readChars(buff, offset, fd.valueLength);
				return sb.toString();
			default:
				ret = "";
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 在表尾追加一个字段定义,空表时同时追加一条记录
	 * 
	 * @return 字段数已满时返回false
	 */
	boolean addField(int fieldKey, byte fieldType, int fieldLength) {
		boolean added = false;
		if (fieldCount < MAX_FIELDS) {
			// The key is not masked, so it must lie in 0..255; repeating a key adds another field,
			// and fieldIndex then points at the newest one.
			fieldIndex[fieldKey] = (byte) (fieldCount + 1);
			FieldDef fd = fields[fieldCount];
			fd.fieldKey = (byte) fieldKey;
			fd.fieldType = fieldType;
			fd.offset = (short) rowSize;
			fd.valueLength = (short) fieldLength;
			fd.originalLength = fd.valueLength;
			rowSize += fieldLength;
			fieldCount++;
			// On an empty table the first field creates row 0; later fields grow the buffer by
			// their own width, which extends that single row.
			if (rowCount == 0) {
				appendRow();
			} else {
				buffer.advance(fieldLength);
				seekRow(0);
			}
			added = true;
		}
		return added;
	}
	
	public void putByte(int fieldKey, byte b) {
		// Each put call adds one column and writes its value into the current row, so a run of
		// puts builds a one-row table.
		if (addField(fieldKey, FieldTypeOfByte, BYTE_SIZE)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;

			ByteCodec.writeByte(buff,offset, b);
		}
	}
	public void putInt(int fieldKey, int val) {
		if (addField(fieldKey, FieldTypeOfByte, INT_SIZE)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;

			ByteCodec.writeInt(buff,offset, val);
		}
	}

	public void putLong(int fieldKey, long val) {
		if (addField(fieldKey, FieldTypeOfByte, LONG_SIZE)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;

			ByteCodec.writeLong(buff,offset, val);
		}
	}

	public void putBytes(int fieldKey, byte[] val) {
		int fieldLength = val.length;

		if (addField(fieldKey, FieldTypeOfVariant, fieldLength)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;
			
			ByteCodec.copyIn(buff,offset, val, 0, fieldLength);
		}
	}

	public void putString(int fieldKey, String val) {
		if (val == null)
			val = new String();
		// Encoded with the platform default charset, which getString's new String also uses when
		// reading back.
		byte[] bytes = val.getBytes();
		int fieldLength = bytes.length;

		if (addField(fieldKey, FieldTypeOfVariant, fieldLength)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;

			ByteCodec.copyIn(buff, offset, bytes, 0, fieldLength);
		}
	}

	public void putChars(int fieldKey, String val) {
		int characters = val.length();
		// Two bytes per character, e.g. "ab" takes a 4-byte field; readChars stops at the first
		// zero char.
		int fieldLength = characters * 2;

		if (addField(fieldKey, FieldTypeOfWideCharString, fieldLength)) {
			byte[] buff = buffer.getData();
			FieldDef fd = fields[fieldCount - 1];
			int offset = currentOffset + fd.offset;

			for (int i = 0; i < characters; i++) {
				ByteCodec.writeChar(buff,offset, val.charAt(i));
				offset += 2;
			}
		}
	}

	public int copyFrom(RecordTable otherTable) {
		return copyRange(otherTable, 0, -1);
	}

	public int copyRange(RecordTable otherTable, int nOffset, int nCount) {
		clear();

		// Header and definitions are copied even when no rows follow; System.arraycopy copies
		// FieldDef references, so both tables then share those definition objects.
		this.rowSize = otherTable.rowSize;
		this.version = otherTable.version;
		this.tableId = otherTable.tableId;
		this.fieldCount = otherTable.fieldCount;
		System.arraycopy(otherTable.fields, 0, this.fields,0,otherTable.fieldCount);
		System.arraycopy(otherTable.fieldIndex, 0, this.fieldIndex,0,MAX_FIELDS);
		
		if (nOffset < 0) {
			nOffset = 0;
		}

		// A start past the last row leaves this table with the other table's layout but no rows.
		if (nOffset >= otherTable.rowCount) {
			return this.rowCount;
		}

		int maxRows = otherTable.rowCount - nOffset;
		// A count of -1 means all rows from nOffset onward; larger counts are capped at the rows
		// available.
		int nToCopy = (nCount == -1) ? maxRows : nCount;
		nToCopy = Math.min(nToCopy, maxRows);

		if (nToCopy > 0) {
			// This moves the other table's cursor to the first copied row, whose byte offset marks
			// where the copy begins.
			otherTable.seekRow(nOffset);
			if (otherTable.currentOffset != -1) {
				appendRows(otherTable.buffer.getData(), otherTable.currentOffset,nToCopy);
			}
		}

		return getRowCount();
	}

	/**
	 * Find field def with key
	 * 
	 * @param fieldKey
	 *            field key
	 * @return FieldDef if found, otherwise null
	 */
	FieldDef findField(int fieldKey) {
		// A stored 0 means no field has this key; otherwise the value is the field's position plus
		// one.
		int index = fieldIndex[fieldKey & 0xFF];
		FieldDef fd = (index == 0) ? null : fields[index - 1];
		return fd;
	}

	int appendRow() {
		// The new row's bytes read as zero, since nothing is written beyond size and reset()
		// zeroes what was used.
		buffer.advance(rowSize);
		rowCount++;
		return last();
	}

	int appendRows(byte[] buf,int offset,int rows) {
		// Rows must already be in this table's layout; the cursor ends on the last row.
		buffer.append(buf,offset,rowSize * rows);
		rowCount+=rows;
		return last();
	}

	int appendRecords(RecordTable otherTable) {
		// A raw byte copy of all rows, valid only when both layouts are identical.
		return appendRows(otherTable.buffer.getData(),0,otherTable.getRowCount());
	}

	// 字段数不同时视为不同布局
	boolean hasSameLayout(RecordTable otherTable) {
		// Layouts match only when every definition agrees in key, type, offset, width and
		// originalLength, in the same order.
		if (this.getFieldCount() != otherTable.getFieldCount())
			return false;
		if (this.getFieldCount() == otherTable.getFieldCount()) {
			for (int i = 0; i < this.getFieldCount(); i++) {
				if (fields[i].sameAs(otherTable.fields[i]) == false)
					return false;
			}
		}

		return true;
	}

	/**
	 * 从另外一个表格合并数据
	 * 
	 * @param otherTable
	 * @return
	 */
	int mergeFrom(RecordTable otherTable) {
		// Identical layouts take the bulk copy; otherwise rows are rebuilt one field at a time.
		if (hasSameLayout(otherTable))
			return appendRecords(otherTable);

		for (int row = 0; row < otherTable.getRowCount(); row++) {
			appendRow();
			otherTable.seekRow(row);

			byte[] newData = otherTable.buffer.getData();
			for (int i = 0; i < otherTable.getFieldCount(); i++) {
				FieldDef fd = otherTable.fields[i];
				// Each incoming field is copied at its own width into the field with the same key
				// here, which after widening is at least as wide.
				FieldDef dst = findField(fd.fieldKey & 0xFF);
				System.arraycopy(newData, otherTable.currentOffset + fd.offset,
						buffer.getData(), currentOffset + dst.offset,
						fd.valueLength);
			}
		}
		return last();

	}

	
	public static StringBuffer readChars(byte[] buff, int offset, int buffLength) {
		// An odd trailing byte is ignored, and reading stops at the first zero char.
		int count = buffLength / 2;
		StringBuffer buffer = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			char ch = ByteCodec.readChar(buff,offset);
			if (ch == 0)
				break;

			offset += 2;
			buffer.append(ch);
		}

		return buffer;
	}

	static long readLong(byte[] buff, int offset, int buffLength) {
		// Widths other than 1, 2, 4 or 8 decode as 0.
		return (buffLength == BYTE_SIZE) ? ByteCodec.readByte(buff,offset)
				: (buffLength == 2) ? ByteCodec.readShort(buff,offset)
						: (buffLength == INT_SIZE) ? ByteCodec.readInt(buff,offset)
								: (buffLength == LONG_SIZE) ? ByteCodec.readLong(buff,offset) :
								 0;
	}
	
	
	
	/**  Constants */
	final static int BYTE_SIZE = 1;
	final static int INT_SIZE = 4;
	final static int LONG_SIZE = 8;

	/**
	 * Wire type codes: 1 for integers, 0 for byte strings or text, 3 for two-byte characters.
	 */
	final static byte FieldTypeOfByte = (byte) 0x01;
	final static byte FieldTypeOfVariant = 0x00;
	final static byte FieldTypeOfWideCharString = 0x03;

	/** Field value type */
	final static byte TypeByte = FieldTypeOfByte;
	final static byte TypeVariant = FieldTypeOfVariant;
	final static byte TypeWideCharString = FieldTypeOfWideCharString;
	final static int MAX_FIELDS = 256;

	/** Field definition */
	class FieldDef {
		public byte fieldKey;// 字段关键码
		public byte fieldType;// 字段的数据类型: 0-字节串, 1-整数, 3-双字节字符串
		public short offset;// 字段在记录中的偏移量，即此前各字段长度之和
		public short valueLength;// 字段长度
		/**
		 * Width given when the field was added by addField, 0 for definitions read or merged; it
		 * takes part in sameAs.
		 */
		public short originalLength;

		public boolean sameAs(FieldDef otherFieldDef) {
			return (this.fieldKey == otherFieldDef.fieldKey)
					&& this.fieldType == otherFieldDef.fieldType
					&& this.offset == otherFieldDef.offset
					&& this.valueLength == otherFieldDef.valueLength
					&& this.originalLength == otherFieldDef.originalLength;
		}
	}

	/**
	 * Carries one merged field definition (key, width, type) between mergeFromBytes and
	 * setFieldDefs.
	 */
	class Slot {
		public byte key;
		public short length;
		public byte type;
	}

	/** 底层缓存 */
	class Buffer2 {
		byte[] data = null;
		int size = 0;
		int capacity = 0;

		public byte[] getData() {
			return data;
		};

		/**
		 * Zeroes only the bytes in use and keeps the array, so capacity survives a clear().
		 */
		public void reset() {
			if (size > 0) {
				DataUtil.clearBytesRange(data, 0, size);
				size = 0;
			}
		};

		public int ensureCapacity(int minSize) {
			if (minSize > capacity || data == null) {
				// Capacity rounds up to a multiple of 1024, e.g. 1500 becomes 2048; existing bytes
				// are copied into the new array.
				int newcapacity = ((minSize + 1023) >> 10) << 10;
				byte[] newData = new byte[newcapacity];
				if (newData != null) {
					
					if (this.size > 0) {
						System.arraycopy(data, 0, newData, 0, size);					
					}					
										
					this.data = newData;
					this.capacity = newcapacity;
				}
			}
			return capacity;
		}

		/**
		 * Grows the used size without writing data; callers fill the new bytes afterwards.
		 */
		public boolean advance(int size) {
			int newSize = this.size + size;
			if (this.ensureCapacity(newSize) >= newSize) {
				this.size = newSize;
				return true;
			}
			return false;
		}

		public boolean append(byte[] buffer,int offset, int bufferSize) {

			// Empty or negative sizes add nothing and report false.
			if (bufferSize <= 0)
				return false;

			int newSize = this.size + bufferSize;
			if (this.ensureCapacity(newSize) >= newSize) {
				System.arraycopy(buffer, offset, data,this. size, bufferSize);
				this.size = newSize;
				return true;
			}
			return false;
		}
	}

	/**
	 * Sum of all field widths; a row starts at rowIndex * rowSize in the buffer.
	 */
	int rowSize;
	int rowCount; // 记录条数
	int version;
	int tableId;
	int fieldCount; // 字段个数
	int currentRow; // 当前偏移的行
	/**
	 * -1 when the cursor is not on a valid row.
	 */
	int currentOffset; // 当前偏移在缓存中的起始位置
	
	FieldDef[] fields = new FieldDef[MAX_FIELDS];
	/**
	 * Indexed by the masked field key; holds position + 1 in fields, or 0 when absent.
	 */
	byte[] fieldIndex;// 字段索引，用以快速通过字段关键码查找到指定的字段
	Buffer2 buffer;
}
