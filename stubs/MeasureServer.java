// Stand-in for the measuring device, not the device: answers on 127.0.0.1:4000 with the
// readings given as arguments, e.g. java stubs/MeasureServer.java pcmeasure.com1.1=21.4
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class MeasureServer {
	/**
	 * Liest je Verbindung einen Anschlussnamen und antwortet mit dessen Messwert
	 * @param args Paare Anschluss=Messwert
	 * @throws IOException
	 */
	public static void main(String [] args) throws IOException{
		Map<String,String> readings=new HashMap<String,String>();
		for(String arg:args){
			String [] pair=arg.split("=",2);
			readings.put(pair[0],pair[1]);
		}
		try(ServerSocket listener=new ServerSocket(4000,50,InetAddress.getLoopbackAddress())){
			while(true){
				try(Socket socket=listener.accept()){
					String value=readings.get(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
					String reply=value==null ? "valid=0;value=0;" : "valid=1;value="+value+";";
					socket.getOutputStream().write((reply+"\r\n").getBytes());
				}
			}
		}
	}
}
