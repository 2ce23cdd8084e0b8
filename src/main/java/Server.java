/**
 * Holds the name, address and port of one measuring server.
 */
public class Server {
	/**
	 * Stored by the constructor, but no method in this class reads it back.
	 */
	private String name;
	private String adress;
	private int port;
	/**
	 * Konstruktor mit Name, Adresse und Port des Servers
	 * @param name
	 * @param adress
	 * @param port
	 */
	public Server(String name,String adress,int port){
		// The values are stored as given, with no check for null, an empty address or a port
		// outside 0 to 65535.
		this.name=name;
		this.adress=adress;
		this.port=port;
	}
	
	public String getAdress(){
		return adress;
	}
	
	public int getPort(){
		return port;
	}
}
