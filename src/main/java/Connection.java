import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Connection {
	private Server server;
	private Socket socket;
	private DataOutputStream to_server;
	private BufferedReader from_server;
	private String received;
	/**
	 * Konstruktor die mit einem Server erzeugt wird um die nötigen Daten zu erhalten
	 * @param server
	 */
	public Connection(Server server){
		this.server=server;
	}
	/**
	 * Verbindet sich mit dem Server
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws ConnectException
	 */
	private void connect () throws UnknownHostException, IOException, ConnectException{
		socket = new Socket(server.getAdress(),server.getPort());
		// readLine waits at most 2000 ms for the reply line and then throws
		// SocketTimeoutException.
		socket.setSoTimeout(2000);
		to_server=new DataOutputStream(socket.getOutputStream());
		from_server=new BufferedReader(new InputStreamReader (socket.getInputStream()));
	}
	/**
	 * Sendet eine Nachricht an den Server
	 * @param tosend
	 * @throws IOException
	 */
	private void send (String tosend) throws IOException{
		// Each request is sent as one line ended by CR LF, encoded in the platform default
		// charset.
		byte [] sendbytes=new StringBuffer(tosend).append('\r').append('\n').toString().getBytes();
		to_server.write(sendbytes);
		to_server.flush();
	}
	/**
	 * Startet den gesamten Kommunikationsvorgang
	 * und liest eine Antwortzeile vom Server
	 * @param tosend
	 * @return String
	 * @throws IOException
	 * @throws SocketTimeoutException
	 * @throws NullPointerException
	 * @throws UnknownHostException
	 */
	public String receive(String tosend) throws IOException, SocketTimeoutException, NullPointerException, UnknownHostException{
		// Each call opens its own socket and closes it after reading a single reply line.
		connect();
		try{
			this.send(tosend);
			// readLine returns null if the server closes the connection without sending a line.
			received=from_server.readLine();
		}
		finally{
			close();
		}
		return received;
	}
	/**
	 * Startet den gesamten Kommunikationsvorgang
	 * und gibt ein Ergebnisobjekt zurück
	 * @param type
	 * @param tosend
	 * @return Mresult
	 * @throws IOException
	 * @throws SocketTimeoutException
	 * @throws NullPointerException
	 * @throws UnknownHostException
	 */
	public Mresult receiveResult(int type,String tosend) throws IOException, SocketTimeoutException, NullPointerException, UnknownHostException{
		received=receive(tosend);
		// A null reply makes split throw NullPointerException here.
		String [] split=received.split(";");
		boolean valid=false;
		String rec="";
		// Fields are separated by ';'. substring(6) drops the five-letter key and one separator
		// character, so "value=21.4" yields "21.4". If a key appears twice, the later field wins.
		for(int i=0;i<split.length;i++)
		{
			if(split[i].startsWith("valid")){
			 String valid_string=split[i].substring(6);
		 		if (valid_string.equals("1")) valid=true;
			}
			if(split[i].startsWith("value")){
				rec=split[i].substring(6);
			}
		}
		// With no value field, rec stays empty and parseDouble throws NumberFormatException.
		double result=Double.parseDouble(rec);
		return new Mresult (result,valid,type);
	}
	/**
	 * Schließt den Socket
	 * @throws IOException
	 */
	public void close() throws IOException{
		// Only valid after connect, since socket is null before that.
		socket.close();
	}
}
