package obnonia.qlmobile.net;

import obnonia.qlmobile.data.RecordTable;

public class RequestSender 
{
	public static int sendRequest(global_net_class net,
			String session_key,
			int type_id,
			int enterpriseNo,
			int request_code)
	{
		// temp buffer
		byte[] temp_buffer = new byte[8192];
		// prepare data
		RecordTable pre_request = new RecordTable();
		pre_request.putInt(28, type_id);
		pre_request.putInt(29, enterpriseNo);
		pre_request.putString(1, session_key);
		pre_request.putInt(66, request_code);
		
		byte[] fields = {
			27, 63, 40, 41, 42, 44,
			45, 43, 46, 47, 48, 66, 67, 26	
		};
		
		// Field 0 carries the list of field ids as raw bytes.
		pre_request.putBytes(0, fields);
		// serialize data after the 16-byte header area
		int pl = pre_request.serializeAll(temp_buffer, 16, 
				temp_buffer.length - 16);
		// increase sequence id by one
		net.sequenceId++;
		// make a request based on serialized data
		if (pl >= 0)
		{
			pl = PacketProtocol.sendRequest(147, 10, 
				net.lastCommand, net.sessionId, 
				net.sequenceId, temp_buffer, 0, pl + 16, 0);
			net.sendData(temp_buffer, 0, pl);
		}
		else
		{
			net.sendData(temp_buffer, 0, pl);
		}
		return 0;
	}
}
